/*
 * Runs the game's main canvas: it builds the screens at start-up, sends each update tick, key
 * press and paint to whichever screen flag is set (shop, select, settings, demo, unlock, intro),
 * or else to the game engine, and handles pausing and sound toggles. Start-up begins in onInit and
 * continues as a timed sequence in advanceState, one step every two seconds, which creates the
 * remaining screens and ends in the shop. Painting goes through a static offscreen DrawContext
 * whose pixels the announcer can post-process before they reach the device. Progress is kept in a
 * fixed byte layout in one record store and a one-byte demo counter in another, and an upsell
 * overlay driven by MenuScreen2.menuState can open configured links and exit.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The screen flags below act as a mode set: update, key and paint dispatch each test them in their
 * own fixed order, so if two are set the first one in that order wins, and the order differs
 * between updates (settings first) and keys (shop first).
 */
public final class GameCanvas2 extends KeyStateHandler {
		
	/**
	 * cheatToggled flips on key '1' in the shop menu only while cheatArmed is true; resetProgress
	 * clears both.
	 */
	public boolean cheatArmed;
	public boolean cheatToggled;
	/**
	 * When true, handle skips the announcer pixel pass and copies the offscreen frame directly.
	 */
	public boolean paintLocked;
	
		/**
		 * Counter persisted in the "demo_mode" record; drawMessage shows 3 minus it, and the
		 * upsell texts switch when it equals 3.
		 */
		public static byte demoLevel = 0;
		private RecordStore store;
		public boolean gameSuspended = false;
		public boolean paused = false;
		
		private static Image overlayTile;
		
		/**
		 * Four tier slots: tierConfigs holds the default tier and rank that resetProgress copies
		 * into tierStates, and tierStates holds the saved per-tier progress.
		 */
		public TierConfig[] tierConfigs = new TierConfig[4];
		public TierState[] tierStates = new TierState[4];
		public Flags flags = new Flags();
		
		public MenuScreen shopScreen;
		public WinnerScreen selectScreen;
		public WinnerResultsScreen settingsScreen;
		public DemoScreen demoScreen;
		public DemoScreen unlockScreen;

		public LanguageMenu introScreen;
		public LoadingBar stateMachine;
		public ToastMessage overlayLayer;
		public GameContext gameEngine;
		
		/**
		 * Millisecond time of the last start-up step, truncated to int; zero means not started
		 * yet, and onPress lowers it by 2000 to skip the wait.
		 */
		private int lastTickTime;
		/**
		 * Frame buffer shared by all paints; it is recreated when its size no longer matches, and
		 * dropped in onResume so the next paint builds a new one.
		 */
		private static DrawContext offscreen = null;
		private static int[] snapshotPixels = null;
		/**
		 * Set once the game view has preloaded its asset; any other view clears it, so returning
		 * to the game preloads again.
		 */
		private boolean overlayDrawn = false;
		/**
		 * Set at the end of onInit; onResume suspends the game engine only after this is true.
		 */
		public boolean ready = false;

		public static boolean suspended2;
		public boolean inShop;
		public boolean inSelect;
		public boolean inSettings;
		public static boolean inStartup2 = false;
		public boolean inUnlock;
		public boolean inDemo;
		public static boolean introActive2 = false;
		public static boolean keysLocked = true;
		public static boolean skipIntro = false;

	public static int language2 = 0;//english

	/**
	 * Starts with cheats off and painting unlocked; the screens are built later by onInit and
	 * advanceState.
	 */
	public GameCanvas2() {
		int[] keyCodes = {-1, -1, -2, -2, -3, -4, -3, -4, 49, 51, 49, 51};
		cheatArmed = false;
		cheatToggled = false;
		paintLocked = false;
	}
	
	public final void onInit() {
		try {
			 // A 32x32 black tile with alpha 0x8F, about 56% opacity, which drawUpsell tiles to
			 // dim the screen; if creation fails, overlayTile stays null and the dimming is
			 // skipped.
			 int[] rgb = new int[32 * 32];
		        for (int i = 0; i < rgb.length; i++) {
		            rgb[i] = 0x8F000000;
		        }
			overlayTile = Image.createRGBImage(rgb, 32, 32, true);
		} catch (Throwable t) {
		}
		// The demo counter and tier data are loaded before GameContext is built, and
		// GameContext.instance is read only after the engine has been created.
		loadDemoLevel();
		initTiers();
		gameEngine = new GameContext(this);
		if (gameEngine == null) {
			return;
		}
		stateMachine = new LoadingBar(this);
		if (stateMachine == null) {
			return;
		}
		gameEngine.state.announcer = new Announcer(gameEngine);
		shopScreen = new MenuScreen(gameEngine);
		GameContext.instance.sound.releaseAll();
		introScreen = new LanguageMenu();
		// onInit ends on the language menu; the timed sequence in advanceState starts only when
		// finishPause sets inStartup2.
		introActive2 = true;
		ready = true;
	}

	/**
	 * Leaves the shop and starts the timed start-up sequence, giving the loading bar a total of 4
	 * steps.
	 */
	public final void finishPause() {
		inShop = false;
		inStartup2 = true;
		stateMachine.setTotal(4);
	}
	
	/**
	 * Runs one start-up step per call once at least 2000 ms have passed since the previous step,
	 * and the first call only records the time. Example: a call at t=0 notes the time, t=2000 runs
	 * step 0, t=4000 runs step 1. Steps 0 to 2 then sync the language and advance the state
	 * machine.
	 */
	private void advanceState() {
		int now = (int) System.currentTimeMillis();
		if (lastTickTime == 0)
			lastTickTime = now;
		if (now - lastTickTime < 2000)
			return;
			switch (stateMachine.progress) {
				case 0 :
				lastTickTime = now;
				SceneModel.initRenderer(0, 0, getScreenHeight(), getScreenWidth());
				overlayLayer = new ToastMessage(this);
				break;

			case 1 :
				lastTickTime = now;
				demoScreen = new DemoScreen(gameEngine, true);
				unlockScreen = new DemoScreen(gameEngine, false);
				selectScreen = new WinnerScreen(gameEngine);
				settingsScreen = new WinnerResultsScreen(gameEngine);
				break;
	
			case 2 :
				lastTickTime = now;
				GameContext.instance.sound.stop();
				GameContext.instance.sound.play(142, false);
				break;
				
			case 3 :
				lastTickTime = now;
				gameEngine.reset();
				stateMachine.finish();
				inStartup2 = false;
				inShop = true;
				GameContext.instance.sound.releaseAll();
				DrawContext.preload(56);
				DrawContext.preload(55);
				DrawContext.preload(53);
				DrawContext.preload(54);
				// Returns before syncLanguage and advance, which run only after steps 0 to 2.
				return;
		}
		syncLanguage();
		stateMachine.advance();
	}
	
	/**
	 * Per-frame update despite its name. It does nothing while paused or when DebugLog.disabled is
	 * set. Otherwise it updates the first active screen in the order settings, select, shop, demo,
	 * unlock, intro, then the game engine unless skipIntro is set, and finally the toast layer. It
	 * returns 0 in every case.
	 */
	public final int getKeyDelay(int dt) {//update
		if (paused) {
			return 0;
		}
		if (!DebugLog.disabled) {
		DebugLog.start("UPDATE", true);
		GameContext.refresh();
		if (isModalActive() && flags.musicEnabled) {
			/* short pause while a menu plays music */
			try { Thread.sleep(10L); } catch (Throwable t) {}
		}
		if (inStartup2) {
			advanceState();
		} else if (inSettings) {
			settingsScreen.update(dt);
		} else if (inSelect) {
			selectScreen.update(dt);
		} else if (inShop) {
			shopScreen.update(dt);
		} else if (inDemo) {
			demoScreen.update(dt);
		} else if (inUnlock) {
			unlockScreen.update(dt);
		} else if (introActive2) {
			introScreen.update(dt);
		} else if (!skipIntro) {
			gameEngine.update(dt);
		}
		DebugLog.end();
		if (overlayLayer != null) {
			overlayLayer.update(dt);
		}
		DebugLog.finish(true);
		}
		return 0;
	}
	
	/**
	 * Plays one channel at volume 30 after stopping everything else, so only one sound plays at a
	 * time; nothing happens when sound is off or suspended2 is set.
	 */
	public final void sendInput(int channel, boolean looping) {
		if (flags.soundEnabled && !suspended2) {
			SoundManager.stopAll();
			SoundManager.setDefaultVolume(30);
			SoundManager.play(channel, looping);
		}
	}
	
	public final void keyReleased(int channel) {
		if (flags.soundEnabled) {
			SoundManager.stop2(channel);
		}
	}
	
	/**
	 * Keeps the looping menu track on channel 4 going. It starts the track only in a menu screen,
	 * outside start-up and pause, when it is not already playing and MenuScreen.rollPending is
	 * false. It is called after unpausing and after sound is turned back on.
	 */
	public final void expireEvents() {
		if (flags.musicEnabled && isModalActive() && !inStartup2 && !paused) {
			if (!SoundManager.isPlaying(4)) {
				SoundManager.setDefaultVolume(30);
				if (!MenuScreen.rollPending) {
					SoundManager.play(4, true);
				}
			}
		}
	}
	
	/**
	 * Key routing. While the upsell overlay is loaded (MenuScreen2.hasLoaded), only the overlay
	 * gets keys, by menuState. Otherwise a pause waits for an unpause key, '#' toggles all sound,
	 * the announcer may consume the key, start-up keys skip the wait, and the rest go to the first
	 * active screen or to the game engine.
	 */
	public final void onPress(int key) {
		if (MenuScreen2.hasLoaded) {
				if (MenuScreen2.menuState == 1) {
					demoScreen.handleKey(key);
					return;
				} else if (MenuScreen2.menuState == 2) {
					// In state 2, key -6 tries to open the demo link and exits the app whether or
					// not the request succeeds; -7 only closes the overlay.
					if (key == -6) {
						MenuScreen2.overlayActive = false;
						MenuScreen2.hasLoaded = false;
						try {
							if (platformRequest(getProperty("ms-demoUrl"))) {
								exitApp();
							}
						} catch (Throwable t) {
						}
						exitApp();
						return;
					} else if (key == -7) {
						MenuScreen2.overlayActive = false;
						MenuScreen2.hasLoaded = false;
						return;
					}
				} else if (MenuScreen2.menuState == 3) {
				if (key == -6) {// continue
					MenuScreen2.overlayActive = false;
					MenuScreen2.hasLoaded = false;
					openDemoLink(0);
					return;
				} else if (key == -7) {
					exitApp();
					MenuScreen2.overlayActive = false;
					MenuScreen2.hasLoaded = false;
					return;
				}
			}
			} else {
		if (paused) {//lock
				// While paused, only key -5 or '5' resumes, and a resume sound plays first if the
				// game itself was suspended; every key returns here.
				if (key == -5 || key == '5') {
					paused = false;
					if (gameSuspended) {
						GameContext.instance.sound.play(144, false);
					GameContext.instance.sound.releaseAll();
					gameSuspended = false;
						}
					expireEvents();
				} 
			return; 
	}
		if (inShop && shopScreen.isMenuSelected()) {
			if (key == '1' && cheatArmed)
				cheatToggled = !cheatToggled;
		}
		// The first branch catches any case with either flag on and turns both off, so the second
		// runs only when both are off and turns both on. Example: sound on and music off gives
		// both off. Neither branch fires during the intro or while keysLocked is set.
		if (key == '#' && (flags.soundEnabled || flags.musicEnabled) && !introActive2 && !keysLocked) {
			// toggle mute
			flags.soundEnabled = false;
			flags.musicEnabled = false;
			SoundManager.stopAll();
			return;
		} else if (key == '#' && (!flags.soundEnabled || !flags.musicEnabled) && !introActive2 && !keysLocked) {
			flags.soundEnabled = true;
			flags.musicEnabled = true;
			expireEvents();
			// In game mode 1 outside menus, channel 2 restarts as a loop right away.
			if (!isModalActive() && gameEngine.state.mode == 1) {
				sendInput(2, true);
			}
			return;
		}
		if (gameEngine != null) {
			if (gameEngine.state.announcer != null) {
				if (gameEngine.state.announcer.handleKey(key)) {
					return;
				}
			}
		}
		// During start-up, any key cuts the remaining wait, so advanceState runs the next step on
		// its next call.
		if (inStartup2) {
			lastTickTime -= 2000;
			return;
		}
		if (overlayLayer != null) {
			overlayLayer.consumeInput();
		}
		if (inShop) {
			shopScreen.handleKey(key);
		} else if (inSelect) {
			selectScreen.handleKey(key);
		} else if (inSettings) {
			settingsScreen.handleKey(key);
		} else if (inDemo) {
			demoScreen.handleKey(key);
		} else if (inUnlock) {
			unlockScreen.handleKey(key);
		} else if (introActive2) {
			introScreen.handleKey(key);
		} else if (gameEngine != null) {
			gameEngine.handleKey(key);
		}
	 }
	}
	
	/**
	 * Key releases reach only the game engine, and only outside menus; they are dropped when
	 * suspended2 is set unless the canvas is paused.
	 */
	public final void onRelease(int key) {
				if (suspended2 && !paused) {
					return;
				}
		if (gameEngine != null && !isModalActive()) {
			gameEngine.onKeyUp(key);
		}
	}
	
	/**
	 * True whenever a non-game screen owns input and drawing; the game engine gets updates, keys
	 * and paint only while this is false.
	 */
	public final boolean isModalActive() {
		return inShop || inSelect || inSettings || inUnlock || inStartup2 || inDemo || introActive2;
	}
	
	/**
	 * Despite its name, this pauses. It stops all sound and sets paused. If the game view is live
	 * and start-up has finished, it also suspends the engine and marks gameSuspended, so unpausing
	 * plays the resume sound. Clearing offscreen forces a new buffer on the next paint, even when
	 * already paused.
	 */
	public final void onResume() {
		offscreen = null;
		if (paused) {
			return;
		}
		SoundManager.stopAll();
		paused = true;
		if (gameEngine != null && !isModalActive() && !gameEngine.state.initializing && ready) {
			gameSuspended = true;
			gameEngine.suspend();
		}
	}

	public final void onPause() {
		paused = true;
		SoundManager.stopAll();
	}
	
	/**
	 * Each call rewrites the save record through saveProgress.
	 */
	public final void onUpdate() {
		saveProgress();
	}
	
	public static void flushEvents() {
		if (offscreen != null) {
			offscreen.clearRect(0, 0,
					offscreen.getWidth(), offscreen.getHeight());
		}
	}
	
	/**
	 * Paint entry. The normal path runs when DebugLog.disabled is false; otherwise only the debug
	 * log is drawn. The frame goes into the shared offscreen buffer, resized to the current screen
	 * first. When the announcer is visible and nothing blocks it, the pixels are read back and
	 * passed through announcer.renderPixels before drawing; otherwise the buffer is copied as it
	 * is.
	 */
	public final void handle(DrawContext gc) {
		if (!DebugLog.disabled) {
		DebugLog.start("PAINT", true);
		}
		if (!DebugLog.disabled) {
			boolean reallocate = offscreen == null
					|| offscreen.getWidth() != getScreenHeight()
					|| offscreen.getHeight() != getScreenWidth();
			if (reallocate) {
				offscreen = new DrawContext(
						getScreenHeight(), getScreenWidth());
			}
			if (paintLocked || !gameEngine.state.announcer.visible || gameEngine.state.initializing || paused || suspended2) {
				// A paused frame is cleared first, so only the pause text remains.
				if (paused) {
					offscreen.clearRect(0, 0,	offscreen.getWidth(), offscreen.getHeight());
				}
			drawFrame(offscreen);
			gc.drawBuffer(offscreen, 0, 0, 0);
			} else {
			drawFrame(offscreen);
			/* Ensure the snapshot buffer matches the current canvas size. */
			if (snapshotPixels == null
					|| snapshotPixels.length
							!= getScreenHeight() * getScreenWidth()) {
				snapshotPixels = new int[
						getScreenHeight() * getScreenWidth()];
			}
			offscreen.readPixels(snapshotPixels, 0,
					getScreenHeight(), 0, 0,
					getScreenHeight(), getScreenWidth());
			gc.drawPixels(
					gameEngine.state.announcer.renderPixels(
							snapshotPixels),
					0, getScreenHeight(),
					0, 0, getScreenHeight(),
					getScreenWidth(), false);
		}
		} else {
			DebugLog.drawLog(gc);
		}
		// The announcer is drawn over the finished frame, straight onto the device graphics.
		if (!paused) {
			if (gameEngine.state.announcer != null && !gameEngine.state.initializing && !paused && !suspended2) {
				gameEngine.state.announcer.render(gc);
			}
			if (!DebugLog.disabled) {
			DebugLog.finish(true);
			}
		}
	}
	
	/**
	 * Draws one frame into g. While paused, and unless the upsell overlay is active, it shows only
	 * the centred string 317 and returns before the toast layer is drawn. Otherwise it draws the
	 * loading bar while the engine initialises, else the active menu screen, else the game, and
	 * finally any toast.
	 */
	private void drawFrame(DrawContext g) {
		DebugLog.start("paintRect");
		// When this reset runs, the clear colour is white only during unpaused start-up and black
		// otherwise.
		if (!CameraUtil.isSupported() || DebugLog.disabled || paused) {
			g.color = 0x000000;
			g.clearColor = inStartup2 && !paused
					? 0xFFFFFF : 0x000000;
			g.strokeWidth = 1;
			g.setClip(0, 0, g.getClipWidth(), g.getClipHeight());
		}
		 GameContext.refresh();
		DebugLog.mark();
		if (paused && !MenuScreen2.overlayActive) {
			g.setFont(2);
			g.drawString(StringTable.getString(317),
					getScreenHeight() / 2, getScreenWidth() / 2,
					3);
			return;
		} else if (gameEngine != null
				&& gameEngine.state.initializing && stateMachine != null) {
			overlayDrawn = false;
			stateMachine.drawLoaderBar(g);
		} else if (isModalActive()) {
			overlayDrawn = false;
			if (inSelect) {
				selectScreen.render3D(g);
				selectScreen.render2D(g);
			} else if (inSettings) {
				settingsScreen.render3D(g);
				settingsScreen.render2D(g);
			} else if (inShop) {
				shopScreen.render3D(g);
				shopScreen.render2D(g);
			} else if (inUnlock) {
				unlockScreen.render3D(g);
				unlockScreen.render2D(g);
			} else if (inDemo) {
				demoScreen.render3D(g);
				demoScreen.render2D(g);
			} else if (inStartup2 && stateMachine != null) {
				drawIntroOverlay(g);
			} else if (introActive2) {
				LanguageMenu.drawBackground(g);
				introScreen.draw(g);
			}
		} else if (gameEngine != null) {
			// preload once when returning to the game view
			if (!overlayDrawn) {
				DrawContext.preload(38);
				overlayDrawn = true;
				System.gc();
			}
			gameEngine.render(g);
		}
		if (overlayLayer != null) {
			overlayLayer.render(g);
		}
	}
	
	/**
	 * Shows the centred text for the current start-up step: progress 0 to 4 maps to ids 56, 55,
	 * 53, 54 and 38, and any other value to 0. At progress 4 the upsell overlay is drawn and
	 * menuState is set to 2, so key presses go to the state 2 handler in onPress.
	 */
	private void drawIntroOverlay(DrawContext g) {
		int messageKey = 0;
		switch (stateMachine.progress) {
			case 0 : messageKey = 56; break;
			case 1 : messageKey = 55; break;
			case 2 : messageKey = 53; break;
			case 3 : messageKey = 54; break;
			case 4 : messageKey = 38; break;
		}
		g.drawTextId(messageKey,
				getScreenHeight() / 2,
				getScreenWidth() / 2,
				3);
		if (stateMachine.progress == 4) {
			if (demoLevel < 3) {
				drawUpsell(g);
				MenuScreen2.menuState = 2;
			} else {
				drawUpsell(g);
				MenuScreen2.menuState = 2;
			}
		}
	}

	/**
	 * Builds a fully opaque black image the size of the screen on every call and draws it centred,
	 * covering the whole screen.
	 */
	private static void drawBlackFrame(DrawContext g) {
		Image img = null;
    int[] rgb = new int[getScreenHeight() * getScreenWidth()];
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = 0xFF000000;
        }
img = Image.createRGBImage(rgb, getScreenHeight(), getScreenWidth(), true);
g.graphics.drawImage(img, getScreenHeight()    / 2, getScreenWidth()  / 2, 3);
	}

 private void syncLanguage() {
    language2 = GameContext.instance.settings.language;
 }

	/**
	 * Draws the upsell overlay on a fixed 240x320 layout: a black frame, text id 55, the dim tile
	 * across the whole area, then title, message and soft-key labels chosen by
	 * MenuScreen2.menuState and by whether demoLevel is 3, and last the wrapped text 332. Setting
	 * hasLoaded here is what routes keys to the overlay in onPress.
	 */
	public static void drawUpsell(DrawContext g) {
		 drawBlackFrame(g);
		 MenuScreen2.hasLoaded = true;
			g.color = 0xFFFFFF;
			g.clearColor = 0xFFFFFF;
			g.setClip(0, 0, 240, 320);
			g.drawTextId(55, 120, 160, 3);
					if (overlayTile != null) {
						// Tiles are 32 pixels apart, so 8 columns (x 0 to 224) by 10 rows (y 0 to
						// 288) cover 240x320 exactly.
						for (int x = 0; x < 240; x += 32) {
						    for (int y = 0; y < 320; y += 32) {
						        g.graphics.drawImage(overlayTile, x, y, Graphics.LEFT | Graphics.TOP);
						    }
						}
					}
        // State 1 draws its soft-key labels at x 1 and 239; states 2 and 3 draw them at x 5 and
        // 235.
        if (MenuScreen2.menuState == 1) {
        	g.drawString(StringTable.getString(341), 120, 5, Graphics.HCENTER | Graphics.TOP);
        	drawMessage(g, 333, 20, 30);
			g.drawString(StringTable.getString(337), 1, 304, Graphics.LEFT | Graphics.TOP);
			g.drawString(StringTable.getString(142), 239, 304,
					Graphics.RIGHT | Graphics.TOP);
        } 
        else if (MenuScreen2.menuState == 2) {
			if (demoLevel != 3) {
				g.drawString(StringTable.getString(341), 120, 5, Graphics.HCENTER | Graphics.TOP);
				drawMessage(g, 333, 20, 30);
			} else {
				g.drawString(StringTable.getString(342), 120, 5, Graphics.HCENTER | Graphics.TOP);
                drawBuyPrompt(g);
			}
			g.drawString(StringTable.getString(340), 5, 304, Graphics.LEFT | Graphics.TOP);
			g.drawString(StringTable.getString(142), 235, 304,
					Graphics.RIGHT | Graphics.TOP);
        } 
        else if (MenuScreen2.menuState == 3) {
			if (demoLevel != 3) {
				g.drawString(StringTable.getString(341), 120, 5, Graphics.HCENTER | Graphics.TOP);
                drawBuyPrompt(g);
} else {
g.drawString(StringTable.getString(342), 120, 5, Graphics.HCENTER | Graphics.TOP);
                drawBuyPrompt(g);
			}
			g.drawString(StringTable.getString(340), 5, 304, Graphics.LEFT | Graphics.TOP);
			g.drawString(StringTable.getString(33), 235, 304,
					Graphics.RIGHT | Graphics.TOP);
        } 
	drawWrappedText(g, StringTable.getString(332), 5, 75);
	}
	/**
	 * Breaks text into lines at most 200 wide in font 2, starting at (x, y) and moving down one
	 * font height per line. Each pass draws from i up to the break and resumes after the blanks
	 * that follow it, so the next line does not start with spaces.
	 */
	private static void drawWrappedText(DrawContext g, String text, int x, int y) {

		int drawX = x;
			int drawY = y;
			int lineWidth = 200;
			int i = 0;
			while (i < text.length()) {
				int end = DrawContext.findLineBreak(text, i,	2, lineWidth);
				g.drawString(text, i, end - i, drawX, drawY,
						18);
				drawY +=  DrawContext.fontMetric(2);
				// continue after the blanks at the line break
				i = StringTable.skipBlank(text, end);
			}
		}

	/**
	 * For id 333 this fills in the remaining count, 3 minus demoLevel; e.g. demoLevel 1 gives "2".
	 * Texts starting with SOLO or NOCH lose their first five characters before drawing. For
	 * language2 4, a fixed line with the count is drawn at x 2 instead. Other ids are drawn
	 * unformatted.
	 */
	private static void drawMessage(DrawContext g, int id, int x, int y) {
		if (id == 333) {
            String[] count = new String[] {
                Integer.toString(3 - demoLevel)
            };
            String s = StringTable.format(StringTable.getString(id), count);
			if (s.indexOf("SOLO") == 0) {
                drawWrappedText(g, s.substring(5), x, y);
            } else if (s.indexOf("NOCH") == 0) {
                drawWrappedText(g, s.substring(5), x, y);
            } else if (language2 == 4) {
			drawWrappedText(g,"QUEDAN ESTOS INT.: "+ count[0],2,y);
		} else {
				drawWrappedText(g, StringTable.format(StringTable.getString(id), count), x, y);
			}
		} else {
			drawWrappedText(g, StringTable.getString(id), x, y);
		}
		}
	
	/**
	 * Draws the three-line buy prompt for language2 0 to 4 at rows 34, 44 and 54, with x positions
	 * set per language; any other language value draws nothing.
	 */
	private static void drawBuyPrompt(DrawContext g) {
		final byte MARGIN_NARROW = 10;
		final byte MARGIN = 20;
		final byte ROW_1 = 34;
		final byte ROW_2 = 44;
		final byte ROW_3 = 54;
        switch (language2) {
		case 0:	g.drawString("SELECT BUY NOW TO",  MARGIN,	ROW_1, 0);
									g.drawString("UNLOCK THE FULL",  MARGIN, ROW_2, 0);
									g.drawString("VERSION",  MARGIN,	ROW_3, 0);
			break;
		case 1:	g.drawString("S\u00C9LECTIONNEZ ACHETER",  -(1),	ROW_1, 0);
									g.drawString("POUR D\u00C9BLOQUER",  2, ROW_2, 0);
									g.drawString("LA VERSION COMPL\u00C8TE",  2,	ROW_3, 0);
			break;
		case 2:	g.drawString("SELEZIONA COMPRA",  2,	ROW_1, 0);
									g.drawString("PER SBLOCCARE",  2, ROW_2, 0);
									g.drawString("LA VERSIONE COMPLETA",  2,	ROW_3, 0);
			break;
        case 3:	g.drawString("KAUFEN W\u00C4HLEN UM",  MARGIN,	ROW_1, 0);
									g.drawString("DIE VOLLVERSION",  MARGIN, ROW_2, 0);
									g.drawString("ZU HOLEN",  MARGIN,	ROW_3, 0);
		break;
		case 4:	g.drawString("SELECCIONA COMPRAR",  MARGIN_NARROW,	ROW_1, 0);
									g.drawString("PARA DESBLOQUEAR",  MARGIN_NARROW, ROW_2, 0);
									g.drawString("LA VERSI\u00D3N COMPLETA",  MARGIN_NARROW,	ROW_3, 0);
			break;
	}
	}
	
	/**
	 * Shows a toast: code 0xA3 takes its text from Announcer, and every other value is treated as
	 * a string id. overlayLayer is created in start-up step 0, so it must have run first.
	 */
	public final void handleOverlayKey(int keyCode) {
		if (keyCode == 0xA3) {
			overlayLayer.showMessage(Announcer.getMessage(0xA3));
		} else {
			overlayLayer.showMessageId(keyCode);
		}
	}
	
	public final void forwardOverlayCommand(int command) {
		overlayLayer.setHoldTime(command);
	}

	/**
	 * Stores the level as the single byte in "demo_mode", creating the store if needed. The first
	 * save adds the record and also sets demoLevel; later saves overwrite record 1 and leave
	 * demoLevel as it is. Errors are swallowed.
	 */
	public final void saveDemoLevel(byte level) {
		try {
			store = RecordStore.openRecordStore("demo_mode", true);
			byte[] data = new byte[1];
				data[0] = (byte) level;
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, 1);
				demoLevel = data[0];
			} else {
				// update is 1-indexed
				store.setRecord(1, data, 0, 1);
			}
			store.closeRecordStore();
		} catch (Throwable t) {
			return;
		}
	}

	/**
	 * Reads demoLevel from record 1 of "demo_mode". An empty store is closed and seeded with 0
	 * through saveDemoLevel, which also sets demoLevel to 0. Any failure keeps the current value.
	 */
	private void loadDemoLevel() {
		try {
			store = RecordStore.openRecordStore("demo_mode", true);
			byte[] data = new byte[1];
			if (store.getNumRecords() == 0) {
				store.closeRecordStore();
				saveDemoLevel((byte) 0);
				return;
			}
				// get is 1-indexed
				store.getRecord(1, data, 0);
				demoLevel = data[0];
			store.closeRecordStore();
			} catch (Throwable t) {
				return;
			}
		}
		
	/**
	 * Writes all progress into one record of "amf_store", in the fixed order that loadProgress
	 * reads back: 9 bytes of flags, then 22 bytes for each of the 4 tiers, 97 bytes in all,
	 * followed by a one-byte checksum at index 97. The rest of the 0x430-byte buffer stays zero.
	 * Returns true without writing when MenuScreen2.specialLayout is set, and false if the store
	 * fails.
	 */
	public final boolean saveProgress() {
		if (MenuScreen2.specialLayout) {
			/* non saving demo */
			return true;
		}
		byte[] buffer = new byte[0x430];
		int offset = 0;
		int checksum = 0;
		
		for (int i = 0; i < 6; i++) {
			buffer[offset++] = (byte) (flags.unlocked[i] ? 1 : 0);
		}
		
		buffer[offset++] = (byte) (flags.musicEnabled ? 1 : 0);
		buffer[offset++] = (byte) (flags.soundEnabled ? 1 : 0);
		buffer[offset++] = (byte) (flags.savedFlag ? 1 : 0);
		
		for (int i = 0; i < 4; i++) {
			// Shorts are stored low byte first; e.g. 300 is stored as 44, then 1.
			buffer[offset++] = (byte) (tierStates[i].points & 0xFF);
			buffer[offset++] = (byte) ((tierStates[i].points & 0xFF00) >> 8);
			
			buffer[offset++] = (byte) (tierStates[i].bestPoints & 0xFF);
			buffer[offset++] = (byte) ((tierStates[i].bestPoints & 0xFF00) >> 8);

			buffer[offset++] = (byte) (tierStates[i].wins & 0xFF);
			buffer[offset++] = (byte) ((tierStates[i].wins & 0xFF00) >> 8);

			buffer[offset++] = (byte) (tierStates[i].losses & 0xFF);
			buffer[offset++] = (byte) ((tierStates[i].losses & 0xFF00) >> 8);

			// These five fields are cast to byte, so only their low 8 bits are kept.
			buffer[offset++] = (byte) tierStates[i].progress;
			buffer[offset++] = (byte) tierStates[i].stage;
			buffer[offset++] = (byte) tierStates[i].stars;
			buffer[offset++] = (byte) tierStates[i].tier;
			buffer[offset++] = (byte) tierStates[i].rank;
			
			for (int r = 0; r < 2; r++) {
				for (int c = 0; c < 3; c++) {
					buffer[offset++] = (byte) (tierStates[i].flagGrid[r][c] ? 1 : 0);
				}
			}
			
			buffer[offset++] = (byte) (tierStates[i].enabled ? 1 : 0);
			buffer[offset++] = (byte) (tierStates[i].completed ? 1 : 0);
			buffer[offset++] = (byte) (tierStates[i].seen ? 1 : 0);
		}
		
		// The checksum is the sum of the signed bytes, truncated to its low 8 bits when stored.
		for (int i = 0; i < offset; i++) {
			checksum += buffer[i];
		}
		
		buffer[offset] = (byte) checksum;
		
		try {
			store = RecordStore.openRecordStore("amf_store", true);
			if (store.getNumRecords() > 0) {
				// update is 1-indexed
				store.setRecord(1, buffer, 0, buffer.length);
			} else {
				store.addRecord(buffer, 0, buffer.length);
			}
			store.closeRecordStore();
			System.gc();
			return true;
		} catch (Throwable e) {
			try {
				store.closeRecordStore();
			} catch (Throwable t) {
			}
			return false;
		}
	}
	
	/**
	 * Rebuilds a little-endian short: the low byte is made unsigned and the high byte keeps its
	 * sign. Example: 0x2C, 0x01 gives 44 + 256 = 300; 0xFF, 0xFF gives 255 - 256 = -1.
	 */
	private static short readShort(byte[] source, int offset) {
		return (short) ((source[offset] < 0
				? source[offset] + 0x100 : source[offset])
				+ 0x100 * source[offset + 1]);
	}
	
	/**
	 * Reads the layout written by saveProgress from record 1. It returns false when the store is
	 * empty or cannot be read, so initTiers falls back to resetProgress. In specialLayout mode it
	 * resets progress instead of reading.
	 */
	private boolean loadProgress() {
		if (MenuScreen2.specialLayout) {
			resetProgress();
			return false;
		}
		byte[] buffer;
		int offset = 0;
		store = null;
		
		try {
			
			store = RecordStore.openRecordStore("amf_store", true);
			if (store.getNumRecords() == 0) {
				store.closeRecordStore();
				return false;
			}
			buffer = store.getRecord(1);
				
			store.closeRecordStore();
		} catch (Exception ex) {
			return false;
		}
				
			for (int i = 0; i < 6; i++) {
				flags.unlocked[i] = buffer[offset++] == 1;
			}
				
			// The stored music and sound bytes are skipped and both flags start off; the offset
			// still moves, so later fields stay aligned.
			flags.musicEnabled = false; offset++;
			flags.soundEnabled = false; offset++;
			flags.savedFlag = buffer[offset++] == 1;
				
			for (int i = 0; i < 4; i++) {
				// The offset++ inside the call plus the one on the next line advance two bytes per
				// short.
				tierStates[i].points = readShort(buffer, offset++);
				offset++;
	
				tierStates[i].bestPoints = readShort(buffer, offset++);
				offset++;

				tierStates[i].wins = readShort(buffer, offset++);
				offset++;

				tierStates[i].losses = readShort(buffer, offset++);
				offset++;

				tierStates[i].progress = buffer[offset++];
				tierStates[i].stage = buffer[offset++];
				tierStates[i].stars = buffer[offset++];
				tierStates[i].tier = buffer[offset++];
				tierStates[i].rank = buffer[offset++];

				for (int r = 0; r < 2; r++) {
					for (int c = 0; c < 3; c++) {
						tierStates[i].flagGrid[r][c] =
								buffer[offset++] == 1;
					}
				}
					
				tierStates[i].enabled = buffer[offset++] == 1;
				tierStates[i].completed = buffer[offset++] == 1;
				tierStates[i].seen = buffer[offset++] == 1;
			}
			
			System.gc();
		
		return true;
	}
	
	/**
	 * Fills in the default tier and rank for each slot, reads the demo and upsell app properties,
	 * creates any missing tier states, and then loads saved progress, resetting it when nothing
	 * can be loaded. The specialLayout check at the top uses the value already set before the
	 * properties are read.
	 */
	private void initTiers() {
		if (MenuScreen2.specialLayout) {
			resetProgress();
			return;
		}
		tierConfigs[0] = new TierConfig() {{
			tier = 0; rank = 3;
		}};
		tierConfigs[2] = new TierConfig() {{
			tier = 1; rank = 2;
		}};
		tierConfigs[1] = new TierConfig() {{
			tier = 2; rank = 1;
		}};
		tierConfigs[3] = new TierConfig() {{
			tier = 3; rank = 2;
		}};
					
		String demoMode = null;
    	String demoUrl = getProperty("ms-demoUrl");
			// ms-demoMode matters only when ms-demoUrl is set: "1" clears specialLayout, "2" sets
			// it, a missing value clears it, and any other value leaves it unchanged.
			if (demoUrl != null) {
				demoMode = getProperty("ms-demoMode");
        if (demoMode != null) {
			if (demoMode.compareTo("1") == 0) {
						MenuScreen2.specialLayout = false;
            }
            else if (demoMode.compareTo("2") == 0) {
						MenuScreen2.specialLayout = true;
            }
} else {
				MenuScreen2.specialLayout = false;
}
			}
		
    	String upSellMode = getProperty("ms-upSell");
		MenuScreen2.isLoading = false;
			// isLoading becomes true only when ms-upSellUrl exists and ms-upSell is exactly "2".
			if (getProperty("ms-upSellUrl") != null && upSellMode != null) {
			MenuScreen2.isLoading = upSellMode.equals("2");
}
		
		int i;
		for (i = 0; i < 4; i++) {
			if (tierStates[i] == null) {
				tierStates[i] = new TierState() {
                
                    // A tier counts as active while progress is below 12; the zero check returns
                    // the same result.
                    public final boolean isActive() {
                        if (progress == 0) {
							return true;
                        }
                        if (progress < 12)
							return true;
						return false;
                    }
                    public final void clearProgress() {
						progress = 0;
						stars = 0;
                        points = 0;
                    }
                    // For active tiers with progress above zero, this joins string 122, a number
                    // from 1 to 3 taken from progress mod 3, string 123, and string 118 plus
                    // progress/3; e.g. progress 4 gives 122, "2", 123, 119. Progress 0 or an
                    // inactive tier gives string 118.
                    public final String describe() {
						if (isActive()) {
							if (progress == 0) {
								return StringTable.getString(118);
                    }
                    return StringTable.getString(122) +
                        (1 + progress % 3) +
                        StringTable.getString(123) +
								StringTable.getString(118 + progress / 3);
						} else {
                        return StringTable.getString(118);
                    }
                }
                
            };
			}
		}
		
		if (!loadProgress()) {
			resetProgress();
		}
	}
	
	/**
	 * Restores first-run state. In specialLayout only tier 0 is enabled, otherwise tiers 0 to 2,
	 * and tier 3 is off in both cases. Each tier takes its tier and rank from tierConfigs and has
	 * its counters zeroed, and only unlocked[0] stays true. The sound flags are left untouched,
	 * and tierConfigs must already be filled.
	 */
	public final void resetProgress() {
	cheatArmed = false;
		cheatToggled = false;
		int i;
		if (MenuScreen2.specialLayout) {
			tierStates[0].enabled = true;
			tierStates[0 + 2].enabled = false;
			tierStates[0 + 1].enabled = false;
        	tierStates[0 + 3].enabled = false;
        } else {
				tierStates[0].enabled = true;
        	tierStates[0 + 2].enabled = true;
			tierStates[0 + 1].enabled = true;
        	tierStates[0 + 3].enabled = false;
        }
		for (i = 0; i < 4; i++) {
			// Following the config order in initTiers, slot 1 gets tier 2 with rank 1, and slot 2
			// gets tier 1 with rank 2.
			tierStates[0 + i].tier = tierConfigs[0 + i].tier;
			tierStates[0 + i].rank = tierConfigs[0 + i].rank;
			
			tierStates[0 + i].points = 0;
			tierStates[0 + i].bestPoints = 0;
			
			tierStates[0 + i].wins = 0;
			tierStates[0 + i].losses = 0;
			tierStates[0 + i].progress = 0;
			tierStates[0 + i].stage = 0;
			tierStates[0 + i].stars = 0;

			tierStates[0 + i].completed = false;
			tierStates[0 + i].seen = false;
			
			for (int r = 0; r < 2; r++) {
				for (int c = 0; c < 3; c++) {
					tierStates[0 + i].flagGrid[r][c] = false;
				}
			}
		}
		
		flags.unlocked[0] = true;
		flags.unlocked[2] = false;
		flags.unlocked[1] = false;
		flags.unlocked[3] = false;

		flags.unlocked[4] = false;
       	flags.unlocked[5] = false;
		flags.savedFlag = false;
	}

	/**
	 * True when font 2 and font 0 report the same metric.
	 */
	public static boolean hasUniformFontHeight() {
		return DrawContext.fontMetric(2) == DrawContext.fontMetric(0);
	}
	
	protected static class TierConfig {
		public byte rank;
		public byte tier;
	}
	
		/**
		 * Per-tier saved data; each field here has a slot in the save layout, so adding one needs
		 * matching changes in saveProgress and loadProgress.
		 */
		protected static class TierState {
		public short points;
		public short bestPoints;
		
		public short wins;
		public short losses;
		
		public byte progress;
		public byte stage;
		public byte stars;
		public byte tier;
		public byte rank;
		
		public boolean[][] flagGrid = new boolean[2][3];
		
		public boolean enabled;
		public boolean completed;
		public boolean seen;
		
	}
	
	/**
	 * Sound and music are turned on or off together by '#'; all 6 unlocked entries are saved.
	 */
	protected static class Flags {
		public boolean soundEnabled;
		public boolean musicEnabled;
		public boolean savedFlag;
		
		public boolean[] unlocked = new boolean[6];
	}



	/**
	 * Every choice requests the same ms-demoUrl property. exitApp runs after the request on every
	 * path, also when the request fails or throws; when platformRequest returns true, MIDP expects
	 * the app to exit before the link is handled.
	 */
	public static void openDemoLink(int choice) {
		try {
		switch (choice) {
		case 0:
			if (platformRequest(getProperty("ms-demoUrl"))) {
		        	exitApp();
        }
        break;
case 1:
			if (platformRequest(getProperty("ms-demoUrl"))) {
        		exitApp();
        }
break;
case 2:
			if (platformRequest(getProperty("ms-demoUrl"))) {
				exitApp();
			}
			break;
		case 3:
			if (platformRequest(getProperty("ms-demoUrl"))) {
				exitApp();
	}
	break;
}
		} catch (Throwable t) {
        }
		exitApp();
	}

	/**
	 * Works like openDemoLink but uses ms-upSellUrl, and ends in exitApp in every case.
	 */
	public static void openUpsellLink() {
		try {
				if (platformRequest(getProperty("ms-upSellUrl"))) {
					exitApp();
				}
		} catch (Throwable t) {
		}
		exitApp();
}
}
