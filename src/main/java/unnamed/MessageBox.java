/*
 * Shows a one-line banner whose text scrolls from the right screen edge to the left, drawn over a
 * black screen. draw paints the panel, the border tiles and the text at scrollX; update moves
 * scrollX by elapsed time times speed. update does nothing until draw has stored a painter. Once
 * the text has fully left the screen the box hides itself, and a non-negative timeout can bring it
 * back after that many time units of inactivity.
 */
package unnamed;

public final class MessageBox {

    public DemoCanvas g;
    public String   text;
    public int      speed;
    public int      timeout;
    /**
     * 999999 marks a scroll that has not started; the next visible update replaces it with the
     * screen width.
     */
    public int      scrollX = 999999; // not started yet
    public int      scrollY;
    public int      lastTime;
    public int      lastActive;
    public boolean     visible = false;
    public boolean     autoHide     = true;
    public Painter painter;

    public MessageBox(DemoCanvas g) {
        this.g = g;
        timeout = -1;
        autoHide = true;
    }

    /**
     * The painter is stored before the visibility check, so update can run even while the box is
     * hidden.
     */
    public final void draw(Painter painter) {
        if (g.showingDemo) return;

        this.painter = painter;
        if (painter == null || text == null || (! visible)) return;

        painter.setColor(0);
        painter.fillRect(0, 0, DemoCanvas.getScreenWidth(), DemoCanvas.getScreenHeight());

        final int charW = Painter.imageWidth(33);
        final int charH = Painter.imageHeight(33);

        painter.panelColor = 0x444444; 
		painter.panelStyle = 1;

        painter.drawPanel(0, scrollY, DemoCanvas.getScreenWidth(), charH + Painter.fontHeight(0) * 2);

        // One extra tile covers the remainder: width 240 and tile width 16 give 16 tiles, 256
        // pixels.
        for (int i = 0, last = DemoCanvas.getScreenWidth() / charW + 1; i < last; i++) {
            painter.drawImage(33, i * charW, scrollY, 20);
            painter.drawImage(33, i * charW, scrollY + (charH + Painter.fontHeight(0) * 2), 20);
        }
        drawText();
    }

    public final void show(int text) {
        show(text, 0, 50);
    }
    public final void show(String how) {
        show(how, 0, 50);
    }

    /**
     * This does not set visible; the text appears only once activate runs or if the box is already
     * visible. hAlign is stored as the banner's vertical position.
     */
    public final void show(int text, int hAlign, int scrollSpeed) {
        if (text == -1) return;
        // stop current msg
        clear();

        // set new msg
        setText(text);
        this.scrollY = hAlign;
        this.speed = scrollSpeed;
        resetTimer();
    }

    public final void show(String message, int hAlign, int scrollSpeed) {
        if (message == null) return;

        clear();

 
        // set new msg
        this.text = message;
        this.scrollY = hAlign;
        this.speed = scrollSpeed;
        resetTimer();
    }

    public final void clear() {
        text = null;
        scrollY = 0;
        speed = 0;
    }

    // 経過時間の更新
    public final void update(int ctx) {
        int dt  = Game.getTime();

        if (g.showingDemo) { lastTime = dt; return; }
        // lastActive is refreshed on every visible frame, so the timeout counts from the moment
        // the box was hidden.
        if (!visible && timeout != -1 && dt - lastActive > timeout) activate();
        if (painter == null || text == null || !visible) return;
        lastActive = dt;

        if (scrollX >= 999999) {
            scrollX = DemoCanvas.getScreenWidth();
            lastTime = dt;
            return;
        }

        int slide = (dt - lastTime) * speed / 1000;
        // lastTime is kept when slide is 0, so short frames add up: at speed 50, 10 ms gives 0
        // pixels, and 20 ms more gives 1.
        if (slide == 0) return;
        scrollX -= slide;
        lastTime = dt;
        
        // Hidden once the right end of the text has passed the left edge.
        if (scrollX < -Painter.charsWidth(0, text.toCharArray(), 0, text.length())) visible = false;
    }


    public final void resetTimer() {
        scrollX = 999999;
        lastActive = Game.getTime();
    }

    public final void activate() {
        resetTimer();
        visible = true;
    }

    public final void setText(int text) {
            this.text = StringTable.get(text);
    }

    public final void drawText() {
        if (text != null) {
            painter.setColor(0);
            painter.drawChars(text.toCharArray(), 0, text.length(), scrollX, scrollY + Painter.imageHeight(33) + Painter.fontHeight(0)/2, 20);
        }
    }

    public final void setTimeout(int timer) {
        this.timeout = timer;
        // A timeout of -1, the constructor's default, turns off reactivation in update.
        lastActive = Game.getTime();
    }

    /** キー入力で表示を閉じる。常にfalseを返す */
    public final boolean handleKey(int actions) {
 
        // Resetting lastActive restarts the timeout wait.
        if (autoHide) this.visible = false;
        lastActive = Game.getTime();

        return false;
    }
}
