/*
 * Runs the bowler and frame choice that comes before a sequence and passes the result to
 * game.startSequence. Both menu modes share their state through static fields: the cursor bowler,
 * the chosen frame, the two picks and the animated bowler. The GameContext.state flags
 * bowlerSelecting and frameSelecting decide which step a confirm or back key acts on. enter resets
 * the picks and places the cursor, and onSelect moves it. render2D, drawColumns and drawFrameBox
 * draw panels from the current bowler's or frame's data, and update keeps one looping animation on
 * the highlighted bowler. onItemChanged moves from bowler choice to the popup and then starts the
 * sequence, and key -7 steps back.
 */
package unnamed;

import javax.microedition.m3g.World;

/**
 * Selection menu with two modes: in bowler mode it lists the bowlers with
 * their stats, otherwise it lists the frames to choose before a sequence starts.
 */
public class BowlingMenu extends MenuScreen2 {

    /**
     * Set by the constructors; the empty-list constructor always sets it true.
     */
    public boolean bowlerMode;

    private static final int[] EMPTY_IDS = new int[0];
    /**
     * The four BOWLER_IDS with 126 in front, giving five entries.
     */
    public static final int[] EXTENDED_IDS = { 126, 57, 58, 59, 60 };
    /**
     * Indexed by currentBowler, so that value must stay in 0..3 when render2D sets the frame-mode
     * hint.
     */
    public static final int[] BOWLER_IDS = { 57, 58, 59, 60 };
    /**
     * Indexed by selectedFrame for the bowler-mode hint; the frame menu passes 6 as its count to
     * the base class.
     */
    private static final int[] LABEL_IDS = { 79, 80, 81, 82, 83, 84, 85 };
    /**
     * Indexed by selectedFrame in drawFrameBox, so selectedFrame must stay in 0..5.
     */
    private static final int[] ICON_IDS = { 32, 33, 34, 35, 36, 37 };
    /**
     * Set true only when a single pick on screen 36 is confirmed in onItemChanged.
     */
    public static boolean selectionMade;
    /**
     * Remembered pick from screen 36; enter puts the cursor back on it in menus that do not have
     * five items.
     */
    public static int savedBowler;
    /**
     * Bowler whose animation is playing, or -1 for none; update restarts the animation whenever
     * this differs from currentBowler.
     */
    public static int animBowler = -1;
    /**
     * Static, so each constructor resets the frame choice for every instance.
     */
    public static int selectedFrame;

    public static int currentBowler;

    /**
     * Picks for screen 38, where two bowlers are chosen; -1 means not chosen yet, and enter resets
     * both.
     */
    public static int firstPick;

    public static int secondPick;
    /**
     * When true, locked bowlers and frames act as unlocked in drawing and in confirming.
     */
    public static boolean unlockedFrames = false;

    /**
     * Bowler mode passes the four bowler ids with 4 and 67, and frame mode passes the seven label
     * ids with 6 and 68.
     */
    public BowlingMenu(GameContext game, boolean bowlerMode) {
        super(bowlerMode ? BOWLER_IDS : LABEL_IDS, bowlerMode ? 4 : 6, bowlerMode ? 67 : 68, -1);
        this.game = game;
        this.bowlerMode = bowlerMode;
        selectedFrame = 0;
    }

    /**
     * Builds a bowler-mode menu with no items, a count of 0 and 140.
     */
    public BowlingMenu(GameContext game) {
        super(EMPTY_IDS, 0, 140, -1);
        this.game = game;
        this.bowlerMode = true;
        selectedFrame = 0;
    }

    public void enter() {
        super.enter();

        // Hide every child of the scene
        if (this.scene != null) {
            for (int i = 0; i < this.scene.getChildCount(); i++) {
                this.scene.getChild(i).setRenderingEnable(false);
            }
        }

        if (this.bowlerMode) {
            // The cast requires the scene to be a World whenever the menu is in bowler mode.
            this.game.canvas.attachScene((World) this.scene, false);
            // Clearing animBowler makes the next update start a fresh animation, and clearing the
            // picks starts a new two-bowler choice.
            animBowler = -1;
            firstPick = -1;
            secondPick = -1;
            selectionMade = false;

            // Item 0 of a five-item list is the ranking entry. Other lists map item index straight
            // to bowler, so savedBowler can serve as the index.
            if (this.isFiveItemMenu()) {
                this.onSelect(0);
                this.selectedIndex = 0;
            } else {
                currentBowler = savedBowler;
                this.onSelect(currentBowler);
                this.selectedIndex = currentBowler;
            }
        }

        // Runs after the mode setup, so specialLayout overrides the restored savedBowler and moves
        // the cursor to 0.
        if (specialLayout) {
            currentBowler = 0;
            selectedFrame = 0;
            this.selectedIndex = 0;
        }
    }

    /**
     * Clears canvas slots 0 to 3, sets the game mode to 0 and deselects the demo screen. It also
     * zeroes frameTime, which update subtracts from the time it passes to the session.
     */
    public final void onLeave() {
        for (int i = 0; i < 4; i++) {
            this.game.canvas.clearSlot(i);
        }

        GameContext.setMode(0);
        this.game.canvas.demoScreen.select(-1);
        this.frameTime = 0;
    }

    public int getLabelY() {
        return DialogStyle.labelY;
    }

    /**
     * Five items means item 0 is the ranking and items 1..4 are bowlers 0..3, as the index - 1 in
     * onSelect shows.
     */
    public final boolean isFiveItemMenu() {
        return this.itemCount == 5;
    }

    public final boolean isFirstOfFive() {
        return this.isFiveItemMenu() && this.selectedIndex == 0;
    }

    /**
     * Y position of a panel: true picks the upper one, false the lower one;
     * the choice is swapped in compact layouts.
     */
    public final int columnX(boolean faded) {
        // In compact layouts true takes 0.8 and false takes 0.5.
        if (this.isCompact()) {
            faded = !faded;
        }

        float ratio = faded ? 0.5F : 0.8F;
        int topHeight = DrawContext.size(42) + DrawContext.size(43);
        // With size(42)+size(43)=100, a screen height of 320 and size(40)=20, 200 pixels remain.
        // The result is 100+100=200 for ratio 0.5 and 100+160=260 for ratio 0.8.
        return topHeight + (int) ((Display2.getScreenHeight() - topHeight - DrawContext.size(40)) * ratio);
    }

    public final int leftColumnX() {
        // In bowler mode this takes the 0.5 position unless the layout is compact.
        return this.columnX(this.bowlerMode);
    }

    public final int rightColumnX() {
        return this.columnX(!this.bowlerMode);
    }

    public final int getOffsetX() {
        // Half the screen width less 48% of pos(44); a width of 240 with pos(44)=200 gives
        // 120-96=24.
        return Display2.getScreenWidth() / 2 - DrawContext.pos(44) * 48 / 100;
    }

    public final boolean isWinnerScreen() {
        return this instanceof WinnerScreen || this instanceof WinnerResultsScreen;
    }

    /**
     * Compact screens draw only the first sprite-44 panel in render2D.
     */
    public final boolean isCompact() {
        return GameContext.state.bowlerScreen.screenId == 36 || this.isWinnerScreen() || this.isFiveItemMenu();
    }

    public void render2D(DrawContext ctx) {

        // The debug overlay suppresses all drawing, including the base-class drawing.
        if (SceneDebugger.overlayEnabled) {
            return;
        }
        int centerX = Display2.getScreenWidth() / 2;

        // While fewer than 10 seconds have passed since lastUpdate, only sprite 38 and the overlay
        // are drawn. After that it draws once more, clears the flag and confirms item 0 through
        // onItemChanged(0).
        if (this.exitPending) {
            if (System.currentTimeMillis() - this.lastUpdate < 10000L) {
                ctx.drawSprite(38, Display2.getScreenWidth() / 2, Display2.getScreenHeight() / 2, 3);
                Display2.drawOverlay(ctx);
                return;
            }
            ctx.drawSprite(38, Display2.getScreenWidth() / 2, Display2.getScreenHeight() / 2, 3);
            Display2.drawOverlay(ctx);
            this.exitPending = false;
            this.onItemChanged(0);
            return;
        }

        if (this.overlayActive) {
            Display2.drawOverlay(ctx);

        }

        // The ranking entry skips the header. Otherwise sprites 42 and 43 are stacked, with text 2
        // or 3 marking the first or second pick, and text 131 on a locked bowler.
        if (!this.isFirstOfFive()) {
            ctx.drawSprite(42, 0, 0, 20);
            ctx.drawSprite(43, 0, DrawContext.size(42), 20);

            if (currentBowler == firstPick || currentBowler == secondPick) {
                ctx.drawText(StringTable.getString(currentBowler == firstPick ? 2 : 3),
                        (Display2.getScreenWidth() + DrawContext.pos(43)) / 2,
                        DrawContext.size(42) + DrawContext.size(43) / 2 - 5, 3);
            }

            if (!GameContext.state.bowlers[currentBowler].unlocked && !this.isWinnerScreen()
                    && !BowlingMenu.unlockedFrames) {
                ctx.drawText(StringTable.getString(131), (Display2.getScreenWidth() + DrawContext.pos(43)) / 2,
                        DrawContext.size(42) + DrawContext.size(43) / 2 - 5, 3);
            }
        }

        ctx.drawSprite(44, centerX, this.columnX(true), 3);

        if (!this.isCompact()) {
            ctx.drawSprite(44, centerX, this.columnX(false), 3);
        }

        // Winner screens and the ranking entry draw no column content; the hint is set here before
        // super.render2D.
        if (!this.isWinnerScreen() && !this.isFirstOfFive()) {
            if (this.bowlerMode) {
                this.drawColumns(ctx);

                // On screen 36 the hint keeps its earlier value, and five-item menus clear it to
                // -1.
                if (GameContext.state.bowlerScreen.screenId != 36) {
                    this.hintId = LABEL_IDS[selectedFrame];
                }

                if (this.isFiveItemMenu()) {
                    this.hintId = -1;
                }
            } else {
                this.drawFrameBox(ctx);
                // The frame-mode hint names the bowler picked in the previous step.
                this.hintId = BOWLER_IDS[currentBowler];
            }
        }

        super.render2D(ctx);
    }

    public void drawColumns(DrawContext ctx) {

        if (this.isFirstOfFive()) {
            return;
        }

        // Two rows normally and three in five-item menus, spread evenly over the height of sprite
        // 43. With size(43)=90 and pipSize=10 each step is 40, so rows sit at size(42)+5 and
        // size(42)+45.
        int pipSize = DrawContext.spacing(2);
        int rowCount = this.isFiveItemMenu() ? 3 : 2;
        int totalSpacing = (DrawContext.size(43) - pipSize) / rowCount;
        int[] rowY = new int[rowCount];

        rowY[0] = DrawContext.size(42) + (int) (0.5F * pipSize);

        for (int row = 1; row < rowCount; row++) {
            rowY[row] = rowY[row - 1] + totalSpacing;
        }

        int cx = DrawContext.pos(43) / 2;

        for (int row = 0; row < rowCount; row++) {
            ctx.drawSprite(41, cx, rowY[row] + pipSize, 0x11);
        }

        // Horizontal step between the four tokens drawn per row.
        int bowlX = (DrawContext.pos(41) - 4) / 4;

        if (this.isFiveItemMenu()) {
            ctx.drawText(StringTable.getString(29), DialogStyle.valueX, DrawContext.size(42) - pipSize, 0x14);
            // Integer division truncates: progress 9 gives 75 and progress 7 gives 58.
            int statsPct = (GameContext.state.bowlers[currentBowler]).progress * 100 / 12;

            ctx.drawText("" + statsPct + "% ", Display2.getScreenWidth(), DrawContext.size(42) - pipSize, 0x18);

        } else {
            int[] rolls = new int[rowCount];
            rolls[0] = (GameContext.state.bowlers[currentBowler]).firstRoll;
            rolls[1] = (GameContext.state.bowlers[currentBowler]).secondRoll;

            // The third row gets 0 rolls and 0 pins, so its tokens all stay empty (46).
            if (rowCount > 2) {
                rolls[2] = 0;
            }

            int[] pins = new int[rowCount];
            pins[0] = (GameContext.state.thresholds[currentBowler]).firstThreshold;
            pins[1] = (GameContext.state.thresholds[currentBowler]).secondThreshold;

            if (rowCount > 2) {
                pins[2] = 0;
            }

            // Left edge of the token strip, half the width of sprite 41 left of the column centre.
            int bowlY = cx - DrawContext.pos(41) / 2;

            for (int j = 0; j < 4; j++) {
                for (int i = 0; i < rowCount; i++) {

                    // 46 is a slot beyond the roll count, 49 a roll of a locked bowler, 47 a roll
                    // below the threshold and 48 one at or above it. With rolls 3 and pins 2,
                    // j=0,1 give 47, j=2 gives 48 and j=3 gives 46.
                    int token = 46;

                    if (j < rolls[i]) {
                        if ((GameContext.state.bowlers[currentBowler]).unlocked || BowlingMenu.unlockedFrames) {
                            if (j >= pins[i]) {
                                token = 48;
                            } else {
                                token = 47;
                            }
                        } else {
                            token = 49;
                        }
                    }

                    ctx.drawSprite(token, bowlY + 2 + j * bowlX, rowY[i] + pipSize + DrawContext.size(41) / 2, 6);

                }
            }
        }

        ctx.setStyle(2);

        if (this.isFiveItemMenu()) {
            ctx.drawText(StringTable.getString(124), DialogStyle.valueX, rowY[0] + 0, 0x14);

        } else {
            ctx.drawText(StringTable.getString(69), DialogStyle.valueX, rowY[0], 0x14);
        }

        if (this.isFiveItemMenu()) {
            ctx.drawText(StringTable.getString(145), DialogStyle.valueX, rowY[1] + 0, 0x14);

        } else {
            ctx.drawText(StringTable.getString(70), DialogStyle.valueX, rowY[1], 0x14);
        }

        if (rowCount > 2) {
            ctx.drawText(StringTable.getString(this.isFiveItemMenu() ? 64 : 71), DialogStyle.valueX, rowY[2] + 0, 0x14);
        }

        // Moves each row down to the token centre line so the three scores line up with the rows
        // drawn above.
        if (this.isFiveItemMenu()) {
            for (int i = 0; i < rowCount; i++) {
                rowY[i] += pipSize + DrawContext.size(41) / 2;
            }

            int statX = (DrawContext.pos(43) + DrawContext.pos(41)) / 2 - 2;

            {
                short v = (GameContext.state.bowlers[currentBowler]).scoreA;

                ctx.drawText("" + v, statX, rowY[0] + 0, 10);
            }

            {
                short v = (GameContext.state.bowlers[currentBowler]).scoreB;

                ctx.drawText("" + v, statX, rowY[1] + 0, 10);
            }

            {

                short v = (GameContext.state.bowlers[currentBowler]).scoreC;

                ctx.drawText("" + v, statX, rowY[2] + 0, 10);
            }
        }
    }

    /**
     * Draws the chosen frame's icon at the top of the panel. A locked frame shows text 131 over it
     * and skips the description.
     */
    private void drawFrameBox(DrawContext ctx) {
        int cx = DrawContext.pos(43) / 2;
        int cy = DrawContext.size(42) + DrawContext.size(ICON_IDS[selectedFrame]) / 2;

        ctx.drawSprite(ICON_IDS[selectedFrame], cx, cy, 3);

        if (!GameContext.state.frames.open[selectedFrame] && !BowlingMenu.unlockedFrames) {
            ctx.drawText(StringTable.getString(131), cx + 0, cy, 3);
            return;
        }

        ctx.setStyle(2);

        // Centres three lines of text in the space left below the icon within the height of sprite
        // 43.
        int cy2 = DrawContext.size(42) + DrawContext.size(ICON_IDS[selectedFrame])
                + (DrawContext.size(43) - DrawContext.size(ICON_IDS[selectedFrame]) - 3 * DrawContext.spacing(2)) / 2;

        // Draw '|'-separated lines, centered
        String lines = StringTable.getString(86 + selectedFrame);
        // Splits the string at each '|' and draws each piece one line spacing lower. "ab|cd" draws
        // "ab" on row 0 and "cd" on row 1, and a string ending in '|' ends with an empty line.
        int mark = 0;
        int nextY = 0;
        int lineY = lines.length();

        for (int i = 0; i < lineY; i++) {
            if (lines.charAt(i) == '|') {
                ctx.drawChars(lines.toCharArray(), mark, i - mark, cx, cy2 + nextY * DrawContext.spacing(2) + 0, 0x11);
                mark = i + 1;
                nextY++;
            }
        }

        // The text after the last bar is drawn even when the string has no bar at all.
        ctx.drawChars(lines.toCharArray(), mark, lineY - mark, cx, cy2 + nextY * DrawContext.spacing(2) + 0, 0x11);
        ctx.setStyle(2);
    }

    /**
     * While loaded, every key is consumed. In menu state 1, -6 closes the overlay and -7 steps
     * back: from bowler choice it re-enters bowlerScreen, and from frame choice it returns to
     * bowler choice through frameScreen. Without a load, -7 does the same step back and other keys
     * go to the base class.
     */
    public boolean handleKey(int keyCode) {
        if (this.hasLoaded) {
            if (this.menuState == 1) {
                if (keyCode == -6) {

                    this.overlayActive = false;
                    this.hasLoaded = false;

                } else if (keyCode == -7) {

                    if (GameContext.state.bowlerSelecting) {

                        this.overlayActive = false;
                        this.hasLoaded = false;
                        GameContext.state.bowlerSelecting = false;
                        this.onLeave();
                        GameContext.state.refreshRequested = true;
                        GameContext.state.bowlerScreen.enter();

                    } else if (GameContext.state.frameSelecting) {
                        this.overlayActive = false;
                        this.hasLoaded = false;
                        GameContext.state.frameSelecting = false;
                        GameContext.state.bowlerSelecting = true;
                        GameContext.state.frameScreen.enter();
                    }
                    return true;
                }
                return true;
            }
            return true;
        } else {
            switch (keyCode) {
                case -7:
                    if (GameContext.state.bowlerSelecting) {

                        GameContext.state.bowlerSelecting = false;
                        this.onLeave();
                        GameContext.state.refreshRequested = true;
                        GameContext.state.bowlerScreen.enter();

                    } else if (GameContext.state.frameSelecting) {
                        GameContext.state.frameSelecting = false;
                        GameContext.state.bowlerSelecting = true;
                        GameContext.state.frameScreen.enter();

                    }
                    return true;
                default:
                    return super.handleKey(keyCode);
            }
        }
    }

    /**
     * Does nothing while state.busy is set. The session advances by time minus frameTime before
     * the base update runs.
     */
    public final void update(int time) {
        if (GameContext.state.busy) {
            return;
        }

        this.game.session.update(time - this.frameTime);
        super.update(time);

        // Restarts the animation when no track remains or the cursor has moved to another bowler.
        if (this.game.session.tracks.size() == 0 || currentBowler != animBowler) {
            this.startBowlerAnim();
        }

        // The ranking entry passes false so no bowler is highlighted.
        this.game.canvas.highlightBowler(currentBowler, !this.isFirstOfFive());
    }

    /**
     * Replaces every session track with one looping track built from store id 13 of the current
     * bowler. If there is no model, or the ranking entry is active, animBowler stays -1, so update
     * calls this again on each call.
     */
    public final void startBowlerAnim() {
        new StringBuffer().append("startBowlerAnim ").append(currentBowler).toString();
        this.game.session.clear();
        SceneModel model;

        if ((model = this.game.canvas.scenes[currentBowler]) != null && !this.isFirstOfFive()) {
            AnimTrack track = new AnimTrack(this.game, model, this.game.canvas.store[currentBowler].ids[13], 22, true);
            this.game.session.add(track, false);
            animBowler = currentBowler;
        } else {
            animBowler = -1;
        }
    }

    /**
     * Ignores -1 after the base handling. In bowler mode it resets the demo screen and maps the
     * index to a bowler; in frame mode it stores the frame.
     */
    public final void onSelect(int index) {
        super.onSelect(index);
        if (index == -1) {
            return;
        }

        if (this.bowlerMode) {
            this.game.canvas.demoScreen.select(-1);
            this.game.canvas.demoScreen.setIndex(-1);

            if (index == 0 && this.isFiveItemMenu()) {
                String text = new String();

                for (int i = 0; i < 4; i++) {
                    // Each bowler adds a line with its best of scoreC and scoreB; scoreB 120 and
                    // scoreC 150 give "1. <name> 150|", where '|' ends the line.
                    text = text + (i + 1) + ". " + StringTable.getString(57 + i) + " "
                            + Math.max(GameContext.state.bowlers[i].scoreC, GameContext.state.bowlers[i].scoreB)
                            + "|";
                }

                // Places the ranking text two line spacings below the label position.
                this.game.canvas.demoScreen.textX = this.getLabelY() + DrawContext.spacing(2) * 2;
                this.game.canvas.demoScreen.setText(text);
                this.game.canvas.demoScreen.setVisible(true);

            } else if (this.isFiveItemMenu()) {
                currentBowler = index - 1;

            } else {
                currentBowler = index;
            }

        } else if (selectedFrame != index) {
            selectedFrame = index;
        }
    }

    public final boolean showBottomHint() {
        return !this.isFiveItemMenu();
    }

    public final boolean showTopHint() {
        return true;
    }

    /**
     * Confirms the current step, and five-item menus confirm nothing. A bowler can be confirmed
     * only while unlocked. A frame can be confirmed only while open, and doing so starts the
     * sequence for the current screen id.
     */
    public final void onItemChanged(int index) {
        if (this.isFiveItemMenu()) {
            return;
        }

        if (GameContext.state.bowlerSelecting
                && ((GameContext.state.bowlers[currentBowler]).unlocked || BowlingMenu.unlockedFrames)) {

            // Screen 36 takes a single bowler: it stores savedBowler and returns to the bowler
            // screen instead of moving on to frame choice.
            if (GameContext.state.bowlerScreen.screenId == 36) {
                savedBowler = currentBowler;
                selectionMade = true;
                GameContext.state.bowlerSelecting = false;
                this.onLeave();
                this.game.session.clear();
                animBowler = -1;
                GameContext.state.refreshRequested = true;
                GameContext.state.bowlerScreen.enter();
                GameContext.state.bowlerScreen.show(36, false);
                return;
            }

            // On screen 38 the first confirm only records firstPick. Confirming the same bowler
            // again is ignored, and a different bowler becomes secondPick and moves on. Other
            // screens fall through with firstPick still -1.
            if (firstPick == -1) {
                if (GameContext.state.bowlerScreen.screenId == 38) {
                    firstPick = currentBowler;
                    return;
                }
            } else if (firstPick == currentBowler) {
                return;
            }

            if (GameContext.state.bowlerScreen.screenId == 38) {
                secondPick = currentBowler;
            }

            GameContext.state.bowlerSelecting = false;
            GameContext.state.frameSelecting = true;
            // Moves to frame choice by opening the popup.
            GameContext.state.popup.enter();

        } else if (GameContext.state.frameSelecting
                && (GameContext.state.frames.open[selectedFrame] || BowlingMenu.unlockedFrames)) {

            GameContext.state.frameSelecting = false;
            this.onLeave();
            super.onLeave();
            this.game.session.clear();
            animBowler = -1;

            // The specialLayout table handles screen 337 where the other table handles screen 22.
            // Any unlisted screen id starts no sequence, after the menu has already been left.
            if (specialLayout) {
                switch (GameContext.state.bowlerScreen.screenId) {
                    case 34:
                        this.game.startSequence(currentBowler, selectedFrame, false, 0, 5, 10);
                        break;
                    case 35:
                        this.game.startSequence(currentBowler, selectedFrame, false, 0, 3, 10);
                        break;
                    case 38:
                        // Screen 38 passes both picks and true, whereas the other cases pass only
                        // currentBowler.
                        this.game.startSequence(firstPick, selectedFrame, true, secondPick, 1, 10);
                        break;
                    case 337:
                        this.game.startSequence(currentBowler, selectedFrame, false, 1, 4, 3);
                        break;
                    default:
                        break;
                }

                return;
            }

            switch (GameContext.state.bowlerScreen.screenId) {
                case 34:
                    this.game.startSequence(currentBowler, selectedFrame, false, 0, 5, 10);
                    break;
                case 35:
                    this.game.startSequence(currentBowler, selectedFrame, false, 0, 3, 10);
                    break;
                case 38:
                    this.game.startSequence(firstPick, selectedFrame, true, secondPick, 1, 10);
                    break;
                case 22:
                    this.game.startSequence(currentBowler, selectedFrame, false, 1, 4, 5);
                    break;
                default:
                    break;
            }
        }
    }
}
