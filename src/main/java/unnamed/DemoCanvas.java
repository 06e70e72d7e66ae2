/*
 * Runs a bowling demo as one canvas that owns the game engine, its loading bar, HUD and every menu
 * screen, and routes each tick, key press and paint to whichever one the screen flags select.
 * onEnter builds the engine, HUD and demo screen and loads saved data; flushPending later builds
 * the remaining screens one stage at a time. showEndScreen starts a timed end sequence that
 * paintDemoScreen draws; at progress 4 it paints the demo menu, which sets Menu.loadingFlag so
 * onKey switches to scrolling that menu and to opening the demo URL or quitting. A one-byte play
 * counter is kept in the "demo_mode" record store, and the flags plus four save slots in
 * "amf_store".
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class DemoCanvas extends Widget {
	/**
	 * 32x32 tile of translucent black laid over the demo menu; it stays null if image creation
	 * fails, and the tiling is then skipped.
	 */
	private static Image transparentImage;
	/**
	 * Sound index of the looping game track; releaseKeys releases indices 0 to 5 and checks this
	 * one separately.
	 */
	private static final int GAME_NOTES = 6;
	public static boolean isLoading = false;
	public static int gameLevel = 0;
	/**
	 * Zero or negative scroll offset of the demo menu: onKey keeps it between menuCursorLimit and
	 * 0, and paintDemoMenu shifts the text by 14 pixels per step.
	 */
	public static int menuCursor = 0;
	public static int menuCursorLimit = -8;
	public static boolean showUpArrow = false;
	public static boolean showDownArrow = true;
	/**
	 * Per-slot default game and shot count, filled by initSaveSlots and copied into saveSlots by
	 * resetSaveSlots.
	 */
	public DemoSlotDefault[] demoSlotDefaults = new DemoSlotDefault[4];
	public SaveSlot[] saveSlots = new SaveSlot[4];
	public DemoFlags demoFlags = new DemoFlags();
	public ResultScreen menuScreen;
	public WinnerResultsMenu playScreen;
	public BowlingScreen splashScreen;
	public BowlingScreen2 optionsScreen;
	public BowlingScreen2 helpScreen;
	public LanguageMenu gameScreen;
	public LoadingBar screenManager;
	public MessageBox overlayScreen;
	public Game gameEngine;
	public boolean pausedPending = false;
	public boolean gamePaused = false;
	public boolean showingMenu = false;
	public boolean showingPlay = false;
	public boolean showingHelp = false;
	public boolean showingOptions = false;
	public boolean showingDemo = false;
	public static boolean showingEnd = false;
	/**
	 * Makes System.gc run once each time painting switches to the engine view; painting any other
	 * screen clears it.
	 */
	private boolean wasGcRun = false;
	public static boolean inGame = false;
	public static boolean demoLocked = true;
	public boolean canSave = false;
	public boolean upsellShown;
	public boolean upsellToggle;
	public boolean skipPaint;
	public static boolean restrictedMode;
	/**
	 * Offscreen surface sized getScreenHeight() by getScreenWidth(), rebuilt in onEvent when that
	 * size changes and dropped in onExit.
	 */
	private static Painter backBuffer = null;
	private static int[] pixelBuffer = null;
	/**
	 * One-shot flag: the first paint at progress 2 restarts the stage timer.
	 */
	public static boolean firstDemoFrame = true;
	private RecordStore recordStore;
	/**
	 * Time in milliseconds, truncated to int, of the last end-sequence stage change; zero means
	 * the timer has not started.
	 */
	private int stateTimestamp;
	/**
	 * Plays already used, read from the "demo_mode" record; menus show 3 minus this as the plays
	 * left.
	 */
	public static byte demoPlaysUsed = 0;

	public DemoCanvas() {
		upsellShown = false;
		upsellToggle = false;
		skipPaint = false;
	}

	public final void onEnter() {
		try {
			// Alpha 0x8f is 143 of 255, so each tile darkens what lies under it by about 56
			// percent.
			int size = 0x20 * 0x20;
			int color = 0x8f000000;
			int[] data = new int[size];
			for (int i = 0; i < data.length; i++) {
				data[i] = color;
			}
			transparentImage = Image.createRGBImage(data, 0x20, 0x20, true);
		} catch (Throwable ignored) {
		}
		// Saved data is loaded before the Game is created, so the flags and slots are set when the
		// engine starts.
		loadDemoMode();
		initSaveSlots();
		this.gameEngine = new Game(this);
		if (this.gameEngine == null) {
			return;
		}
		this.screenManager = new LoadingBar(this);
		if (this.screenManager == null) {
			return;
		}
		this.gameEngine.state.hud = new Hud(this.gameEngine);
		this.splashScreen = new BowlingScreen(this.gameEngine);
		Game.instance.stage.onEnter();
		this.gameScreen = new LanguageMenu();
		// With no other screen flag set, this routes updates, keys and painting to the language
		// menu.
		inGame = true;
		this.canSave = true;
	}

	/**
	 * Progress values 0 to 4 of the loading bar are the stages that flushPending advances and
	 * paintDemoScreen draws.
	 */
	public final void showEndScreen() {
		this.showingDemo = false;
		showingEnd = true;
		this.screenManager.setMax(4);
	}

	// Advances the loading sequence by one stage, at most every two seconds.
	private void flushPending() {
		// Int subtraction still gives the right gap across a wrap of the truncated clock, as long
		// as the gap is short.
		int elapsed = (int) System.currentTimeMillis();
		// The first call only records the time, so stage 0 waits a full 2000 ms as well.
		if (this.stateTimestamp == 0) {
			this.stateTimestamp = elapsed;
		}
		// 0x7d0 is 2000 ms; onKey subtracts this from stateTimestamp so a key press skips the
		// wait.
		if (elapsed - this.stateTimestamp < 0x7d0) {
			return;
		}
		// Stages 0 to 2 do their work and then fall through to loadDemoLevel and increment; stage
		// 3 resets the bar and returns early, leaving the end sequence for the demo screen.
		switch (this.screenManager.progress) {
			case 0:
				this.stateTimestamp = elapsed;
				ModelSprite.init(0, 0, getScreenHeight(), getScreenWidth());
				this.overlayScreen = new MessageBox(this);
				break;
			case 1:
				this.stateTimestamp = elapsed;
				this.optionsScreen = new BowlingScreen2(this.gameEngine, true);
				this.helpScreen = new BowlingScreen2(this.gameEngine, false);
				this.menuScreen = new ResultScreen(this.gameEngine);
				this.playScreen = new WinnerResultsMenu(this.gameEngine);
				break;
			case 2:
				this.stateTimestamp = elapsed;
				Game.instance.stage.release();
				Game.instance.stage.setState(142, false);
				break;
			case 3:
				this.stateTimestamp = elapsed;
				this.gameEngine.restart();
				this.screenManager.reset();
				showingEnd = false;
				this.showingDemo = true;
				Game.instance.stage.onEnter();
				// Sets Painter flags 54 to 57, the same ids paintDemoScreen draws for progress 0
				// to 3.
				Painter.setFlag(57);
				Painter.setFlag(56);
				Painter.setFlag(0x36);
				Painter.setFlag(0x37);
				return;
			default:
				break;
		}
		loadDemoLevel();
		this.screenManager.increment();
	}

	/**
	 * Each tick when not paused and the profiler is enabled: poll input, sleep 10 ms while a
	 * screen is shown with music on, update exactly one view in the priority order below, then the
	 * overlay. The result is 0 on every path.
	 */
	public final int getDelay(int delta) {
		if (this.gamePaused) {
			return 0;
		}
		if (!Profiler.disabled) {
			Profiler.startSection("UPDATE", true);
			Game.pollInput();
			if (isInGameState() && this.demoFlags.musicOn) {
				try {
					Thread.sleep(10);
				} catch (Throwable ignored) {
				}
			}
			if (showingEnd) {
				flushPending();
			} else if (this.showingPlay) {
				this.playScreen.update(delta);
			} else if (this.showingMenu) {
				this.menuScreen.update(delta);
			} else if (this.showingDemo) {
				this.splashScreen.update(delta);
			} else if (this.showingOptions) {
				this.optionsScreen.update(delta);
			} else if (this.showingHelp) {
				this.helpScreen.update(delta);
			} else if (inGame) {
				this.gameScreen.update(delta);
			} else if (!isLoading) {
				this.gameEngine.update(delta);
			}
			Profiler.handleKeys();
			if (this.overlayScreen != null) {
				this.overlayScreen.update(delta);
			}
			Profiler.stopSection(true);
		}
		return 0;
	}

	/**
	 * Plays sound effect index after stopping all sounds, only while effects are on and not in
	 * restricted mode.
	 */
	public final void pressKey(int index, boolean enable) {
		if (this.demoFlags.sfxOn && !restrictedMode) {
			SoundManager.stopAll();
			SoundManager.setVolume(0xff);
			SoundManager.start3(index, enable);
		}
	}

	/**
	 * Restarts music at the given index after releasing the game track; does nothing while music
	 * is off.
	 */
	public final void sendDemoKey(int noteIndex) {
		if (this.demoFlags.musicOn) {
			SoundManager.stopAll();
			SoundManager.release(GAME_NOTES);
			SoundManager.setVolume(0xff);
			SoundManager.start3(noteIndex + 0, true);
		}
	}

	/**
	 * Releases sounds 0 to 5, then restarts the game track only when music is on, a screen is
	 * shown, the end sequence is not running, the game is not paused, the track is not ready and
	 * no ball is rolling.
	 */
	public final void releaseKeys() {
		int swapIndex;
		for (swapIndex = 0; swapIndex < GAME_NOTES; swapIndex++) {
			SoundManager.release(swapIndex + 0);
		}
		if (this.demoFlags.musicOn && isInGameState() && !showingEnd && !this.gamePaused
				&& !SoundManager.isReady(GAME_NOTES)) {
			SoundManager.setVolume(0xff);
			if (!BowlingScreen.rolling) {
				SoundManager.start3(GAME_NOTES, true);
			}
		}
	}

	/**
	 * Three modes: demo-menu mode while Menu.loadingFlag is set, resume-only mode while paused,
	 * and otherwise routing to the active view.
	 */
	public final void onKey(int keyCode) {
		if (Menu.loadingFlag) {
			if (keyCode == -6 || keyCode == -7) {
				// Keys -6 and -7 return the menu scroll to the top before the stage-specific
				// action.
				menuCursor = 0;
			}
			if (Menu.menuStage == 1) {
				this.optionsScreen.handleKey(keyCode);
			} else if (Menu.menuStage == 2) {
				// In stage 2, key -6 closes the menu and tries to open ms-demoUrl; quitApp then
				// runs whether the open succeeds, fails or throws.
				if (keyCode == -6) {
					Menu.exitPending = false;
					Menu.loadingFlag = false;
					try {
						if (openUrl(getAppProperty("ms-demoUrl"))) {
							quitApp();
						}
					} catch (Throwable ignored) {
					}
					quitApp();
				} else if (keyCode == -7) {
					Menu.exitPending = false;
					Menu.loadingFlag = false;
				}
			} else if (Menu.menuStage == 3) {
				if (keyCode == -6) {
					Menu.exitPending = false;
					Menu.loadingFlag = false;
					// Result 0 opens ms-demoUrl and then quits.
					handleDemoResult(0);
				} else if (keyCode == -7) {
					quitApp();
					Menu.exitPending = false;
					Menu.loadingFlag = false;
				}
			}
			// 56 and 50 are the MIDP KEY_NUM8 and KEY_NUM2 codes: down moves toward
			// menuCursorLimit and up toward 0, so with limit -7 a down press at -7 does nothing.
			if ((keyCode == 56 || keyCode == -2) && menuCursor > menuCursorLimit) {
				menuCursor--;
			}
			if ((keyCode == 50 || keyCode == -1) && menuCursor < 0) {
				menuCursor++;
			}
		} else if (this.gamePaused) {
			// 53 is KEY_NUM5; if the pause interrupted a game, the stage is put in state 0x90 and
			// re-entered before releaseKeys restarts music.
			if (keyCode == -5 || keyCode == 53) {
				this.gamePaused = false;
				if (this.pausedPending) {
					Game.instance.stage.setState(0x90, false);
					Game.instance.stage.onEnter();
					this.pausedPending = false;
				}
				releaseKeys();
			}
		} else {
			// KEY_NUM1 toggles upsellToggle only while the demo popup is up and the upsell has
			// been shown.
			if (this.showingDemo && this.splashScreen.isPopup() && keyCode == 49 && this.upsellShown) {
				this.upsellToggle = !this.upsellToggle;
			}
			// KEY_POUND turns both sounds off if either is on; the return stops the next check
			// from turning them straight back on.
			if (keyCode == 35 && (this.demoFlags.sfxOn || this.demoFlags.musicOn) && !inGame && !demoLocked) {
				this.demoFlags.sfxOn = false;
				this.demoFlags.musicOn = false;
				SoundManager.stopAll();
				return;
			}
			// This is reached only when both sounds are off, so the same key turns both on and
			// restarts music for the current turn when no screen is shown.
			if (keyCode == 35 && (!this.demoFlags.sfxOn || !this.demoFlags.musicOn) && !inGame && !demoLocked) {
				this.demoFlags.sfxOn = true;
				this.demoFlags.musicOn = true;
				releaseKeys();
				if (!isInGameState()) {
					sendDemoKey(this.gameEngine.state.turn);
				}
				return;
			}
			// The HUD gets the key first and consumes it by returning true.
			if (this.gameEngine != null && this.gameEngine.state.hud != null
					&& this.gameEngine.state.hud.handleKey(keyCode)) {
				return;
			}
			if (showingEnd) {
				// Backdating by 2000 ms makes the next flushPending advance a stage at once.
				this.stateTimestamp -= 0x7d0;
			} else {
				// The overlay sees every key as well as the active screen.
				if (this.overlayScreen != null) {
					this.overlayScreen.handleKey(keyCode);
				}
				if (this.showingDemo) {
					this.splashScreen.handleKey(keyCode);
				} else if (this.showingMenu) {
					this.menuScreen.handleKey(keyCode);
				} else if (this.showingPlay) {
					this.playScreen.handleKey(keyCode);
				} else if (this.showingOptions) {
					this.optionsScreen.handleKey(keyCode);
				} else if (this.showingHelp) {
					this.helpScreen.handleKey(keyCode);
				} else if (inGame) {
					this.gameScreen.handleKey(keyCode);
				} else if (this.gameEngine != null) {
					this.gameEngine.handleKey(keyCode);
				}
			}
		}
	}

	/**
	 * Idle keys go only to the engine, and only when no screen is shown; restricted mode drops
	 * them unless paused.
	 */
	public final void onIdleKey(int keyCode) {
		if (restrictedMode && !this.gamePaused) {
			return;
		}
		if (this.gameEngine != null && !isInGameState()) {
			this.gameEngine.onIdleKey(keyCode);
		}
	}

	/**
	 * True when any screen flag is set, which means the Game engine itself is not the active view.
	 */
	public final boolean isInGameState() {
		if (this.showingDemo || this.showingMenu || this.showingPlay || this.showingHelp || showingEnd
				|| this.showingOptions || inGame) {
			return true;
		}
		return false;
	}

	/**
	 * Only the first call acts until the game resumes; it marks pausedPending only when the engine
	 * view is active, the game has not ended and saving is allowed.
	 */
	public final void onExit() {
		backBuffer = null;
		if (this.gamePaused) {
			return;
		}
		SoundManager.stopAll();
		this.gamePaused = true;
		if (this.gameEngine != null && !isInGameState() && !this.gameEngine.state.ended && this.canSave) {
			this.pausedPending = true;
			this.gameEngine.pause();
		}
	}

	/**
	 * Pauses without setting pausedPending, so resuming does not reset the stage.
	 */
	public final void onStep() {
		this.gamePaused = true;
		SoundManager.stopAll();
	}

	public final void onPause() {
		saveState();
	}

	/**
	 * Resets the back buffer clip to its full area, after a menu has left it narrowed.
	 */
	public static final void repaintBackBuffer() {
		if (backBuffer != null) {
			backBuffer.setClip(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
		}
	}

	/**
	 * With the profiler disabled only the profile is drawn. Otherwise the frame is painted into
	 * backBuffer and either blitted directly or, when the HUD is ready and the game is running,
	 * read back as pixels and passed through hud.toImage before drawRGB.
	 */
	public final void onEvent(Painter graphics) {
		if (!Profiler.disabled) {
			Profiler.startSection("PAINT", true);
		}
		if (!Profiler.disabled) {
			if (backBuffer == null || backBuffer.getWidth() != getScreenHeight()
					|| backBuffer.getHeight() != getScreenWidth()) {
				backBuffer = new Painter(getScreenHeight(), getScreenWidth());
			}
			if (this.skipPaint || !this.gameEngine.state.hud.ready || this.gameEngine.state.ended
					|| this.gamePaused || restrictedMode) {
				if (this.gamePaused) {
					// The paused text must not be cut by a clip left by the demo menu.
					backBuffer.setClip(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
				}
				paintFrame(backBuffer);
				graphics.drawPainter(backBuffer, 0, 0, 0);
			} else {
				paintFrame(backBuffer);
				// The pixel array is reused across frames and reallocated only when the screen
				// area changes.
				if (pixelBuffer == null || pixelBuffer.length != getScreenHeight() * getScreenWidth()) {
					pixelBuffer = new int[getScreenHeight() * getScreenWidth()];
				}
				backBuffer.getRGB(pixelBuffer, 0, getScreenHeight(), 0, 0, getScreenHeight(), getScreenWidth());
				graphics.drawRGB(this.gameEngine.state.hud.toImage(pixelBuffer), 0, getScreenHeight(), 0, 0,
						getScreenHeight(), getScreenWidth(), false);
			}
		} else {
			Profiler.paintProfile(graphics);
		}
		// The HUD is drawn on top of the blitted frame, after the back buffer.
		if (!this.gamePaused) {
			if (this.gameEngine.state.hud != null && !this.gameEngine.state.ended && !this.gamePaused
					&& !restrictedMode) {
				this.gameEngine.state.hud.draw(graphics);
			}
			if (!Profiler.disabled) {
				Profiler.stopSection(true);
			}
		}
	}

	private void paintFrame(Painter g) {
		Profiler.beginSection("paintRect");
		// Clears to black, or to white during the end sequence unless paused; the clear is skipped
		// while the camera is busy with the profiler on and the game not paused.
		if (!CameraUtil.isCameraBusy() || Profiler.disabled || this.gamePaused) {
			g.color = 0;
			g.fillColor = showingEnd && !this.gamePaused ? 0xffffff : 0;
			g.strokeWidth = 1;
			g.fillRect(0, 0, g.getCanvasWidth(), g.getCanvasHeight());
		}
		Game.pollInput();
		Profiler.endSection();
		if (this.gamePaused && !Menu.exitPending) {
			g.setFont(0);
			String text = StringTable.get(0x13d);
			g.drawText(text.substring(0, text.indexOf(53) + 5), getScreenHeight() / 2, getScreenWidth() / 2,
					3);
			g.drawText(text.substring(text.indexOf(53) + 5, text.length()), getScreenHeight() / 2,
					getScreenWidth() / 2 + 16, 3);
			return;
		} else if (this.gameEngine != null && this.gameEngine.state.ended && this.screenManager != null) {
			this.wasGcRun = false;
			this.screenManager.draw(g);
		} else if (isInGameState()) {
			this.wasGcRun = false;
			if (this.showingMenu) {
				this.menuScreen.render(g);
				this.menuScreen.renderOverlay(g);
			} else if (this.showingPlay) {
				this.playScreen.render(g);
				this.playScreen.renderOverlay(g);
			} else if (this.showingDemo) {
				this.splashScreen.render(g);
				this.splashScreen.renderOverlay(g);
			} else if (this.showingHelp) {
				this.helpScreen.render(g);
				this.helpScreen.renderOverlay(g);
			} else if (this.showingOptions) {
				this.optionsScreen.render(g);
				this.optionsScreen.renderOverlay(g);
			} else if (showingEnd && this.screenManager != null) {
				paintDemoScreen(g);
			} else if (inGame) {
				this.gameScreen.renderBackground(g);
				this.gameScreen.renderList(g);
			}
		} else if (this.gameEngine != null) {
			// Garbage is collected once when the engine view takes over from a screen.
			if (!this.wasGcRun) {
				this.wasGcRun = true;
				System.gc();
			}
			this.gameEngine.render(g);
		}
		if (this.overlayScreen != null) {
			this.overlayScreen.draw(g);
		}
	}

	/**
	 * Draws the id for the current stage in the centre; at progress 4 it also paints the demo menu
	 * and sets menu stage 2.
	 */
	private void paintDemoScreen(Painter graphics) {
		int mainText = 0;
		switch (this.screenManager.progress) {
			case 0:
				mainText = 0x39;
				break;
			case 1:
				mainText = 0x38;
				break;
			case 2:
				mainText = 0x36;
				try {
					// Progress 2 blocks the paint for 1000 ms, and its first paint restarts the
					// stage timer so the 2000 ms wait counts from here.
					Thread.sleep(0x3e8);
				} catch (Exception ignored) {
				}
				if (firstDemoFrame) {
					firstDemoFrame = false;
					this.stateTimestamp = (int) System.currentTimeMillis();
				}
				break;
			case 3:
				mainText = 0x37;
				break;
			case 4:
				mainText = 0x3b;
				break;
			default:
				break;
		}
		graphics.drawText(mainText, getScreenHeight() / 2, getScreenWidth() / 2, 3);
		if (this.screenManager.progress == 4) {
			if (demoPlaysUsed < 3) {
				paintDemoMenu(false, graphics);
				Menu.menuStage = 2;
			} else {
				paintDemoMenu(true, graphics);
				Menu.menuStage = 2;
			}
		}
	}

	public final void loadDemoLevel() {
		// gameLevel adjusts the menu scroll limit in paintDemoMenu.
		gameLevel = Game.instance.settings.difficulty;
	}

	public static final void paintDemoMenu(boolean limitPlays, Painter graphics) {
		// The scroll limit is set by menu stage and then moved by level: level 0 adds one, levels
		// 1 and 2 subtract one, so stage 2 at level 1 gives -8.
		switch (Menu.menuStage) {
			case 1:
				menuCursorLimit = -5;
				break;
			case 2:
				menuCursorLimit = -7;
				break;
			case 3:
				menuCursorLimit = -8;
				break;
			default:
				break;
		}
		switch (gameLevel) {
			case 0:
				menuCursorLimit++;
				break;
			case 1:
				menuCursorLimit--;
				break;
			case 2:
				menuCursorLimit--;
				break;
			default:
				break;
		}
		// The up arrow hides at the top (0) and the down arrow at the limit.
		if (menuCursor == 0) {
			showUpArrow = false;
			showDownArrow = true;
		} else if (menuCursor == menuCursorLimit) {
			showDownArrow = false;
			showUpArrow = true;
		} else {
			showUpArrow = true;
			showDownArrow = true;
		}
		// Setting loadingFlag puts onKey into demo-menu mode.
		Menu.loadingFlag = true;
		try {
			// The menu is laid out on a fixed 128 by 160 area.
			int screenWidth = 0x80;
			int screenHeight = 0xa0;
			graphics.color = 0xffffff;
			graphics.fillColor = 0xffffff;
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.drawText(0x38, screenWidth / 2, screenHeight / 2, 3);
			if (transparentImage != null) {
				int tx = 0;
				while (tx <= screenWidth) {
					int ty = 0;
					while (ty <= screenHeight) {
						// Anchor 20 is MIDP TOP|LEFT; tiles step 32 pixels from 0 up to and
						// including 128 and 160, so 5 by 6 tiles are drawn.
						graphics.graphics.drawImage(transparentImage, tx, ty, 20);
						ty += 0x20;
					}
					tx += 0x20;
				}
			}
			String[] log_args = new String[1];
			// The header shows the plays left; with exactly 3 used, string 0x156 is shown instead.
			String replacement = Integer.toString(3 - demoPlaysUsed);
			log_args[0] = replacement;
			if (demoPlaysUsed != 3) {
				graphics.drawText(StringTable.format(0x155, log_args), screenWidth / 2, 1,
						0x11);
			} else {
				graphics.drawText(StringTable.get(0x156), screenWidth / 2, 1, 0x11);
			}
			switch (Menu.menuStage) {
				case 1:
					graphics.drawText(StringTable.get(0x151), 1, screenHeight, 0x24);
					graphics.drawText(StringTable.get(0x8e), screenWidth - 1, screenHeight, 0x28);
					break;
				case 2:
					graphics.drawText(StringTable.get(0x154), 5, screenHeight, 0x24);
					graphics.drawText(StringTable.get(0x8e), screenWidth - 1, screenHeight, 0x28);
					break;
				case 3:
					graphics.drawText(StringTable.get(0x154), 5, screenHeight, 0x24);
					graphics.drawText(StringTable.get(0x21), screenWidth - 1, screenHeight, 0x28);
					break;
				default:
					break;
			}
			int menuCursorX = screenWidth / 2;
			int textX = 1;
			// Body text starts 30 pixels down and moves up 14 pixels per scroll step, so cursor -2
			// starts it at y 2.
			int menuCursorY = 0x1e + 14 * menuCursor;
			graphics.setClip(0, 0x0f, screenWidth, 0x7a);
			if (showUpArrow) {
				graphics.drawText(1, menuCursorX, 0x11, 3);
			}
			if (showDownArrow) {
				graphics.drawText(0, menuCursorX, 0x85, 3);
			}
			// The body is clipped to y 21 through 122, so scrolled text hides under the header and
			// soft-key labels.
			graphics.setClip(0, 0x15, screenWidth, 0x66);
			switch (Menu.menuStage) {
				case 1:
					menuCursorY += drawWrappedText(graphics, StringTable.get(0x14d), textX, menuCursorY);
					drawWrappedText(graphics, StringTable.get(0x14c), textX, menuCursorY);
					break;
				case 2:
					menuCursorY += drawWrappedText(graphics, StringTable.get(0x14e), textX, menuCursorY);
					drawWrappedText(graphics, StringTable.get(0x14c), textX, menuCursorY);
					break;
				case 3:
					menuCursorY += drawWrappedText(graphics, StringTable.get(0x14d), textX, menuCursorY);
					menuCursorY += drawWrappedText(graphics, StringTable.get(0x14e), textX, menuCursorY);
					drawWrappedText(graphics, StringTable.get(0x14c), textX, menuCursorY);
					break;
				default:
					break;
			}
			graphics.setClip(0, 0, screenWidth, 0xa0);
		} catch (Exception e) {
			graphics.setClip(0, 0, 0x80, 0xa0);
		}
	}

	// Draws the text wrapped to 128 pixels and returns the height used.
	public static final int drawWrappedText(Painter g, String text, int x, int y) {
		int lineStart = x;
		int cursorY = y;
		int fitLimit = 128;
		int textIndex = 0;
		// Only the first "%0" is replaced by the plays left.
		if (text.indexOf("%0") >= 0) {
			int pos = text.indexOf("%0");
			text = text.substring(0, pos) + Integer.toString(3 - demoPlaysUsed)
					+ text.substring(pos + 2, text.length());
		}
		while (textIndex < text.length()) {
			// findBreak gives the end index of the part that fits in 128 pixels; nextLineStart
			// then gives where the next line begins.
			int cursorX = Painter.findBreak(text, textIndex, 0, fitLimit);
			g.drawText(text, textIndex, cursorX - textIndex, lineStart, cursorY, 0x12);
			cursorY += Painter.fontSize(0);
			textIndex = StringTable.nextLineStart(text, cursorX);
		}
		// Empty text draws nothing and returns 0.
		return cursorY - y;
	}

	public final void handleCommand(int keyCode) {
		// Command 0xa3 is passed through Hud.mapKey before being shown; other codes are shown as
		// given.
		if (keyCode == 0xa3) {
			this.overlayScreen.show(Hud.mapKey(0xa3));
		} else {
			this.overlayScreen.show(keyCode);
		}
	}

	public final void forwardKey(int timeout) {
		this.overlayScreen.setTimeout(timeout);
	}

	static class DemoSlotDefault {
		public byte shots;
		public byte game;
	}

	static class SaveSlot {
		public short totalScore;
		public short rollScore;
		public short pinsX;
		public short pinsY;
		public byte frameIndex;
		public byte rollIndex;
		public byte frame;
		public byte game;
		public byte shots;
		public boolean[][] pinStates = new boolean[2][3];
		public boolean enabled;
		public boolean done;
		public boolean active;

		/**
		 * True for any frameIndex below 12, including 0 and negative values.
		 */
		public final boolean isActive() {
			if (this.frameIndex == 0) {
				return true;
			}
			if (this.frameIndex < 0xc) {
				return true;
			}
			return false;
		}

		/**
		 * Clears only the progress and total score; other fields keep their values.
		 */
		public final void clear() {
			this.frameIndex = 0;
			this.frame = 0;
			this.totalScore = 0;
		}

		/**
		 * For frameIndex 4 the label joins string 0x7a, the number 2 (4 % 3 + 1), string 0x7b and
		 * string 0x77 (0x76 + 4 / 3).
		 */
		public final String label() {
			if (isActive()) {
				if (this.frameIndex == 0) {
					return StringTable.get(0x76);
				}
				return StringTable.get(0x7a) + (this.frameIndex % 3 + 1) + StringTable.get(0x7b)
						+ StringTable.get(0x76 + this.frameIndex / 3);
			}
			return StringTable.get(0x76);
		}
	}

	static class DemoFlags {
		public boolean sfxOn;
		public boolean musicOn;
		public boolean hintShown;
		public boolean[] unlocked = new boolean[6];
	}

	/**
	 * Keeps one byte as record 1 in "demo_mode"; demoPlaysUsed is updated only when the record is
	 * first created. Errors are ignored.
	 */
	public final void saveDemoMode(byte mode) {
		try {
			this.recordStore = RecordStore.openRecordStore("demo_mode", true);
			byte[] data;
			(data = new byte[1])[0] = mode;
			if (this.recordStore.getNumRecords() == 0) {
				this.recordStore.addRecord(data, 0, 1);
				demoPlaysUsed = data[0];
			} else {
				this.recordStore.setRecord(1, data, 0, 1);
			}
			this.recordStore.closeRecordStore();
		} catch (Throwable error) {
		}
	}

	public final void loadDemoMode() {
		try {
			this.recordStore = RecordStore.openRecordStore("demo_mode", true);
			byte[] data = new byte[1];
			// An empty store is closed first and then seeded with a count of 0.
			if (this.recordStore.getNumRecords() == 0) {
				this.recordStore.closeRecordStore();
				saveDemoMode((byte) 0);
				return;
			}
			this.recordStore.getRecord(1, data, 0);
			demoPlaysUsed = data[0];
			this.recordStore.closeRecordStore();
		} catch (Throwable error) {
		}
	}

	/**
	 * Layout: six unlock bytes, then music, sound and hint, then 22 bytes per slot (four
	 * little-endian shorts, five bytes, six pin flags and three flags), 97 bytes in all. The
	 * checksum goes at index 97 and the rest of the 1072-byte record stays zero. In extras mode
	 * nothing is written and true is returned.
	 */
	public final boolean saveState() {
		if (Menu.showExtras) {
			return true;
		}
		int pos = 0;
		int checksum = 0;
		byte[] data = new byte[1072];
		int si = 0;
		for (int i = 0; i < 6; i++) {
			data[pos++] = (byte) (this.demoFlags.unlocked[i] ? 1 : 0);
		}
		data[pos++] = (byte) (this.demoFlags.musicOn ? 1 : 0);
		data[pos++] = (byte) (this.demoFlags.sfxOn ? 1 : 0);
		data[pos++] = (byte) (this.demoFlags.hintShown ? 1 : 0);
		while (si < 4) {
			data[pos++] = (byte) (this.saveSlots[si].totalScore & 255);
			data[pos++] = (byte) ((this.saveSlots[si].totalScore & 65280) >> 8);
			data[pos++] = (byte) (this.saveSlots[si].rollScore & 255);
			data[pos++] = (byte) ((this.saveSlots[si].rollScore & 65280) >> 8);
			data[pos++] = (byte) (this.saveSlots[si].pinsX & 255);
			data[pos++] = (byte) ((this.saveSlots[si].pinsX & 65280) >> 8);
			data[pos++] = (byte) (this.saveSlots[si].pinsY & 255);
			data[pos++] = (byte) ((this.saveSlots[si].pinsY & 65280) >> 8);
			data[pos++] = this.saveSlots[si].frameIndex;
			data[pos++] = this.saveSlots[si].rollIndex;
			data[pos++] = this.saveSlots[si].frame;
			data[pos++] = this.saveSlots[si].game;
			data[pos++] = this.saveSlots[si].shots;
			int ri = 0;
			while (ri < 2) {
				int ci = 0;
				while (ci < 3) {
					data[pos++] = (byte) (this.saveSlots[si].pinStates[ri][ci] ? 1 : 0);
					ci++;
				}
				ri++;
			}
			data[pos++] = (byte) (this.saveSlots[si].enabled ? 1 : 0);
			data[pos++] = (byte) (this.saveSlots[si].done ? 1 : 0);
			data[pos++] = (byte) (this.saveSlots[si].active ? 1 : 0);
			si++;
		}
		// The byte after the data holds the sum of all written bytes.
		for (int j = 0; j < pos; j++) {
			checksum += data[j];
		}
		// Only the low 8 bits of the sum of signed bytes are kept.
		data[pos] = (byte) checksum;
		this.recordStore = null;
		try {
			this.recordStore = RecordStore.openRecordStore("amf_store", true);
			// Record 1 is replaced when it exists, so the store holds a single save.
			if (this.recordStore.getNumRecords() > 0) {
				this.recordStore.setRecord(1, data, 0, data.length);
			} else {
				this.recordStore.addRecord(data, 0, data.length);
			}
			this.recordStore.closeRecordStore();
			System.gc();
			return true;
		} catch (Throwable error) {
			// On failure the store is closed if it was opened, and false is returned.
			if (this.recordStore != null) {
				try {
					this.recordStore.closeRecordStore();
				} catch (Throwable ignored) {
				}
			}
			return false;
		}
	}

	// Little-endian: unsigned low byte followed by the high byte.
	private short readShort(byte[] data, int offset) {
		int low = data[offset];
		if (low < 0) {
			low += 256;
		}
		// The high byte keeps its sign: bytes 0x9C, 0xFF give 156 - 256 = -100, and 0xF4, 0x01
		// give 500.
		return (short) (low + 256 * data[offset + 1]);
	}

	/**
	 * Reads the layout saveState writes; false comes back in extras mode, for an empty store or on
	 * a read error.
	 */
	public final boolean loadState() {
		if (Menu.showExtras) {
			resetSaveSlots();
			return false;
		}
		int pos = 0;
		int checksum = 0;
		byte[] data = null;
		byte[] copy = null;
		this.recordStore = null;
		try {
			this.recordStore = RecordStore.openRecordStore("amf_store", true);
			if (this.recordStore.getNumRecords() == 0) {
				this.recordStore.closeRecordStore();
				return false;
			}
			copy = this.recordStore.getRecord(1);
			this.recordStore.closeRecordStore();
			data = copy;
		} catch (Exception e) {
			return false;
		}
		int i = 0;
		while (i < 6) {
			this.demoFlags.unlocked[i] = data[pos++] == 1;
			i++;
		}
		// The saved music and sound bytes are skipped, so both start off after a load.
		this.demoFlags.musicOn = false;
		pos++;
		this.demoFlags.sfxOn = false;
		pos++;
		this.demoFlags.hintShown = data[pos++] == 1;
		int si = 0;
		while (si < 4) {
			// readShort reads two bytes but pos++ moves past only one, hence the extra step after
			// each short.
			this.saveSlots[si].totalScore = readShort(data, pos++);
			pos++;
			this.saveSlots[si].rollScore = readShort(data, pos++);
			pos++;
			this.saveSlots[si].pinsX = readShort(data, pos++);
			pos++;
			this.saveSlots[si].pinsY = readShort(data, pos++);
			pos++;
			this.saveSlots[si].frameIndex = data[pos++];
			this.saveSlots[si].rollIndex = data[pos++];
			this.saveSlots[si].frame = data[pos++];
			this.saveSlots[si].game = data[pos++];
			this.saveSlots[si].shots = data[pos++];
			int ri = 0;
			while (ri < 2) {
				int ci = 0;
				while (ci < 3) {
					this.saveSlots[si].pinStates[ri][ci] = data[pos++] == 1;
					ci++;
				}
				ri++;
			}
			this.saveSlots[si].enabled = data[pos++] == 1;
			this.saveSlots[si].done = data[pos++] == 1;
			this.saveSlots[si].active = data[pos++] == 1;
			si++;
		}
		System.gc();
		return true;
	}

	public final void initSaveSlots() {
		// Menu.showExtras is tested here as it stands before the properties below are read.
		if (Menu.showExtras) {
			resetSaveSlots();
			return;
		}
		// Defaults: slot 0 game 0 with 3 shots, slot 1 game 2 with 1 shot, slot 2 game 1 with 2
		// shots, slot 3 game 3 with 2 shots.
		this.demoSlotDefaults[0] = new DemoSlotDefault() {
			{
				this.game = 0;
				this.shots = 3;
			}
		};
		this.demoSlotDefaults[2] = new DemoSlotDefault() {
			{
				this.game = (byte) 1;
				this.shots = 2;
			}
		};
		this.demoSlotDefaults[1] = new DemoSlotDefault() {
			{
				this.game = 2;
				this.shots = (byte) 1;
			}
		};
		this.demoSlotDefaults[3] = new DemoSlotDefault() {
			{
				this.game = 3;
				this.shots = 2;
			}
		};
		String demoSize = null;
		// Only when ms-demoUrl is set: ms-demoMode "1" or absent clears extras mode, "2" sets it,
		// and other values leave it unchanged.
		if (getAppProperty("ms-demoUrl") != null) {
			demoSize = getAppProperty("ms-demoMode");
			if (demoSize != null) {
				if (demoSize.compareTo("1") == 0) {
					Menu.showExtras = false;
				} else if (demoSize.compareTo("2") == 0) {
					Menu.showExtras = true;
				}
			} else {
				Menu.showExtras = false;
			}
		}
		String upsellFlag = getAppProperty("ms-upSell");
		Menu.pausedFlag = false;
		// The paused flag is set only when ms-upSellUrl exists and ms-upSell equals "2".
		if (getAppProperty("ms-upSellUrl") != null && upsellFlag != null) {
			Menu.pausedFlag = upsellFlag.equals("2");
		}
		for (int i = 0; i < 4; i++) {
			if (this.saveSlots[i] == null) {
				this.saveSlots[i] = new SaveSlot();
			}
		}
		// Slots must exist before loadState fills them; a failed load falls back to defaults.
		if (!loadState()) {
			resetSaveSlots();
		}
	}

	public final void resetSaveSlots() {
		this.upsellShown = false;
		this.upsellToggle = false;
		// Extras mode enables only slot 0; otherwise slots 0 to 2 are enabled and slot 3 is
		// disabled.
		if (Menu.showExtras) {
			this.saveSlots[0].enabled = true;
			this.saveSlots[2].enabled = false;
			this.saveSlots[1].enabled = false;
			this.saveSlots[3].enabled = false;
		} else {
			this.saveSlots[0].enabled = true;
			this.saveSlots[2].enabled = true;
			this.saveSlots[1].enabled = true;
			this.saveSlots[3].enabled = false;
		}
		for (int i = 0; i < 4; i++) {
			this.saveSlots[0 + i].game = this.demoSlotDefaults[0 + i].game;
			this.saveSlots[0 + i].shots = this.demoSlotDefaults[0 + i].shots;
			this.saveSlots[0 + i].totalScore = 0;
			this.saveSlots[0 + i].rollScore = 0;
			this.saveSlots[0 + i].pinsX = 0;
			this.saveSlots[0 + i].pinsY = 0;
			this.saveSlots[0 + i].frameIndex = 0;
			this.saveSlots[0 + i].rollIndex = 0;
			this.saveSlots[0 + i].frame = 0;
			this.saveSlots[0 + i].done = false;
			this.saveSlots[0 + i].active = false;
			for (int j = 0; j < 2; j++) {
				for (int k = 0; k < 3; k++) {
					this.saveSlots[0 + i].pinStates[j][k] = false;
				}
			}
		}
		// Only the first unlock is kept; the music and sound flags are left unchanged.
		this.demoFlags.unlocked[0] = true;
		this.demoFlags.unlocked[2] = false;
		this.demoFlags.unlocked[1] = false;
		this.demoFlags.unlocked[3] = false;
		this.demoFlags.unlocked[4] = false;
		this.demoFlags.unlocked[5] = false;
		this.demoFlags.hintShown = false;
	}

	public static final boolean isSameState() {
		// True when font 0 and font 1 report the same size.
		if (Painter.fontSize(0) == Painter.fontSize(1)) {
			return true;
		}
		return false;
	}

	/**
	 * Every result from 0 to 3 tries ms-demoUrl; the app quits afterwards in every case, including
	 * a failed open.
	 */
	public final void handleDemoResult(int result) {
		try {
			switch (result) {
				case 0:
					if (openUrl(getAppProperty("ms-demoUrl"))) {
						quitApp();
					}
					break;
				case 1:
					if (openUrl(getAppProperty("ms-demoUrl"))) {
						quitApp();
					}
					break;
				case 2:
					if (openUrl(getAppProperty("ms-demoUrl"))) {
						quitApp();
					}
					break;
				case 3:
					if (openUrl(getAppProperty("ms-demoUrl"))) {
						quitApp();
					}
					break;
				default:
					break;
			}
		} catch (Throwable error) {
		}
		quitApp();
	}

	/**
	 * Tries ms-upSellUrl and then quits whether or not the open succeeded.
	 */
	public final void handleUpsellResult() {
		try {
			if (openUrl(getAppProperty("ms-upSellUrl"))) {
				quitApp();
			}
		} catch (Throwable error) {
		}
		quitApp();
	}
}
