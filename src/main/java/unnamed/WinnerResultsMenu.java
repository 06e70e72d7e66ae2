/*
 * Shows the end-of-game result panel. On entry it chooses whose score is shown, a medal frame
 * based on that score, and the player index used for the title. Rendering draws the score and an
 * outcome line, and key handling leaves the panel and either restarts or moves on to another
 * screen. host.currentPlayer and host.secondMarked decide both which player is scored and which
 * text variant appears.
 */
package unnamed;

public final class WinnerResultsMenu extends BowlingScreen2
{
    /**
     * This is the frame drawn as the medal. onEnter sets it only when host.secondMarked is true or
     * host.currentPlayer is 1, which are the same cases in which renderOverlay draws it.
     */
    private int medalFrame;

    public WinnerResultsMenu(Game game)
    {
        super(game);
    }

    public final void onEnter()
    {
        (new StringBuffer()).append("MenuDialogWinnerResults::onStart ").append(host.session.players.size()).toString();

        if (host.secondMarked || host.currentPlayer == 1)
        {
            // Index 0 is scored when secondMarked is true, otherwise index 1. The score read is
            // the one at that player's currentFrame.
            int k = !host.secondMarked ? 1 : 0;
            int j = host.playerStates[k].scores[host.playerStates[k].currentFrame];

            // A score of 251 or more gives frame 47, 181 to 250 gives 48, and anything lower gives
            // 49.
            if (j > 250)
            {
                medalFrame = 47;
            }
            else if (j > 180)
            {
                medalFrame = 48;
            }
            else
            {
                medalFrame = 49;
            }
        }

        // This currentPlayer is the screen's own field, which renderOverlay later adds to 57 to
        // get titleId.
        if (host.currentPlayer == 1)
        {
            if (host.secondMarked)
            {
                currentPlayer = host.results.getWinnerIndex();
            }
            else
            {
                currentPlayer = host.results.getLoserIndex();
            }
        }
        else
        {
            currentPlayer = host.results.getWinnerIndex();
        }
    }

    public final void renderOverlay(Painter painter)
    {
        // These ids must be in place before super.renderOverlay runs, because it draws with them.
        labelId = 61;
        titleId = -1;
        hintId = -1;
        titleId = currentPlayer + 57;
        super.renderOverlay(painter);
        int k = Painter.widthAt(44);
        int i1 = Painter.widthAt(42);
        int j = 0;
        painter.setFont(0);
        painter.color = 0xffffff;
        k = Painter.positionAt(45);
        j = 0;

        // This is the same player choice as in onEnter, falling back to index 0 when
        // host.currentPlayer is not 1.
        if (host.currentPlayer == 1)
        {
            j = !host.secondMarked ? 1 : 0;
        }

        String s;
        new String();
        String s1 = StringTable.get(62);
        k = Painter.widthAt(44) / 2;
        i1 = Painter.positionAt(43) + Painter.rowHeight(0);
        painter.drawText(s1, k, i1 - 13, 17);
        s1 = Integer.toString(host.playerStates[j].scores[host.playerStates[j].currentFrame]);
        k = Painter.widthAt(44) / 2;
        i1 = Painter.positionAt(43) + 2 * Painter.rowHeight(0) - 13;
        painter.drawText(s1, k, i1 - 2, 17);
        String as[];

        // The medal is drawn only in the secondMarked branch and in the currentPlayer 1 branch,
        // matching the cases where onEnter chose medalFrame.
        if (host.currentPlayer != 1)
        {
            if (host.secondMarked)
            {
                s = StringTable.get(65);
                k = Painter.widthAt(44) / 2;
                i1 = Painter.positionAt(43);
                painter.drawText(s, k, i1 + 4, 33);
                painter.drawNumber(medalFrame, Painter.widthAt(44) / 2, (Painter.positionAt(43) + Painter.positionAt(44)) - 8, 33);
            }
            else
            {
                s = StringTable.get(66);
                k = LayoutMetrics2.largeSpacing;
                i1 = Painter.positionAt(43);
                painter.drawText(s, k, i1 + 4, 36);
            }
        }
        else
        {
            as = new String[1];
            // The result word, string 2 or 3, is filled into template 4 through
            // StringTable.format.
            as[0] = host.secondMarked ? StringTable.get(2) : StringTable.get(3);
            s = StringTable.format(StringTable.get(4), as);
            k = LayoutMetrics2.largeSpacing;
            i1 = Painter.positionAt(43);
            painter.drawText(s, k, i1, 36);
            painter.drawNumber(medalFrame, Painter.widthAt(44) / 2, (Painter.positionAt(43) + Painter.positionAt(44)) - 8, 33);
        }
    }

    public final int getHintY()
    {
        int i = LayoutMetrics2.smallSpacing;
        return i;
    }

    public final boolean handleKey(int keyCode)
    {
        switch (keyCode)
        {
            case -7:
            {
                // This key leaves with showMenu off and exitRequested raised.
                Game.instance.showMenu = false;
                Game.instance.exitRequested = true;
                return true;
            }

            case -6:
            case -5:
            case 53:
            {
                // Both branches reset the results, session and menu flags the same way. Below 12
                // frames, when neither currentPlayer is 1 nor gameMode is 1, this branch also sets
                // the restarting flag and shows screen 142 and then 36.
                if (Game.instance.playerList[currentPlayer].frameCount < 12 && host.currentPlayer != 1 && host.gameMode != 1)
                {
                    onExit();
                    Game.instance.results.hasResult = false;
                    Game.instance.gameActive = true;
                    Game.instance.showMenu = false;
                    Game.instance.session.clear();
                    BowlingScreen2.restarting = true;
                    Game.instance.session.showScreen(142, false);
                    Game.instance.session.showScreen(36, false);
                }
                else
                {
                    onExit();
                    Game.instance.results.hasResult = false;
                    Game.instance.gameActive = true;
                    Game.instance.showMenu = false;
                    Game.instance.session.clear();
                    // In every other case, screen 65 follows once the player has reached 12
                    // frames, otherwise screen 142, shown with the true flag.
                    int k = Game.instance.playerList[currentPlayer].frameCount >= 12 ? 1 : 0;
                    Game.instance.session.showScreen(k != 0 ? 65 : 142, true);
                }

                return true;
            }

            default:
                // Unhandled keys return false so the caller can deal with them.
                return false;
        }
    }
}
