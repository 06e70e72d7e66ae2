package vallevel;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import userapp.UserApp;

/**
 * MIDlet entry point; owns the single Application instance and a thread that runs the update loop.
 */
public final class Framework extends MIDlet implements Runnable {

    /**
     * Switch for debugging the MIDlet life cycle.
     */
    static final boolean DEBUG_MIDLET_LIFE_CYCLE = Debug.DEBUG && false;
    /**
     * Current MIDlet.
     */
    static Framework theMIDlet;
    /**
     * Display instance used by system.
     */
    static Display theDisplay;
    static Surface theSurface;
    private static boolean theSurfaceInitialized;
    public static long _tme;
    static Application theApp;
    private static boolean doIt = true;
    /**
     * Volatile because kick() runs on UI threads while run() reads it on the update thread.
     */
    private static volatile boolean updatePending;
    private static boolean aboutToDie;
    /**
     * Moved forward by the paused time on resume, so application time excludes pauses.
     */
    private long appStartTime = -1;
    private long pauseStartTime = 0;
    private int appTime;
    private static final int STATE_CREATED = 0,
            STATE_PAUSED = 1,
            STATE_ACTIVE = 2,
            STATE_DESTROYED = 3;
    private static int state;
    private static final Object monitor = new Object();
    ///< the lock used to synchronize the UI-Thread (key-/screen-callbacks) and the system thread in run().
    private static final int KEYPRESS_THRESHOLD = 100; // in millis
    /**
     * The loop waits only when the requested delay is above this value; otherwise it yields and
     * updates again.
     */
    private

    static final int WAIT_THRESHOLD = -1; // in millis, at least -1 needed for awaking update().

    /*********************************************
     * Platform specific settings / behavior.
     * The RESUME_MODE_* flags describe how showNotify() and hideNotify()
     * resume and pause the application on the platform.
     */
    /// showNotify cannot resume the application.
    static final int RESUME_MODE_SHOWNOTIFY_DISABLED = 0x00;
    /// showNotify requests startApp().
    static final int RESUME_MODE_SHOWNOTIFY_REQUESTS_STARTAPP = 0x01;
    /// showNotify calls startApp().
    static final int RESUME_MODE_SHOWNOTIFY_CALLS_STARTAPP = 0x02;
    /// hideNotify cannot pause the application.
    static final int RESUME_MODE_HIDENOTIFY_DISABLED = 0x00;
    /// hideNotify requests pauseApp().
    static final int RESUME_MODE_HIDENOTIFY_REQUESTS_PAUSEAPP = 0x04;
    /// hideNotify calls pauseApp().
    static final int RESUME_MODE_HIDENOTIFY_CALLS_PAUSEAPP = 0x08;
    static final int RESUME_MODE_DEFAULT = RESUME_MODE_SHOWNOTIFY_REQUESTS_STARTAPP |
            RESUME_MODE_HIDENOTIFY_REQUESTS_PAUSEAPP | RESUME_MODE_HIDENOTIFY_CALLS_PAUSEAPP;
    /// the platform's behavior at showNotify() and hideNotify().
    static int RESUME_MODE = RESUME_MODE_SHOWNOTIFY_CALLS_STARTAPP |
            RESUME_MODE_HIDENOTIFY_CALLS_PAUSEAPP;

    /**
     * Kick the Framework
     * awakes the run() method and causes it to call update() immediately. Surplus
     * multiple kicks are ignored.
     */
    static void kick() {
        // Repeated kicks before the next update collapse into one; after prepareToDestroy() kicks
        // are ignored.
        if (!updatePending && !aboutToDie) {
            updatePending = true;
            synchronized (monitor) {
                monitor.notify();
            }
        }
    }

    static void terminate() {
        prepareToDestroy();
        theMIDlet.notifyDestroyed();
    }

    /**
     * Returns the canvas of the current surface.
     */
    public static Canvas getCanvas() {
        return theSurface;
    }

    /**
     * Constructor.
     */
    public Framework() {
        theMIDlet = this;
        theDisplay = Display.getDisplay(this);
        theSurfaceInitialized = false;
        theSurface = new Surface();
        theSurface.initialize(this);
        state = STATE_CREATED;
        ResourceManager.startup(this);
        theApp = new UserApp();
    }

    void paint(Graphics2D g) {
        // Paint requests are dropped until run() has called onStart().
        if (theSurfaceInitialized) {
            theApp.doPaint(g);
        }
    }

    /**
     * Start the application from the created state or resume it from the paused state.
     */
    protected final void startApp() throws MIDletStateChangeException {
        if (STATE_CREATED == state) {
            startApplication();
        } else if (STATE_PAUSED == state) {
            state = STATE_ACTIVE;
            SoundManager.onResume();
            theApp.doOnResume();
            // Compensate for the time spent in paused state.
            appStartTime += (int) (System.currentTimeMillis() - pauseStartTime);
            pauseStartTime = 0;
            // Cleared first so that kick() is not suppressed and wakes the loop at once.
            updatePending = false;
            kick();
        }
    }

    /**
     * Start the application from the Created state.
     */
    private final void startApplication() {
        state = STATE_ACTIVE;
        appStartTime = System.currentTimeMillis();
        // Only reached from the created state, so the update thread is started once.
        theDisplay.setCurrent(theSurface);
        (new Thread(this)).start();
    }

    /**
     * Pause the Application.
     */
    final void prepareToPause(boolean userRequested) {
        // Synchronize with the update thread
        synchronized (theSurface) {
            if (STATE_ACTIVE == state) {
                updatePending = false;
                SoundManager.onPause(userRequested);
                theApp.doOnPause();
                // A nonzero pauseStartTime makes the run loop skip updates and wait until kicked.
                pauseStartTime = System.currentTimeMillis();
                state = STATE_PAUSED;
            }
        }
    }

    /**
     * Pause the Application.
     */
    protected final void pauseApp() {
        prepareToPause(true);
    }

    /**
     * Shuts the application down, once.
     */
    static void prepareToDestroy() {
        // Synchronize with the update thread
        synchronized (theSurface) {
            // Both terminate() and destroyApp() come here; the state check keeps the shutdown to
            // one run.
            if (STATE_DESTROYED != state) {
                // aboutToDie blocks further kicks and surface flushes; doIt makes run() return.
                aboutToDie = true;
                doIt = false;
                theApp.onDestroy();
                SoundManager.onDestroy();
                state = STATE_DESTROYED;
                synchronized (monitor) {
                    monitor.notify();
                }
            }
        }
    }

    /**
     * Inherited.
     */
    protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        prepareToDestroy();
    }

    /**
     * Contains the thread's endless loop. Calls update() and then waits for the requested time
     * or until the Framework is kicked.
     */
    public void run() {
        theSurface.waitUntilInitialized();
        SoundManager.onStart();
        theApp.onStart();
        // Set only after onStart() so that paint never reaches an application that is not yet
        // started.
        theSurfaceInitialized = true;
        _tme = System.currentTimeMillis();
        int update;
        try {
            while (true) {
                if (Application.useBacklight) {
                }

                SoundManager.onUpdate();

                // Zero means not paused; while paused the loop waits with no timeout.
                if (0 == pauseStartTime) {
                    update = update(updateAppTime());
                } else {
                    update = Application.INFINITE;
                }


                // Checked after the update so that a shutdown during the update ends the loop
                // before waiting.
                if (doIt == false) {
                    return;
                }

                if (!updatePending && update > WAIT_THRESHOLD) {
                    // Drop out and wait for something to chew on
                    if (0 == update) // Guard against fatal sleep request

                    {
                        update = 1;
                    } else if (update == Application.INFINITE) {
                        update = 0; // "infinite" is represented by "0"

                    }
                    // Do serious synchronization
                    synchronized (monitor) {
                        if (!updatePending && doIt) {
                            monitor.wait(update);
                        }
                    }
                } else {
                    Thread.yield();
                }
            }
        } catch (InterruptedException e) {
        } catch (Throwable t) {
        }


    }

    /**
     * Runs one application update and returns the time in ms until the next one is requested.
     */
    final int update(final int dt) {
        // Truncated to int; the difference below stays correct for short spans even when the
        // truncated value wraps.
        final int start = (int) System.currentTimeMillis();
        int retVal;
        // Calls user update etc.
        updatePending = false;
        synchronized (theSurface) {
            retVal = theApp.doUpdate(dt);
        }
        // If we are about to die, we cant do any useful graphic updates
        if (!aboutToDie) {
            theSurface.flush(); // Flush out partial processed frames

        }
        // INFINITE passes through unchanged so that the loop still waits for a kick.
        if (Application.INFINITE != retVal) {
            // Subtract the time spent in this update from the requested delay
            retVal -= (int) System.currentTimeMillis() - start;
            if (retVal < 0) {
                retVal = 0;
            }
            updatePending = retVal <= Framework.WAIT_THRESHOLD;
        }
        return retVal;
    }

    int updateAppTime() {
        // Milliseconds since start minus paused time; as an int it overflows after about 24.8
        // days.
        appTime = (int) (System.currentTimeMillis() - appStartTime);
        return appTime;
    }

    static void initializePlatformSettings(int mode) {
        RESUME_MODE = mode;
    }
}
