/*
 * Provides a string hash and a text draw whose characters bob up and down as frames advance.
 */
package unnamed;

/**
 * Text rendering helpers: string hashing and wavy text effect.
 */
public final class TextRenderer {
    /**
     * Folds the characters from last to first through a multiply-add step, truncated to int.
     * Math.abs followed by the mask keeps the low 30 bits, so the result is in 0..1073741823.
     */
    public static final int hashString(String s) {
        int hash = 0;
        for (int i = s.length(); i-- > 0;) {
            hash = (int) (hash * 1664525L + 1013904223L + s.charAt(i));
        }
        return Math.abs(hash) & 1073741823;
    }

    public static final void drawWavyText(Painter g, int frame, int fontType, String text, int x, int y, int anchor) {
        g.setFont(fontType);
        // Frame 0 or above 800 draws the text plainly. Otherwise the anchor is resolved here to a
        // top-left point and each character is drawn alone.
        if (frame == 0 || frame > 800) {
            g.drawString(text, x, y, anchor);
            return;
        }
        if ((anchor & 8) != 0) {
            x -= Painter.stringWidth(fontType, text);
        } else if ((anchor & 1) != 0) {
            x -= Painter.stringWidth(fontType, text) / 2;
        }
        if ((anchor & 32) != 0) {
            y -= Painter.fontHeight(fontType);
        } else if ((anchor & 2) != 0) {
            y -= Painter.fontHeight(fontType) / 2;
        }
        // Example: frame 250 gives step 0, so odd characters drop 2 pixels. Frame 350 gives step
        // 1, so even ones drop instead.
        int step = (frame / 100) & 1;
        int len = text.length();
        for (int i = 0; i < len; i++) {
            int charX = 0;
            int charY = 0;
            int yOffset = (((step + i) & 1) * 2 + charY) * 1;
            int charWidth = Painter.charWidth(fontType, text.toCharArray()[i]);
            g.drawSubstring(text, i, 1, x + charX, y + yOffset, 20);
            x += charWidth;
        }
    }
}
