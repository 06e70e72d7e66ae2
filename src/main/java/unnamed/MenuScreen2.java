/*
 * Drives a horizontal menu that shows one label at a time, taken from string ids in itemIds, and
 * slides between neighbours when the left or right keys are pressed. handleKey sets pendingIndex,
 * startTime and direction; render2D then draws the outgoing and incoming labels from elapsed
 * GameContext time and commits pendingIndex into selectedIndex once the slide has travelled
 * animDistance. update advances GameContext time and refreshes the edge flags that hide the
 * arrows. All instances share one static 3D world, loaded by initScene from enter and drawn by
 * render3D behind the 2D layer; subclasses change behaviour through the empty or false-returning
 * hooks.
 */
package unnamed;

import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

public class MenuScreen2 {
    /**
     * Shared by every instance; stays null until initScene loads it and is set back to null if
     * loading fails, so the next enter tries again.
     */
    public static Group scene;
    public static Camera camera;
    public GameContext game;
    /**
     * Pixel offset for scrolling labels wider than their box; update adds one per frame, enter
     * resets it to 0 and centerTextX wraps it.
     */
    private int scrollOffset;
    /**
     * Toggled by renderScene so the world can be drawn with only one of this pair enabled.
     */
    public Node firstNode;
    public Node secondNode;
    /**
     * Static frame clock; 0 in either lastTime or frameTime makes the next update seed both with
     * its argument.
     */
    public static int frameTime;
    public static int lastTime;
    public int[] itemIds;
    public int itemCount;
    public int selectedIndex;
    /**
     * Index the label is sliding toward, or -1 when no slide is running; negative targets from key
     * handling also mean no slide.
     */
    public int pendingIndex;
    private int startTime;
    /**
     * -1 for a slide to the next item, 1 for the previous one; it multiplies the travelled
     * distance in render2D.
     */
    private int direction;
    /**
     * A value above 0 replaces the item label with this string id.
     */
    public int titleId;
    public String overrideText;
    public int hintId;
    public int headerId;
    /**
     * Cached results of isFirstItem and isLastItem, refreshed by update; when set, the matching
     * arrow is not drawn.
     */
    public boolean atFirst;
    public boolean atLast;
    /**
     * Item ids drawn with separator sprites and for which the select keys are not handled. Only
     * specialLayout fills it; otherwise it stays all 0, so containsItem matches id 0.
     */
    public int[] fixedIds;
    public static boolean specialLayout;
    public static boolean isLoading;
    public boolean subFocusActive = false;
    public int subFocusIndex = 0;
    public static boolean overlayActive;
    public static boolean hasLoaded;
    public boolean keepOpen;
    public static byte menuState;
    private int labelGap;
    public boolean exitPending;
    public boolean drawingHighlight;
    public static boolean isConfirmMode;
    /**
     * Slide length in pixels and speed in pixels per 1000 time units: a slide ends when elapsed *
     * 400 / 1000 reaches 130, i.e. after 325 units of GameContext time.
     */
    public static int animDistance = 130;
    public static int animSpeed = 400;
    public long lastUpdate;

    /**
     * Starts with no slide pending and both edge flags set; selectedIndex stays at its default 0.
     */
    public MenuScreen2(int[] itemIds, int itemCount, int headerId, int titleId) {
        labelGap = 10;
        this.exitPending = false;
        this.drawingHighlight = false;
        this.fixedIds = new int[4];
        this.itemIds = itemIds;
        this.itemCount = itemCount;
        this.titleId = titleId;
        this.hintId = -1;
        this.headerId = headerId;
        this.pendingIndex = -1;
        this.atFirst = true;
        this.atLast = true;
        this.overrideText = null;
        // The third id depends on demoLevel at construction; enter recomputes all four so a
        // demoLevel change after construction is picked up.
        if (MenuScreen2.specialLayout) {
            this.fixedIds[0] = 45;
            this.fixedIds[1] = 152;
            if (GameCanvas2.demoLevel >= 3) {
                this.fixedIds[2] = 337;
            } else {
                this.fixedIds[2] = -1;
            }
            this.fixedIds[3] = 125;
        }
    }

    /**
     * Swaps in a new list and clears the title, hint and any pending slide; selectedIndex is kept,
     * so callers must keep it within the new array's length.
     */
    public void resetItems(int[] itemIds, int headerId) {
        this.itemIds = itemIds;
        this.itemCount = itemIds.length;
        this.titleId = -1;
        this.hintId = -1;
        this.headerId = headerId;
        this.pendingIndex = -1;
        this.atFirst = true;
        this.atLast = true;
        this.overrideText = null;
    }

    /**
     * Like resetItems but leaves a slide pending toward pendingIndex; startTime and direction keep
     * their last values, so render2D times this slide from the previous one's start.
     */
    public final void resetItemsAt(final int[] itemIds, final int headerId, final int pendingIndex) {
        this.itemIds = itemIds;
        this.itemCount = itemIds.length;
        this.titleId = -1;
        this.hintId = -1;
        this.headerId = headerId;
        this.pendingIndex = pendingIndex;
        this.atFirst = true;
        this.atLast = true;
        this.overrideText = null;
    }

    public final void initScene() {
        if (MenuScreen2.scene == null) {
            // A collection and short pauses around loading model 88 give memory back before the
            // load. Later calls use the root as a World, so it must be one; any Throwable,
            // including OutOfMemoryError, leaves scene null and render3D then draws only the
            // backdrop sprite.
            try {
                System.gc();
                Thread.sleep(50L);
                MenuScreen2.scene = (Group) ModelLoader.loadModel(88);
                this.firstNode = (Node) MenuScreen2.scene.find(395190240);
                this.secondNode = (Node) MenuScreen2.scene.find(233322159);
                SceneDebugger.visitTree(MenuScreen2.scene);
                MenuScreen2.camera = ((World) MenuScreen2.scene).getActiveCamera();
                HudState.setActive(MenuScreen2.camera, true);
                SceneModel.addPlaceholders((World) MenuScreen2.scene);
                initBackground();
                Thread.sleep(50L);
            } catch (Throwable t) {
                MenuScreen2.scene = null;
            }
        } else if (this instanceof MenuScreen) {
            // The nodes are per instance while the scene is shared, so a MenuScreen made after the
            // first load looks them up again.
            this.firstNode = (Node) MenuScreen2.scene.find(395190240);
            this.secondNode = (Node) MenuScreen2.scene.find(233322159);
        }
    }

    public void enter() {
        if (MenuScreen2.specialLayout) {
            this.fixedIds[0] = 45;
            this.fixedIds[1] = 152;
            if (GameCanvas2.demoLevel >= 3) {
                this.fixedIds[2] = 337;
            } else {
                this.fixedIds[2] = -1;
            }
            this.fixedIds[3] = 125;
        }
        this.hintId = -1;
        this.scrollOffset = 0;
        // If sound 4 is playing nothing is stopped; otherwise all sound is stopped.
        if (!SoundManager.isPlaying(4)) {
            SoundManager.stopAll();
        }
        this.initScene();
        GameContext.controller.refresh();
    }

    public void onLeave() {
        // Stops sound 4 and frees the images the menu draws, then asks for a collection.
        SoundManager.stop2(4);
        DrawContext.releaseImage(59);
        DrawContext.releaseImage(38);
        DrawContext.releaseImage(39);
        DrawContext.releaseImage(40);
        DrawContext.releaseImage(41);
        DrawContext.releaseImage(42);
        DrawContext.releaseImage(43);
        DrawContext.releaseImage(44);
        DrawContext.releaseImage(45);
        DrawContext.releaseImage(50);
        DrawContext.releaseImage(51);
        DrawContext.releaseImage(52);
        System.gc();
    }

    public void update(final int n) {
        // While paused neither lastTime nor GameContext time moves, so the first delta after
        // resuming covers the whole pause and GameContext time jumps ahead by it.
        if (GameContext.controller.paused) {
            return;
        }
        if (MenuScreen2.lastTime == 0 || MenuScreen2.frameTime == 0) {
            MenuScreen2.lastTime = n;
            MenuScreen2.frameTime = n;
        }
        int n2 = 0;
        if (MenuScreen2.lastTime != 0) {
            // Example: lastTime 1000 and n 1033 give 33, added to both GameContext time and
            // frameTime; the first call gives 0 because both were just seeded with n.
            n2 = (int) ((n - MenuScreen2.lastTime) * 1.0f);
        }
        GameContext.setTime(GameContext.getTime() + n2);
        MenuScreen2.frameTime += n2;
        MenuScreen2.lastTime = n;
        ++this.scrollOffset;
        // Flags are recomputed only when they differ; during a slide they follow the target, so an
        // arrow disappears as soon as a slide toward an end begins.
        if (this.isFirstItem() != this.atFirst) {
            this.updateEdges(true);
        }
        if (this.isLastItem() != this.atLast) {
            this.updateEdges(false);
        }
    }

    /**
     * Colour clearing is off so the backdrop sprite drawn before the 3D pass stays visible behind
     * the world.
     */
    public static void initBackground() {
        final Background background;
        (background = new Background()).setColorClearEnable(false);
        ((World) MenuScreen2.scene).setBackground(background);
    }

    /**
     * true draws the world with only secondNode enabled, false with only firstNode; both are
     * re-enabled afterwards so later renders see both. The target is released in finally, and an
     * IllegalStateException from rendering is absorbed.
     */
    public final void renderScene(final DrawContext drawContext, final boolean renderingEnable) {
        final Graphics3D instance;
        (instance = Graphics3D.getInstance()).bindTarget(drawContext.target);
        try {
            if (this.firstNode != null && this.secondNode != null) {
                if (renderingEnable) {
                    this.firstNode.setRenderingEnable(false);
                    this.secondNode.setRenderingEnable(true);
                } else {
                    this.firstNode.setRenderingEnable(true);
                    this.secondNode.setRenderingEnable(false);
                }
            }
            instance.render((World) MenuScreen2.scene);
            if (this.firstNode != null && this.secondNode != null) {
                this.firstNode.setRenderingEnable(true);
                this.secondNode.setRenderingEnable(true);
            }
        } catch (IllegalStateException ex) {
            ex.toString();
        } finally {
            instance.releaseTarget();
        }
    }

    public void render3D(final DrawContext drawContext) {
        DebugLog.begin("renderMenu3D");
        // Backdrop drawn first, so it shows even when the scene failed to load.
        drawContext.drawSprite(38, GameCanvas2.getWidth() / 2, GameCanvas2.getHeight() / 2, 3);
        if (MenuScreen2.scene == null) {
            DebugLog.end();
            return;
        }
        if (!SceneDebugger.overlayEnabled) {
            this.renderScene(drawContext, true);
            // MenuScreen draws the world twice, the secondNode pass first and the firstNode pass
            // over it; other subclasses draw only the first pass.
            if (this.firstNode != null && this.secondNode != null) {
                if (this instanceof MenuScreen) {
                    this.renderScene(drawContext, false);
                }
            }
            if (this instanceof MenuScreen) {
                drawContext.drawSprite(59, GameCanvas2.getWidth() / 2, GameCanvas2.getHeight() / 3, 3);
            }
            if (this instanceof DemoScreen) {
                SceneModel.renderScene(drawContext.target, (World) MenuScreen2.scene, false, true);
            }
        } else {
            // The debug overlay replaces the normal 3D pass entirely.
            SceneDebugger.drawOverlay((World) MenuScreen2.scene, drawContext.target, GameCanvas2.getWidth(), GameCanvas2.getHeight());
        }
        DebugLog.end();
        if (MenuScreen2.specialLayout) {
            drawContext.drawString(StringTable.getString(341), 120, 5, 17);
        }
    }

    // Returns the x position for the text; text wider than the box is clipped and scrolled
    public final int centerTextX(final String s, final DrawContext drawContext) {
        // The box is the font width for id 44 minus 60, centred on screen; text that fits is
        // simply centred. Wider text is clipped to the box and its left edge placed scrollOffset
        // pixels left of the box start, with n / 2 added because callers draw with a centring
        // anchor. Once the right end comes within 6 pixels of the box edge, scrollOffset restarts
        // at -4; a box of 100 and text of 150 scroll until the offset reaches 56. The clip is left
        // set for the caller to reset.
        final int n = DrawContext.textWidth(2, s.toCharArray(), 0, s.length());
        final int n2 = DrawContext.getFontWidth(44) - 60;
        final int n3 = (GameCanvas2.getWidth() - n2) / 2;
        if (n > n2) {
            drawContext.setClip(n3, 0, n2, GameCanvas2.getHeight());
            if (n - this.scrollOffset + 6 <= n2) {
                this.scrollOffset = -4;
            }
            return n3 - this.scrollOffset + n / 2;
        }
        return GameCanvas2.getWidth() / 2;
    }

    private void drawSeparators(final DrawContext drawContext, final int n, final int n2) {
        drawContext.drawSprite(57, n, this.getTitleY(), 3);
        drawContext.drawSprite(57, n2, this.getTitleY(), 3);
    }

    /**
     * Linear search of fixedIds.
     */
    private boolean containsItem(final int n) {
        for (int i = 0; i < this.fixedIds.length; ++i) {
            if (this.fixedIds[i] == n) {
                return true;
            }
        }
        return false;
    }

    public void render2D(final DrawContext drawContext) {
        if (SceneDebugger.overlayEnabled) {
            return;
        }
        DebugLog.begin("renderMenu2D");
        final int n = GameCanvas2.getWidth() / 2;
        drawContext.setFont(2);
        // The upsell screen replaces the whole menu; in confirm mode drawing it also sets
        // menuState to 2.
        if (MenuScreen2.overlayActive) {
            GameCanvas2.drawUpsell(drawContext);
            if (MenuScreen2.isConfirmMode) {
                MenuScreen2.menuState = 2;
            }
            DebugLog.end();
            return;
        }
        // Header drawn twice, one pixel apart, as a shadow under the main text; on fixed-size
        // screens the shadow uses font 0.
        if (this.headerId >= 0 && !MenuScreen2.isConfirmMode) {
            final int labelY = this.getLabelY();
            if (!GameCanvas2.isFixedSize()) {
                drawContext.drawString(StringTable.getString(this.headerId), 11, labelY, 20);
            } else {
                drawContext.setFont(0);
                drawContext.drawString(StringTable.getString(this.headerId), 11, labelY, 20);
                drawContext.setFont(2);
            }
            drawContext.drawString(StringTable.getString(this.headerId), 10, labelY - 1, 20);
        }
        // Labels are clipped to the dialog width centred on screen, so sliding labels vanish at
        // its edges.
        drawContext.setClip(n - DialogStyle.width / 2, 0, DialogStyle.width, GameCanvas2.getHeight());
        int n2 = 0;
        if (this.pendingIndex >= 0) {
            final int n3;
            // Slide progress in pixels. Once it reaches animDistance the target becomes the
            // selection here, so selection changes are committed while drawing. Example: 200 units
            // after the key, 200 * 400 / 1000 = 80 < 130, so n2 is -80 for a slide to the next
            // item.
            if ((n3 = (GameContext.getTime() - this.startTime) * MenuScreen2.animSpeed / 1000) >= MenuScreen2.animDistance) {
                this.selectedIndex = this.pendingIndex;
                this.pendingIndex = -1;
                n2 = 0;
            } else {
                n2 = n3 * this.direction;
                this.drawingHighlight = false;
                if (this.containsItem(this.itemIds[this.pendingIndex])) {
                    final int textWidth = DrawContext.textWidth(2, StringTable.getString(this.itemIds[this.pendingIndex]).toCharArray(), 0, StringTable.getString(this.itemIds[this.pendingIndex]).length());
                    // Id 125 still gets separators but does not set drawingHighlight.
                    if (this.itemIds[this.pendingIndex] != 125) {
                        this.drawingHighlight = true;
                    }
                    final int n4 = textWidth / 2;
                    // The incoming label starts one animDistance away on the far side and moves
                    // with n2: for the next item it starts at centre + 130 and at n2 = -80 sits at
                    // centre + 50, while the current label is at centre - 80. Separators sit
                    // labelGap beyond each end of its text.
                    final int n5 = n - this.direction * MenuScreen2.animDistance + n2 - (n4 + this.labelGap);
                    final int n6 = n - this.direction * MenuScreen2.animDistance + n2 + (n4 + this.labelGap);
                    this.getTitleY();
                    this.drawSeparators(drawContext, n5, n6);
                    drawContext.setFont(2);
                }
                drawContext.drawString(StringTable.getString(this.itemIds[this.pendingIndex]), n - this.direction * MenuScreen2.animDistance + n2, this.getTitleY(), 3);
                drawContext.setFont(2);
            }
        }
        if (this.titleId > 0) {
            final String string = StringTable.getString(this.titleId);
            // While sliding, the title moves with n2 instead of scrolling.
            drawContext.drawString(string, (this.pendingIndex < 0) ? this.centerTextX(string, drawContext) : (n + n2), this.getTitleY() + 0, 3);
        } else {
            String s;
            // overrideText, when set, replaces the item's string.
            if ((s = this.overrideText) == null) {
                s = StringTable.getString(this.itemIds[this.selectedIndex]);
            }
            if (this.containsItem(this.itemIds[this.selectedIndex])) {
                drawContext.setFont(2);
                DrawContext.textWidth(2, s.toCharArray(), 0, s.length());
                this.drawingHighlight = true;
                // Separators are drawn under a 320 by 320 clip so the dialog clip does not cut
                // them, then the earlier clip is restored; they sit half of (font width 44 minus
                // 40) either side of centre.
                final int clipX = drawContext.getClipX();
                final int clipY = drawContext.getClipY();
                final int clipWidth = drawContext.getClipWidth();
                final int clipHeight = drawContext.getClipHeight();
                drawContext.setClip(0, 0, 320, 320);
                final int n7 = n - (DrawContext.getFontWidth(44) - 40) / 2;
                final int n8 = n + (DrawContext.getFontWidth(44) - 40) / 2;
                this.getTitleY();
                this.drawSeparators(drawContext, n7, n8);
                drawContext.setClip(clipX, clipY, clipWidth, clipHeight);
            } else {
                this.drawingHighlight = false;
            }
            String s2 = "";
            if (this.containsItem(this.itemIds[this.selectedIndex])) {
                this.centerTextX(s, drawContext);
                // For fixed items the width is measured on the label plus two extra characters, so
                // scrolling starts for labels a little shorter than the box; only s itself is
                // drawn.
                s2 = "AA";
                drawContext.drawString(s, (this.pendingIndex < 0) ? this.centerTextX(s + s2, drawContext) : (n + n2), this.getTitleY() + 0, 3);
            } else {
                drawContext.drawString(s, (this.pendingIndex < 0) ? this.centerTextX(s + s2, drawContext) : (n + n2), this.getTitleY() + 0, 3);
            }
            drawContext.setFont(2);
        }
        if (this.hintId > 0) {
            // Hint y comes only from getHintOffset, which is 0 unless a subclass overrides it.
            drawContext.drawString(StringTable.getString(this.hintId), this.centerTextX(StringTable.getString(this.hintId), drawContext), this.getHintOffset() + 0, 3);
        }
        // Full-screen clip again, which also undoes any clip left by centerTextX.
        drawContext.setClip(0, 0, GameCanvas2.getWidth(), GameCanvas2.getHeight());
        final int n9 = this.getOffsetX();
        final int titleY = this.getTitleY();
        if (!MenuScreen2.isConfirmMode) {
            if (GameCanvas2.isFixedSize()) {
                drawContext.setFont(1);
            }
            // Arrows hide at the ends and when the list has one item; confirm mode draws none.
            if (!this.atFirst && this.itemCount > 1) {
                drawContext.drawString("<", n9, titleY, 6);
            }
            // The right arrow mirrors the left one, measured with the '<' width of the font in
            // use.
            final int n10 = GameCanvas2.getWidth() - DrawContext.charWidth(GameCanvas2.isFixedSize() ? 1 : 2, '<') + 2 - this.getOffsetX();
            if (!this.atLast && this.itemCount > 1) {
                drawContext.drawString(">", n10, titleY, 6);
            }
            if (GameCanvas2.isFixedSize()) {
                drawContext.setFont(2);
            }
        }
        drawContext.drawSprite(40, n, GameCanvas2.getHeight() - DrawContext.getFontHeight(40), 17);
        if (this.showTopHint()) {
            drawButton(drawContext, StringTable.getString(141), 0, false);
        }
        if (this.showBottomHint()) {
            drawButton(drawContext, StringTable.getString(318), 0, true);
        }
        if (this.drawingHighlight) {
            drawContext.setFont(2);
        }
        // In confirm mode the button reads Exit on index 2 and Next elsewhere, shifted 7 pixels
        // left.
        if (this.showNext()) {
            if (MenuScreen2.isConfirmMode) {
                if (this.selectedIndex != 2) {
                    drawButton(drawContext, "Next", -7, false);
                } else {
                    drawButton(drawContext, "Exit", -7, false);
                }
            } else {
                drawButton(drawContext, StringTable.getString(33), 0, false);
            }
        }
        DebugLog.end();
    }

    /**
     * true puts the text at 5% of the width aligned by its left side, false at 95% aligned by its
     * right; both sit half the bottom-bar height above the bottom.
     */
    public static void drawButton(final DrawContext drawContext, final String s, final int n, final boolean b) {
        if (b) {
            drawContext.drawString(s, GameCanvas2.getWidth() * 5 / 100 + n + 0, GameCanvas2.getHeight() - DrawContext.getFontHeight(40) / 2, 6);
        } else {
            drawContext.drawString(s, GameCanvas2.getWidth() * 95 / 100 + n + 0, GameCanvas2.getHeight() - DrawContext.getFontHeight(40) / 2, 10);
        }
    }

    /**
     * These hooks return false here, so no button is drawn unless a subclass overrides them.
     */
    public boolean showNext() {
        return false;
    }

    public boolean showTopHint() {
        return false;
    }

    public boolean showBottomHint() {
        return false;
    }

    public int getLabelY() {
        return GameCanvas2.getHeight() - DialogStyle.top - DrawContext.getFontHeight(40) - DialogStyle.gap;
    }

    public int getHintOffset() {
        return 0;
    }

    /**
     * Title row, half of DialogStyle.top plus the bar height above the bottom; arrows and
     * separators use the same y.
     */
    public int getTitleY() {
        return GameCanvas2.getHeight() - DialogStyle.top / 2 - DrawContext.getFontHeight(40);
    }

    public int getOffsetX() {
        return 0;
    }

    public boolean handleKey(final int n) {
        // Returns true when the key was consumed. Keys fall into three groups: -6, -5 and 53
        // select, -4 and 54 move to the next item, -3 and 52 to the previous one.
        switch (n) {
            case -6:
            case -5:
            case 53: {
                // A pending exit turns a select into choosing index 1 without calling
                // onItemChanged, except that DemoScreen is told about index 0.
                if (this.exitPending && !MenuScreen.rollPending) {
                    this.selectedIndex = 1;
                    this.exitPending = false;
                    if (this instanceof DemoScreen) {
                        this.onItemChanged(0);
                    }
                    return true;
                }
                // Cases that break out return false: the link for item 125 outside confirm mode,
                // and any fixed item or item 337 at demoLevel 3 or more. Because that check runs
                // first, item 27 reaches the confirm-mode link only when it is not fixed.
                if (n == -6 && !MenuScreen2.isConfirmMode && this.itemIds[this.selectedIndex] == 125) {
                    GameCanvas2.openDemoLink(0);
                    break;
                }
                if ((n == -5 || n == -6 || n == 53) && (this.containsItem(this.itemIds[this.selectedIndex]) || (GameCanvas2.demoLevel >= 3 && this.itemIds[this.selectedIndex] == 337))) {
                    break;
                }
                if (n == -6 && MenuScreen2.isConfirmMode && this.itemIds[this.selectedIndex] == 27) {
                    GameCanvas2.openDemoLink(0);
                    return true;
                }
                // A select during a slide finishes it at once, so onItemChanged sees the target
                // index.
                if (this.pendingIndex >= 0) {
                    this.selectedIndex = this.pendingIndex;
                    this.pendingIndex = -1;
                }
                this.onItemChanged(this.selectedIndex);
                // keepOpen makes the key report as not consumed.
                return this.keepOpen ? false : true;
            }
            case -4:
            case 54: {
                if (this.exitPending && !MenuScreen.rollPending) {
                    return true;
                }
                // Confirm mode ignores moves unless the sub-focus is active, which then cycles 0
                // to 3 with wrap-around.
                if (MenuScreen2.isConfirmMode && !this.subFocusActive) {
                    return true;
                }
                if (this.subFocusActive) {
                    ++this.subFocusIndex;
                    if (this.subFocusIndex == 4) {
                        this.subFocusIndex = 0;
                    }
                    return true;
                }
                // A slide in progress is committed first, so quick repeated presses step on from
                // its target. Past the end the target becomes -1, meaning no slide, yet startTime,
                // direction and onSelect(-1) still happen; e.g. 3 items at index 2 give 3, then
                // -1.
                if (this.pendingIndex >= 0) {
                    this.selectedIndex = this.pendingIndex;
                }
                this.pendingIndex = this.selectedIndex + 1;
                if (this.pendingIndex >= this.itemCount) {
                    this.pendingIndex = -1;
                }
                this.startTime = GameContext.getTime();
                this.direction = -1;
                this.onSelect(this.pendingIndex);
                return true;
            }
            case -3:
            case 52: {
                if (this.exitPending && !MenuScreen.rollPending) {
                    return true;
                }
                if (MenuScreen2.isConfirmMode && !this.subFocusActive) {
                    return true;
                }
                if (this.subFocusActive) {
                    --this.subFocusIndex;
                    if (this.subFocusIndex < 0) {
                        this.subFocusIndex = 3;
                    }
                    return true;
                }
                if (this.pendingIndex >= 0) {
                    this.selectedIndex = this.pendingIndex;
                }
                // At index 0 this gives -1, the same no-slide value used at the right end, without
                // a separate check.
                this.pendingIndex = this.selectedIndex - 1;
                this.startTime = GameContext.getTime();
                this.direction = 1;
                this.onSelect(this.pendingIndex);
                return true;
            }
            default: {
                return false;
            }
        }
        return false;
    }

    /**
     * During a slide the target index decides, so the arrows react when the slide begins.
     */
    public final boolean isFirstItem() {
        if (this.pendingIndex == -1) {
            return this.selectedIndex == 0;
        }
        return this.pendingIndex == 0;
    }

    public final boolean isLastItem() {
        if (this.pendingIndex == -1) {
            return this.selectedIndex == this.itemCount - 1;
        }
        return this.pendingIndex == this.itemCount - 1;
    }

    /**
     * true refreshes only atFirst, false only atLast.
     */
    public final void updateEdges(final boolean b) {
        if (b) {
            this.atFirst = this.isFirstItem();
        }
        if (!b) {
            this.atLast = this.isLastItem();
        }
    }

    public void onItemChanged(final int n) {
    }

    public void onSelect(final int n) {
    }

    static {
        MenuScreen2.specialLayout = false;
        MenuScreen2.isLoading = false;
        MenuScreen2.overlayActive = false;
        MenuScreen2.hasLoaded = false;
        // menuState starts at 1; render2D sets it to 2 only in confirm mode under the upsell
        // overlay.
        MenuScreen2.menuState = 1;
        MenuScreen2.isConfirmMode = false;
    }
}
