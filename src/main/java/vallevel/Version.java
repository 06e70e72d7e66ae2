/*
 * Fixes the program's version number at 1.0.0 as three constants.
 */
package vallevel;

public final class Version  {
    public static final int major = 1;
    public static final int minor = 0;
    public static final int micro = 0;
}
