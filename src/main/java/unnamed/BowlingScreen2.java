/*
 * A menu screen with two roles fixed at construction: when isPlayer is set it picks a player and
 * shows that slot's stats beside a turning ball model, otherwise it picks a lane column and shows
 * its picture and description. Static fields carry the chosen player, column and marked players
 * between instances and across onEnter and onExit. onItemChanged maps the focused item to
 * currentPlayer or selectedColumn. update keeps the animator playing the current player's clip,
 * and renderOverlay draws the panels and sets the hint. onSelect moves between the options and
 * help screens or starts a round through host.startRound, chosen by the splash state.
 */
package unnamed;

import javax.microedition.m3g.World;

public class BowlingScreen2 extends Menu
{
	/**
	 * True for the player picker; decides which panel renderOverlay draws and how onItemChanged
	 * reads the focused index.
	 */
	public boolean isPlayer;

	private final static int[] noItems = new int[0];
	/**
	 * The same four ids as quickItemIds behind one extra leading entry; in bonus mode item 0 is
	 * the leaderboard and onItemChanged maps any other id to player id - 1.
	 */
	public final static int[] mainItemIds =
	{
		126, 57, 58, 59, 60
	};
	/**
	 * One id per player slot; in the lane role renderOverlay uses quickItemIds[currentPlayer] as
	 * the hint, so currentPlayer must stay within 0..3.
	 */
	public final static int[] quickItemIds =
	{
		57, 58, 59, 60
	};
	/**
	 * Items of the lane role; renderOverlay also indexes this by selectedColumn to pick the hint
	 * in the player role.
	 */
	private final static int[] optionIds =
	{
		79, 80, 81, 82, 83, 84, 85
	};
	/**
	 * Lane picture sprite per column, drawn by paintLanes at boxIds[selectedColumn].
	 */
	private final static int[] boxIds =
	{
		34, 35, 36, 37, 38, 39
	};
	/**
	 * Set when a player is confirmed in splash state 36, just before control goes back to the
	 * splash screen.
	 */
	public static boolean pending = false;
	/**
	 * Player remembered across that round trip; onEnter restores currentPlayer from it outside
	 * bonus mode.
	 */
	public static int savedPlayer = 0;
	/**
	 * Player whose clip is queued on the animator, or -1 for none; update restarts the clip when
	 * this differs from currentPlayer.
	 */
	public static int lastAnimated = -1;
	public static int selectedColumn = 0;
	public static int currentPlayer;
	/**
	 * firstMarked and secondMarked hold the two players picked in splash state 38, or -1 when
	 * unset; renderOverlay labels them with strings 2 and 3.
	 */
	public static int firstMarked;
	public static int secondMarked;
	/**
	 * When true, lock checks on save slots and lane flags are skipped in drawing and in onSelect.
	 */
	public static boolean forceUnlocked = false;

	/**
	 * mainMenu true builds the player picker over the four player items, otherwise the lane picker
	 * over optionIds. selectedColumn is static, so it is reset here to drop the previous screen's
	 * column.
	 */
	public BowlingScreen2( Game host, boolean mainMenu )
	{
		super( mainMenu ? quickItemIds : optionIds, mainMenu ? 4 : 6, mainMenu ? 67 : 68, -1 );
		this.host = host;
		isPlayer = mainMenu;
		selectedColumn = 0;
	}

	/**
	 * An empty menu that still runs in the player role.
	 */
	public BowlingScreen2( Game host )
	{
		super( noItems, 0, 140, -1 );
		this.host = host;
		isPlayer = true;
		selectedColumn = 0;
	}

	/**
	 * Prepares a fresh visit: redraws at once, hides the scene, rebuilds ball models and clears
	 * marks and animation state. showExtras is checked last, so it overrides the focus restored
	 * from savedPlayer and puts everything back on the first item.
	 */
	@Override
	public void onEnter()
	{
		super.onEnter();

		// Clears any action left pending on BowlingScreen and forces the screen manager to redraw
		// now.
		BowlingScreen.pendingAction = 0;
		Game.demoCanvas.screenManager.dirty = true;
		Game.demoCanvas.screenManager.refresh();

		// Hides every existing scene child; in the player role the ball models are created again
		// right after.
		if (sceneRoot != null)
		{
			for (int i = 0; i < sceneRoot.getChildCount(); ++i)
			{
				sceneRoot.getChild( i ).setRenderingEnable( false );
			}
		}

		if (isPlayer)
		{
			// sceneRoot must be a World here, or the cast fails.
			host.pinball.createBallModels( (World)sceneRoot, false );
			// With lastAnimated at -1 the first update starts the clip, and with both marks at -1
			// no player shows as marked.
			lastAnimated = -1;
			secondMarked = -1;
			firstMarked = -1;
			pending = false;

			// In bonus mode item 0 is the leaderboard, so onItemChanged(0) fills the hud with
			// scores.
			if (isBonusMode())
			{
				onItemChanged( 0 );
				focusIndex = 0;
			}
			else
			{
				currentPlayer = savedPlayer;
				onItemChanged( currentPlayer );
				focusIndex = currentPlayer;
			}
		}

		if (showExtras)
		{
			currentPlayer = 0;
			selectedColumn = 0;
			focusIndex = 0;
		}
	}

	/**
	 * Releases the ball models of slots 0..3, resets player 0 and clears the hud selection.
	 * Zeroing accumulatedTime matters because update subtracts it from dt before advancing the
	 * animator.
	 */
	@Override
	public final void onExit()
	{
		for (int i = 0; i < 4; ++i)
		{
			host.pinball.releaseBallModel( i );
		}

		Game.resetPlayer( 0 );
		host.pinball.hud.select( -1 );
		accumulatedTime = 0;
	}

	@Override
	public int getHintY()
	{
		// Also used by onItemChanged to place the leaderboard text.
		return LayoutMetrics2.smallSpacing;
	}

	/**
	 * Bonus mode is recognised only by a count of five items; it changes the stats layout, hides
	 * the hint and makes onSelect do nothing.
	 */
	public final boolean isBonusMode()
	{
		return itemCount == 5;
	}

	/**
	 * Idle means the leaderboard item is focused in bonus mode; panels, stats and the ball are
	 * then hidden.
	 */
	public final boolean isIdle()
	{
		return isBonusMode() && focusIndex == 0;
	}

	/**
	 * Returns the centre of one of two panels along the axis measured by
	 * DemoCanvas.getScreenWidth; renderOverlay passes it as the second coordinate of sprite 45.
	 * Special mode swaps the sides. Example: axis 160, sprites 43 and 44 high 30 each, sprite 41
	 * high 20 gives padding 60 and available 80; left is 60 + 22 = 82, right is 60 + 62 = 122.
	 */
	public final int computeMenuX( boolean left )
	{
		if (isSpecialMode())
		{
			left = !left;
		}

		float ratio = left ? 0.28F : 0.78F;
		int iconPadding = Painter.getSpriteHeight( 43 ) + Painter.getSpriteHeight( 44 );
		int available = DemoCanvas.getScreenWidth() - iconPadding - Painter.getSpriteHeight( 41 );

		return iconPadding + (int)(available * ratio);
	}

	/**
	 * The player role's own panel takes the left position and getLabelY takes the other.
	 */
	@Override
	public final int getBottomY()
	{
		return computeMenuX( isPlayer );
	}

	@Override
	public final int getLabelY()
	{
		return computeMenuX( !isPlayer );
	}

	@Override
	public final int getLeftMargin()
	{
		// Centre of the DemoCanvas.getScreenHeight axis minus 48% of sprite 45's width; with 128
		// and width 100 that is 64 - 48 = 16.
		return DemoCanvas.getScreenHeight() / 2 - (Painter.getSpriteWidth( 45 ) * 48) / 100;
	}

	public final boolean isSpecialScreen()
	{
		// True for the ResultScreen and WinnerResultsMenu subclasses, which skip the lock text and
		// the role panels.
		return (this instanceof ResultScreen || this instanceof WinnerResultsMenu);
	}

	public final boolean isSpecialMode()
	{
		// In special mode the panels swap sides and only one sprite 45 is drawn.
		return (Game.demoCanvas.splashScreen.currentState == 36 || isSpecialScreen() || isBonusMode());
	}

	/**
	 * Draws in layers: transition frame, demo background, top icons with mark and lock texts,
	 * panels, role content and hint, and finally the menu items from Menu on top.
	 */
	@Override
	public void renderOverlay( Painter p )
	{
		// The debug overlay hides this screen entirely.
		if (SceneDebug.showOverlay)
		{
			return;
		}

		int centerX = DemoCanvas.getScreenHeight() / 2;

		// While transitioning only sprite 59 and the demo menu are drawn. Once 10000 ms have
		// passed since lastFrameTime the transition ends and item 0 is selected; both branches
		// draw the same frame.
		if (transitioning)
		{
			long now = System.currentTimeMillis();

			if (now - lastFrameTime < 10000L)
			{
				p.drawSprite( 59, DemoCanvas.getScreenHeight() / 2, DemoCanvas.getScreenWidth() / 2, 3 );
				DemoCanvas.paintDemoMenu( false, p );
			}
			else
			{
				p.drawSprite( 59, DemoCanvas.getScreenHeight() / 2, DemoCanvas.getScreenWidth() / 2, 3 );
				DemoCanvas.paintDemoMenu( false, p );
				transitioning = false;
				onSelect( 0 );
			}
			return;
		}

		if (exitPending)
		{
			DemoCanvas.paintDemoMenu( false, p );
		}

		if (!isIdle())
		{
			p.drawSprite( 43, 0, 0, 20 );
			p.drawSprite( 44, 0, Painter.getSpriteHeight( 43 ), 20 );

			// The first marked player shows string 2 and the second shows string 3, centred on
			// (screen height + sprite 44 width) / 2 and 5 pixels above the middle of sprite 44.
			if (currentPlayer == firstMarked || currentPlayer == secondMarked)
			{
				int textId = (currentPlayer == firstMarked) ? 2 : 3;
				int iconW = Painter.getSpriteWidth( 44 );
				p.drawString( StringTable.get( textId ),
					(DemoCanvas.getScreenHeight() + iconW) / 2,
					Painter.getSpriteHeight( 43 ) + Painter.getSpriteHeight( 44 ) / 2 - 5,
					3 );
			}

			// Locked slots show string 131 at the same spot, drawn after any mark text.
			if (!Game.demoCanvas.saveSlots[currentPlayer].unlocked && !isSpecialScreen() && !forceUnlocked)
			{
				int iconW2 = Painter.getSpriteWidth( 44 );
				p.drawString( StringTable.get( 131 ),
					(DemoCanvas.getScreenHeight() + iconW2) / 2,
					Painter.getSpriteHeight( 43 ) + Painter.getSpriteHeight( 44 ) / 2 - 5,
					3 );
			}
		}

		p.drawSprite( 45, centerX, computeMenuX( true ), 3 );

		if (!isSpecialMode())
		{
			p.drawSprite( 45, centerX, computeMenuX( false ), 3 );
		}

		if (!isSpecialScreen() && !isIdle())
		{
			if (isPlayer)
			{
				paintStats( p );

				// The hint follows selectedColumn except in splash state 36, and bonus mode then
				// clears it to -1, overriding that choice.
				if (Game.demoCanvas.splashScreen.currentState != 36)
				{
					hintId = optionIds[selectedColumn];
				}

				if (isBonusMode())
				{
					hintId = -1;
				}
			}
			else
			{
				paintLanes( p );
				hintId = quickItemIds[currentPlayer];
			}
		}

		super.renderOverlay( p );
	}

	/**
	 * Draws the currentPlayer stats block in rows spread over sprite 44's height: 2 rows normally,
	 * 3 in bonus mode. Example: sprite 44 high 60, font 12, two rows gives rowSpacing (60 - 12) /
	 * 2 = 24. Normal mode draws a grid of four marks per row, while bonus mode draws a percentage
	 * header and three numeric scores.
	 */
	public void paintStats( Painter p )
	{
		if (isIdle())
		{
			return;
		}

		int lineH = Painter.getFontHeight( 0 );
		int rows = isBonusMode() ? 3 : 2;
		int rowSpacing = (Painter.getSpriteHeight( 44 ) - lineH) / rows;
		int iconH = Painter.getSpriteHeight( 42 );
		int iconW = Painter.getSpriteWidth( 42 );

		int[] rowY = new int[rows];
		rowY[0] = Painter.getSpriteHeight( 43 ) + (int)(lineH * 0.5f);

		for (int i = 1; i < rows; ++i)
		{
			rowY[i] = rowY[i - 1] + rowSpacing;
		}

		int centerX = Painter.getSpriteWidth( 44 ) / 2;
		int offset = -1;

		// In bonus mode the offset starts at -1 and grows by 2 per row, the same steps as the
		// label offsets (+1, +3, +5), so each background lies lineH - 2 below its label.
		for (int i = 0; i < rows; ++i)
		{
			if (!isBonusMode())
			{
				p.drawSprite( 42, centerX, rowY[i] + lineH, 17 );
			}
			else
			{
				p.drawSprite( 42, centerX, rowY[i] + lineH - 8 + offset, 17 );
				offset += 2;
			}
		}

		// Four mark cells share sprite 42's width less 4 pixels; a width of 84 gives cells 20
		// wide.
		int cellW = (iconW - 4) / 4;

		if (isBonusMode())
		{
			p.drawString( StringTable.get( 29 ), LayoutMetrics2.largeSpacing, Painter.getSpriteHeight( 43 ) - lineH, 20 );
			// Integer percentage of 12 games; 5 games gives 500 / 12 = 41.
			int pct = Game.demoCanvas.saveSlots[currentPlayer].gamesPlayed * 100 / 12;
			p.drawString( new StringBuffer().append( "" ).append( pct ).append( "% " ).toString(),
				DemoCanvas.getScreenHeight(), Painter.getSpriteHeight( 43 ) - lineH, 24 );
		}
		else
		{
			// The number of filled marks per row comes from the slot's strikes and spares.
			int[] fillCount = new int[rows];
			fillCount[0] = Game.demoCanvas.saveSlots[currentPlayer].strikes;
			fillCount[1] = Game.demoCanvas.saveSlots[currentPlayer].spares;

			if (rows > 2)
			{
				fillCount[2] = 0;
			}

			// A filled mark below maxMark uses sprite 51, one at or above it uses 52, and a locked
			// slot shows 53 for every filled mark. Example: 3 strikes and startLevel 2 give 51,
			// 51, 52, then an empty 50.
			int[] maxMark = new int[rows];
			maxMark[0] = Game.demoCanvas.demoSlotDefaults[currentPlayer].startLevel;
			maxMark[1] = Game.demoCanvas.demoSlotDefaults[currentPlayer].endLevel;

			if (rows > 2)
			{
				maxMark[2] = 0;
			}

			int gridLeft = centerX - iconW / 2;
			int markCenterY = iconH / 2;

			for (int col = 0; col < 4; ++col)
			{
				for (int row = 0; row < rows; ++row)
				{
					int spriteId = 50;

					if (col < fillCount[row])
					{
						if (!Game.demoCanvas.saveSlots[currentPlayer].unlocked && !forceUnlocked)
						{
							spriteId = 53;
						}
						else if (col >= maxMark[row])
						{
							spriteId = 52;
						}
						else
						{
							spriteId = 51;
						}
					}

					p.drawSprite( spriteId, gridLeft + 2 + col * cellW, rowY[row] + lineH + markCenterY, 6 );
				}
			}
		}

		p.setFont( 0 );
		String label;

		// Bonus labels are string ids 124, 145 and 64, shifted up by 8 with +1, +3, +5; normal
		// labels are 69 and 70 on the row lines.
		if (isBonusMode())
		{
			label = StringTable.get( 124 );
			p.drawString( label, LayoutMetrics2.largeSpacing, rowY[0] - 8 + 1, 20 );
		}
		else
		{
			label = StringTable.get( 69 );
			p.drawString( label, LayoutMetrics2.largeSpacing, rowY[0], 20 );
		}

		if (isBonusMode())
		{
			label = StringTable.get( 145 );
			p.drawString( label, LayoutMetrics2.largeSpacing, rowY[1] - 8 + 3, 20 );
		}
		else
		{
			label = StringTable.get( 70 );
			p.drawString( label, LayoutMetrics2.largeSpacing, rowY[1], 20 );
		}

		if (rows > 2)
		{
			int labelId = isBonusMode() ? 64 : 71;
			label = StringTable.get( labelId );
			p.drawString( label, LayoutMetrics2.largeSpacing, rowY[2] - 8 + 5, 20 );
		}

		// Moves each row to the icon centre, then prints roll1, lastScore and highScore at scoreX
		// with the same stepping offsets; in bonus mode rows is 3, so rowY[2] exists.
		if (isBonusMode())
		{
			int scoreX = (Painter.getSpriteWidth( 44 ) + Painter.getSpriteWidth( 42 )) / 2 - 2;

			for (int i = 0; i < rows; ++i)
			{
				rowY[i] += lineH + iconH / 2;
			}

			int val0 = Game.demoCanvas.saveSlots[currentPlayer].roll1;
			p.drawString( new StringBuffer().append( "" ).append( val0 ).toString(), scoreX, rowY[0] - 8 - 1, 10 );

			int val1 = Game.demoCanvas.saveSlots[currentPlayer].lastScore;
			p.drawString( new StringBuffer().append( "" ).append( val1 ).toString(), scoreX, rowY[1] - 8 + 1, 10 );

			int val2 = Game.demoCanvas.saveSlots[currentPlayer].highScore;
			p.drawString( new StringBuffer().append( "" ).append( val2 ).toString(), scoreX, rowY[2] - 8 + 3, 10 );
		}
	}

	/**
	 * Draws the selected lane's picture under sprite 43, centred in sprite 44's width. A locked
	 * lane shows string 131 and stops. Otherwise string 86 + selectedColumn is split on '|' into
	 * lines one font height apart, drawn from a start centred for three lines under the picture
	 * and raised by 40.
	 */
	private void paintLanes( Painter p )
	{
		int centerX = Painter.getSpriteWidth( 44 ) / 2;
		int contentY = Painter.getSpriteHeight( 43 ) + Painter.getSpriteHeight( boxIds[selectedColumn] ) / 2;

		p.drawSprite( boxIds[selectedColumn], centerX, contentY, 3 );

		if (!Game.demoCanvas.demoFlags.flags[selectedColumn] && !forceUnlocked)
		{
			p.drawString( StringTable.get( 131 ), centerX + 4, contentY, 3 );
			return;
		}

		int lineIdx = 0;
		p.setFont( 0 );
		int contentH = Painter.getSpriteHeight( 44 ) - Painter.getSpriteHeight( boxIds[selectedColumn] );
		// Example: sprite 43 high 20, picture 30, sprite 44 high 60 gives contentH 30; font 8
		// gives (30 - 24) / 2 = 3, so textY is 53 before the -40.
		int textY = Painter.getSpriteHeight( 43 ) + Painter.getSpriteHeight( boxIds[selectedColumn] ) + (contentH - 3 * Painter.getFontHeight( 0 )) / 2;
		String text = StringTable.get( 86 + selectedColumn );
		int offset = 0;
		int textLen = text.length();

		// Lines of the description are separated by '|'
		for (int i = 0; i < textLen; ++i)
		{
			if (text.charAt( i ) == '|')
			{
				p.drawChars( text.toCharArray(), offset, i - offset, centerX,
					textY + lineIdx * Painter.getFontHeight( 0 ) - 40,
					17 );
				offset = i + 1;
				++lineIdx;
			}
		}

		// Draws the text after the last '|', or all of it when there is none; "A|B" draws A in the
		// loop and B here.
		p.drawChars( text.toCharArray(), offset, textLen - offset, centerX,
			textY + lineIdx * Painter.getFontHeight( 0 ) - 40,
			17 );
		p.setFont( 0 );
	}

	/**
	 * While Menu.loadingFlag is set every key is consumed. In stage 1, key -6 dismisses and key -7
	 * dismisses and backs out: options go to the splash demo, and help goes back to options.
	 * Outside loading, key -7 backs out the same way and other keys go to Menu.
	 */
	@Override
	public boolean handleKey( int keyCode )
	{
		if (Menu.loadingFlag)
		{
			if (Menu.menuStage == 1)
			{
				if (keyCode == -6)
				{
					Menu.exitPending = false;
					Menu.loadingFlag = false;
				}
				else if (keyCode == -7)
				{
					if (Game.demoCanvas.showingOptions)
					{
						Menu.exitPending = false;
						Menu.loadingFlag = false;
						Game.demoCanvas.showingOptions = false;
						// onExit runs before the splash re-enters, so the ball models are released
						// first.
						onExit();
						Game.demoCanvas.showingDemo = true;
						Game.demoCanvas.splashScreen.onEnter();
					}
					else if (Game.demoCanvas.showingHelp)
					{
						Menu.exitPending = false;
						Menu.loadingFlag = false;
						Game.demoCanvas.showingHelp = false;
						Game.demoCanvas.showingOptions = true;
						Game.demoCanvas.optionsScreen.onEnter();
					}
				}
			}
			return true;
		}

		switch (keyCode)
		{
			case -7:
				if (Game.demoCanvas.showingOptions)
				{
					Game.demoCanvas.showingOptions = false;
					onExit();
					Game.demoCanvas.showingDemo = true;
					Game.demoCanvas.splashScreen.onEnter();
				}
				else if (Game.demoCanvas.showingHelp)
				{
					Game.demoCanvas.showingHelp = false;
					Game.demoCanvas.showingOptions = true;
					Game.demoCanvas.optionsScreen.onEnter();
				}
				return true;
			default:
				return super.handleKey( keyCode );
		}
	}

	@Override
	public final void update( int dt )
	{
		// While paused neither the animator nor the ball visibility changes.
		if (Game.demoCanvas.gamePaused)
		{
			return;
		}

		host.animator.advance( dt - accumulatedTime );
		super.update( dt );

		// An empty queue or a changed player restarts the clip; if startBowlerAnim finds no model,
		// the queue stays empty and it is tried again next frame.
		if (host.animator.queue.size() == 0 || currentPlayer != lastAnimated)
		{
			startBowlerAnim();
		}

		host.pinball.setBallVisible( currentPlayer, !isIdle() );
	}

	/**
	 * Clears the animator and queues clip 13 from currentPlayer's lane info on that player's ball
	 * model, recording the player in lastAnimated. With no model or when idle it only sets
	 * lastAnimated to -1.
	 */
	public final void startBowlerAnim()
	{
		String debugMsg = new StringBuffer()
			.append( "startBowlerAnim " )
			.append( currentPlayer )
			.toString();

		host.animator.clear();

		ModelSprite ballModel = host.pinball.ballModels[currentPlayer];

		if (ballModel == null || isIdle())
		{
			lastAnimated = -1;
			return;
		}

		Animation anim = new Animation( host, ballModel,
			host.pinball.laneInfo[currentPlayer].clips[13], 22, true );
		host.animator.add( anim, false );
		lastAnimated = currentPlayer;
	}

	/**
	 * Index -1 is ignored. In the player role bonus item 0 builds the leaderboard, other bonus
	 * items map to player id - 1, and normal items map straight to the player; the lane role
	 * stores the column.
	 */
	@Override
	public final void onItemChanged( int id )
	{
		if (id == -1)
		{
			return;
		}

		if (isPlayer)
		{
			host.pinball.hud.select( -1 );
			host.pinball.hud.setHighlight( -1 );

			if (id == 0 && isBonusMode())
			{
				String leaderText = new String();

				// Each line reads "n. name best|", with best the larger of highScore and
				// lastScore; a slot with 120 and 90 gives "1. name 120|".
				for (int i = 0; i < 4; ++i)
				{
					leaderText = new StringBuffer()
						.append( leaderText )
						.append( i + 1 )
						.append( ". " )
						.append( StringTable.get( 57 + i ) )
						.append( " " )
						.append( Math.max( Game.demoCanvas.saveSlots[i].highScore,
							Game.demoCanvas.saveSlots[i].lastScore ) )
						.append( "|" )
						.toString();
				}

				// Placed two font heights below the hint position.
				host.pinball.hud.textX = getHintY() + Painter.getFontHeight( 0 ) * 2;
				host.pinball.hud.setText( leaderText );
				host.pinball.hud.setVisible( true );
			}
			else if (isBonusMode())
			{
				currentPlayer = id - 1;
			}
			else
			{
				currentPlayer = id;
			}
		}
		else
		{
			if (selectedColumn != id)
			{
				selectedColumn = id;
			}
		}
	}

	@Override
	public final boolean hasMiddleKey()
	{
		// Bonus mode offers no middle key, matching onSelect doing nothing there.
		return !isBonusMode();
	}

	@Override
	public final boolean hasSoftKeyRight()
	{
		return true;
	}

	/**
	 * If options are not showing or the slot is locked, it only acts when help is showing for an
	 * unlocked lane: it leaves help and starts a round whose arguments are chosen by splash state,
	 * with another table under showExtras. Otherwise, with options showing for an unlocked slot,
	 * state 36 saves the player and returns to the splash. In state 38 the first press marks
	 * firstMarked and a press on a different player marks secondMarked and opens help; in other
	 * states firstMarked stays -1 from onEnter, so the press opens help.
	 */
	@Override
	public final void onSelect( int id )
	{
		if (isBonusMode())
		{
			return;
		}

		if (!Game.demoCanvas.showingOptions
			|| (!Game.demoCanvas.saveSlots[currentPlayer].unlocked && !forceUnlocked))
		{
			if (!Game.demoCanvas.showingHelp
				|| (!Game.demoCanvas.demoFlags.flags[selectedColumn] && !forceUnlocked))
			{
				return;
			}

			// Teardown comes before startRound: release models, exit Menu and clear the animator
			// so no clip keeps running.
			Game.demoCanvas.showingHelp = false;
			onExit();
			super.onExit();
			host.animator.clear();
			lastAnimated = -1;

			if (showExtras)
			{
				switch (Game.demoCanvas.splashScreen.currentState)
				{
					case 34:
						host.startRound( currentPlayer, selectedColumn, false, 0, 5, 10 );
						break;
					case 35:
						host.startRound( currentPlayer, selectedColumn, false, 0, 3, 10 );
						break;
					case 337:
						host.startRound( currentPlayer, selectedColumn, false, 1, 4, 3 );
						break;
					case 38:
						// The two-player round passes firstMarked as the player and secondMarked
						// as the fourth argument.
						host.startRound( firstMarked, selectedColumn, true, secondMarked, 1, 10 );
						break;
				}
			}
			else
			{
				switch (Game.demoCanvas.splashScreen.currentState)
				{
					case 22:
						host.startRound( currentPlayer, selectedColumn, false, 1, 4, 5 );
						return;
					case 34:
						host.startRound( currentPlayer, selectedColumn, false, 0, 5, 10 );
						return;
					case 35:
						host.startRound( currentPlayer, selectedColumn, false, 0, 3, 10 );
						return;
					case 38:
						host.startRound( firstMarked, selectedColumn, true, secondMarked, 1, 10 );
						return;
				}
			}
		}
		else
		{
			if (Game.demoCanvas.splashScreen.currentState == 36)
			{
				savedPlayer = currentPlayer;
				pending = true;
				Game.demoCanvas.showingOptions = false;
				onExit();
				host.animator.clear();
				lastAnimated = -1;
				Game.demoCanvas.showingDemo = true;
				Game.demoCanvas.splashScreen.onEnter();
				Game.demoCanvas.splashScreen.setState( 36, false );
				return;
			}

			if (firstMarked == -1 && Game.demoCanvas.splashScreen.currentState == 38)
			{
				firstMarked = currentPlayer;
				return;
			}

			if (firstMarked != currentPlayer)
			{
				if (Game.demoCanvas.splashScreen.currentState == 38)
				{
					secondMarked = currentPlayer;
				}

				Game.demoCanvas.showingOptions = false;
				Game.demoCanvas.showingHelp = true;
				Game.demoCanvas.helpScreen.onEnter();
			}
		}
	}
}
