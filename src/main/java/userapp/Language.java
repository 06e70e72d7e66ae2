package userapp;

public class Language {

    /**
     * Language that the game will have inside.
     */
    public static final String LANGUAGE_NAME = "efigs";
    
    /**
     * The language suffix.
     */
    public static final String LANGUAGE_SUFFIX = "efigs";

    /**
     * The supported locales by the Language
     */
    public static final String LANGUAGE_LOCALES = "en;fr;it;de;pt";

}
