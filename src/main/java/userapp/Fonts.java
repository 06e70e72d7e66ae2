/*
 * Integer font ids for Graphics2D; MAIN_FONT is another name for MAIN_FONT_0.
 */
package userapp;

public class Fonts {
	public static final int MAIN_FONT_BLACK = 0;
	public static final int BASE_FONT = 1;
	public static final int MAIN_FONT_0 = 2;

	public static final int MAIN_FONT = MAIN_FONT_0;

}
