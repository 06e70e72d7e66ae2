/*
 * Runs a single-plate menu that serves as main menu, solo, options, help, pause and yes/no
 * confirmation screens. setState maps a screen id to one of the static item lists through tune and
 * sets the message text. A stack of HistoryItem entries keeps the selection and header of each
 * screen left, so goBack can restore them. onItemSelect calls setState with the chosen entry's id
 * and then acts on it, or passes yes/no and on/off answers to processHeaderPositive or
 * processHeaderNegative. Inherited demo and upsell flags pick other lists and end screens, which
 * render2D and onKeyPressed handle before normal drawing and input.
 */
package userapp;

import java.util.Vector;

import vallevel.Application;
import vallevel.Debug;
import vallevel.Graphics2D;
import vallevel.SoundManager;
import vallevel.StringTable;

class MenuDialogMainMenu extends MenuBaseSinglePlate
{
   /**
    * Cleared when the options screen (30) opens and set when music is switched on under header 46.
    */
   public static boolean soundQuestion = false ;
   /**
    * Set when the pause menu (144) is shown and cleared by resume (93), restart (94) or quit to
    * menu (96). While true, the end-screen branch of render2D is skipped, and with three or more
    * games played, entering the main menu schedules demo screen 3.
    */
   public static boolean isPaused = false ;
   /**
    * The first entry into the main menu (142) only sets this flag; later entries restart the menu
    * music if music is on.
    */
   public static boolean isFirstTime = false ;
	/**
	 * Each entry is an id that onItemSelect passes to setState and then to its own switch;
	 * setState also looks it up in StringTable for the trace.
	 */
	private static final int[] MAIN_MENU_LIST = {
		22,
		27,
		38,
		125,
		30,
		31,
		33,
	};
	
	/**
	 * Used when demoEnabled is set without upsell; 338 fetches a game through getTheGame(0) and
	 * 339 asks the exit question.
	 */
	public static final int[] MAIN_MENU_LIST_DEMO = {
		337,
		338,
		125,
		30,
		31,
		339,
	};
	/**
	 * The upsell lists put 336 first, which calls seeMoreGames when selected.
	 */
	public static final int[] MAIN_MENU_LIST_UPSELL = {
		336,
		22,
		27,
		38,
		125,
		30,
		31,
		33,
	};
	
	public static final int[] MAIN_MENU_LIST_DEMO_UPSELL = {
		336,
		337,
		338,
		125,
		30,
		31,
		339,
	};
	private static final int[] GOSOLO_MENU_LIST = {
		36,
		34,
		35,
	};
	private static final int[] INGAME_OPTIONS_MENU_LIST = {
		44,
		46,
		45
	};
   private static final int[] OPTIONS_MENU_LIST = {
		44,
		46,
		45,
		152,
	};
	private static final int[] HELP_MENU_LIST = {
		11,
		9,
		32,
		8
	};
	private static final int[] PAUSED_MENU_LIST = {
		93,
		94,
		95,
		96
	};
	private static final int[] PAUSED_MENU_LIST_DEMO = {
		93,
		95,
		96,
		339,
	};
	/**
	 * Index 0 is on and index 1 is off, matching the preselection in setState; 50 goes to
	 * processHeaderPositive and 51 to processHeaderNegative.
	 */
	private static final int[] ONOFF_LIST = {
		50,
		51
	};
	/**
	 * Index 0 (49) is the negative answer and index 1 (48) the positive one.
	 */
	private static final int[] YESNO_LIST = {
		49,
		48
	};
	/**
	 * drawSelect hides the select softkey on entry 24 unless the header is 36.
	 */
	private static final int[] CONTINUE_LIST = {
		24
	};
	/**
	 * Under header 36, entry 24 starts the match directly, while 23 opens the restart
	 * confirmation.
	 */
	private static final int[] TOURNAMENT_LIST = {
		24,
			23
	};
	private static final int[] START_TOURNAMENT_LIST = {
		23
	};
        /**
         * Compared with m_itemCurr on the demo end screen, where row 1 fetches a game and row 2
         * starts the promotion.
         */
        public static final int BUY_NOW = 1;
       public static final int MORE_GAMES = 2;
	private int selectedItem = 0;
	private ExpoInObject message;
	/**
	 * Each HistoryItem holds the selection and header of a screen that was left for a new state;
	 * entering the main or pause menu clears it.
	 */
	private Vector history = new Vector(); // history stack
	/**
	 * Holds the entry id, not its row index; stays -1 until the first selection.
	 */
	private int lastSelectedItem = -1;
	public MenuDialogMainMenu(Game game)
	{
		// Starts on the yes/no list under header 128, whose answers set both sound and music and
		// then start the splash screens.
		super(YESNO_LIST, 2, 128, -1);
		this.game = game;
		message = game.getGameWorld().expoInObj;
	}
	/**
	 * Passes 1 as the third argument only when more than three games were played and
	 * allFramesPlayed is false; for example, gamesPlayed 4 gives 1, while gamesPlayed 3 gives -1
	 * and clears allFramesPlayed.
	 */
	public void tune(int[] elemList, int header)
	{
		if (UserApp.gamesPlayed > 3 && !allFramesPlayed) //count of played games
		{
			super.tune(elemList, header, 1);
		}
		else
		{
			super.tune(elemList, header, -1);
			allFramesPlayed = false;
		}
		message.setEmotion(-1);
	} // end tune
	// item = id of the screen or menu entry to switch to
	public boolean setState(int item, boolean removeFromBackStack)
	{
		// Unknown ids and refused cases leave handled false, so the history is not touched; every
		// path returns false.
		boolean handled = true;
		message.setSelection(0, 0);
		Debug.TRACE("setState " + StringTable.get(item));
		// Read before tune replaces m_header, so a pushed history entry records the screen being
		// left.
		int oldHeader = m_header;
		switch (item)
		{
			case 8:
				tune(CONTINUE_LIST, item);
				message.setText(166);
				break;
			case 9:
				   tune(CONTINUE_LIST, item);
                 // When string 168 is empty, a built-in help text is joined after string 167 with
                 // the same "|" separators.
                 if( StringTable.get(168).equals("") )
                 {
                     message.setText(StringTable.get(167) + "|" + 
                      "Kurzspiel|Lust auf eine Dosis Spaß? Spiele 5 Durchgänge mit 2 Würfen pro Durchgang, ohne Gegner.||" +
                      "AMF Weltcup|Mach dich bereit gegen die berühmtesten und besten Spieler in einer weltweiten Tour de Force anzutreten! Gespielt wird über 10 Runden mit je 2 Würfen, in denen es gilt, alle 10 Kegel umzuwerfen. Räumst du alle 10 Kegel beim ersten oder zweiten Wurf ab, erhälst du einen Punktebonus! Nach 10 Runden gewinnt der Spieler mit der höchsten Punktzahl! Bei Punktegleichstand erhält der schnellere Spieler den Preis.||" +
                      "Präzisionsmodus|Wer den blinkenden Zielkegel zuerst trifft, erhält die Punkte! Du hast 10 Versuche, den Zielkegel zu treffen. Achtung: Triffst du irgend einen anderen Kegel zuerst erhälst du 0 Punkte! Du erhälst Bonuspunkte, wenn du nach dem Präzisionskegel noch weitere Kegel zu Fall bringst.||" +
                      "Duck-Pins||" +
                      "Spiel mit einer kleineren Bowlingkugel ohne Löcher auf kurze untersetzte Kegel! Du hast 10 Runden und 3 Würfe pro Runde. Vorsicht, Duck-Pin-Bowling ist schwer! Es wurde noch nie ein perfektes Spiel mit 300 Punkten notiert!||" +
                      "Abwechselndes Spiel|" +
                      "Spiel gegen einen Freund auf demselben Handy. Gib das Handy nach deiner Runde an den nächsten Spieler weiter. Das Spiel geht über 10 Runden und du hast in jeder Runde ganz regulär 2 Würfe."
                      );
                 
                 }
                 else
                    message.setText(StringTable.get(167) + "|" + StringTable.get(168));
				break;
			case 11:
				tune(CONTINUE_LIST, item);
				message.setText(ExpoInObject.formatTextWithButtons(165));
				break;
			case 23:
			{
				// The restart question is shown only when the current character has a next match
				// and can continue; otherwise the state is not handled.
				if (game.m_app.records[ MenuBaseChoosePlayer.m_characterCurr ].nextMatch > 0 &&
					game.m_app.records[ MenuBaseChoosePlayer.m_characterCurr ].canContinue())
				{
					tune(YESNO_LIST, item);
					message.setText(147);
				}
				else
					handled=false;
			}
			break;
			case 27:
				// Clearing this makes state 36 unhandled until a player is chosen again.
				MenuBaseChoosePlayer.characterSelected = false;
				tune(GOSOLO_MENU_LIST, item);
				message.setText(-1);
				break;
			case 30:
				soundQuestion = false;
				tune(OPTIONS_MENU_LIST, item);
				message.setText(-1);
				break;
			case 31:
				tune(HELP_MENU_LIST, item);
				message.setText(-1);
				break;
			case 32:
			{
				tune(CONTINUE_LIST, item);
				// The about text joins string 164, the MIDlet-Version property, and strings 314
				// and 319.
				String str =  StringTable.get(164) + " " + UserApp.getProperty("MIDlet-Version") +  StringTable.get(314) + StringTable.get(319);
				message.setText(str);
			} break;
			case 94:
				tune(YESNO_LIST, item);
				message.setText(149);
				break;
			case 33:
				tune(YESNO_LIST, item);
				message.setText(14);
				break;
			case 36:
			{
				if (MenuBaseChoosePlayer.characterSelected)
				{
					UserApp.CharacterRecord record = game.m_app.records[ MenuBaseChoosePlayer.m_characterCurr ];
					// With progress that can continue, both continue (24) and restart (23) are
					// offered; otherwise only start.
					if (record.canContinue() && record.nextMatch != 0)
						tune(TOURNAMENT_LIST, item);
					else
						tune(START_TOURNAMENT_LIST, item);
					message.setText(record.progressSubscript()  );
				}
				else
					handled=false;
			}
			break;
			case 44:
			case 46:
				// Set on the sound and music screens; goBack and each answer clear it again.
				UserApp.m_SoundPoundOffScreen = true;
				tune(ONOFF_LIST, item);
				message.setText(-1);
				break;
			case 45:
				// The vibration screen is refused in demo mode.
				if (!demoEnabled)
				{
					tune(ONOFF_LIST, item);
					message.setText(-1);
				}
				else
					handled=false;
				break;
			case 65:
			{
				tune(CONTINUE_LIST, item);
				message.setText(StringTable.get(65));
			} break;
			case 95:
				tune(INGAME_OPTIONS_MENU_LIST, item);
				message.setText(-1);
				break;
			case 96:
				tune(YESNO_LIST, item);
				message.setText(151);
				break;
			// main menu
			case 142:
				if (!isFirstTime)
					isFirstTime = true;
				else if (game.m_app.settings.musicOn)
					game.m_app.playSound(Sounds.MID_MENU, true);
				// In each demo or upsell branch, three or more played games while isPaused is set
				// schedule demo screen 3 before the list is shown.
				if (upsellEnabled && demoEnabled)
				{
					if (UserApp.gamesPlayed >= 3 && isPaused)
					{
						doDemoScreen=true;
						showEndScreen = true;
						whichDemoScreen=3;
					}
					tune(MAIN_MENU_LIST_DEMO_UPSELL, item);
				}
				else if (upsellEnabled)
				{
					if (UserApp.gamesPlayed >= 3 && isPaused)
					{
						doDemoScreen=true;
						showEndScreen = true;
						whichDemoScreen=3;
					}
					tune(MAIN_MENU_LIST_UPSELL, item);
				}
				else if (demoEnabled)
				{
					if (UserApp.gamesPlayed >= 3 && isPaused)
					{
						doDemoScreen=true;
						showEndScreen = true;
						whichDemoScreen=3;
					}
					tune(MAIN_MENU_LIST_DEMO, item);
				}
				else
					tune(MAIN_MENU_LIST, item);
				message.setText(-1);
				break;
			// in-game pause menu
			case 144:
				isPaused = true;
				if (demoEnabled)
					tune(PAUSED_MENU_LIST_DEMO, item);
				else
					tune(PAUSED_MENU_LIST, item);
				// The pause menu is a root, so Back cannot reach screens from before the match.
				history.removeAllElements();
				message.setText(-1);
				break;
			case 152:
				tune(YESNO_LIST, item);
				message.setText(262);
				break;
			case 338:
				try
				{
					// A failure is ignored; no tune runs, so the current list stays while the
					// history is still updated as handled.
					game.m_app.getTheGame(0);
				}
				catch (Throwable t)
				{
				}
				break;
			case 339:
				tune(YESNO_LIST, item);
				message.setText(14);
				break;
			default:
				handled=false;
				break;
		}
		if (handled)
		{
			if ( removeFromBackStack )
			{
				// Going back pops the last entry and restores its selection; with an empty stack
				// it clears promoteGames once, or else resets the selection to 0 unless all frames
				// were played.
				if ( history.size() > 0 )
				{
					HistoryItem item1 = (HistoryItem)history.lastElement();
					m_itemCurr = item1.itemCurr;
					history.removeElement( item1 );
				}
				else
					if (promoteGames)
						promoteGames=false;
					else if (!allFramesPlayed)
						m_itemCurr = 0;
			}
			else  // not removing from backstack - new state
			{
				// The main and pause menus start a fresh history instead of pushing one.
				if (item == 144 || item == 142)
					history.removeAllElements();
				else
				{
					// Add to back stack current state
					HistoryItem item1 = new HistoryItem();
					item1.itemCurr = m_itemCurr;
					item1.header = oldHeader;
					history.addElement( item1 );
				}
				// On/off screens preselect the current setting, e.g. soundOn true gives row 0
				// (on).
				if (item == 44) // if sound header, set current selection to "ON"/"OFF"
				{
					m_itemCurr = (game.m_app.settings.soundOn) ? 0 : 1;
				}
				else if (item == 46) // if music header, set current selection to "ON"/"OFF"
				{
					m_itemCurr = (game.m_app.settings.musicOn) ? 0 : 1;
				}
				else if (item == 45) // if vibration header, set current selection to "ON"/"OFF"
				{
					m_itemCurr = (game.m_app.settings.vibOn) ? 0 : 1;
				}
				else
					m_itemCurr = 0;
			}
		}
		return false;
	}
	public void onStart()
	{
		super.onStart();
		message.setEmotion(-1);
		message.setVisible(true);
		// Re-enables rendering of every child of the group before the menu is drawn.
		if (group != null)
		{
			for (int i = 0; i < group.getChildCount(); i++)
				group.getChild(i).setRenderingEnable(true);
		}
		// A demo with all frames played shows demo screen 2 at once and records its start time.
		if (allFramesPlayed && (demoEnabled))
		{
			doDemoScreen=true;
			showEndScreen = true;
			whichDemoScreen=2;
			demoScreenTime = System.currentTimeMillis();

		}
	}
	protected boolean drawExit()
	{
		// The exit softkey appears only on the main menu.
		return m_header == 142;
	}
	protected boolean drawBack()
	{
		// Header 65 shows Back even with an empty history, because goBack sends it to the main
		// menu.
		return history.size() > 0 || m_header == 65;
	}
	protected boolean drawSelect()
	{
		// Select is hidden on a lone continue entry (24), except under header 36 where 24 starts
		// the match.
		return m_itemList[ m_itemCurr ] != 24
			|| m_header == 36;
	}
	public boolean onKeyPressed(int keyCode)
	{
		// While a demo softkey prompt is up, every key is consumed here and never reaches the base
		// class.
		if (demoSoftkey && demoEnabled)
		{
			if (whichDemoScreen==1)
			{
				if (keyCode==Platform.KEY_SOFTPOSITIVE_CODE)
				{
					doDemoScreen=false;
					demoSoftkey=false;
				}
				else if (keyCode==Platform.KEY_SOFTNEGATIVE_CODE)
				{
					// On screen 1, the negative key redisplays the main menu through the back
					// path, which keeps or restores the selection.
					setState(142, true);
					doDemoScreen=false;
					demoSoftkey=false;
					return true;
				}
			}
			else if (whichDemoScreen==2)
			{
				if (keyCode==Platform.KEY_SOFTPOSITIVE_CODE)
				{
					doDemoScreen=false;
					demoSoftkey=false;

				}
				else if (keyCode==Platform.KEY_SOFTNEGATIVE_CODE)
				{
					setState(142, true);
					message.setText(-1);
				}
			}
			else if (whichDemoScreen==3)
			{
				 if (keyCode==Platform.KEY_SOFTPOSITIVE_CODE)
				{
					doDemoScreen=false;
					demoSoftkey=false;
				}
			}


			return true ;
		}

			// The positive key does nothing while the select softkey is hidden.
			if (keyCode == Platform.KEY_SOFTPOSITIVE_CODE && !drawSelect())  return true;

			switch(keyCode)
			{

				case Platform.KEY_SOFTNEGATIVE_CODE:

					// The negative key cancels a running promotion, selects row 3 and redisplays
					// the main menu.
					if (promoteGames)
					{
						promoteSplashNum=0;
						m_itemCurr=3;
						setState(142, true);
						return true;
					}
					// On the demo end screen, BUY_NOW moves the selection to MORE_GAMES and
					// redisplays the menu; other rows exit the application.
					if (allFramesPlayed && demoEnabled)
					{
						if (m_itemCurr==BUY_NOW)
						{
							m_itemCurr=MORE_GAMES;
							setState(142, true);
							return true;
						}
						else if( m_itemCurr!=BUY_NOW && promoteGames==false)
							UserApp.destroy();

					}

					// On the main menu, the negative key opens the exit question (33) instead of
					// going back.
					if (m_header == 142)
					{
						setState(33, false);
						return true;
					}
					if (drawBack())
					{
						goBack();
						return true;
					}




				case Platform.KEY_SOFTPOSITIVE_CODE:
					// During a promotion, splash 0 requests getTheGame(1); splash 4 requests
					// nothing.
					if (promoteGames && promoteSplashNum != 4)
					{
						game.m_app.getTheGame(promoteSplashNum + 1);
					}
					else if ( allFramesPlayed && (demoEnabled) )
					{
						// Row 2 sets promoteGames, so the next render2D issues the platform
						// request.
						if (m_itemCurr==1)
							game.m_app.getTheGame(promoteSplashNum + 1);
						else  if (m_itemCurr==2)
							promoteGames=true;
					}

					return super.onKeyPressed(keyCode);

				default:
					return super.onKeyPressed(keyCode);
			}

	}
	public void onShow()
	{}
	public void onHide()
	{
		super.onHide();
		// Clears the active-menu flag and the message text so neither stays shown once the menu is
		// hidden.
		game.m_app.m_menuIsActive = false;
		message.setText(-1);
	}

	protected void onItemSelect(int itemNum)
	{
		Debug.TRACE("onItemSelect itemNum=" + itemNum);
		selectedItem = itemNum;
		lastSelectedItem = m_itemList[ itemNum ];
		// setState returns false in every path, so this never returns early; its new list and
		// history push happen before the actions below.
		if (setState(lastSelectedItem, false))
			return;

		// In demo mode, every case returns except 36 and 337, which go on to player selection
		// unless three games were played.
		if (demoEnabled)
		{

			switch (lastSelectedItem)
			{
				case 23:
					// A tournament that can continue returns here and keeps the yes/no question
					// shown by setState; otherwise the record is reset and a new match starts.
					if (game.m_app.records[ MenuBaseChoosePlayer.m_characterCurr ].nextMatch != 0 &&
						game.m_app.records[ MenuBaseChoosePlayer.m_characterCurr ].canContinue())
						return;
					game.m_app.records[ MenuBaseChoosePlayer.m_characterCurr ].reset();
					onHide();
					game.playMatch(MenuBaseChoosePlayer.m_characterCurr, MenuBaseChoosePlayer.m_laneCurr, true, 0, Consts.GAME_MODE_NORMAL, 10);
					return;
				case 24:
				case 141:
					// Under header 36, continue starts the match; anywhere else it goes back.
					if (m_header == 36)
					{
						onHide();
						game.playMatch(MenuBaseChoosePlayer.m_characterCurr, MenuBaseChoosePlayer.m_laneCurr, true, 0, Consts.GAME_MODE_NORMAL, 10);
						return;
					}
					goBack();
					return;
				case 36:
					break;
				case 38:
					promoteGames=true;
					return;
				case 48:
				case 50:
					processHeaderPositive();
					return;
				case 49:
				case 51:
					processHeaderNegative();
					return;
				case 93:
					isPaused = false;
					onHide();
					this.game.resumeMatch();
					return;
				case 125:
					game.m_app.m_menuIsActive = false;
					game.m_app.m_playerMenuIsActive = true;
					game.m_app.playerMenu.tune(MenuBaseChoosePlayer.OVERALL_CHARACTER_LIST, 125);
					game.m_app.playerMenu.onStart();
					return;
				case 336:
					game.m_app.seeMoreGames();
					return;
				case 337:
					doDemoScreen=true;
					// Schedules demo screen 1 and marks the end screen as not yet shown.
					whichDemoScreen=1;
					MenuBaseSinglePlate.demoEndShowed = false;
					showEndScreen = true;
					break;
				default:
					return;
			}

			// Once three games were played, the demo goes no further than the menu.
			if (UserApp.gamesPlayed >= 3)
				return;
			// go to the player selection screen
			game.m_app.m_menuIsActive = false;
			game.m_app.m_playerMenuIsActive = true;
			game.m_app.playerMenu.tune(MenuBaseChoosePlayer.CHARACTER_LIST, 67);
			game.m_app.playerMenu.onStart();
			return;
		}



		switch (lastSelectedItem)
		{
			// Outside the demo, these entries open player selection under header 67 after handing
			// control to the player menu.
			case 22:
			case 34:
			case 35:
			case 36:
			case 38:
			   game.m_app.m_menuIsActive = false;
			   game.m_app.m_playerMenuIsActive = true;
			   game.m_app.playerMenu.tune(MenuBaseChoosePlayer.CHARACTER_LIST, 67);
			   game.m_app.playerMenu.onStart();
				break;
			case 23:
				if (game.m_app.records[ MenuBaseChoosePlayer.m_characterCurr ].nextMatch != 0 &&
					game.m_app.records[ MenuBaseChoosePlayer.m_characterCurr ].canContinue())
					break;
				game.m_app.records[ MenuBaseChoosePlayer.m_characterCurr ].reset();
				onHide();
				game.playMatch(MenuBaseChoosePlayer.m_characterCurr, MenuBaseChoosePlayer.m_laneCurr, true, 0, Consts.GAME_MODE_NORMAL, 10);
				break;
			case 24:
			case 141:
				if (m_header == 36)
				{
					onHide();
					game.playMatch(MenuBaseChoosePlayer.m_characterCurr, MenuBaseChoosePlayer.m_laneCurr, true, 0, Consts.GAME_MODE_NORMAL, 10);
				}
				else
					goBack();
				break;
			case 48:
			case 50:
				processHeaderPositive();
				break;
			case 49:
			case 51:
				processHeaderNegative();
				break;
			case 93:
				isPaused = false;
				onHide();
				this.game.resumeMatch();
				break;
			case 125:
				game.m_app.m_menuIsActive = false;
				game.m_app.m_playerMenuIsActive = true;
				game.m_app.playerMenu.tune(MenuBaseChoosePlayer.OVERALL_CHARACTER_LIST, 125);
				game.m_app.playerMenu.onStart();
				break;
			case 336:
				game.m_app.seeMoreGames();
				break;
			default:
				break;
		}// end switch lastID
	}
	private void goBack()
	{
      UserApp.m_SoundPoundOffScreen=false;
		// Header 65 jumps to the main menu and clears the history, so the check below then finds
		// nothing to restore.
		switch (m_header)
		{
			case 65:
				setState(142,false);
				history.removeAllElements();
				break;
		}
		// Re-enters the header on top of the stack with removeFromBackStack true, which pops that
		// entry and restores its selection.
		if (history.size()>0)
				setState(( ((HistoryItem)history.lastElement()) ).header, true);
	}
	private void processHeaderPositive()
	{
		// Acts on the header of the screen that asked, when yes or on is chosen.
		switch (m_header)
		{
			case 23:
			{
				onHide();
				game.m_app.records[ MenuBaseChoosePlayer.m_characterCurr ].reset();
				game.playMatch(MenuBaseChoosePlayer.m_characterCurr, MenuBaseChoosePlayer.m_laneCurr, true, 0, Consts.GAME_MODE_NORMAL, 10);
			}
			break;
			case 33:
            // In demo mode, confirming exit shows demo screen 3 instead of closing the
            // application.
            if (demoEnabled)
            {
						doDemoScreen=true;
						MenuBaseSinglePlate.demoEndShowed = false;
						whichDemoScreen=3;
            }
            else
            {
   				UserApp.destroy(); // exit the game
            }
				break;
			case 44: // on
               UserApp.m_SoundPoundOffScreen=false;
					game.m_app.settings.soundOn = true;
               goBack();
				break;
			case 45:
               game.m_app.m_SoundPoundOffScreen=false;
					game.m_app.settings.vibOn = true;
					game.m_app.vibrate(1500);
					// Only the vibration setting is saved here; sound and music answers are not
					// saved in this method.
					game.m_app.savePrefs();
               goBack();
				break;
			case 46:
			   game.m_app.m_SoundPoundOffScreen=false;
				game.m_app.settings.musicOn = true;
			  	game.m_app.playMenuSound();
				soundQuestion = true;
				goBack();
				break;
		case 94:
				isPaused = false;
				onHide();
				this.game.ResetMatch();
				break;
			case 96:
				// The game world is deinitialized before the main menu becomes the new root.
				this.game.getGameWorld().deInit();
				setState(142, false);
				history.removeAllElements();
				isPaused = false;
				break;
			case 128:
			{
                // Header 128 is the start-up question: yes enables sound and music, then the
                // splash screens start.
                game.m_app.m_SoundPoundOffScreen=false;
				game.m_app.settings.soundOn = true;
				game.m_app.settings.musicOn = true;
				game.m_app.startSplashScreens();
			} break;
			case 152:
				// Erases the stored preferences, saves the current settings, then returns to
				// options.
				game.m_app.erasePrefs();
				game.m_app.savePrefs();
				goBack();
				break;
			case 339:
				{
					doDemoScreen=true;
					MenuBaseSinglePlate.demoEndShowed = false;
					whichDemoScreen=3;
				}
				break;
			default:
				// Any other header simply returns to the previous screen.
				goBack();
		}
	}
	private void processHeaderNegative()
	{
		switch (m_header)
		{
			case 23:
				goBack();
				break;
			case 44:
				game.m_app.m_SoundPoundOffScreen=false;
				game.m_app.settings.soundOn = false;
				goBack();
				break;
			case 45:
			   game.m_app.m_SoundPoundOffScreen=false;
					game.m_app.settings.vibOn = false;
					game.m_app.savePrefs();

					goBack();
				break;
			case 46:
				game.m_app.m_SoundPoundOffScreen=false;
				game.m_app.settings.musicOn = false;
				// Switching music off also stops the sound with id 4 right away.
				SoundManager.stopSound(4);
				goBack();
				break;
			case 128:
				game.m_app.m_SoundPoundOffScreen=false;
				game.m_app.settings.soundOn = false;
				game.m_app.settings.musicOn = false;
				SoundManager.stopSound(4);
				// No on the start-up question turns off both sound and music before the splash
				// screens.
				game.m_app.startSplashScreens();
				break;
			default:
				goBack();
		}
	}
	public void update(final int elapsedMillis)
	{
		// Nothing updates or animates while the continue screen is active.
		if(game.m_app.m_continueScreenIsActive) return;
		super.update(elapsedMillis);
		if (group != null) group.animate( elapsedMillis );
	} // end update
	public void render2D(Graphics2D graphics)
	{
		if (PortingParser.PAINT_TREE) return;
		// The demo screen is drawn with the message cleared so the two do not overlap.
		if (doDemoScreen && demoEnabled)
		{
			message.setText(-1);
		   UserApp.whatToShow(false ,graphics);
		}
		// A pending promotion replaces all normal drawing for this frame.
		if (promoteGames)
		{
			try
			{
				// Application.destroy runs whether or not platformRequest returns true.
				// promoteGames is reset when destroy returns or the request fails.
				if (Application.platformRequest(Application.getProperty("Glu-Upsell-URL")))
					Application.destroy();
				Application.destroy();
				promoteGames=false;
			}
			catch(Throwable e){ promoteGames=false; }
		   return;
		}
		// For a demo end screen, more than three played games selects the other whatToShow
		// variant; without a pending demo screen, row 1 is selected and the main menu is
		// redisplayed through the back path.
		if (showEndScreen && !isPaused && demoEnabled)
		{
			if (doDemoScreen&&demoEnabled)
			{
				graphics.drawImage(Pictures.PIC_MENU_BACK,UserApp.getWidth()/2, UserApp.getHeight()/2,3);
				if (UserApp.gamesPlayed <= 3)
				{
					whichDemoScreen=2;
					MenuBaseSinglePlate.demoEndShowed = false;
					message.setText(-1);
					UserApp.whatToShow(false ,graphics);
				}
				else // too many games!!!
				{
					whichDemoScreen=2;
					MenuBaseSinglePlate.demoEndShowed = false;
					message.setText(-1);
					UserApp.whatToShow(true ,graphics);
				}
			}
			else
			{
			   m_itemCurr = 1;
			   showEndScreen=false;
			   tune(MAIN_MENU_LIST,1);
				setState(142, true);
			}
			// The end screen is drawn only once per request; normal drawing resumes on the next
			// frame.
			showEndScreen=false;
			return;
		}
		// Draws the softkey bar centred on the text line, then the base plate and the message on
		// top.
		graphics.drawImage( Pictures.PIC_SOFT_KEY, UserApp.getWidth() / 2, getTextCenter(), 3 );
		super.render2D(graphics);
		message.draw( graphics );
	}
	public void render3D(Graphics2D graphics)
	{
		super.render3D(graphics);
	}
	public int getLastSelectedItem()
	{
		return lastSelectedItem;
	}
	protected int getArrowsOffset()
	{
		// Half the screen width minus 48% of the softkey image width; for a 240 px screen and a
		// 200 px image that is 120 - 96 = 24.
		return (UserApp.getWidth()/2) - ((Graphics2D.getWidth(Pictures.PIC_SOFT_KEY)*48)/100);
	}
	public boolean isAbout()
	{
		// True while the about screen (32) is shown.
		return m_header == 32;
	}

	// entry of the back stack: selection and header of a previous screen
	class HistoryItem
	{
		/**
		 * Row index restored when this entry is popped; header is the screen id passed back to
		 * setState.
		 */
		int itemCurr;
		int header;
	}
}
