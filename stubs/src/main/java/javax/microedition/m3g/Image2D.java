/*
 * Stand-in for JSR-184 (M3G) javax.microedition.m3g.Image2D, written for this project because no
 * registry serves an M3G implementation. Its pixels are a renderer's: it keeps none.
 */
package javax.microedition.m3g;

public class Image2D extends Object3D {

    public static final int ALPHA = 96;
    public static final int LUMINANCE = 97;
    public static final int LUMINANCE_ALPHA = 98;
    public static final int RGB = 99;
    public static final int RGBA = 100;

    public Image2D(int format, int width, int height) {
        if (format < ALPHA || format > RGBA || width <= 0 || height <= 0) {
            throw new IllegalArgumentException();
        }
    }
}
