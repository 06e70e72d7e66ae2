/*
 * A full-screen LCDUI canvas that sends painting to Framework.paint through one reused DrawContext
 * and sends key presses and releases to Framework.engine. When the canvas is shown or hidden, it
 * calls framework lifecycle methods chosen by bits of Framework.frameRate.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDletStateChangeException;

import vallevel.Framework;

public final class GameCanvas extends Canvas {

    private int width;
    private int height;
    public Framework framework;
    private DrawContext renderer;

    public GameCanvas() {
        renderer = new DrawContext();
        setFullScreenMode(true);
    }

    /**
     * serviceRepaints blocks until the queued paint has run; any throwable from either call is
     * swallowed.
     */
    public final void refresh() {
        try {
            repaint();
            serviceRepaints();
        } catch (Throwable throwable) {
        }
    }

    public final synchronized void paint(Graphics graphics) {
        try {
            // The Graphics passed to paint is valid only during this call, so it is rebound on
            // every paint.
            renderer.setGraphics(graphics);
            Framework.paint(renderer);
        } catch (Throwable throwable) {
        }
    }

    public final synchronized void keyPressed(int key) {
        Framework.engine.pressKey(key);
    }

    public final synchronized void keyReleased(int key) {
        Framework.engine.releaseKey(key);
    }

    public final synchronized void keyRepeated(int key) {
    }

    public final synchronized void sizeChanged(int x, int y) {
        this.width = x;
        this.height = y;
    }

    public final void showNotify() {
        int x = getWidth();
        int y = getHeight();
        if (width != x || height != y) {
            sizeChanged(x, y);
        }
        // Bit 1 asks for a resume and bit 2 restarts the app; hideNotify uses bit 8 to pause and
        // bit 4 to report pausing. framework must be set whenever any of these bits is on.
        if ((Framework.frameRate & 1) != 0) {
            framework.resumeRequest();
        }
        if ((Framework.frameRate & 2) != 0) {
            try {
                framework.startApp();
            } catch (MIDletStateChangeException stateChangeException) {
            }
        }
    }

    public final void hideNotify() {
        if ((Framework.frameRate & 8) != 0) {
            framework.pause(false);
        }
        if ((Framework.frameRate & 4) != 0) {
            framework.notifyPaused();
        }
    }

}
