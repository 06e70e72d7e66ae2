/*
 * Shows the end-of-game result pages: a header, a title or player name, and three rows giving the
 * shown player's name, elapsed time and tier label. With more than one player, enter opens on the
 * loser's page. In mode 1, and in mode 4 with several players, confirm keys step to the winner's
 * page and then to settings; elsewhere keys leave for the shop screen. enter captures names and
 * scores only once, until exitToMenu clears initialized, and later calls only reset the page.
 */
package unnamed;

public final class WinnerScreen extends DemoScreen {

	private int winnerId;
	private int loserId;
	private boolean showWinner;
	private int[] scores;
	private int roundCount;
	/**
	 * Stays true between visits, so captured names and scores survive until exitToMenu.
	 */
	public boolean initialized;
	private String winnerName;
	private String loserName;
	private String displayName;

	public WinnerScreen(GameContext game) {
		super(game);

		scores = new int[2];

		winnerName = new String();
		loserName = new String();
		displayName = new String();
	}

	public final void enter() {
		if (!initialized) {
			super.enter();

			// roundCount keeps the player count seen at setup and picks the page when the screen
			// is re-entered.
			roundCount = game.playerCount;
			if (game.playerCount > 1) {
				// Lane order follows game.leftFirst: when true, the left lane is the winner.
				loserId = game.leftFirst ? game.controller.getRightLaneIndex() : game.controller.getLeftLaneIndex();
				winnerId = game.leftFirst ? game.controller.getLeftLaneIndex() : game.controller.getRightLaneIndex();
				new StringBuffer().append("m_loserId=").append(loserId).append(" m_winnerId=").append(winnerId).toString();
				// Mode 1 takes names from the string table instead of the lanes; only mode 1 sets
				// displayName.
				if (game.gameMode != 1) {
					winnerName = game.controller.getLaneName(game.leftFirst ? 0 : 1);
					loserName = game.controller.getLaneName(game.leftFirst ? 1 : 0);
				} else {
					winnerName = StringTable.getString(game.leftFirst ? 2 : 3);
					loserName = StringTable.getString(game.leftFirst ? 3 : 2);
				}
				new StringBuffer().append("winnerName=").append(winnerName).append(" loserName=").append(loserName).toString();
				displayId = loserId;
				showWinner = false;
				if (game.gameMode == 1) {
					displayName = loserName;
				}
			} else {
				winnerId = game.controller.getLeftLaneIndex();
				displayId = winnerId;
				showWinner = true;
			}

			// Both lane scores are stored at once; drawScores picks one by page.
			scores[0] = game.controller.getLaneScore(0);
			scores[1] = game.controller.getLaneScore(1);

			initialized = true;
		} else if (roundCount > 1) {
			displayId = loserId;
			showWinner = false;
			if (game.gameMode == 1) {
				displayName = loserName;
			}
		} else {
			displayId = winnerId;
			showWinner = true;
		}
	}

	public final void render2D(DrawContext g) {
		if (game.playerCount > 1) {
			// Multi-player pages get header 140 for the winner and 139 for the loser; a single
			// player gets none.
			headerId = showWinner ? 140 : 139;
		} else {
			headerId = -1;
		}

		titleId = -1;
		hintId = -1;
		if (game.gameMode != 1) {
			// The title ID is the shown lane's index plus 57, so lane 1 uses 58.
			titleId = (showWinner ? winnerId : loserId) + 57;
		} else {
			overrideText = displayName;
		}

		super.render2D(g);
		drawScores(g);
	}

	public final boolean handleKey(int key) {
		switch (key) {
			case -7:
				// In the two-page modes this key goes from the winner page back to the loser page;
				// otherwise it exits.
				if ((game.gameMode == 4 && game.playerCount > 1 || game.gameMode == 1) && showWinner) {
					displayId = loserId;
					showWinner = false;
					if (game.gameMode == 1) {
						displayName = loserName;
					}
					break;
				}
				exitToMenu();
				break;
			case -6:
			case -5:
			case 53:
				// In the two-page modes these keys go from the loser page to the winner page, then
				// to settings.
				if (game.gameMode == 4 && game.playerCount > 1 || game.gameMode == 1) {
					if (showWinner) {
						GameContext.canvas.inSelect = false;
						GameContext.canvas.inSettings = true;
						GameContext.canvas.settingsScreen.enter();
					} else {
						displayId = winnerId;
						showWinner = true;
						if (game.gameMode == 1) {
							displayName = winnerName;
						}
					}
					break;
				}
				exitToMenu();
				break;
			default:
				// Unhandled keys return false so the caller can act on them.
				return false;
		}
		return true;
	}

	private void exitToMenu() {
		onLeave();
		// Clearing initialized makes the next enter rebuild names and scores.
		initialized = false;
		GameContext.canvas.inSelect = false;
		GameContext.canvas.inShop = true;
		GameContext.canvas.shopScreen.enter();
		GameContext.canvas.shopScreen.openPage(142, false);
	}

	public final int getLabelY() {
		return DialogStyle.titleY + DrawContext.fontHeight(2);
	}

	public final void drawScores(DrawContext g) {
		int fontH = DrawContext.fontHeight(2);
		// Rows are spread evenly: with sizeOf(43) 100 and sizeOf(42) 50, sep is 30 and the rows
		// sit at 55, 85 and 115.
		int sep = (DrawContext.sizeOf(43) - 10) / 3;
		int[] baseY = new int[3];
		baseY[0] = DrawContext.sizeOf(42) + 5;
		baseY[1] = baseY[0] + sep;
		baseY[2] = baseY[1] + sep;

		int midX = DrawContext.widthOf(43) / 2;
		g.drawImage(41, midX, baseY[0], 17);
		g.drawImage(41, midX, baseY[1], 17);
		g.drawImage(41, midX, baseY[2], 17);

		// A single player always reads slot 0; otherwise the slot depends on leftFirst and the
		// page, e.g. leftFirst on the loser page gives 1.
		int scoreIdx = game.playerCount <= 1 ? 0 : (game.leftFirst ? (showWinner ? 0 : 1) : (showWinner ? 1 : 0));

		int nameX = (DrawContext.widthOf(43) + DrawContext.widthOf(41) >> 1) - 2;

		g.setFont(2);
		g.color = 0xFFFFFF;
		// Labels are lifted one font height above their row, the first by one more pixel.
		for (int i = 0; i < 3; i++) {
			if (i == 0) {
				baseY[i] -= fontH + 1;
			} else {
				baseY[i] -= fontH;
			}
		}
		g.drawText(StringTable.getString(61), DialogStyle.titleX, DialogStyle.titleY, 20);
		g.drawText(StringTable.getString(62), 10, baseY[0], 20);
		g.drawText(StringTable.getString(63), 10, baseY[1], 20);
		g.drawText(StringTable.getString(64), 10, baseY[2], 20);

		for (int i = 0; i < 3; i++) {
			// Values move down past the label to the row's middle: font height plus half the row
			// image's size.
			baseY[i] += fontH + DrawContext.sizeOf(41) / 2 + 1;
		}

		// The score is in milliseconds: 3723000 gives 3723 s, shown as 1:02:03; hours wrap at 60.
		int totalSec = scores[scoreIdx] / 1000;
		int sec = totalSec % 60;
		int m1 = totalSec / 60;
		int min = m1 % 60;
		int hour = m1 / 60 % 60;
		new String();
		Object scoreStr = null;

		g.drawText(new StringBuffer().append("").append(game.players[scoreIdx].names[game.players[scoreIdx].selected]).toString(), nameX - 1, baseY[0], 10);
		g.drawText(new StringBuffer().append("").append(hour).append(":").append(padTwoDigits(min)).append(min).append(":").append(padTwoDigits(sec)).append(sec).toString(), nameX, baseY[1], 10);
		g.drawText(new StringBuffer().append("").append(GameContext.canvas.tierStates[displayId].label).toString(), nameX, baseY[2], 10);
	}

	/**
	 * Returns the leading zero to append before a value under 10.
	 */
	private static String padTwoDigits(int i) {
		if (i < 10) {
			return "0";
		}
		return "";
	}

}
