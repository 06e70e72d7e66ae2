/*
 * A menu screen where each numeric state selects a list of item ids and the text shown in the HUD
 * panel, with a back-stack that remembers focus. onSelect takes the chosen item's id and passes it
 * to setState. It then acts on that id, using one branch when showExtras is set and another when
 * it is not. Some selections need the loader, so they set the static pendingAction to 1. update
 * readies the loader and sets it to 2, and on the next frame it re-runs onSelect on the saved
 * item, which starts the transition. handleKey sends soft keys through goBack, handleAccept and
 * handleDecline, and renderOverlay paints the loader, the demo menu or the normal menu with the
 * HUD.
 */
package unnamed;

import java.util.Vector;

public final class BowlingScreen extends Menu {
    /**
     * Item id lists handed to reset. State 142 picks one of the first, singleStates, altStates or
     * combinedStates lists by pausedFlag and showExtras.
     */
    private static final int[] defaultStates = { 22, 27, 38, 125, 30, 31, 33 };
    public static final int[] singleStates = { 337, 338, 125, 30, 31, 339 };
    public static final int[] altStates = { 336, 22, 27, 38, 125, 30, 31, 33 };
    public static final int[] combinedStates = { 336, 337, 338, 125, 30, 31, 339 };
    private static final int[] aimStates = { 36, 34, 35 };
    private static final int[] confirmStates = { 44, 45 };
    /**
     * Set when state 144 opens and cleared on leaving through item 93 or by accepting 94 or 96.
     * While it is set with showExtras and at least 3 demo plays used, state 142 starts exit stage
     * 3, and renderOverlay skips its transition branch.
     */
    public static boolean subMenuOpen = false;
    private static final int[] setupStates = { 44, 45, 152 };
    private static final int[] resultStates = { 11, 9, 32, 8 };
    private static final int[] throwStates = { 93, 94, 95, 96 };
    private static final int[] throwAltStates = { 93, 95, 96, 339 };
    /**
     * The first entry to state 142 only sets this flag. Later entries play sound 6 when sound is
     * enabled.
     */
    public static boolean w_welcome = false;
    private static final int[] acceptStates = { 50, 51 };
    private static final int[] nextStates = { 49, 48 };
    private static final int[] infoStates = { 24 };
    private static final int[] infoPairStates = { 24, 23 };
    private static final int[] infoSingleStates = { 23 };
    // 1 = selection waits for the loader, 2 = loader ready
    public static int pendingAction = 0;
    /**
     * The index remembered by onSelect, so that update can re-run the same selection once
     * pendingAction reaches 2.
     */
    private int selectedItem = 0;
    private Hud ui;
    /**
     * A stack of HistoryEntry. Each handled forward setState pushes one entry, and each handled
     * back setState pops one.
     */
    private Vector history = new Vector();
    public int currentState = -1;

    /**
     * Starts on the two-item nextStates list. The HUD is read from host.display, so the display
     * must already exist.
     */
    public BowlingScreen(Game host) {
        super(nextStates, 2, 128, -1);
        super.host = host;
        this.ui = host.display.hud;
    }

    /**
     * The base reset gets 1 as its third argument only when more than 3 demo plays are used and
     * nextMode is off. Otherwise it gets -1, and nextMode is cleared so the next reset takes the
     * same test afresh.
     */
    public final void reset(int[] items, int labelId) {
        if (DemoCanvas.demoPlaysUsed > 3 && !nextMode) {
            super.resetAt(items, labelId, 1);
        } else {
            super.resetAt(items, labelId, -1);
            nextMode = false;
        }
        this.ui.setHighlight(-1);
    }

    /**
     * Most cases reset the item list to the state's items and set the HUD text. A case whose
     * precondition fails leaves handled false, which skips the history bookkeeping below.
     */
    public final boolean setState(int state, boolean isBack) {
        boolean handled = true;
        this.ui.setScroll(0, 0);
        StringBuffer _sb = new StringBuffer();
        _sb.append("setState ");
        _sb.append(TextTable.get(state));
        _sb.toString();
        // Holds the label from before any reset in the switch changes it. This is the state a
        // later back step returns to.
        int savedFocus = super.labelId;
        switch (state) {
        case 8:
            reset(infoStates, state);
            this.ui.setTextId(166);
            break;
        case 9:
            reset(infoStates, state);
            // When text 168 is empty, a built-in help text follows text 167 instead, using the
            // same '|' separators as the other branch.
            if (TextTable.get(168).equals("")) {
                StringBuffer stringbuffer3;
                (stringbuffer3 = new StringBuffer()).append(TextTable
                        .get(167));
                stringbuffer3.append("|");
                stringbuffer3
                        .append("Kurzspiel|"
                                + "Lust auf eine Dosis Spa\u00df? Spiele 5 Durchg\u00e4nge mit 2 W\u00fcrfen pro Durchgang, ohne Gegner.||"
                                + "AMF Weltcup|"
                                + "Mach dich bereit gegen die ber\u00fchmtesten und besten Spieler in einer weltweiten Tour de Force anzutreten! Gespielt wird \u00fcber 10 Runden mit je 2 W\u00fcrfen, in denen es gilt, alle 10 Kegel umzuwerfen. R\u00e4umst du alle 10 Kegel beim ersten oder zweiten Wurf ab, erh\u00e4lst du einen Punktebonus! Nach 10 Runden gewinnt der Spieler mit der h\u00f6chsten Punktzahl! Bei Punktegleichstand erh\u00e4lt der schnellere Spieler den Preis.||"
                                + "Pr\u00e4zisionsmodus|"
                                + "Wer den blinkenden Zielkegel zuerst trifft, erh\u00e4lt die Punkte! Du hast 10 Versuche, den Zielkegel zu treffen. Achtung: Triffst du irgend einen anderen Kegel zuerst erh\u00e4lst du 0 Punkte! Du erh\u00e4lst Bonuspunkte, wenn du nach dem Pr\u00e4zisionskegel noch weitere Kegel zu Fall bringst.||"
                                + "Duck-Pins||"
                                + "Spiel mit einer kleineren Bowlingkugel ohne L\u00f6cher auf kurze untersetzte Kegel! Du hast 10 Runden und 3 W\u00fcrfe pro Runde. Vorsicht, Duck-Pin-Bowling ist schwer! Es wurde noch nie ein perfektes Spiel mit 300 Punkten notiert!||"
                                + "Abwechselndes Spiel|"
                                + "Spiel gegen einen Freund auf demselben Handy. Gib das Handy nach deiner Runde an den n\u00e4chsten Spieler weiter. Das Spiel geht \u00fcber 10 Runden und du hast in jeder Runde ganz regul\u00e4r 2 W\u00fcrfe.");
                this.ui.setText(stringbuffer3.toString());
            } else {
                StringBuffer stringbuffer8;
                (stringbuffer8 = new StringBuffer()).append(TextTable
                        .get(167));
                stringbuffer8.append("|");
                stringbuffer8.append(TextTable.get(168));
                this.ui.setText(stringbuffer8.toString());
            }
            break;
        case 11:
            reset(infoStates, state);
            this.ui.setText(Hud.formatText(165));
            break;
        // Handled only when the selected entry has count above 0 and is available. Otherwise
        // nothing is reset or pushed.
        case 23:
            if (Game.instance.entries[SceneMenu.selectedEntry].count <= 0
                    || !Game.instance.entries[SceneMenu.selectedEntry].isAvailable()) {
                handled = false;
            } else {
                reset(nextStates, state);
                this.ui.setTextId(147);
            }
            break;
        case 27:
            SceneMenu.entryChosen = false;
            reset(aimStates, state);
            this.ui.setTextId(-1);
            break;
        case 30:
            reset(setupStates, state);
            this.ui.setTextId(-1);
            break;
        case 31:
            reset(resultStates, state);
            this.ui.setTextId(-1);
            break;
        case 32:
            reset(infoStates, state);
            StringBuffer stringbuffer10;
            (stringbuffer10 = new StringBuffer()).append(TextTable
                    .get(164));
            stringbuffer10.append(" ");
            // The application's version property is placed between text 164 and the texts 314 and
            // 319.
            stringbuffer10.append(DemoCanvas.readProperty("MIDlet-Version"));
            stringbuffer10.append(TextTable.get(314));
            stringbuffer10.append(TextTable.get(319));
            StringBuffer stringbuffer7 = stringbuffer10;
            this.ui.setText(stringbuffer7.toString());
            break;
        case 94:
            reset(nextStates, state);
            this.ui.setTextId(149);
            break;
        case 33:
            reset(nextStates, state);
            this.ui.setTextId(14);
            break;
        case 36:
            // Needs an entry chosen on the scene menu first. If it is available with a nonzero
            // count the list is items 24 and 23, otherwise only item 23.
            if (!SceneMenu.entryChosen) {
                handled = false;
            } else {
                var gm = Game.instance.entries[SceneMenu.selectedEntry];
                if (gm.isAvailable() && gm.count != 0) {
                    reset(infoPairStates, state);
                } else {
                    reset(infoSingleStates, state);
                }
                this.ui.setText(gm.getInfoText());
            }
            break;
        case 44:
        case 46:
            // Stays set while the prompt shows. goBack and the sound or vibration answers in
            // handleAccept and handleDecline clear it.
            DemoCanvas.demoLocked = true;
            reset(acceptStates, state);
            this.ui.setTextId(-1);
            break;
        case 45:
            // The vibration prompt is shown only when showExtras is off. With showExtras the state
            // is left unhandled.
            if (!showExtras) {
                reset(acceptStates, state);
                this.ui.setTextId(-1);
            } else {
                handled = false;
            }
            break;
        case 65:
            reset(infoStates, state);
            String string = TextTable.get(65);
            this.ui.setText(string);
            break;
        case 95:
            reset(confirmStates, state);
            this.ui.setTextId(-1);
            break;
        case 96:
            reset(nextStates, state);
            this.ui.setTextId(151);
            break;
        case 142:
            if (!w_welcome) {
                w_welcome = true;
            } else if (Game.instance.settings.soundEnabled) {
                Game.instance.playSound(6, true);
            }
            if (pausedFlag && showExtras) {
                // With 3 or more demo plays used and the throw submenu open, returning here also
                // starts exit stage 3. The same check repeats in the other two showExtras or
                // pausedFlag branches.
                if (DemoCanvas.demoPlaysUsed >= 3 && subMenuOpen) {
                    exitPending = true;
                    transitioning = true;
                    menuStage = 3;
                }
                reset(BowlingScreen.combinedStates, state);
            } else if (pausedFlag) {
                if (DemoCanvas.demoPlaysUsed >= 3 && subMenuOpen) {
                    exitPending = true;
                    transitioning = true;
                    menuStage = 3;
                }
                reset(BowlingScreen.altStates, state);
            } else if (showExtras) {
                if (DemoCanvas.demoPlaysUsed >= 3 && subMenuOpen) {
                    exitPending = true;
                    transitioning = true;
                    menuStage = 3;
                }
                reset(BowlingScreen.singleStates, state);
            } else {
                reset(BowlingScreen.defaultStates, state);
            }
            this.ui.setTextId(-1);
            break;
        case 144:
            subMenuOpen = true;
            if (Menu.showExtras) {
                reset(throwAltStates, state);
            } else {
                reset(throwStates, state);
            }
            // History is emptied here. The handled block below empties it again, because states
            // 142 and 144 are never pushed.
            this.history.removeAllElements();
            this.ui.setTextId(-1);
            break;
        case 152:
            reset(nextStates, state);
            this.ui.setTextId(262);
            break;
        case 338:
            // Any failure while launching game 0 is swallowed. handled stays true, so a history
            // entry is still pushed.
            try {
                Game.instance.launch(0);
            } catch (Throwable localThrowable) {
            }
            break;
        case 339:
            reset(nextStates, state);
            this.ui.setTextId(14);
            break;
        default:
            handled = false;
        }
        if (handled) {
            if (isBack) {
                // Going back with nothing on the stack. Grid mode is left if it is active;
                // otherwise focus goes to 0 unless nextMode is set.
                if (this.history.size() <= 0) {
                    if (gridMode) {
                        gridMode = false;
                    } else if (!nextMode) {
                        super.focusIndex = 0;
                    }
                } else {
                    HistoryEntry plStack;
                    // The top entry's focus is restored and the entry is removed, so each back
                    // step consumes exactly one push.
                    super.focusIndex = (plStack = (HistoryEntry) this.history
                            .lastElement()).focus;
                    this.history.removeElement(plStack);
                }
            } else {
                // Example: selecting item 30 in state 142 pushes {focus, label 142}. A later
                // goBack re-enters 142 with isBack true and pops it.
                if (state != 144 && state != 142) {
                    HistoryEntry stackSave;
                    (stackSave = new HistoryEntry()).focus = super.focusIndex;
                    stackSave.label = savedFocus;
                    this.history.addElement(stackSave);
                } else {
                    this.history.removeAllElements();
                }
                // The sound prompt's list is acceptStates {50, 51}. Focus starts on 50 when sound
                // is on and on 51 when it is off, and the vibration prompt does the same.
                if (state == 44) {
                    super.focusIndex = Game.instance.settings.soundEnabled ? 0 : 1;
                } else if (state == 45) {
                    super.focusIndex = Game.instance.settings.vibrationEnabled ? 0 : 1;
                } else {
                    super.focusIndex = 0;
                }
            }
        }
        // Returns false on every path, so onSelect always goes on to its own switch.
        return false;
    }

    /**
     * One back-stack record: the focus index to restore and the state label to re-enter.
     */
    static private final class HistoryEntry {
        public int focus;
        public int label;
    }

    /**
     * Re-enables rendering on each child of sceneRoot and shows the HUD. With nextMode and
     * showExtras it starts exit stage 2 and stamps lastFrameTime at once.
     */
    public final void onEnter() {
        super.onEnter();
        this.ui.setHighlight(-1);
        this.ui.setVisible(true);
        if (super.sceneRoot != null) {
            for (int countChildren = 0; countChildren < super.sceneRoot
                    .getChildCount(); countChildren++) {
                super.sceneRoot.getChild(countChildren)
                        .setRenderingEnable(true);
            }
        }
        if (nextMode && Menu.showExtras) {
            Menu.exitPending = true;
            transitioning = true;
            Menu.menuStage = 2;
            lastFrameTime = System.currentTimeMillis();
        }
    }

    public final boolean hasSoftKeyLeft() {
        // Only state 142 offers the left soft key.
        if (super.labelId == 142) {
            return true;
        }
        return false;
    }

    public final boolean hasSoftKeyRight() {
        // The right soft key appears when there is history to go back to, or in state 65, whose
        // goBack jumps to 142.
        if (this.history.size() > 0 || super.labelId == 65) {
            return true;
        }
        return false;
    }

    public final boolean hasMiddleKey() {
        // Hidden when the focused item is 24 in any state except 36.
        if (super.items[super.focusIndex] == 24 && super.labelId != 36) {
            return false;
        }
        return true;
    }

    public final boolean handleKey(int keyCode) {
        // While loading with showExtras, every key is swallowed. -6 dismisses the stage. -7 in
        // stage 1 returns to 142 and dismisses it. In stage 2 it returns to 142 but leaves the
        // flags set. Stage 3 reacts to -6 only.
        if (Menu.loadingFlag && Menu.showExtras) {
            if (Menu.menuStage == 1) {
                if (keyCode == -6) {
                    Menu.exitPending = false;
                    Menu.loadingFlag = false;
                } else if (keyCode == -7) {
                    this.setState(142, true);
                    Menu.exitPending = false;
                    Menu.loadingFlag = false;
                    return true;
                }
            } else if (Menu.menuStage == 2) {
                if (keyCode == -6) {
                    Menu.exitPending = false;
                    Menu.loadingFlag = false;
                } else if (keyCode == -7) {
                    this.setState(142, true);
                    this.ui.setTextId(-1);
                }
            } else if (Menu.menuStage == 3) {
                if (keyCode == -6) {
                    Menu.exitPending = false;
                    Menu.loadingFlag = false;
                }
            }
            return true;
        }
        // -6 does nothing when the middle key is hidden.
        if (keyCode == -6 && !this.hasMiddleKey()) {
            return true;
        }
        switch (keyCode) {
        case -7:
            // In grid mode, -7 resets the column, focuses item 3 and returns to state 142.
            if (gridMode) {
                gridColumn = 0;
                super.focusIndex = 3;
                this.setState(142, true);
                return true;
            }
            // In nextMode with showExtras, focus 1 moves to 2 and returns to 142. Any other focus
            // quits.
            if (nextMode && Menu.showExtras) {
                if (super.focusIndex == 1) {
                    super.focusIndex = 2;
                    this.setState(142, true);
                    return true;
                }
                if (super.focusIndex != 1 && !gridMode) {
                    DemoCanvas.quit();
                }
            }
            // In state 142, -7 opens the state 33 prompt instead of going back.
            if (super.labelId == 142) {
                this.setState(33, false);
                return true;
            }
            if (this.hasSoftKeyRight()) {
                this.goBack();
                return true;
            }
            break;
        case -6:
            break;
        default:
            return super.handleKey(keyCode);
        }

        // Reached by -6, or by a -7 that nothing above handled. In grid mode any column except 4
        // launches game column + 1, so column 0 launches 1. The base handleKey then also receives
        // the key.
        if (gridMode && gridColumn != 4) {
            Game.instance.launch(gridColumn + 1);
        } else if (nextMode && Menu.showExtras) {
            if (super.focusIndex == 1) {
                Game.instance.launch(gridColumn + 1);
            } else if (super.focusIndex == 2) {
                gridMode = true;
            }
        }
        return super.handleKey(keyCode);
    }

    public final void onExit() {
        super.onExit();
        // Marks the game's menu inactive and clears the HUD text before the host takes over.
        Game.instance.menuActive = false;
        this.ui.setTextId(-1);
    }

    public final void onSelect(int index) {
        StringBuffer _sb = new StringBuffer();
        _sb.append("onItemSelect itemNum=");
        _sb.append(index);
        _sb.toString();
        this.selectedItem = index;
        // The item id becomes the state. Because setState returns false, the early return never
        // fires.
        this.currentState = super.items[index];
        if (this.setState(this.currentState, false)) {
            return;
        }
        // Only cases 36 and 337 break out of this switch into the shared loader step below. Every
        // other case returns.
        if (showExtras) {
            switch (this.currentState) {
            case 23:
                // The game starts only when the entry has count 0 or is unavailable. In those
                // cases setState left state 23 unhandled.
                if (Game.instance.entries[SceneMenu.selectedEntry].count == 0
                        || !Game.instance.entries[SceneMenu.selectedEntry].isAvailable()) {
                    Game.instance.entries[SceneMenu.selectedEntry].activate();
                    this.onExit();
                    this.host.startGame(SceneMenu.selectedEntry, SceneMenu.selectedVariant, true, 0, 4,
                            10);
                }
                return;
            case 24:
            case 141:
                // From state 36, items 24 and 141 start the game. Elsewhere they act as a back
                // step.
                if (super.labelId == 36) {
                    this.onExit();
                    this.host.startGame(SceneMenu.selectedEntry, SceneMenu.selectedVariant, true, 0, 4,
                            10);
                } else {
                    this.goBack();
                }
                return;
            case 36:
                break;
            case 38:
                gridMode = true;
                return;
            case 48:
            case 50:
                this.handleAccept();
                return;
            case 49:
            case 51:
                this.handleDecline();
                return;
            case 93:
                this.onExit();
                this.host.returnToMenu();
                return;
            // Two-pass selection. The first pass sets 1; update readies the loader, sets 2 and
            // calls onSelect again. The second pass disables the menu and starts the transition to
            // optionsTarget.
            case 125:
                if (BowlingScreen.pendingAction != 2) {
                    BowlingScreen.pendingAction = 1;
                } else {
                    Game.instance.menuActive = false;
                    Game.instance.transitionPending = true;
                    Game.instance.transition.setTarget(
                            SceneMenu.optionsTarget, 125);
                    Game.instance.transition.start();
                }
                return;
            case 336:
                Game.instance.openExtra();
                return;
            case 337:
                // Starts exit stage 1, then continues into the loader step like item 36.
                Menu.exitPending = true;
                Menu.menuStage = 1;
                transitioning = true;
                break;
            default:
                return;
            }
            // On the second pass the transition to defaultTarget starts only with fewer than 3
            // demo plays used.
            if (BowlingScreen.pendingAction != 2) {
                BowlingScreen.pendingAction = 1;
            } else if (DemoCanvas.demoPlaysUsed < 3) {
                Game.instance.menuActive = false;
                Game.instance.transitionPending = true;
                Game.instance.transition.setTarget(SceneMenu.defaultTarget, 67);
                Game.instance.transition.start();
            }
            return;
        }
        // Without showExtras, items 22, 34, 35, 36, 38 and 125 all use the same two-pass loader
        // handshake.
        switch (this.currentState) {
        case 22:
            if (BowlingScreen.pendingAction != 2) {
                BowlingScreen.pendingAction = 1;
            } else {
                Game.instance.menuActive = false;
                Game.instance.transitionPending = true;
                Game.instance.transition.setTarget(SceneMenu.defaultTarget, 67);
                Game.instance.transition.start();
            }
            break;
        case 34:
        case 35:
        case 36:
        case 38:
            if (BowlingScreen.pendingAction != 2)
                BowlingScreen.pendingAction = 1;
            else {
                Game.instance.menuActive = false;
                Game.instance.transitionPending = true;
                Game.instance.transition.setTarget(SceneMenu.defaultTarget, 67);
                Game.instance.transition.start();
            }
            break;
        case 23:
            if (Game.instance.entries[SceneMenu.selectedEntry].count == 0
                    || !Game.instance.entries[SceneMenu.selectedEntry].isAvailable()) {
                Game.instance.entries[SceneMenu.selectedEntry].activate();
                this.onExit();
                this.host.startGame(SceneMenu.selectedEntry, SceneMenu.selectedVariant, true, 0, 4,
                        10);
            }
            break;
        case 24:
        case 141:
            if (super.labelId == 36) {
                this.onExit();
                this.host.startGame(SceneMenu.selectedEntry, SceneMenu.selectedVariant, true, 0, 4,
                        10);
            } else {
                this.goBack();
            }
            break;
        case 48:
        case 50:
            this.handleAccept();
            break;
        case 93:
            // The throw submenu is closed before the host returns to its menu.
            subMenuOpen = false;
            this.onExit();
            this.host.returnToMenu();
            break;
        case 125:
            if (BowlingScreen.pendingAction != 2) {
                BowlingScreen.pendingAction = 1;
            } else {
                Game.instance.menuActive = false;
                Game.instance.transitionPending = true;
                Game.instance.transition.setTarget(SceneMenu.optionsTarget,
                        125);
                Game.instance.transition.start();
            }
            break;
        case 336:
            Game.instance.openExtra();
            break;

        case 49:
        case 51:
            this.handleDecline();
        }
    }

    /**
     * Returns to previous state (back button).
     */
    private void goBack() {
        // Going back always releases the prompt lock.
        DemoCanvas.demoLocked = false;
        switch (super.labelId) {
        // State 65 jumps straight to 142 and empties the history, so the check below finds
        // nothing.
        case 65:
            this.setState(142, false);
            this.history.removeAllElements();
            break;
        }
        // Re-enters the top entry's label with isBack true. setState then pops that same entry and
        // restores its focus.
        if (this.history.size() > 0) {
            this.setState(((HistoryEntry) this.history.lastElement()).label,
                    true);
        }
    }

    private void handleAccept() {
        // labelId is the prompt currently shown, so the same accept item means a different action
        // in each state.
        switch (super.labelId) {
        // Clears progress and saves it before stepping back.
        case 152:
            Game.instance.resetProgress();
            Game.instance.saveSettings();
            this.goBack();
            break;
        case 44: {
            DemoCanvas.demoLocked = false;
            Game.instance.settings.soundEnabled = true;
            Game.instance.startSound();
            this.goBack();
            break;
        }
        // Turns on both audio and sound and finishes the sound prompt without a back step.
        case 128:
            DemoCanvas.demoLocked = false;
            Game.instance.settings.audioEnabled = true;
            Game.instance.settings.soundEnabled = true;
            Game.instance.finishSoundPrompt();
            break;
        // Refreshes the display, returns to 142 with an empty history and closes the throw
        // submenu.
        case 96:
            this.host.display.refresh();
            this.setState(142, false);
            this.history.removeAllElements();
            subMenuOpen = false;
            break;
        case 339:
            Menu.exitPending = true;
            Menu.menuStage = 3;
            break;
        // With showExtras, accepting starts exit stage 3 instead of quitting.
        case 33:
            if (Menu.showExtras) {
                Menu.exitPending = true;
                Menu.menuStage = 3;
                break;
            }
            DemoCanvas.quit();
            break;
        // Enables vibration, gives a 1500 vibration as feedback, then saves.
        case 45: {
            DemoCanvas.demoLocked = false;
            Game.instance.settings.vibrationEnabled = true;
            DemoCanvas.vibrate(1500);
            Game.instance.saveSettings();
            this.goBack();
            break;
        }
        case 23:
            this.onExit();
            Game.instance.entries[SceneMenu.selectedEntry].activate();
            this.host.startGame(SceneMenu.selectedEntry, SceneMenu.selectedVariant, true, 0, 4, 10);
            break;
        // Closes the throw submenu before the host restarts the game.
        case 94: {
            subMenuOpen = false;
            this.onExit();
            this.host.restartGame();
            break;
        }
        default:
            this.goBack();
        }
    }

    /**
     * Handles the declining answer of a prompt.
     */
    private void handleDecline() {
        switch(labelId) {
            // Turns sound off and stops sound 6, which state 142 plays. Unlike the vibration case,
            // nothing is saved here.
            case 44:
                DemoCanvas.demoLocked = false;
                Game.instance.settings.soundEnabled = false;
                SoundManager.stop2(6);
                goBack();
                break;
            case 45:
                DemoCanvas.demoLocked = false;
                Game.instance.settings.vibrationEnabled = false;
                Game.instance.saveSettings();
                goBack();
                break;
            // Turns off both audio and sound and finishes the sound prompt without a back step.
            case 128:
                DemoCanvas.demoLocked = false;
                Game.instance.settings.audioEnabled = false;
                Game.instance.settings.soundEnabled = false;
                SoundManager.stop2(6);
                Game.instance.finishSoundPrompt();
                break;
            default:
                this.goBack();
                break;
        }
    }

    public final void update(int dt) {
        // Nothing advances while the game is paused, including the loader handshake.
        if (Game.instance.paused)
            return;
        super.update(dt);
        if (super.sceneRoot != null) {
            super.sceneRoot.animate(dt);
        }

        // Step 1 of the handshake: the loader is set to step 1, deactivated, and pendingAction
        // becomes 2. From then on each frame re-runs onSelect on selectedItem.
        if (pendingAction == 1) {
            Game.instance.loader.setStep(1);
            Game.instance.loader.active = false;
            pendingAction = 2;
        } else if (pendingAction == 2) {
            this.onSelect(this.selectedItem);
        }
    }

    public final void renderOverlay(Painter g) {
        if (SceneDebug.showOverlay) {
            return;
        }
        // While the handshake is at 2, only the loader is painted.
        if (pendingAction == 2) {
            Game.instance.loader.paint(g);
            return;
        }
        if (Menu.exitPending && Menu.showExtras) {
            this.ui.setTextId(-1);
            DemoCanvas.paintDemoMenu(false, g);
        }
        // Grid mode tries to open the URL from the app property and then quits. A failure only
        // clears gridMode.
        if (gridMode) {
            try {
                if (Widget.openUrl(Widget.getAppProperty("Glu-Upsell-URL"))) {
                    Widget.quitApp();
                }
                Widget.quitApp();
                gridMode = false;
            } catch (Throwable localThrowable) {
                gridMode = false;
            }
            return;
        }
        // A pending exit draws image 59 centered with the demo menu, passing true once more than 3
        // demo plays are used. With no exit pending, the default list and state 142 are restored.
        if (transitioning && !subMenuOpen && Menu.showExtras) {
            if (Menu.exitPending && Menu.showExtras) {
                g.drawImage(59, DemoCanvas.screenWidth() / 2, DemoCanvas.screenHeight() / 2,
                        3);
                if (DemoCanvas.demoPlaysUsed <= 3) {
                    Menu.menuStage = 2;
                    this.ui.setTextId(-1);
                    DemoCanvas.paintDemoMenu(false, g);
                } else {
                    Menu.menuStage = 2;
                    this.ui.setTextId(-1);
                    DemoCanvas.paintDemoMenu(true, g);
                }
            } else {
                super.focusIndex = 1;
                transitioning = false;
                this.reset(BowlingScreen.defaultStates, 1);
                this.setState(142, true);
            }
            transitioning = false;
            return;
        }
        // The normal path draws image 40 centered at the bottom, then the base overlay, then the
        // HUD on top.
        g.drawImage(40, DemoCanvas.screenWidth() / 2, this
                .getBottomY(), 3);
        super.renderOverlay(g);
        this.ui.paint(g);
    }

    public final void render(Painter g) {
        super.render(g);
    }

    public final int getLeftMargin() {
        // Example: a screen width of 240 and an image width of 200 give 120 - 96 = 24.
        return DemoCanvas.screenWidth() / 2
                - Painter.imageWidth(40) * 48 / 100;
    }

    public final boolean isPopup() {
        // Only state 32, the version text, is a popup.
        if (super.labelId == 32) {
            return true;
        }
        return false;
    }
}
