/*
 * Drives a menu front end. setState maps a header id to an item list and an announcer message or
 * text, and keeps a history of (cursor, previous header) pairs so that going back restores the
 * cursor. onItemChanged turns a chosen item id into an action, with a separate set of branches
 * when specialLayout is on. confirmSelection and cancelSelection apply yes or no to the current
 * header, mostly followed by returnToPrevious, which re-enters the header of the last history
 * entry. handleKey, enter and render2D drive an overlay through overlayActive, exitPending and
 * menuState, which are shared with the superclass.
 */
package unnamed;

import java.util.Vector;

public final class MenuScreen extends MenuScreen2 {

	/**
	 * Set when header 144 opens. Cleared when results open without specialLayout, when a round
	 * starts, or when the game resets. With demoLevel at least 3 it makes header 142 arm the
	 * overlay in state 3, and it blocks the exit branch in render2D.
	 */
	public static boolean rollPending = false;
	/**
	 * The first visit to header 142 only sets this flag. Later visits switch the session to mode 4
	 * when options.b is on.
	 */
	public static boolean introShown = false;

	/**
	 * Root list used when neither isLoading nor specialLayout is set. The three public lists below
	 * cover the other combinations.
	 */
	private static final int[] menuMainItems = {
		22,
		27,
		38,
		125,
		30,
		31,
		33 };

	public static final int[] menuTeamAItems = {337, 338, 125, 30, 31, 339};
	public static final int[] menuTeamBItems = {336, 22, 27, 38, 125, 30, 31, 33};
	public static final int[] menuCombinedItems = {336, 337, 338, 125, 30, 31, 339};

	private static final int[] menuSettingsItems = {
		36,
		34,
		35 };

	private static final int[] menuSoundItems = {
		44,
		46,
		45 };

	private static final int[] menuRulesItems = {
		44,
		46,
		45,
		152 };

	private static final int[] menuDifficultyItems = {
		11,
		9,
		32,
		8 };

	private static final int[] menuPlayItems = {
		93,
		94,
		95,
		96 };

	private static final int[] menuOnlineItems = {
		93,
		95,
		96,
		339 };

	private static final int[] menuConfirmItems = {
		50,
		51 };

	private static final int[] menuBackItems = {
		49,
		48 };

	private static final int[] menuNoneItems = {
		24 };

	private static final int[] menuResultItems = {
		24,
		23 };

	private static final int[] menuTipItems = {
		23 };

	/**
	 * One back step: the cursor position and the header that was showing before a forward
	 * setState.
	 */
	private static class HistoryEntry {

		public int index;
		public int state;
	}

	private Announcer2 ui;
	/**
	 * Stack of HistoryEntry objects. Forward moves push an entry and back moves pop one. A forward
	 * move to 142 or 144 empties it.
	 */
	private Vector history;
	/**
	 * Item id last chosen in onItemChanged, or -1 until the first choice.
	 */
	public int selectedState;

	public MenuScreen(final GameContext game) {
		
		super( menuBackItems, 2, 128, -1 );
		history = new Vector();
		selectedState = -1;
		this.game = game; 
		ui = game.controller.announcer;
	}

	/**
	 * The third argument is 1 only when demoLevel exceeds 3 outside confirm mode; otherwise it is
	 * -1 and confirm mode is cleared. Focus is reset on every call.
	 */
	public final void resetItems(final int[] items, final int newHeaderId) {
		
		
		if ( GameCanvas2.demoLevel >3 && !isConfirmMode) {
			
			resetItemsAt(items, newHeaderId, 1);
		} else {	
			resetItemsAt(items, newHeaderId, -1);
			isConfirmMode = false;
		}
		ui.setFocus(-1);
	}

	/**
	 * Cases that are not recognised, or whose preconditions fail, leave handled false, so the
	 * history and cursor stay as they are. On a forward move the cursor goes to 0. On the three
	 * yes/no option screens it goes to 0 when the option is on and 1 when it is off.
	 */
	public final boolean setState(final int itemID, final boolean backNavigation) {
		boolean handled = true;
		ui.setCursor(0, 0);
		new StringBuffer().append("setState ").append(StringTable.getString(itemID)).toString();
		// Read before resetItems changes headerId, so the pushed entry records the header being
		// left.
		int previousHeader = headerId;
		switch (itemID) {
			case 8:
				resetItems(menuNoneItems, itemID);
				ui.showMessage(166);
				break;
			case 9:
				resetItems(menuNoneItems, itemID);
					// The built-in text is used only when string 168 is empty; otherwise strings
					// 167 and 168 are joined with a bar.
					if ( StringTable.getString(168).equals("") ) {
						ui.showText(new StringBuffer().append(StringTable.getString(167)).append("|").append("Kurzspiel|Lust auf eine Dosis Spaß? Spiele 5 Durchgänge mit 2 Würfen pro Durchgang, ohne Gegner.||AMF Weltcup|Mach dich bereit gegen die berühmtesten und besten Spieler in einer weltweiten Tour de Force anzutreten! Gespielt wird über 10 Runden mit je 2 Würfen, in denen es gilt, alle 10 Kegel umzuwerfen. Räumst du alle 10 Kegel beim ersten oder zweiten Wurf ab, erhälst du einen Punktebonus! Nach 10 Runden gewinnt der Spieler mit der höchsten Punktzahl! Bei Punktegleichstand erhält der schnellere Spieler den Preis.||Präzisionsmodus|Wer den blinkenden Zielkegel zuerst trifft, erhält die Punkte! Du hast 10 Versuche, den Zielkegel zu treffen. Achtung: Triffst du irgend einen anderen Kegel zuerst erhälst du 0 Punkte! Du erhälst Bonuspunkte, wenn du nach dem Präzisionskegel noch weitere Kegel zu Fall bringst.||Duck-Pins||Spiel mit einer kleineren Bowlingkugel ohne Löcher auf kurze untersetzte Kegel! Du hast 10 Runden und 3 Würfe pro Runde. Vorsicht, Duck-Pin-Bowling ist schwer! Es wurde noch nie ein perfektes Spiel mit 300 Punkten notiert!||Abwechselndes Spiel|Spiel gegen einen Freund auf demselben Handy. Gib das Handy nach deiner Runde an den nächsten Spieler weiter. Das Spiel geht über 10 Runden und du hast in jeder Runde ganz regulär 2 Würfe." ).toString() );
					} else {
							ui.showText(new StringBuffer().append(StringTable.getString(167)).append("|").append(StringTable.getString(168)).toString() );
					}
				break;
			case 11:
				resetItems(menuNoneItems, itemID);
				ui.showText(Announcer2.getText(165));
				break;
			case 23:
				// Changes header only when the current bowler's count is positive and canThrow is
				// true; in any other case handled becomes false.
				if ( GameContext.session.bowlers[DemoScreen.currentBowler].count > 0 && GameContext.session.bowlers[DemoScreen.currentBowler].canThrow()) {
					resetItems(menuBackItems, itemID);
					ui.showMessage(147);
				} else {						
					handled = false;
				}
				break;
			case 27:
				DemoScreen.awaitingThrow = false;	
				resetItems(menuSettingsItems, itemID);
				ui.showMessage(-1);
				break;
			case 30:
				resetItems(menuRulesItems, itemID);
				ui.showMessage(-1);
				break;
			case 31:
				resetItems(menuDifficultyItems, itemID);
				ui.showMessage(-1);
				break;
			case 32:
				resetItems(menuNoneItems, itemID);
				// Joins string 164, the application version property and strings 314 and 319.
				String credits = new StringBuffer().append(StringTable.getString(164)).append(" ").append(GameCanvas2.getProperty("MIDlet-Version")).append(StringTable.getString(314)).append(StringTable.getString(319)).toString();
				ui.showText(credits);
				break;
			case 94:
				resetItems(menuBackItems, itemID);
				ui.showMessage(149);
				break;
			case 33:
				resetItems(menuBackItems, itemID);
				ui.showMessage(14);
				break;
			case 36:
				// Valid only while a throw is awaited. The result list appears when the bowler can
				// throw and count is non-zero; otherwise the single tip item appears.
				if ( DemoScreen.awaitingThrow ) {
					
					Bowler b=  GameContext.session.bowlers[DemoScreen.currentBowler];
					if ( b.canThrow() && b.count!=0) {				
						resetItems(menuResultItems, itemID);
					} else {						
						resetItems(menuTipItems, itemID);
					}
					ui.showText(b.getName());
				} else {
					handled = false;
				}
				break;
			case 44:
			case 46:
				// Input stays locked while a yes/no screen is up. confirmSelection,
				// cancelSelection and returnToPrevious unlock it.
				GameCanvas2.inputLocked = true;
				resetItems(menuConfirmItems, itemID);
				ui.showMessage(-1);
				break;
			case 45:
				// With specialLayout set, header 45 is refused and nothing changes.
				if (!specialLayout) {
					resetItems(menuConfirmItems, itemID);
					ui.showMessage(-1);
					break;
				}
				handled = false;
				break;
			case 65:
				resetItems(menuNoneItems, itemID);
				String message = StringTable.getString(65);
				ui.showText(message);
				break;
			case 95:
				resetItems(menuSoundItems, itemID);
				ui.showMessage(-1);
				break;
			case 96:
				resetItems(menuBackItems, itemID);
				ui.showMessage(151);
				break;
			case 142:
				if ( !introShown) {
					introShown = true;
				} else if ( GameContext.session.options.b) {
					GameContext.session.setMode(4, true);
				}
				// Picks one of four lists from isLoading and specialLayout. In the first three,
				// demoLevel 3 or more with a roll pending also arms the overlay in state 3.
				if ( isLoading && specialLayout) {	
					if ( GameCanvas2.demoLevel >=3 && rollPending) {
						overlayActive = true;
						exitPending = true;
						menuState = 3;
					}
					resetItems(menuCombinedItems, itemID);
				} else if ( isLoading) {	
					if ( GameCanvas2.demoLevel >=3 && rollPending) {
						overlayActive = true;
						exitPending = true;
						menuState = 3;
					}
					resetItems(menuTeamBItems, itemID);
				} else if ( specialLayout) {	
					if ( GameCanvas2.demoLevel >=3 && rollPending) {
						overlayActive = true;
						exitPending = true;
						menuState = 3;
					}
					resetItems(menuTeamAItems, itemID);
				} else {
					resetItems(menuMainItems, itemID);
				}
				ui.showMessage(-1);
				break;
			case 144:
				rollPending = true;
				if ( MenuScreen2.specialLayout ) {
					resetItems(menuOnlineItems, itemID);
				} else {
					resetItems(menuPlayItems, itemID);	
				}														
				history.removeAllElements();
				ui.showMessage(-1);
				break;
			case 152:
				resetItems(menuBackItems, itemID);
				ui.showMessage(262);
				break;
			case 338:
				try {
					// Errors from opening the link are ignored. The item list is not changed, but
					// the move still counts as handled.
					GameCanvas2.openDemoLink(0);
				} catch (Throwable e) {
				}
				break;
			case 339:
				resetItems(menuBackItems, itemID);
				ui.showMessage(14);
				break;
			default:
				handled = false;
				break;
		}

		if (handled) {
			HistoryEntry entry;
			if ( backNavigation ) {
				// Popping restores the saved cursor. With an empty history, sub-focus is dropped
				// first; if there is no sub-focus, the cursor returns to 0, but only outside
				// confirm mode.
				if ( history.size() > 0 ) {	
					entry = (HistoryEntry)history.lastElement();
					selectedIndex = entry.index;
					history.removeElement(entry);
				} else if ( subFocusActive ) {
					subFocusActive = false;
				} else if ( !isConfirmMode) {			
					selectedIndex = 0;
				}
			} else {
				// A forward move to 142 or 144 starts a fresh history instead of pushing an entry.
				if ( itemID != 144 && itemID != 142) {					
					entry = new HistoryEntry();
					entry.index = selectedIndex;
					entry.state = previousHeader;
					history.addElement(entry);
				} else {				
					history.removeAllElements();
				}

				if ( itemID == 44 ) {
					selectedIndex = GameContext.session.options.a ? 0 : 1;
				} else if ( itemID == 46 ) {
					selectedIndex = GameContext.session.options.b ? 0 : 1;
				} else if ( itemID == 45 ) {
					selectedIndex = GameContext.session.options.c ? 0 : 1;
				} else {
					selectedIndex = 0;
				}
			}
		}
		return false;
	}

	/**
	 * Turns rendering back on for every scene child. In confirm mode with specialLayout it arms
	 * the overlay in state 2 and stamps lastUpdate with the current time.
	 */
	public final void enter() {
		super.enter();
		ui.setFocus(-1);
		ui.setVisible(true);
		if (scene != null) {
			for (int children = 0; children < scene.getChildCount(); ++children) {
				scene.getChild( children ).setRenderingEnable( true );
			}
		}
		if ( isConfirmMode && specialLayout ) {
			overlayActive = true;
			exitPending = true;
			menuState = 2;
			lastUpdate = System.currentTimeMillis();
		}
	}

	/**
	 * True only on header 142.
	 */
	public final boolean showNext() {
		if ( headerId == 142 ) {
			return true;
		}
		return false;
	}

	/**
	 * True when there is an entry to go back to, or on header 65, which returnToPrevious handles
	 * specially.
	 */
	public final boolean showTopHint() {
		if ( history.size() > 0 || headerId == 65) {
			return true;
		}
		return false;
	}

	/**
	 * False only when the selected item is 24 outside header 36. handleKey then swallows key -6.
	 */
	public final boolean showBottomHint() {
		if ( itemIds[selectedIndex] == 24 && headerId != 36) {
			return false;
		}	
		return true;
	}

	/**
	 * While hasLoaded and specialLayout are set, the overlay consumes every key: -6 dismisses it,
	 * and in states 1 and 2 key -7 returns to the root. Otherwise -7 may leave sub-focus, confirm,
	 * open header 33 or go back; if it does none of these it falls into the -6 handling and then
	 * into the superclass.
	 */
	public final boolean handleKey(int key) {
		if ( hasLoaded && specialLayout ) {
			if ( menuState == 1 ) {
				if ( key == -6 ) {
					overlayActive = false;
					hasLoaded = false;
				} else if ( key == -7 ) {
					setState(142, true);
					overlayActive = false;
					hasLoaded = false;
					return true;
				}
			} else if ( menuState == 2 ) {
				if ( key == -6 ) {
					overlayActive = false;
					hasLoaded = false;
				} else if ( key == -7 ) {
					setState(142, true);
					ui.showMessage(-1);
				}
			} else if ( menuState == 3 && key == -6 ) {
				overlayActive = false;
				hasLoaded = false;
			}
			return true;
		}
		
		
		if ( key == -6 && !showBottomHint()) {
			return true;
		} 
		switch(key) {
		case -7:				
			if ( subFocusActive ) {							
				subFocusIndex = 0;
				// Leaving sub-focus resets its index and returns to the root with the cursor on
				// item 3.
				selectedIndex = 3;
				setState(142, true);
				return true;
			} else if ( isConfirmMode && specialLayout ) {
				if ( selectedIndex == 1) {
					selectedIndex = 2;
					setState(142, true);
					return true;
				}	
				if ( selectedIndex != 1 && !subFocusActive ) {																
					GameCanvas2.confirmAction();
				}
			}

			// On the root header, -7 opens header 33 instead of going back.
			if (headerId == 142 ) {
				setState(33, false);
				return true;
			}
			// Goes back when there is history or the header is 65. Otherwise it falls through to
			// the -6 handling.
			if ( showTopHint() ) {
				returnToPrevious();
				return true;
			}
			// fall through
		case -6:
			// Sub-focus index 4 opens no link; any other index opens link index+1.
			if ( subFocusActive && subFocusIndex != 4 ) {																															
				GameCanvas2.openDemoLink( subFocusIndex+1 );
			} else if ( isConfirmMode && specialLayout ) {
				if ( selectedIndex == 1) {							
					GameCanvas2.openDemoLink( subFocusIndex+1 );
				} else if ( selectedIndex == 2 )
					subFocusActive = true;
			}
			// fall through
		default:
			return super.handleKey(key);
		}
	}

	public final void onLeave() {
		super.onLeave();
		GameContext.session.menuVisible = false;
		ui.showMessage(-1);
	}

	/**
	 * Tries setState with the chosen id first and stops only if it returns true. Under
	 * specialLayout most actions return directly; 36 and 337 fall to the tail, which shows the
	 * short key screen with header 67 unless demoLevel is 3 or more.
	 */
	public final void onItemChanged(int itemNum) {

		new StringBuffer().append("onItemSelect itemNum=").append(itemNum).toString();

		selectedState = itemIds[itemNum];

		if ( setState(selectedState, false) ) {
			return;
		}
		if (specialLayout) {
			switch(selectedState) {
				case 23:  
					// Item 23 starts a new game only when the bowler cannot carry on; the other
					// case was already taken by setState as a header change.
					if ( GameContext.session.bowlers[DemoScreen.currentBowler].count!=0 && GameContext.session.bowlers[DemoScreen.currentBowler].canThrow()) {
						return;
					}
					GameContext.session.bowlers[DemoScreen.currentBowler].reset();						
					onLeave();						
					game.startGame( DemoScreen.currentBowler, DemoScreen.selectedBowler, true, 0, 4, 10 );
					return;
				case 24:
				case 141:
					// Under header 36 this item starts the game; under any other header it acts as
					// back.
					if ( headerId == 36 ) {						
						onLeave();
						game.startGame( DemoScreen.currentBowler, DemoScreen.selectedBowler, true, 0, 4, 10 );
						return;
					}
					returnToPrevious();
					return;
				case 36:
					break;
				case 38:
					subFocusActive = true;
					return;
				case 48: 
				case 50:
					confirmSelection();
					return;
				case 49:
				case 51:
					cancelSelection();
					return;
				case 93:
					onLeave();	
					game.openResults();
					return;
				case 125:
					GameContext.session.menuVisible = false;
					GameContext.session.screenPending = true;	
					GameContext.session.screen.show( DemoScreen.ROW_KEYS, 125 );
					GameContext.session.screen.open();
					return;
				case 336: 
					GameCanvas2.showTimedMessage();
					return;
				case 337:
					overlayActive = true;
					menuState = 1;
					exitPending = true;
					break;
				default:
					return;
			}
			if ( GameCanvas2.demoLevel >= 3 ) {
				return;
			}
			GameContext.session.menuVisible = false;
			GameContext.session.screenPending = true;	
			GameContext.session.screen.show( DemoScreen.ROW_KEYS_SHORT, 67 );
			GameContext.session.screen.open();
			return;
		}
		// Without specialLayout, items 22, 34, 35, 36 and 38 open the short key screen. Item 23
		// breaks out when the bowler may still throw.
		switch(selectedState) {
		case 22:
		case 34:
		case 35:
		case 36:
		case 38:
			GameContext.session.menuVisible = false;
			GameContext.session.screenPending = true;	
			GameContext.session.screen.show( DemoScreen.ROW_KEYS_SHORT, 67 );
			GameContext.session.screen.open();
			return;
		case 23:							
			if ( GameContext.session.bowlers[DemoScreen.currentBowler].count!=0 && GameContext.session.bowlers[DemoScreen.currentBowler].canThrow()) {
				break;
			}
			GameContext.session.bowlers[DemoScreen.currentBowler].reset();
			onLeave();
			game.startGame( DemoScreen.currentBowler, DemoScreen.selectedBowler, true, 0, 4, 10 );
			return;
		case 24:
		case 141:
			if ( headerId == 36 ) {	
				onLeave();
				game.startGame( DemoScreen.currentBowler, DemoScreen.selectedBowler, true, 0, 4, 10 );
				return;
			}
			returnToPrevious();
			break;
		case 48:
		case 50: 
			confirmSelection();
			return;
		case 49:
		case 51:
			cancelSelection();
			return;
		case 93:
			// Clears the pending roll before the menu is left for results.
			rollPending = false;
			onLeave();					 
			game.openResults();
			return;
		case 125: 
			GameContext.session.menuVisible = false;
			GameContext.session.screenPending = true;	
			GameContext.session.screen.show( DemoScreen.ROW_KEYS, 125 );
			GameContext.session.screen.open();								 
			return;
		case 336: 				
			GameCanvas2.showTimedMessage();
			return;
		default:
			break;
		}
		
	}
	

	/**
	 * From header 65 it jumps to the root and empties the history, so the check below is skipped.
	 * Otherwise it re-enters the last entry's header as a back move, which pops the entry only if
	 * that header is handled.
	 */
	private void returnToPrevious() {
		
		
		GameCanvas2.inputLocked = false;
		switch ( headerId ) {
		case 65:
			setState(142, false);
			history.removeAllElements();
			break;
		default:
			break;
		} 

		if(history.size() > 0)
			setState(((HistoryEntry)history.lastElement()).state, true);
	}

	/**
	 * Applies yes to the current header. Headers 44, 45 and 46 set options a, c and b. Header 128
	 * sets a and b and resets the options without going back. Header 23 resets the bowler and
	 * starts a game, 94 starts the next round, and 96 resets the game and returns to the root.
	 * Headers with no case just go back.
	 */
	private void confirmSelection() {
		
		switch(headerId)
		{
		case 23:
			onLeave();
			GameContext.session.bowlers[DemoScreen.currentBowler].reset();
			game.startGame( DemoScreen.currentBowler, DemoScreen.selectedBowler, true, 0, 4, 10 );
			return;
		case 33:
			// With specialLayout, the overlay is shown in state 3 instead of calling
			// confirmAction.
			if ( MenuScreen2.specialLayout ) {
				overlayActive = true;
				menuState = 3;
				return;
			}
			GameCanvas2.confirmAction();
			return;
		case 44:
			GameCanvas2.inputLocked = false;
			GameContext.session.options.a = true;
			returnToPrevious();
			return;
		case 45:
			GameCanvas2.inputLocked = false;
			GameContext.session.options.c = true;
			GameCanvas2.showTimedMessage(1500);
			GameContext.session.refreshHud();
			returnToPrevious();
			return;
		case 46:
			GameCanvas2.inputLocked = false;
			GameContext.session.options.b = true;
			GameContext.session.saveOptions();
			returnToPrevious();
			return;
		case 94:
			rollPending = false;
			onLeave();
			game.nextRound();	
			return;		
		case 96:
			game.controller.resetGame();
			setState(142, false);
			history.removeAllElements();
			rollPending = false;
			return;
		case 128:
			GameCanvas2.inputLocked = false;
			GameContext.session.options.a = true;
			GameContext.session.options.b = true;			
			GameContext.session.resetOptions();
			return;
		case 152:
			GameContext.session.clearTeams();
			GameContext.session.refreshHud();
			returnToPrevious();
			return;
		case 339:
			overlayActive = true;
			menuState = 3;
			return;
		
		}
		returnToPrevious();
	}

	/**
	 * Mirrors confirmSelection for no. It clears the matching option flags, and headers 46 and 128
	 * also call SoundManager.stop2(4). Header 128 resets the options and stays; every other header
	 * goes back.
	 */
	private void cancelSelection() {
		switch(headerId)
		{
		case 23:
			returnToPrevious();
			return;
		case 44:
			GameCanvas2.inputLocked = false;
			GameContext.session.options.a = false;
			returnToPrevious();
			return;
		case 45:
			GameCanvas2.inputLocked = false;
			GameContext.session.options.c = false;
			GameContext.session.refreshHud();
			returnToPrevious();
			return;
		case 46:
			GameCanvas2.inputLocked = false;
			GameContext.session.options.b = false;
			SoundManager.stop2(4);
			returnToPrevious();
			return;
		case 128:
			GameCanvas2.inputLocked = false;
			GameContext.session.options.a = false;
			GameContext.session.options.b = false;
			SoundManager.stop2(4);
			GameContext.session.resetOptions();
			return;
		}
		returnToPrevious();
	}
	
	/**
	 * While the session is frozen, all updating is skipped, scene animation included.
	 */
	public final void update(final int dt) {

		if (GameContext.session.frozen ) {
			return;
		}
		super.update(dt);
		
		
		if ( null != scene ) {
			scene.animate( dt );
		}
	}
	
	/**
	 * Draws nothing while the debugger overlay is on. A pending sub-focus is handled here by
	 * requesting the URL held in a property and re-initialising; the frame then ends. Under
	 * specialLayout with no roll pending, a pending exit either draws the overlay in state 2 or
	 * resets to the main list at the root. Only when neither applies are the title image, the
	 * superclass menu and the announcer drawn.
	 */
	public final void render2D(DrawContext ctx) {
		if(SceneDebugger.overlayEnabled ) {
			return;
		}
		if ( overlayActive && specialLayout ) {			
			ui.showMessage(-1);
			GameCanvas2.drawUpsell(ctx);
		}
		if ( subFocusActive ) {	
			try {
					String urlMore = KeyStateHandler.getProperty( "Glu-Upsell-URL" );
					if ( KeyStateHandler.platformRequest( urlMore ) ) {
						KeyStateHandler.initFramework();			
					}
					KeyStateHandler.initFramework();
					subFocusActive = false;
					return;
			} catch (Throwable e) {
				subFocusActive = false;
				return;
			}
		}
		
		
		if ( exitPending && !rollPending && specialLayout ) {
		
			if ( overlayActive && specialLayout ) {			
				
				
				ctx.drawImage( 38, GameCanvas2.getWidth() / 2, GameCanvas2.getHeight() / 2, 3);
				
				if ( GameCanvas2.demoLevel <= 3 ) {
					menuState = 2;
					ui.showMessage(-1);
					GameCanvas2.drawUpsell(ctx);
				} else {
					menuState = 2;
					ui.showMessage(-1);
					GameCanvas2.drawUpsell(ctx);
				}				
			} else {
				// Without the overlay, the exit puts the cursor on 1, loads the main items and
				// re-enters the root.
				selectedIndex = 1;
				exitPending = false; 
				resetItems(menuMainItems, 1 );
				setState(142, true );
			}
		
			// Clearing the flag here means this branch runs for one frame only.
			exitPending = false;
			return;
		}
		
		
		int y = getTitleY();
		ctx.drawImage(39, GameCanvas2.getWidth() / 2, y, 3);	
		
		super.render2D(ctx);

		ui.draw(ctx);

		return;
	}
	
	
	public final void render3D(final DrawContext ctx) {
		super.render3D(ctx);
	}
	
	public final boolean isMenuSelected() {
		if ( headerId == 32 ) {
			return true;
		}
		return false;
	}

	/**
	 * Left edge set 48% of the title image's width left of centre. A screen width of 240 and an
	 * image width of 200 give 120 - 96 = 24.
	 */
	public  final int getOffsetX() {
		
		return GameCanvas2.getWidth() / 2 - DrawContext.getImageWidth(39) * 48 / 100;
	}
}
