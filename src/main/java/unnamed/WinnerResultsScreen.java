/*
 * enter picks the player whose score is shown, a result icon based on that score and the lane
 * index stored in tier. render2D draws the score, a caption and the icon over the base screen.
 * handleKey either switches canvas flags or moves to the shop screen. In mode 1, firstPlayer
 * selects player 0 or 1; otherwise player 0 and the left lane are used.
 */
package unnamed;

public final class WinnerResultsScreen extends DemoScreen {

    /**
     * An image id chosen in enter. It keeps its previous value (0 at first) when enter runs with
     * mode other than 1 and firstPlayer false.
     */
    private int resultIcon;

    public WinnerResultsScreen(GameContext gameContext) {
        super(gameContext);
    }

    public final void enter() {
        int currentScore;
        new StringBuffer().append("MenuDialogWinnerResults::onStart ").
                append(session.tiers.items.size()).toString();
        if (session.firstPlayer || session.mode == 1) {
            int useFirst = session.firstPlayer ? 0 : 1;
            currentScore = session.players[useFirst].
                           scores[session.players[useFirst].scoreIndex];
            // A score above 250 gives icon 50, 181 to 250 gives 51, and 180 or less gives 52; for
            // example, 200 gives 51.
            if (currentScore > 250) {
                resultIcon = 50;
            } else if (currentScore > 180) {
                resultIcon = 51;
            } else {
                resultIcon = 52;
            }
        }
        // In mode 1, firstPlayer picks the left or right lane; every other mode uses the left
        // lane.
        if (session.mode == 1) {
            if (session.firstPlayer) {
                tier = session.gameController.getLeftLaneIndex();
            } else {
                tier = session.gameController.
                                 getRightLaneIndex();
            }
        } else {
            tier = session.gameController.
                             getLeftLaneIndex();
        }
    }

    public final void render2D(DrawContext graphics) {
        super.headerId = 61;
        super.hintId = -1;
        super.titleId = -1;
        // hintId is set to -1 and then replaced by tier + 57, so tier 2 shows hint 59. These ids
        // are set each frame before the base render2D runs.
        super.hintId = tier + 57;
        super.render2D(graphics);
        int width = DrawContext.imageWidth(43);
        DrawContext.imageWidth(41);
        graphics.setFont(2);
        graphics.textColor = 16777215;
        int height = DrawContext.imageHeight(44);
        int useFirst;
        if (session.mode != 1) {
            useFirst = 0;
        } else {
            if (session.firstPlayer) {
                useFirst = 0;
            } else {
                useFirst = 1;
            }
        }
        String str = new String();
        String name = null;
        // The label sits one line spacing below image 42's height, and the score one more spacing
        // below less 2 pixels. Both are centred on half of image 43's width.
        graphics.drawString(StringTable.getString(62),
                            DrawContext.imageWidth(43) / 2,
                            DrawContext.imageHeight(42) +
                            DrawContext.lineSpacing(2) + 0,
                            17);
        graphics.drawString(Integer.toString(session.players[useFirst].scores[session.players[useFirst].scoreIndex]),
                            DrawContext.imageWidth(43) / 2,
                            DrawContext.imageHeight(42) +
                            2 * DrawContext.lineSpacing(2) +
                            0 - 2, 17);
        // Outside mode 1, only firstPlayer gets caption 65 and the icon; otherwise the caption is
        // 66 and no icon is drawn. In mode 1, string 4 is formatted with the player's name (string
        // 2 or 3), and the icon is always drawn.
        if (session.mode != 1) {
            if (session.firstPlayer) {
                graphics.drawString(StringTable.getString(65),
                                    DrawContext.imageWidth(43) / 2,
                                    DrawContext.imageHeight(42) + 0,
                                    33);
                graphics.drawImage(resultIcon,
                                   DrawContext.imageWidth(43) /
                                   2,
                                   DrawContext.imageHeight(42) +
                                   DrawContext.imageHeight(43) - 8, 33);
            } else {
                graphics.drawString(StringTable.getString(66),
                                    DialogStyle.
                                    CENTER_X,
                                    DrawContext.imageHeight(42) +
                                    0, 36);
            }
        } else {
            String[] params = new String[1];
            if (session.firstPlayer) {
                params[0] = StringTable.getString(2);
            } else {
                params[0] = StringTable.getString(3);
            }
            graphics.drawString(StringTable.format(StringTable.
                    getString(4), params),
                                DialogStyle.
                                CENTER_X,
                                DrawContext.imageHeight(42),
                                36);
            graphics.drawImage(resultIcon,
                               DrawContext.imageWidth(43) / 2,
                               DrawContext.imageHeight(42) +
                               DrawContext.imageHeight(43) - 8, 33);
        }
    }

    public final int getLabelY() {
        return DialogStyle.ALIGN_LEFT;
    }

    /**
     * Key -7 clears inSettings, sets inSelect and returns true. Keys 53, -6 and -5 open the shop
     * screen and return true. Any other key returns false.
     */
    public final boolean handleKey(int key) {
        switch (key) {
            case -7:
                GameContext.canvas.inSettings = false;
                GameContext.canvas.inSelect = true;
            break;

            default:
                return false;
            case 53:
            case -6:
            case -5:
                // Below stage 12, outside mode 1 and with session stage not 1: the shop selects
                // 142 and then 36 with false, and awaitingThrow is set.
                if (GameContext.canvas.tierStates[tier].stage <
                    12 && session.mode != 1 &&
                    session.stage != 1) {
                    onLeave();
                    GameContext.canvas.selectScreen.showing =
                            false;
                    GameContext.canvas.inShop = true;
                    GameContext.canvas.inSettings = false;
                    GameContext.canvas.shopScreen.enter();
                    super.awaitingThrow = true;
                    GameContext.canvas.shopScreen.select(142,
                            false);
                    GameContext.canvas.shopScreen.select(36,
                            false);
                } else {
                    onLeave();
                    GameContext.canvas.selectScreen.showing =
                            false;
                    GameContext.canvas.inShop = true;
                    GameContext.canvas.inSettings = false;
                    GameContext.canvas.shopScreen.enter();
                    // Otherwise, stage 12 or more selects 65 and anything lower selects 142, with
                    // true. For example, mode 1 at stage 5 selects 142.
                    int value = GameContext.canvas.tierStates[tier].stage >= 12
                                ? 1
                                : 0;
                    GameContext.canvas.shopScreen.select(value !=
                            0 ? 65 : 142, true);
                }
            return true;
        }
        return true;
    }

}
