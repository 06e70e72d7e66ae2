/*
 * Holds two static helpers: a string hash and a string draw that can bob alternate letters up and
 * down.
 */
package userapp;

import vallevel.Graphics2D;

class Tools
{

	public static final int getHashCode(String str)
	{
	    int h = 0;
	    // linear congruential mix over the characters, last to first
	    for (int i = str.length(); --i >= 0; h = (int)(h * 1664525L + 1013904223L + str.charAt(i)));
	    // The mask clears the top two bits, so the result always falls in 0 to 2^30 - 1.
	    return Math.abs(h) & 0x3fffffff;
	}

	public static final void drawJigglingString(Graphics2D g, int m_textAppearTime, int font, String text, int x, int y, int anchor)
	{
		int curX = x;
		int curY = y;

		g.setFont(font);
		
		// At 0 or past 800, the string is drawn whole. In between, the anchor is applied by hand
		// and each character is drawn on its own.
		if (m_textAppearTime == 0 || m_textAppearTime > 800)
		{
			g.drawString(text, curX, curY, anchor);
		}
		else
		{
			// right aligned
			if ((anchor & 8) != 0)
			{
				curX -= Graphics2D.stringWidth(font, text);
			}
			// horizontally centered
			else if ((anchor & 1) != 0)
			{
				curX -= Graphics2D.stringWidth(font, text) / 2;
			}

			// bottom aligned
			if ((anchor & 0x20) != 0)
			{
				curY -= Graphics2D.getFontHeight(font);
			}
			// vertically centered
			else if ((anchor & 2) != 0)
			{
				curY -= Graphics2D.getFontHeight(font) / 2;
			}

			// Flips every 100 units of time. At 150 it is 1, so even-indexed characters drop 2 px
			// and odd-indexed ones stay put.
			int jiglingNumber = (m_textAppearTime / 100) & 1;

			int charIndex = 0;
			int length = text.length();

			while (charIndex < length)
			{
				int curYoffset = ((jiglingNumber + charIndex) & 1) * 2;
				int curBelowYoffset = 0;

				int charW = Graphics2D.charWidth(font, text.toCharArray()[charIndex]);
					
				// Draw the char shifted up or down
				int curX_below = curX + curBelowYoffset;
				int curY_below = curY + curYoffset;

				g.drawSubstring(text, charIndex, 1, curX_below, curY_below, 20);

				curX += charW;

				charIndex++;
			}
		}
	}

	
}
