package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ResultScreen extends SceneMenu
{
	private int winnerId; 		// playerId of the winner
	private int loserId; 		// playerId of the loser

	private boolean showWinner; // Indicates whether this is the screen showing 1st place or 2nd place

	private int[] finishTimes = new int[2];
	private int lapCount;
	
	public boolean initialized;
	private String winnerName = new String();
	private String loserName = new String();
	private String highlightedName = new String();
	
	public ResultScreen(GameMain host)
	{
		super(host);
	}

	public final void renderOverlay(Canvas2 g)
	{
		if (host.lapCount <= 1)
		{
			labelId = -1;
		}
		else if (showWinner)
		{
			labelId = 140;
		}
		else
		{
			labelId = 139;
		}
		
		titleId = -1;
		hintId = -1;

		if (host.mode != 1)
		{
			titleId = (showWinner ? winnerId : loserId) + 57;
		}
		else
		{
			overrideText = highlightedName;
		}

		super.renderOverlay(g);
		paintStats(g);
	}

	public final void onEnter()
	{
		if (!initialized)
		{
			super.onEnter();

			lapCount = host.lapCount;
			if (host.lapCount > 1) // More than one lap
			{
				loserId = host.playerWon ? host.pinball.getSecondId() :
										   host.pinball.getFirstId();
				winnerId = host.playerWon ? host.pinball.getFirstId() :
										    host.pinball.getSecondId();
				
				// Debug string, built but never printed
				new StringBuffer().append("m_loserId=").append(loserId).append(" m_winnerId=").append(winnerId).toString();

				if (host.mode != 1)
				{
					winnerName = host.pinball.getName(host.playerWon ? 0 : 1);
					loserName = host.pinball.getName(host.playerWon ? 1 : 0);
				}
				else
				{
					winnerName = StringTable.get(host.playerWon ? 2 : 3);
					loserName = StringTable.get(host.playerWon ? 3 : 2);
				}
				new StringBuffer().append("winnerName=").append(winnerName).append(" loserName=").append(loserName).toString();
				
				currentPlayer = loserId; // Start with the 2nd place player
				showWinner = false; // Indicates whether this screen is showing the winner

				if (host.mode == 1)
				{
					highlightedName = loserName;
				}
			}
			else
			{
				winnerId = host.pinball.getFirstId();
				currentPlayer = winnerId;
				showWinner = true;
			}

			finishTimes[0] = host.pinball.getTime(0);
			finishTimes[1] = host.pinball.getTime(1);

			initialized = true;
		}
		else // Game result screen is already initialized
		{
			if (lapCount > 1)
			{
				currentPlayer = loserId; // Cycle back to the 2nd place player first
				showWinner = false;

				if (host.mode == 1)
				{
					highlightedName = loserName; // Update the highlighted name
				}
			}
			else
			{
				currentPlayer = winnerId;
				showWinner = true; // Just showing the winner
			}
		}
	}
	
	public final boolean handleKey(int key)
	{
		switch (key)
		{
			case -6:
			case -5:
			case 53:
				if ((host.mode == 4 && host.lapCount > 1) || host.mode == 1)
				{
					if (showWinner)
					{
						GameMain.gameState.paused = false;
						GameMain.gameState.finished = true;
						GameMain.gameState.resultScreen.onEnter();
					}
					else
					{
						// Go from the loser screen to the winner screen
						currentPlayer = winnerId;
						showWinner = true;
						if (host.mode == 1)
						{
							highlightedName = winnerName;
						}
					}
				}
				else
				{
					exitResult();
				}
				return true;

			case -7:
				if ((host.mode == 4 || host.mode == 1) && host.lapCount > 1)
				{
					if (showWinner)
					{
						// Go from the winner screen to the loser screen
						currentPlayer = loserId;
						showWinner = false;
						if (host.mode == 1)
						{
							highlightedName = loserName;
						}
					}
					else
					{
						exitResult();
					}
				}
				else
				{
					exitResult();
				}				
				return true;		
		}
		return false;
	}

	private void exitResult()
	{
		onExit();
		initialized = false;
		GameMain.gameState.paused = false;
		GameMain.gameState.exitRequested = true;
		GameMain.gameState.menuScreen.onEnter();
		GameMain.gameState.menuScreen.showOption(142, false);
	}

	public final int getHintY()
	{
		return Layout.titleY + Canvas2.lineHeight(0);
	}

	public final void paintStats(Canvas2 g)
	{
		int lineHeight = Canvas2.lineHeight(0);
		
		int fullScreenGraphicHeight = (Canvas2.imageHeight(44) - 10) / 3;

		// yVal holds the text rows for the stats
		int[] yVal = new int[3];
		
		yVal[0] = Canvas2.imageHeight(43) + 5 - 3;
		yVal[1] = yVal[0] + fullScreenGraphicHeight;
		yVal[2] = yVal[1] + fullScreenGraphicHeight;
		
		int fullScreenGraphicXCenter = Canvas2.imageWidth(44) / 2;

		g.drawImage(42, /* x */ fullScreenGraphicXCenter, /* y */ yVal[0] + 9, 17);
		g.drawImage(42, /* x */ fullScreenGraphicXCenter, /* y */ yVal[1] + 9 + 2, 17);
		g.drawImage(42, /* x */ fullScreenGraphicXCenter, /* y */ yVal[2] + 9 + 3, 17);

		int index;
		if (host.lapCount > 1)
		{
			if (host.playerWon)
			{
				index = showWinner ? 0 : 1;
			}
			else
			{
				index = showWinner ? 1 : 0;
			}
		}
		else
		{
			index = 0;
		}
			
		// textXStart is the right edge of the value texts
		int textXStart = ((Canvas2.imageWidth(44) + Canvas2.imageWidth(42)) >> 1) - 2;

		g.setFont(0);

		// Draw the text in white
		g.color = (255 << 16) | (255 << 8) | 255;

		for (int i = 0; i < 3; i++)
		{
			if (i == 0) yVal[i] -= lineHeight - 12 + 1;
			else yVal[i] -= lineHeight - 12;
		}

		g.drawString(StringTable.get(61), Layout.titleX, Layout.titleY, Graphics.TOP | Graphics.LEFT);

		g.drawString(StringTable.get(62), 10, yVal[0], Graphics.TOP | Graphics.LEFT);
		g.drawString(StringTable.get(63), 10, yVal[1], Graphics.TOP | Graphics.LEFT);
		g.drawString(StringTable.get(64), 10, yVal[2] + 2, Graphics.TOP | Graphics.LEFT);

		// Move the rows down to the value positions
		for (int k = 0; k < 3; k++)
		{
			yVal[k] += lineHeight + (Canvas2.imageHeight(42) / 2) + 1;
		}

		// time displayed in seconds...
		int temp = finishTimes[index] / 1000;
		int sec = temp % 60;
		int minutes = (temp / 60) % 60;
		int hrs = (temp / 60) / 60 % 60;

		String nameString = new String();
		nameString = "";

		int offset = 1;

		nameString = new StringBuffer().append(nameString).append(host.stats[index].names[host.stats[index].selectedColumn]).toString();
		g.drawString(nameString, textXStart - offset, yVal[0] - 3, Graphics.RIGHT | Graphics.VCENTER);

		nameString = "";

		String timeStr = new StringBuffer().append(nameString).append(hrs).append(":").append(padZero(minutes)).append(minutes).append(":").append(padZero(sec)).append(sec).toString();
		g.drawString(timeStr, textXStart, yVal[1] - 2, Graphics.RIGHT | Graphics.VCENTER);

		// Player name	
		nameString = "";
		nameString = new StringBuffer().append(nameString).append(GameMain.gameState.playerName[currentPlayer].name).toString();
		g.drawString(nameString, textXStart, yVal[2] - 1, Graphics.RIGHT | Graphics.VCENTER);
	}

	private static String padZero(int paramInt)
	{
		return paramInt < 10 ? 
			"0" : "";
	}
}
