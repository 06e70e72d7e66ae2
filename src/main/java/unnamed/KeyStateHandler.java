/*
 * Buffers key presses and releases from the platform in a five-slot ring queue and turns them into
 * bit masks of held and pressed keys, drained only when getKeyState is polled. pressKey and
 * releaseKey enqueue time-stamped events, and each poll delivers up to repeatCount of them to
 * onPress and onRelease before clearing heldKeys. pause, resume and requestReset work through the
 * suspended, deferred and pendingResume flags, which short-circuit polling and dispatch. Static
 * helpers wrap the Framework's app properties, platform requests and vibration.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;

import vallevel.Framework;

public abstract class KeyStateHandler {

    private boolean suspended = false;
    private boolean deferred = false;
    private boolean pendingResume = false;

    /**
     * Parallel arrays: keyCodes[i] maps to the bits in keyMasks[i], and a code listed more than
     * once gets all its masks ORed together.
     */
    private int[] keyCodes;
    private long[] keyMasks;

    /**
     * heldKeys gains bits from presses delivered during a flush and is zeroed at the end of every
     * flush; pressedKeys follows the key's down state across flushes.
     */
    private long heldKeys = 0;
    private long pressedKeys = 0;
    /**
     * A repeatDelay of Integer.MAX_VALUE turns expiry off in expireEvents; repeatCount caps how
     * many events one flush delivers.
     */
    private int repeatDelay = Integer.MAX_VALUE;
    private int repeatCount = 1;

    /**
     * Ring buffer where head == tail means empty; one slot always stays unused, so at most four
     * events wait at once.
     */
    private int[] eventKeys = new int[5];
    private byte[] eventTypes = new byte[5];
    private long[] eventTimes = new long[5];
    private int queueHead = 0;
    private int queueTail = 0;
    /**
     * Set by requestReset and consumed by the next flushEvents, which then clears all key state
     * instead of delivering events.
     */
    private boolean resetRequested = false;

    public void onInit() {}

    public abstract void handle(DrawContext context);

    public void onResume() {}

    /**
     * When locked, drops any pending pause and marks the handler suspended, so getKeyState returns
     * 100 and dispatch calls handle at most once; clearing deferred lets that one call happen
     * again.
     */
    public final void resume() {
        if (GameCanvas2.introActive) return;

        if (KeyStateHandler.isLocked()) {
            pendingResume = false;
            suspended = true;
        }

        deferred = false;

        onResume();
    }

    public void onPause() {}

    /**
     * Acts only when pause ran while locked; it then leaves the suspended state, schedules a reset
     * and runs onPause.
     */
    private void finishPause() {
        if (!pendingResume) return;

        suspended = false;
        requestReset();
        onPause();
    }

    /**
     * While locked, only records pendingResume, so a later releaseKey finishes the pause through
     * finishPause.
     */
    public final void pause() {
        if (GameCanvas2.introActive) return;

        if (KeyStateHandler.isLocked()) {
            pendingResume = true;
            return;
        }

        requestReset();
        onPause();
    }

    public void onUpdate() {}

    public int getKeyDelay(int keyCode) {
        return Integer.MAX_VALUE;
    }

    /**
     * Example: keyCodes {5, 5} with keyMasks {1, 4} gives keyMask(5) = 5, and an unlisted code
     * gives 0.
     */
    public final long keyMask(int keyCode) {
        if (this.keyCodes == null) return 0;

        long mask = 0;
        for (int i = 0; i < this.keyCodes.length; ++i) {
            if (keyCode == this.keyCodes[i]) {
                mask |= this.keyMasks[i];
            }
        }
        return mask;
    }

    /**
     * Setting head and tail to the same index empties the queue, discarding any buffered events.
     */
    public final void reset() {
        this.queueTail = 0;
        this.queueHead = 0;
        this.heldKeys = 0;
        this.pressedKeys = 0;
    }

    public final void requestReset() {
        this.resetRequested = true;
    }

    /**
     * Wraps the index, so 4 becomes 0.
     */
    private static int nextIndex(int index) {
        ++index;
        return index % 5;
    }

    /**
     * Consumes the head slot; when deliver is false (expired events) only the masks change and no
     * callback runs. Types other than 1 and 2 just advance the head.
     */
    private void processEvent(boolean deliver) {
        int keyCode = this.eventKeys[this.queueHead];
        byte type = this.eventTypes[this.queueHead];
        long mask = keyMask(keyCode);

        switch (type) {
            case (byte) 1:
                this.pressedKeys |= mask;
                if (deliver) {
                    this.heldKeys |= mask;
                    onPress(keyCode);
                }
                break;
            // A delivered release leaves heldKeys set, so a press and a release handled in the
            // same flush still read as held until the flush ends.
            case (byte) 2:
                this.pressedKeys &= ~mask;
                if (deliver) {
                    onRelease(keyCode);
                } else {
                    this.heldKeys &= ~mask;
                }
                break;
        }

        this.queueHead = nextIndex(this.queueHead);
    }

    /**
     * Drops old events without callbacks. Example: repeatDelay 200 and an event stamped 1000 is
     * dropped once the clock reaches 1200.
     */
    private void expireEvents() {
        if (this.repeatDelay != Integer.MAX_VALUE) {
            while (this.queueHead != this.queueTail && this.eventTimes[this.queueHead] + this.repeatDelay <= System.currentTimeMillis()) {
                processEvent(false);
            }
        }
    }

    /**
     * The timestamp is taken before expiry runs, so the new event is stamped with the call time.
     */
    private void enqueue(int keyCode, byte type) {
        long now = System.currentTimeMillis();
        expireEvents();
        int nextTail = nextIndex(this.queueTail);
        // When the queue is full the new event is discarded.
        if (nextTail != this.queueHead) {
            this.eventKeys[this.queueTail] = keyCode;
            this.eventTypes[this.queueTail] = type;
            this.eventTimes[this.queueTail] = now;
            this.queueTail = nextTail;
        }
    }

    /**
     * A pending reset takes precedence: state is cleared and nothing is delivered on that poll.
     */
    private void flushEvents() {
        if (this.resetRequested) {
            reset();
            this.resetRequested = false;
            return;
        }

        expireEvents();

        // With repeatCount 1 and three queued events, one event is delivered per poll and the rest
        // wait.
        int remaining = this.repeatCount;
        while (this.queueHead != this.queueTail && remaining-- > 0) {
            processEvent(true);
        }

        // heldKeys lives for one flush only.
        this.heldKeys = 0;
    }

    /**
     * While suspended, returns 100 without draining the queue; otherwise the result of
     * getKeyDelay, which is Integer.MAX_VALUE unless a subclass overrides it.
     */
    public final int getKeyState(int keyCode) {
        if (this.suspended) {
            return 100;
        }

        flushEvents();
        return getKeyDelay(keyCode);
    }

    /**
     * While suspended, handle runs at most once (and not while locked) until resume clears
     * deferred again.
     */
    public final void dispatch(DrawContext drawCtx) {
        if (this.suspended) {
            if (!this.deferred) {
                if (!KeyStateHandler.isLocked()) {
                    handle(drawCtx);
                }
                this.deferred = true;
            }
        } else {
            handle(drawCtx);
        }
    }

    public static boolean isLocked() {
        return false;
    }

    public static boolean canFinishPause() {
        return true;
    }

    public void onPress(int keyCode) {}

    /**
     * Presses are ignored only when locked and suspended at once.
     */
    public final void pressKey(int keyCode) {
        if (isLocked() && this.suspended) {
            return;
        }
        enqueue(keyCode, (byte) 1);
    }

    public void onRelease(int keyCode) {}

    /**
     * In the locked and suspended state a release finishes a pending pause instead of being
     * queued.
     */
    public final void releaseKey(int keyCode) {
        if (isLocked() && this.suspended) {
            if (canFinishPause()) {
                finishPause();
            }
            return;
        }
        enqueue(keyCode, (byte) 2);
    }

    public static int getScreenWidth() {
        return 320;
    }

    public static int getScreenHeight() {
        return 240;
    }

    public static void initFramework() {
        Framework.quit();
    }

    /**
     * Looks in the application properties first and then the system properties; any exception
     * yields null.
     */
    public static String getProperty(String key) {
        String value = null;
        try {
            value = Framework.instance.getAppProperty(key);
            if (value == null) {
                value = System.getProperty(key);
            }
        } catch (Exception exception) {
            value = null;
        }
        return value;
    }

    public static final boolean platformRequest(String url) throws ConnectionNotFoundException {
        return Framework.instance.platformRequest(url);
    }

    /**
     * Any exception from vibration is swallowed.
     */
    public static final void vibrate(int millis) {
        try {
            Framework.display.vibrate(millis);
        } catch (Exception exception) {
        }
    }
}
