/*
 * A horizontally sliding menu over a shared 3D backdrop. items holds text-table ids, and
 * focusIndex is the item shown. pendingIndex, when not -1, is the item sliding in, which
 * renderOverlay adopts as focusIndex once the slide ends. The world, camera and frame clock are
 * static, so all menus share one loaded scene. Each frame, update advances the clock and edge
 * flags, render draws the 3D scene and renderOverlay draws labels, arrows and soft keys; handleKey
 * turns key codes into slides or calls to the onSelect and onItemChanged hooks.
 */
package unnamed;

import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

public class Menu {
	/**
	 * Nodes looked up by user ID in loadScene; renderScene shows one and hides the other on each
	 * pass.
	 */
	public Node primaryNode = null, secondaryNode = null;
	/**
	 * pendingIndex is -1 when no slide is running.
	 */
	public int focusIndex = 0, pendingIndex = 0;
	/**
	 * Cached edge flags that decide whether the < and > arrows are drawn; update refreshes them
	 * from isFirst and isLast.
	 */
	public boolean atFirst = false, atLast = false;
	public int titleId, hintId, labelId;
	public String overrideText;
	public boolean keepOpen;
	public int[] items;
	public int itemCount;
	private int textShift;
	/**
	 * animDirection is -1 for a step to the next item and 1 for a step to the previous one.
	 */
	private int animStartTime, animDirection;
	public static Group sceneRoot = null;
	public static Camera activeCamera = null;
	public Game host;
	public static int accumulatedTime = 0, lastTime = 0;
	/**
	 * A slide moves animSpeed pixels per second and ends after animLimit pixels: 130 * 1000 / 400
	 * = 325 ms.
	 */
	public static int animSpeed = 400, animLimit = 130;
	public boolean gridMode = false;
	public int gridColumn = 0;
	public static boolean showExtras = false, pausedFlag = false, exitPending = false, loadingFlag = false;
	public static byte menuStage = 1;
	private int textPadding = 10;
	public boolean transitioning = false;
	public boolean wideText = false;
	public static boolean nextMode = false;
	public long lastFrameTime;
	/**
	 * Ids that get side markers and that the select keys skip. The array is filled only when
	 * showExtras is set, and the third slot stays -1 until demoPlaysUsed reaches 3.
	 */
	public int[] fixedItems = new int[4];

	public Menu(int[] items, int itemCount, int labelId, int titleId) {
		this.items = items;
		this.itemCount = itemCount;
		this.titleId = titleId;
		this.hintId = -1;
		this.labelId = labelId;
		this.pendingIndex = -1;
		// Both flags start true, so the first update recomputes whichever one disagrees with the
		// real position.
		this.atFirst = true;
		this.atLast = true;
		this.overrideText = null;
		if (showExtras) {
			this.fixedItems[0] = 45;
			this.fixedItems[1] = 152;
			if (DemoCanvas.demoPlaysUsed >= 3)
				this.fixedItems[2] = 337;
			else
				this.fixedItems[2] = -1;
			this.fixedItems[3] = 125;
		}
	}

	public void reset(int[] items, int labelId) {
		this.items = items;
		this.itemCount = items.length;
		this.titleId = -1;
		this.hintId = -1;
		this.labelId = labelId;
		this.pendingIndex = -1;
		this.atFirst = true;
		this.atLast = true;
		this.overrideText = null;
	}

	/**
	 * The next renderOverlay slides toward index, timed from the stored animStartTime. If that
	 * time is already 325 ms or more in the past, index becomes focusIndex at once.
	 */
	public final void resetAt(int[] items, int labelId, int index) {
		this.items = items;
		this.itemCount = items.length;
		this.titleId = -1;
		this.hintId = -1;
		this.labelId = labelId;
		this.pendingIndex = index;
		this.atFirst = true;
		this.atLast = true;
		this.overrideText = null;
	}

	public final void loadScene() {
		// The static root makes this a single load shared by all menus. Any throwable leaves
		// sceneRoot null, so the next call retries and render skips the 3D pass.
		if (sceneRoot == null) {
			try {
				System.gc();
				Thread.sleep(50L);
				sceneRoot = (Group) ResourceLoader.loadModel(27);
				// These are instance fields, so only the Menu that performs the load gets them.
				// Other instances keep null, and renderScene then draws without toggling.
				primaryNode = (Node) sceneRoot.find(395190240);
				secondaryNode = (Node) sceneRoot.find(233322159);
				SceneDebug.logTree(sceneRoot);
				// The loaded root must be a World, since it is cast to one here and in rendering.
				activeCamera = ((World) sceneRoot).getActiveCamera();
				CameraUtil.setupCamera(activeCamera, true);
				ModelSprite.addSpawnGroups((World) sceneRoot);
				setupBackground();
				Thread.sleep(50L);
			} catch (Throwable ex) {
				sceneRoot = null;
				return;
			}
		}
	}

	public void onEnter() {
		if (showExtras) {
			this.fixedItems[0] = 45;
			this.fixedItems[1] = 152;
			if (DemoCanvas.demoPlaysUsed >= 3)
				this.fixedItems[2] = 337;
			else
				this.fixedItems[2] = -1;
			this.fixedItems[3] = 125;
		}
		this.hintId = -1;
		this.textShift = 0;
		// All sound is stopped unless SoundManager.isReady(6) reports true.
		if (!SoundManager.isReady(6))
			SoundManager.stopAll();
		loadScene();
		Game.currentScreen.refresh();
	}

	public void onExit() {
		SoundManager.stop2(6);
		Painter.loadImage(62);
		Painter.loadImage(40);
		Painter.loadImage(41);
		Painter.loadImage(42);
		Painter.loadImage(43);
		Painter.loadImage(44);
		Painter.loadImage(45);
		Painter.loadImage(46);
		Painter.loadImage(47);
		Painter.loadImage(48);
		Painter.loadImage(49);
		System.gc();
	}

	public void update(int now) {
		if (Game.currentScreen.atFirst)
			return;
		// On the first call, or whenever either counter is zero, both are set to now, so dt is 0
		// for that frame.
		if (lastTime == 0 || accumulatedTime == 0)
			accumulatedTime = lastTime = now;
		int dt = 0;
		// Example: lastTime 1000 and now 1033 give dt 33, which is added to the game clock and to
		// accumulatedTime.
		if (lastTime != 0)
			dt = (int) ((float) (now - lastTime) * 1.0f);
		Game.setTime(Game.getElapsed() + dt);
		accumulatedTime += dt;
		lastTime = now;
		// Adds one pixel of scroll per frame for text wider than its area; see centerTextX.
		this.textShift += 1;
		if (isFirst() != this.atFirst)
			updateEdges(true);
		if (isLast() != this.atLast)
			updateEdges(false);
	}

	public final void setupBackground() {
		Background bg = new Background();
		// With colour clearing off, rendering keeps the colour that render already cleared with
		// the Painter.
		bg.setColorClearEnable(false);
		((World) sceneRoot).setBackground(bg);
	}

	public final void renderScene(Painter painter, boolean showPrimary) {
		Graphics3D g = Graphics3D.getInstance();
		g.bindTarget(painter.target);
		try {
			if (primaryNode != null && secondaryNode != null) {
				// true hides primaryNode and shows secondaryNode; false does the reverse.
				if (showPrimary) {
					primaryNode.setRenderingEnable(false);
					secondaryNode.setRenderingEnable(true);
				} else {
					primaryNode.setRenderingEnable(true);
					secondaryNode.setRenderingEnable(false);
				}
			}
			g.render((World) sceneRoot);
			// Both nodes are re-enabled after the render, so later passes see them visible.
			if (primaryNode != null && secondaryNode != null) {
				primaryNode.setRenderingEnable(true);
				secondaryNode.setRenderingEnable(true);
			}
		} catch (IllegalStateException e) {
			e.toString();
		} finally {
			// The target is released whether rendering succeeds or throws.
			g.releaseTarget();
		}
	}

	public void render(Painter painter) {
		Profiler.beginSection("renderMenu3D");
		painter.backgroundColor = 0x360A03;
		// Clearing first means a missing scene still leaves a filled screen.
		painter.clearRect(0, 0, DemoCanvas.getScreenWidth(), DemoCanvas.getScreenHeight());
		if (sceneRoot == null) {
			Profiler.endSection();
			return;
		}
		if (!SceneDebug.showOverlay) {
			renderScene(painter, true);
			// A BowlingScreen renders the world twice on the same target, once in each node state.
			if (primaryNode != null && secondaryNode != null && this instanceof BowlingScreen)
				renderScene(painter, false);
			if (this instanceof BowlingScreen)
				painter.drawIcon(62, DemoCanvas.getScreenWidth() / 2, DemoCanvas.getScreenHeight() / 3, 3);
			if (this instanceof SceneMenu)
				ModelSprite.renderWorld(painter.target, (World) sceneRoot, false, true);
		} else {
			SceneDebug.drawOverlay((World) sceneRoot, painter.target, DemoCanvas.getScreenWidth(),
					DemoCanvas.getScreenHeight());
		}
		Profiler.endSection();
		if (showExtras)
			painter.drawText(TextTable.get(341), 64, 5, 17);
	}

	// Text wider than the visible area is clipped and scrolled with textShift.
	public final int centerTextX(String text, Painter painter) {
		// Example with a 240-pixel screen and maxWidth 150: startX is 45. A 200-pixel text with
		// textShift 10 returns 45 - 10 + 100 = 135, the centre of text whose left edge sits at 35.
		int textWidth = Painter.textWidth(0, text.toCharArray(), 0, text.length());
		int maxWidth = Painter.getCharWidth(45) - 50;
		int startX = (DemoCanvas.getScreenWidth() - maxWidth) / 2;
		if (textWidth > maxWidth) {
			// The clip stays set after return, so callers draw inside it.
			painter.setClip(startX, 0, maxWidth, DemoCanvas.getScreenHeight());
			// Once the tail is within 6 pixels of the right edge (textShift 56 in the example),
			// scrolling restarts at -4, placing the text 4 pixels right of startX.
			if (textWidth - this.textShift + 6 <= maxWidth)
				this.textShift = -4;
			return startX - this.textShift + textWidth / 2;
		}
		return DemoCanvas.getScreenWidth() / 2;
	}

	private void drawSideMarkers(Painter painter, int leftX, int rightX, int y) {
		// The y argument is ignored; both markers use getBottomY.
		painter.drawIcon(58, leftX, getBottomY(), 3);
		painter.drawIcon(58, rightX, getBottomY(), 3);
	}

	private boolean containsItem(int id) {
		for (int i = 0; i < this.fixedItems.length; i++) {
			if (this.fixedItems[i] == id)
				return true;
		}
		return false;
	}

	public void renderOverlay(Painter painter) {
		if (SceneDebug.showOverlay)
			return;
		Profiler.beginSection("renderMenu2D");
		int centerX = DemoCanvas.getScreenWidth() / 2;
		int slideX = 0;
		painter.setFontStyle(0);
		if (exitPending) {
			DemoCanvas.paintDemoMenu(false, painter);
			if (nextMode)
				menuStage = 2;
			return;
		}
		if (this.labelId >= 0 && !nextMode) {
			int hintY = getHintY();
			if (!DemoCanvas.isSameState())
				painter.drawText(TextTable.get(this.labelId), 11, hintY, 20);
			else {
				painter.setFontStyle(1);
				painter.drawText(TextTable.get(this.labelId), 11, hintY, 20);
				painter.setFontStyle(0);
			}
			// The label is drawn at (11, hintY) and again one pixel left and up, with the second
			// copy on top.
			painter.drawText(TextTable.get(this.labelId), 10, hintY - 1, 20);
		}
		// Clips to a centred band narrowWidth wide, so sliding text is cut off at the band edges.
		painter.setClip(centerX - LayoutMetrics2.narrowWidth / 2, 0, LayoutMetrics2.narrowWidth,
				DemoCanvas.getScreenHeight());
		if (this.pendingIndex >= 0) {
			// Example: 100 ms into a slide gives elapsed 40. With animDirection -1, the incoming
			// item is drawn at centerX + 130 - 40 = centerX + 90, and it reaches centerX when
			// elapsed hits 130.
			int elapsed = (Game.getElapsed() - this.animStartTime) * animSpeed / 1000;
			if (elapsed >= animLimit) {
				this.focusIndex = this.pendingIndex;
				this.pendingIndex = -1;
			} else {
				slideX = elapsed * this.animDirection;
				this.wideText = false;
				// Fixed items get markers at half their text width plus textPadding on each side;
				// id 125 leaves wideText false.
				if (containsItem(this.items[this.pendingIndex])) {
					int pw = Painter.textWidth(0, TextTable.get(this.items[this.pendingIndex]).toCharArray(), 0,
							TextTable.get(this.items[this.pendingIndex]).length());
					if (this.items[this.pendingIndex] != 125)
						this.wideText = true;
					pw /= 2;
					drawSideMarkers(painter,
							centerX - this.animDirection * animLimit + slideX
									- (pw + this.textPadding),
							centerX - this.animDirection * animLimit + slideX
									+ (pw + this.textPadding),
							getBottomY());
					painter.setFontStyle(0);
				}
				painter.drawText(TextTable.get(this.items[this.pendingIndex]),
						centerX - this.animDirection * animLimit + slideX,
						getBottomY(), 3);
				painter.setFontStyle(0);
			}
		}
		if (this.titleId > 0) {
			String title = TextTable.get(this.titleId);
			// During a slide the outgoing text moves by slideX; centerTextX scrolling applies only
			// when no slide is running.
			int titleX = this.pendingIndex < 0 ? centerTextX(title, painter) : centerX + slideX;
			painter.drawText(title, titleX, getBottomY() - 1, 3);
		} else {
			String text = this.overrideText != null ? this.overrideText : TextTable.get(this.items[this.focusIndex]);
			if (containsItem(this.items[this.focusIndex])) {
				painter.setFontStyle(0);
				Painter.textWidth(0, text.toCharArray(), 0, text.length());
				this.wideText = true;
				int clipX = painter.getClipX(), clipY = painter.getClipY();
				int clipW = painter.getClipWidth(), clipH = painter.getClipHeight();
				// The clip is widened so the markers outside the narrow band are drawn, then
				// restored right after.
				painter.setClip(0, 0, 320, 320);
				drawSideMarkers(painter,
						centerX - (Painter.getCharWidth(45) - 40) / 2,
						centerX + (Painter.getCharWidth(45) - 40) / 2,
						getBottomY());
				painter.setClip(clipX, clipY, clipW, clipH);
			} else
				this.wideText = false;
			if (containsItem(this.items[this.focusIndex])) {
				// The first call only applies the clip and any textShift reset for the plain text.
				// The drawing position comes from the text plus two glyphs, so the scroll runs
				// further before it restarts.
				centerTextX(text, painter);
				String padded = text + "AA";
				int textX = this.pendingIndex < 0 ? centerTextX(padded, painter) : centerX + slideX;
				painter.drawText(text, textX, getBottomY() - 1, 3);
			} else {
				int textX = this.pendingIndex < 0 ? centerTextX(text, painter) : centerX + slideX;
				painter.drawText(text, textX, getBottomY() - 1, 3);
			}
			painter.setFontStyle(0);
		}
		if (this.hintId > 0)
			painter.drawText(TextTable.get(this.hintId), centerTextX(TextTable.get(this.hintId), painter),
					getLabelY() - 1, 3);
		painter.setClip(0, 0, DemoCanvas.getScreenWidth(), DemoCanvas.getScreenHeight());
		int arrowLeft = getLeftMargin();
		int arrowY = getBottomY();
		if (!nextMode) {
			if (DemoCanvas.isSameState())
				painter.setFontStyle(3);
			if (!this.atFirst && this.itemCount > 1)
				painter.drawText("<", arrowLeft, arrowY, 6);
			// The right arrow mirrors the left one, using the width of the '<' glyph in the
			// current style.
			int arrowRight = DemoCanvas.getScreenWidth()
					- Painter.glyphWidth(DemoCanvas.isSameState() ? 3 : 0, '<') + 2
					- getLeftMargin();
			if (!this.atLast && this.itemCount > 1)
				painter.drawText(">", arrowRight, arrowY, 6);
			if (DemoCanvas.isSameState())
				painter.setFontStyle(0);
		}
		painter.drawIcon(41, centerX, DemoCanvas.getScreenHeight() - Painter.getFontHeight(41), 17);
		if (hasSoftKeyRight())
			drawSoftKey(painter, TextTable.get(141), 0, false);
		if (hasMiddleKey())
			drawSoftKey(painter, TextTable.get(318), 0, true);
		if (this.wideText)
			painter.setFontStyle(0);
		// In nextMode the left soft key reads Exit when focusIndex is 2, and Next otherwise.
		if (hasSoftKeyLeft()) {
			if (!nextMode)
				drawSoftKey(painter, TextTable.get(33), 0, false);
			else if (this.focusIndex != 2)
				drawSoftKey(painter, "Next", -7, false);
			else
				drawSoftKey(painter, "Exit", -7, false);
		}
		Profiler.endSection();
	}

	/**
	 * centered true puts the text at 5% of the width less 5; false puts it at 95% plus 4. Both add
	 * xOffset and sit half a font height above the bottom. On a 240-pixel screen that is x 7 or x
	 * 232.
	 */
	public final void drawSoftKey(Painter painter, String text, int xOffset, boolean centered) {
		if (centered)
			painter.drawText(text, (DemoCanvas.getScreenWidth() * 5) / 100 + xOffset - 5,
					DemoCanvas.getScreenHeight() - Painter.getFontHeight(41) / 2, 6);
		else
			painter.drawText(text, (DemoCanvas.getScreenWidth() * 95) / 100 + xOffset + 4,
					DemoCanvas.getScreenHeight() - Painter.getFontHeight(41) / 2, 10);
	}

	/**
	 * Soft-key hooks default to hidden; subclasses override them to show keys.
	 */
	public boolean hasSoftKeyLeft() {
		return false;
	}

	public boolean hasSoftKeyRight() {
		return false;
	}

	public boolean hasMiddleKey() {
		return false;
	}

	public int getHintY() {
		return DemoCanvas.getScreenHeight() - LayoutMetrics2.wideWidth - Painter.getFontHeight(41)
				- LayoutMetrics2.halfWidth;
	}

	public int getLabelY() {
		return 0;
	}

	public int getBottomY() {
		return DemoCanvas.getScreenHeight() - LayoutMetrics2.wideWidth / 2 - Painter.getFontHeight(41);
	}

	public int getLeftMargin() {
		return 0;
	}

	public boolean handleKey(int keyCode) {
		// 52, 53 and 54 are the Canvas KEY_NUM4, KEY_NUM5 and KEY_NUM6 codes: 5 selects, 6 moves
		// to the next item and 4 to the previous one.
		switch (keyCode) {
			case -6:
			case -5:
			case 53:
				// During a transition, unless a roll is running, select only ends the transition
				// and focuses item 1; a SceneMenu also gets onSelect(0).
				if (transitioning && !BowlingScreen.rolling) {
					this.focusIndex = 1;
					this.transitioning = false;
					if (this instanceof SceneMenu)
						onSelect(0);
					return true;
				}
				// This branch breaks out, so the method returns false.
				if (keyCode == -6 && !nextMode && this.items[this.focusIndex] == 125) {
					Game.currentScreen.switchTo(0);
					break;
				}
				// Fixed extra items are not selected here
				if (keyCode != -5 && keyCode != -6 && keyCode != 53 || !containsItem(this.items[this.focusIndex])
						&& (DemoCanvas.demoPlaysUsed < 3 || this.items[this.focusIndex] != 337)) {
					if (keyCode == -6 && nextMode && this.items[this.focusIndex] == 27) {
						Game.currentScreen.switchTo(0);
						return true;
					}
					// A running slide is committed first, so onSelect receives the item moving in.
					if (this.pendingIndex >= 0) {
						this.focusIndex = this.pendingIndex;
						this.pendingIndex = -1;
					}
					onSelect(this.focusIndex);
					// Returns true, meaning the key is consumed, unless keepOpen is set.
					if (!this.keepOpen)
						return true;
					return false;
				}
				break;
			case -4:
			case 54:
				if (transitioning && !BowlingScreen.rolling)
					return true;
				if (nextMode && !this.gridMode)
					return true;
				// Grid mode cycles gridColumn from 0 to 3, wrapping at both ends.
				if (this.gridMode) {
					this.gridColumn++;
					if (this.gridColumn == 4) {
						this.gridColumn = 0;
					}
					return true;
				}
				// A slide in progress is committed, so repeated presses chain from its target.
				if (this.pendingIndex >= 0) {
					this.focusIndex = this.pendingIndex;
				}
				this.pendingIndex = this.focusIndex + 1;
				// Past the last item pendingIndex becomes -1, so no slide runs, yet onItemChanged
				// still receives -1. The previous-item branch does the same below index 0.
				if (this.pendingIndex >= this.itemCount) {
					this.pendingIndex = -1;
				}
				this.animStartTime = Game.getElapsed();
				this.animDirection = -1;
				onItemChanged(this.pendingIndex);
				return true;
			case -3:
			case 52:
				if (transitioning && !BowlingScreen.rolling) {
					return true;
				}
				if (nextMode && !this.gridMode)
					return true;
				if (this.gridMode) {
					this.gridColumn--;
					if (this.gridColumn < 0) {
						this.gridColumn = 3;
					}
					return true;
				}
				if (this.pendingIndex >= 0) {
					this.focusIndex = this.pendingIndex;
				}
				this.pendingIndex = this.focusIndex - 1;
				this.animStartTime = Game.getElapsed();
				this.animDirection = 1;
				onItemChanged(this.pendingIndex);
				return true;
			default:
				break;
		}
		return false;
	}

	public void onItemChanged(int index) {
	}

	public final boolean isFirst() {
		// During a slide the edges are judged by the target item, not by the one still shown.
		if (this.pendingIndex == -1) {
			if (this.focusIndex == 0)
				return true;
		} else if (this.pendingIndex == 0)
			return true;
		return false;
	}

	public final boolean isLast() {
		if (this.pendingIndex == -1) {
			if (this.focusIndex == this.itemCount - 1)
				return true;
		} else if (this.pendingIndex == this.itemCount - 1)
			return true;
		return false;
	}

	public final void updateEdges(boolean moveToFirst) {
		if (moveToFirst)
			this.atFirst = isFirst();
		if (!moveToFirst)
			this.atLast = isLast();
	}

	public void onSelect(int menuItem) {
	}
}
