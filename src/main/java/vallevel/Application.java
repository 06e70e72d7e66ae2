package vallevel;

import javax.microedition.io.ConnectionNotFoundException;

import userapp.UserApp;

/**
 * Base class for Applications.
 * Currently only one Application instance is supported. A derived class must provide a default constructor. Any initialization of the Application derived class can also be achieved using onStart().
 */
public abstract class Application {

    /**
     * Returned from update() to mean that no further update is requested; the framework then waits
     * until forceUpdate() kicks it.
     */
    public static final int INFINITE = Integer.MAX_VALUE;
    // update interval in ms while the application is paused
    private static final int ONINTERRUPT_FRAME_TIME = 100;

    /**
     * Set only when a continue screen is used; while true, update() and paint() of the subclass
     * are held back.
     */
    private boolean paused = false;
    /**
     * Ensures the paused screen is drawn just once per pause; doOnPause resets it.
     */
    private boolean pausePainted = false;
    /**
     * Stays false until the platform has resumed, so key releases while still hidden cannot leave
     * the paused state.
     */
    private boolean allowResume = false;
    /**
     * Set by keepBacklightOn() and read by the Framework update loop.
     */
    static boolean useBacklight;

    /**
     * This function is called after the Application has been started and the
     * surface has been initialized. Intended for user initialization.
     */
    protected void onStart() {
    }

    /**
     * This function is called before the Application is paused.
     * This happens, for example, when a system message like an incoming call is displayed.
     */
    protected void onPause() {
    }

    void doOnPause() {
        // Pause and resume are ignored entirely while language selection is active.
        if (UserApp.m_LangSelIsActive) {
            return;
        }
        // Called with null only to ask whether a continue screen is used; without one the
        // application never enters the paused state.
        if (paintContinueScreen(null)) {
            allowResume = false;
            paused = true;
        }
        pausePainted = false;
        onPause();
    }

    /**
     * This function is called when the Application resumes. If a continue screen is shown,
     * it is called after the user confirmed to continue.
     */
    protected void onResume() {
    }

    private void processResume() {
        // Only after doOnResume() has allowed it; before that a key release has no effect.
        if (allowResume) {
            paused = false;
            onResume();
        }
    }

    void doOnResume() {
        if (UserApp.m_LangSelIsActive) {
            return;
        }
        // With a continue screen, onResume() is deferred until the user releases a key that
        // resumeOnKey() accepts.
        if (paintContinueScreen(null)) {
            allowResume = true;
        } else {
            onResume();
        }

    }

    /**
     * This function is called just prior to the shutdown of the Application.
     * It gives the user the opportunity to do some clean up.
     */
    protected void onDestroy() {
    }

    /**
     * This function is called at some regular intervals.
     * The parameter is the time since the Application was started, not counting paused time.
     * You can also specifically request for a call to update() by forceUpdate().
     */
    protected int update(int dt) {
        return INFINITE;
    }

    private void queryQueue() {
    }

    int doUpdate(int dt) {
        // While paused the subclass update() is skipped and the framework polls again every
        // ONINTERRUPT_FRAME_TIME ms.
        if (paused) {
            return ONINTERRUPT_FRAME_TIME;
        } else {
            queryQueue();
            return update(dt);
        }
    }

    void doPaint(Graphics2D g) {
        if (paused) {
            // Draws the continue screen, or the normal frame if there is none, once; later paints
            // while paused draw nothing.
            if (!pausePainted) {
                if (!paintContinueScreen(g)) {
                    paint(g);
                }
                pausePainted = true;
            }
        } else {
            paint(g);
        }
    }

    /**
     * This function is called by the framework and intended to paint the application's graphics.
     */
    abstract protected void paint(Graphics2D g);

    /**
     * Returns true if a continue screen is used. With null it must only answer, with a Graphics2D
     * it also paints.
     */
    protected boolean paintContinueScreen(Graphics2D g) {
        return false;
    }

    /**
     * Decides which released key ends the pause; by default any key does.
     */
    protected boolean resumeOnKey(int code) {
        return true;
    }

    /**
     * When a key is pressed this callback is called.
     * The application may implement this to adapt any behaviour that is intended while a certain key is hold down.
     * @param code		the code of the pressed key.
     */
    protected void onKeyPressed(int code) {
    }

    void doOnKeyPressed(int keyCode) {
        // Key presses are withheld from the application only while paused with a continue screen.
        if (!paintContinueScreen(null) || !paused) {
            onKeyPressed(keyCode);
        }
    }

    /**
     * When a key is released this callback is called.
     * The application is not required to implement this callback.
     * @param code		the code of the released key.
     */
    protected void onKeyReleased(int code) {
    }

    void doOnKeyReleased(int keyCode) {
        // While paused with a continue screen the release is consumed and may resume; it never
        // reaches onKeyReleased().
        if (paintContinueScreen(null) && paused) {
            if (resumeOnKey(keyCode)) {
                processResume();
            }
        } else {
            onKeyReleased(keyCode);
        }
    }

    /**
     * Returns the height of the screen.
     */
    static public int getHeight() {
        return Framework.theSurface.getSurfaceHeight();
    }

    /**
     * Returns the width of the screen.
     */
    static public int getWidth() {
        return Framework.theSurface.getSurfaceWidth();
    }

    /**
     * The Application calls doUpdate() every once in a while.
     * If you need an update to happen immediately you can force this by calling forceUpdate().
     */
    static public void forceUpdate() {
        Framework.kick();
    }

    /**
     * Cause the Application to abandon by initiating the shutdown from within the Framework.
     */
    static public void destroy() {
        Framework.terminate();
    }

    /**
     * Requests a property. Returns the application property of the midlet, or the system property if that is not set.
     */
    static public String getProperty(String key) {
        String value = null;
        try {
            // The system property is consulted only when the MIDlet property is null; any
            // exception yields null.
            if ((value = Framework.theMIDlet.getAppProperty(key)) == null) {
                value = System.getProperty(key);
            }
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Requests to call an URL. Is a wrapper for platformRequest() in the midlet.
     */
    static public final boolean platformRequest(String url) throws ConnectionNotFoundException {
        return Framework.theMIDlet.platformRequest(url);
    }

    /**
     * Sets whether the backlight should be kept on.
     */
    static public final void keepBacklightOn(boolean keep) {
        Application.useBacklight = keep;
    }

    /**
     * Vibrates, if the platform supports it. Otherwise no effect.
     * @param duration	The duration of one single vibration in ms
     */
    static public final void vibrate(int duration) {
        try {
            // Exceptions from the display are swallowed so that platforms without vibration do
            // nothing.
            Framework.theDisplay.vibrate(duration);
        } catch (Exception e) {
        }
    }

    /**
     * Receives the data from a native image.
     * @param pData		byte buffer containing the image data.
     * @param offset	the offset for the image data within the byte buffer
     * @param length	the length of the image data
     * @param w			width of the image represented by the image data
     * @param h			height of the image represented by the image data
     */
    protected void onLoadImage(byte[] pData, int offset, int length, int w, int h) {
    }
}
