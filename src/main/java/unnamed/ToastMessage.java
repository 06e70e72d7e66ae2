/*
 * A one-line banner that scrolls text from the right screen edge to the left and hides once the
 * text is fully off screen. showMessage and showMessageId only load text. The banner becomes
 * visible through the hold timer in update, once holdTime milliseconds have passed since
 * lastShown. render stores the DrawContext that update needs, so nothing scrolls before the first
 * render. While owner.inShop is set, render draws nothing and update only moves lastTick forward,
 * so scrolling resumes without a jump.
 */
package unnamed;

public final class ToastMessage {

    public DrawContext graphics;
    public String text;
    public int textX;
    public int textY;
    public int scrollSpeed;
    public boolean visible;
    public boolean dismissOnInput;
    public GameCanvas2 owner;
    public int lastTick;
    public int lastShown;
    public int holdTime;

    public ToastMessage(GameCanvas2 canvas) {
        super();
        // 999999 marks the text as not yet placed, and the first visible update moves it to the
        // right screen edge. A holdTime of -1 turns automatic showing off.
        textX = 999999;
        visible = false;
        owner = canvas;
        holdTime = -1;
        dismissOnInput = true;
    }

    public final void render(DrawContext graphics) {
        if (!owner.inShop) {
            this.graphics = graphics;
            if (this.graphics != null && text != null) {
                if (visible == true) {
                    this.graphics.setFont(2);
                    this.graphics.setClip(0, 0,
                                          GameCanvas2.screenWidth(),
                                          GameCanvas2.screenHeight());
                    int width = DrawContext.imageWidth(31);
                    int height = DrawContext.imageHeight(31);
                    graphics.fillColor = 4473924;
                    graphics.lineWidth = 1;
                    // The band is one image-31 height plus two line spacings tall, edged with
                    // image 31 tiles along its top and bottom.
                    graphics.fillRect(0, textY,
                                      GameCanvas2.screenWidth(),
                                      height +
                                      DrawContext.lineSpacing(2) * 2);
                    int tileCount = GameCanvas2.screenWidth() / width + 1;
                    for (int i = 0; i < tileCount; i++) {
                        graphics.drawImage(31, i * width, textY, 20);
                        graphics.drawImage(31, i * width,
                                           textY + height +
                                           DrawContext.lineSpacing(2) * 2, 20);
                    }
                    drawText();
                }
            }
        }
    }

    public final void showMessageId(int stringId) {
        startMessageId(stringId, 0, 50);
    }

    public final void showMessage(String message) {
        startMessage(message, 0, 50);
    }

    private void startMessageId(int stringId, int y, int speed) {
        // An id of -1 is ignored and leaves the previous message in place; startMessage does the
        // same for null.
        if (stringId != -1) {
            reset();
            loadString(stringId);
            textY = y;
            scrollSpeed = speed;
            restartTimer();
        }
    }

    private void startMessage(String message, int y, int speed) {
        if (message != null) {
            reset();
            text = message;
            textY = y;
            scrollSpeed = speed;
            restartTimer();
        }
    }

    private void reset() {
        text = null;
        textY = 0;
        scrollSpeed = 0;
    }

    public final void update(int deltaTime) {
        int currentTime = GameContext.currentTime();
        if (!owner.inShop) {
            // Every visible frame refreshes lastShown, so the hold countdown starts from the last
            // visible frame: with holdTime 3000, the text reappears 3 s after it scrolls off.
            if (visible == false && holdTime != -1 &&
                currentTime - lastShown > holdTime) {
                activate();
            }
            if (graphics != null) {
                if (text != null) {
                    if (visible == true) {
                        lastShown = currentTime;
                        if (textX >= 999999) {
                            textX = GameCanvas2.
                                    screenWidth();
                            lastTick = currentTime;
                        } else {
                            // Pixels moved = elapsed ms * speed / 1000, so 30 ms at speed 50 gives
                            // 1. A zero step leaves lastTick alone, so short frames add up instead
                            // of being lost.
                            int elapsed =
                                    currentTime - lastTick;
                            int step = elapsed * scrollSpeed /
                                        1000;
                            if (step != 0) {
                                textX -= step;
                                lastTick = currentTime;
                                // Hides the banner once textX is below minus the text width, that
                                // is, once the end of the text has passed the left edge.
                                if (textX <
                                    -DrawContext.
                                    measureText(2,
                                                  text.toCharArray(), 0,
                                                  text.length())) {
                                    visible = false;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            lastTick = currentTime;
        }
    }

    private void restartTimer() {
        textX = 999999;
        lastShown = GameContext.currentTime();
    }

    private void activate() {
        restartTimer();
        visible = true;
    }

    private void loadString(int index) {
        text = StringTable.getString(index);
    }

    private void drawText() {
        if (text != null) {
            graphics.setFont(2);
            graphics.drawChars(text.toCharArray(), 0, text.length(),
                               textX,
                               textY + DrawContext.imageHeight(31) +
                               DrawContext.lineSpacing(2) / 2, 20);
        }
    }

    public final void setHoldTime(int milliseconds) {
        holdTime = milliseconds;
        lastShown = GameContext.currentTime();
    }

    /**
     * Always returns false. It hides the banner when dismissOnInput is set and restarts the hold
     * countdown in either case.
     */
    public final boolean consumeInput() {
        if (dismissOnInput) {
            visible = false;
        }
        lastShown = GameContext.currentTime();
        return false;
    }

}
