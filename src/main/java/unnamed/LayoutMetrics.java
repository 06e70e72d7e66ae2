/*
 * Computes layout constants once, when the class is first loaded, from image sizes queried through
 * Painter.
 */
package unnamed;

/**
 * Layout values scaled from image sizes.
 */
public class LayoutMetrics {
    public static final float scale;
    public static final int xOffset;
    public static final int yOffset;

    static {
        Painter.imageHeight(43);
        Painter.imageHeight(43);
        Painter.imageHeight(43);
        Painter.imageHeight(40);
        Painter.imageWidth(45);
        Painter.imageHeight(40);

        // Grows linearly with the width of image 16. A width of 142 gives exactly 104.
        scale = 104.0f * Painter.imageWidth(16) / 142.0f;

        Painter.imageWidth(16);
        Painter.imageWidth(20);
        // Example: a width of 142 for image 16 and 30 for image 20 give 8 - 22 + 30 = 16.
        xOffset = (int) (8.0f * Painter.imageWidth(16) / 142.0f) - 22 + Painter.imageWidth(20);
        yOffset = (int) (33.0f * Painter.imageWidth(9) / 52.0f);
    }
}
