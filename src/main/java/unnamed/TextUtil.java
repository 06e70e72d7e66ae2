/*
 * String helpers: a 30-bit hash and a text drawer that offsets alternate characters vertically.
 */
package unnamed;

public final class TextUtil {
    public static final int hash(final String s) {
        int abs = 0;
        int i = s.length();
        // Linear congruential step over the characters from last to first; the mask keeps 30 bits,
        // so the result is never negative. Example: "a" gives 1013904223 + 97 = 1013904320.
        while (i-- > 0) {
            abs = (int)(abs * 1664525L + 1013904223L + s.charAt(i));
        }
        return Math.abs(abs) & 0x3FFFFFFF;
    }

    public static final void drawStyledText(final DrawContext drawContext, final int value, final int n, final String s, int n2, int n3, final int n4) {
        drawContext.setFont(n);
        // Value 0 or above 800 draws the text plainly with the given anchor.
        if (value == 0 || value > 800) {
            drawContext.drawString(s, n2, n3, n4);
            return;
        }
        // Anchor bits become a top-left point: 0x8 moves left by the full width, 0x1 by half, 0x20
        // up by the ascent, 0x2 by half of it.
        if ((n4 & 0x8) != 0x0) {
            n2 -= DrawContext.stringWidth(n, s);
        } else if ((n4 & 0x1) != 0x0) {
            n2 -= DrawContext.stringWidth(n, s) / 2;
        }
        if ((n4 & 0x20) != 0x0) {
            n3 -= DrawContext.getFontAscent(n);
        } else if ((n4 & 0x2) != 0x0) {
            n3 -= DrawContext.getFontAscent(n) / 2;
        }
        // Characters are drawn one by one with an alternating vertical offset
        final int n5 = value / 100 & 0x1;
        final int length = s.length();
        for (int i = 0; i < length; ++i) {
            final int b = (n5 + i & 0x1) * 2;
            final int charWidth = DrawContext.charWidth(n, s.toCharArray()[i]);
            drawContext.drawString(s, i, 1, n2 + 0, n3 + b, 20);
            n2 += charWidth;
        }
    }
}
