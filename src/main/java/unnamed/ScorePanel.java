/*
 * Draws the in-round HUD pieces: a header icon, a top meter, power and aim meters, a status icon
 * and a centred message band. Positions are kept as screen fractions and drawAt converts them to
 * pixels. drawScaled adds a slide fraction times a 0..1 value, so a marker moves along a bar. The
 * fractions are built once in the static block from sprite sizes, so sprite data and screen size
 * must be ready when the class loads.
 */
package unnamed;

public final class ScorePanel extends Panel
{
	public boolean showExtra = false;
	public String message;

	/**
	 * Fraction pairs: element 0 is scaled by DemoCanvas.getScreenHeight and element 1 by
	 * getScreenWidth, as drawAt does.
	 */
	private final static float[] headerPos =
	{
		0.5F, 0.33F
	};
	/**
	 * The third element is the slide range; drawPower uses scale 0.5, giving 0.42 + 0.09 = 0.51 on
	 * the first axis.
	 */
	private final static float[] arrowPos =
	{
		0.42F, 0.35F, 0.18F
	};
	private final static float[] frameTopPos;
	private final static float[] frameBottomPos;
	private final static float[] frameMidPos;
	private final static float[] meterPos;

	/**
	 * Each slide range is the width difference between a bar and its marker, and the start centres
	 * that travel on the bar. Example: sprite 6 wide 100, sprite 4 wide 10, axis 128 gives range
	 * 90/128 ≈ 0.703 and start ≈ 0.148, so the marker runs from 0.148 to 0.852.
	 */
	static
	{
		float[] frameBase =
		{
			0.2F, 0.9F
		};
		float[] refBase =
		{
			0.8F, 0.9F
		};

		frameTopPos = new float[3];
		frameTopPos[0] = (1.0F - (Painter.getSpriteWidth( 6 ) - Painter.getSpriteWidth( 4 )) / ((float)DemoCanvas.getScreenHeight())) / 2.0F;
		frameTopPos[1] = 1.0F - ((float)Painter.getSpriteHeight( 4 ) / 2) / DemoCanvas.getScreenWidth();
		frameTopPos[2] = (Painter.getSpriteWidth( 6 ) - Painter.getSpriteWidth( 4 )) / ((float)DemoCanvas.getScreenHeight());

		frameBottomPos = new float[2];
		frameBottomPos[0] = 0.5F;
		frameBottomPos[1] = 1.0F - ((float)Painter.getSpriteHeight( 6 ) / 2) / DemoCanvas.getScreenWidth();

		frameMidPos = new float[2];
		frameMidPos[0] = 0.5F;
		frameMidPos[1] = 0.75F + ((float)Painter.getSpriteHeight( 7 ) / 2) / DemoCanvas.getScreenWidth();

		meterPos = new float[3];
		// The start sits at frame 7's left edge plus half of sprite 5, so a progress of 0..1 moves
		// the marker across frame 7.
		meterPos[0] = 0.5F - (((float)Painter.getSpriteWidth( 7 ) / 2) - ((float)Painter.getSpriteWidth( 5 ) / 2)) / DemoCanvas.getScreenHeight();
		meterPos[1] = 0.75F + ((float)Painter.getSpriteHeight( 5 ) / 2) / DemoCanvas.getScreenWidth();
		meterPos[2] = (Painter.getSpriteWidth( 7 ) - Painter.getSpriteWidth( 5 )) / ((float)DemoCanvas.getScreenHeight());
	}

	public ScorePanel( Game game )
	{
		super( game );
	}

	private void drawAt( Painter painter, int spriteId, float[] config )
	{
		painter.drawSprite( spriteId, (int)(config[0] * DemoCanvas.getScreenHeight()),
			(int)(config[1] * DemoCanvas.getScreenWidth()), 3 );
	}

	/**
	 * First coordinate is (config[0] + scale * config[2]) times the axis length, so scale 0 lands
	 * at the start and 1 at the end of the range.
	 */
	private void drawScaled( Painter painter, int spriteId, float[] config, float scale )
	{
		painter.drawSprite( spriteId, (int)(config[0] * DemoCanvas.getScreenHeight() + scale * DemoCanvas.getScreenHeight() * config[2]),
			(int)(config[1] * DemoCanvas.getScreenWidth()), 3 );
	}

	/**
	 * Only hudLine 0 draws, so every hudLine term is zero here; sprite 46 sits at the right edge,
	 * and pinball states 17, 18 and 19 add string 0 centred below.
	 */
	public final void drawHeader( Painter painter, int hudLine )
	{
		if (hudLine != 0)
		{
			return;
		}

		painter.drawSprite( 46, DemoCanvas.getScreenHeight() - (Painter.getSpriteWidth( 46 ) / 2),
			DemoCanvas.getScreenWidth() - (Painter.getSpriteHeight( 46 ) * 3) / 2 - hudLine * (Painter.getSpriteHeight( 14 ) + Painter.getFontHeight( 0 )), 24 );

		if (game.pinball.currentState == 19 || game.pinball.currentState == 17 || game.pinball.currentState == 18)
		{
			painter.setFont( 0 );
			painter.drawString( StringTable.get( 0 ), DemoCanvas.getScreenHeight() / 2,
				DemoCanvas.getScreenWidth() - hudLine * (Painter.getSpriteHeight( 14 ) + Painter.getFontHeight( 0 )), 33 );
		}
	}

	public final void drawTopMeter( Painter painter )
	{
		drawAt( painter, 2, headerPos );
	}

	public final void drawProgress( Painter painter )
	{
		// Power is read as a percentage and mapped to 0..1 for the marker.
		float progress = game.pinball.aimTwo.power / 100.0F;

		drawAt( painter, 7, frameMidPos );
		drawScaled( painter, 5, meterPos, progress );
	}

	public final void drawStatus( Painter painter )
	{
		painter.drawSprite( 8, DemoCanvas.getScreenHeight() - Painter.getSpriteWidth( 8 ), 0, 20 );
	}

	public final void drawPower( Painter painter )
	{
		// Maps meterValue plus the limit onto 0..1 centred at 0.5, then clamps it. With a boundary
		// of 10, a sum of 5 gives 0.75 and a sum of -30 gives -1, which clamps to 0.
		float clampedPower = (game.meterValue + game.getMeterLimit()) / (ShotTrajectory.boundaryLimit( false ) * 2.0F) + 0.5F;

		if (clampedPower > 1.0F)
		{
			clampedPower = 1.0F;
		}

		if (clampedPower < 0.0F)
		{
			clampedPower = 0.0F;
		}

		drawAt( painter, 6, frameBottomPos );
		drawScaled( painter, 3, arrowPos, 0.5F );
		drawScaled( painter, 4, frameTopPos, clampedPower );
	}

	/**
	 * Draws one of two bands: a message-only band from 46% to 54% of the width axis, or, in mode 1
	 * with showExtra, a taller band from 42% to 56% with header string 2 or 3 and footer 335. Each
	 * band is a grey fill edged by sprite 33 tiles; the +1 tile covers the remainder, so 128 / 40
	 * = 3 plus 1 gives 4 tiles.
	 */
	public final void drawInfoPanel( Painter painter )
	{
		String header = StringTable.get( game.modeIndex == 0 ? 2 : 3 );
		int boxTop;
		int thickness;

		StringTable.get( 16 );

		if (game.mode != 1 || (game.mode == 1 && !showExtra))
		{
			boxTop = (int)((DemoCanvas.getScreenWidth() * 46) / 100.0F);
			thickness = 0;

			int boxBottom = (int)((DemoCanvas.getScreenWidth() * 54) / 100.0F);

			painter.color = 0x444444;
			painter.strokeWidth = 1;
			painter.fillRect( 0, boxTop, DemoCanvas.getScreenHeight(), boxBottom - boxTop );

			int tileW = Painter.getSpriteWidth( 33 );
			int tileH = Painter.getSpriteHeight( 33 );
			int tileCount = DemoCanvas.getScreenHeight() / tileW + 1;

			for (int i = 0; i < tileCount; i++)
			{
				painter.drawSprite( 33, i * tileW, (int)((DemoCanvas.getScreenWidth() * 45) / 100.0F), 20 );
				painter.drawSprite( 33, i * tileW, (int)((DemoCanvas.getScreenWidth() * 54) / 100.0F), 20 );
			}

			// message must be set before this branch runs.
			char[] messageChars = message.toCharArray();
			int textX = (painter.getWidth() - Painter.stringWidth( 0, message, 0, message.length() )) / 2;
			int textY = DemoCanvas.getScreenWidth() / 2;

			painter.drawChars( messageChars, 0, message.length(), textX, textY, 6 );
			return;
		}

		boxTop = (int)((DemoCanvas.getScreenWidth() * 42) / 100.0F);
		thickness = 0;

		int boxBottom2 = (int)((DemoCanvas.getScreenWidth() * 56) / 100.0F);

		painter.color = 0x444444;
		painter.strokeWidth = 1;
		painter.fillRect( 0, boxTop, DemoCanvas.getScreenHeight(), boxBottom2 - boxTop );

		int tileW2 = Painter.getSpriteWidth( 33 );
		int tileH2 = Painter.getSpriteHeight( 33 );
		int tileCount2 = DemoCanvas.getScreenHeight() / tileW2 + 1;

		for (int i = 0; i < tileCount2; i++)
		{
			painter.drawSprite( 33, i * tileW2, (int)((DemoCanvas.getScreenWidth() * 41) / 100.0F), 20 );
			painter.drawSprite( 33, i * tileW2, (int)((DemoCanvas.getScreenWidth() * 56) / 100.0F), 20 );
		}

		String footer = StringTable.get( 335 );

		char[] headerChars2 = header.toCharArray();
		int textX2 = (painter.getWidth() - Painter.stringWidth( 0, header, 0, header.length() )) / 2;
		// The header sits halfway between the centre and boxTop plus 2, and the footer halfway
		// between the centre and the bottom; with 160, boxTop 67 gives 76 and bottom 89 gives 84.
		int textY2 = DemoCanvas.getScreenWidth() / 2 - (DemoCanvas.getScreenWidth() / 2 - boxTop >> 1) + 2;

		painter.drawChars( headerChars2, 0, header.length(), textX2, textY2, 6 );

		char[] footerChars = footer.toCharArray();
		int footerX = (painter.getWidth() - Painter.stringWidth( 0, footer, 0, footer.length() )) / 2;
		int footerY = DemoCanvas.getScreenWidth() / 2 + (boxBottom2 - DemoCanvas.getScreenWidth() / 2 >> 1);

		painter.drawChars( footerChars, 0, footer.length(), footerX, footerY, 6 );
	}
}
