package vallevel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * <code>Surface</code> derives from javax.microedition.lcdui.Canvas.
 *
 * The rendering surface is implemented as a class derived from
 * javax.microedition.lcdui.Canvas. A reference of this class is preserved
 * in <code>Framework</code> so we are able to access public functions such
 * as <code>getWidth()</code>, <code>getHeight()</code>, etc.
 *
 */
class Surface extends Canvas {
    /**
     * Cached size, written only by sizeChanged; it stays 0 until sizeChanged or showNotify has
     * run.
     */
    private int width;
    private int height;
    private Framework theApp;
    private boolean isPainting;
    private Graphics2D theGraphics2D = new Graphics2D();

    private static final boolean DEBUG = false;


    /**
     * Constructor of <Surface>.
     *
     * Switches the canvas to full screen mode.
     */
    public Surface() {
        super();
        // Full-screen mode removes the title and command area, so getWidth() and getHeight()
        // report the whole drawable area.
        setFullScreenMode(true);
    }


    public void initialize(Framework theApp) {
        this.theApp = theApp;
    }


    /**
     * serviceRepaints blocks until the queued paint has finished. Any Throwable is swallowed, so a
     * failing frame never reaches the caller.
     */
    public void flush() {
        try {
            repaint();
            serviceRepaints();
        } catch (Throwable e) {
        }
    }


    /**
     * Implement MIDP 2.0's <code>Canvas.paint(Graphics)</code>.
     */
    protected synchronized void paint(Graphics graphics) {
        try {
            theGraphics2D.setGraphics(graphics);
            theApp.paint(theGraphics2D);
        } catch (Throwable e) {
        }
    }


    /**
     * Key events go to the static Framework.theApp, not the field set by initialize, so they are
     * delivered even before initialize runs.
     */
    protected synchronized void keyPressed(int keyCode) {
        //
        // We implement only one <Framework>.
        //
        final Application theApp = Framework.theApp;

        theApp.doOnKeyPressed(keyCode);
    }


    protected synchronized void keyReleased(int keyCode) {
        //
        // We implement only one <Framework>.
        //
        final Application theApp = Framework.theApp;

        theApp.doOnKeyReleased(keyCode);
    }


    /**
     * Final and empty, so repeats are ignored and subclasses cannot change that.
     */
    protected final synchronized void keyRepeated (int keyCode) {
        //
        // Do nothing
        //
    }


    public synchronized void waitUntilInitialized() {
    }


    protected synchronized void sizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
    }


    /**
     *
     * @see javax.microedition.lcdui.Canvas#showNotify()
     */
    protected void showNotify() {
        // Re-read the size on every show so the cached width and height match the canvas even when
        // no sizeChanged call arrived.
        final int newWidth = getWidth();
        final int newHeight = getHeight();

        if (this.width != newWidth || this.height != newHeight) {
            sizeChanged(newWidth, newHeight);
        }

        // bit 1: request resume, bit 2: restart the application
        if ((Framework.RESUME_MODE & 1) != 0) {
            theApp.resumeRequest();
        }
        if ((Framework.RESUME_MODE & 2) != 0) {
            try {
                theApp.startApp();
            } catch (MIDletStateChangeException e) {
            }
        }
    }


    /**
     * @see javax.microedition.lcdui.Canvas#hideNotify()
     */
    protected final void hideNotify() {
        // bit 8: prepare to pause, bit 4: notify paused
        if ((Framework.RESUME_MODE & 8) != 0) {
            theApp.prepareToPause(false);
        }

        if ((Framework.RESUME_MODE & 4) != 0) {
            theApp.notifyPaused();
        }
    }


    public int getSurfaceWidth() {
        return this.width;
    }


    public int getSurfaceHeight() {
        return this.height;
    }

}
