package vallevel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Stack;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Debugging tool. Messages can be traced to four channels: console, alert, screen and record store.
 * Every channel has its own filter, and all TRACE-calls are filtered by a trace mask.
 * The call stack can be registered with openScope() and closeScope() and traced with traceScope().
 * All tracing is disabled unless DEBUG is set.
 */
public final class Debug {

    //channels
    /**
     * This is a flag for configuring trace filter, which provides an output for default console.
     */
    public static final int TRACE_CHANNEL_CONSOLE = 1;
    /**
     * This is a flag for configuring trace filter, which provides an output for alert.
     */
    public static final int TRACE_CHANNEL_ALERT = 2;
    /**
     * This is a flag for configuring trace filter, which provides an output for screen.
     */
    public static final int TRACE_CHANNEL_SCREEN = 4;
    /**
     * This is a flag for configuring trace filter, which provides an output for rms.
     */
    public static final int TRACE_CHANNEL_RMS = 8;

    //masks
    /**
     * This is a flag for configuring trace filter, which filters ResourceManager traces.
     */
    public static final int TRACE_MASK_RESOURCEMANAGER = 0x80000000;
    /**
     * This is a flag for configuring trace filter, which filters Graphics2D traces.
     */
    public static final int TRACE_MASK_GRAPHICS2D = 0x40000000;
    /**
     * This is a flag for configuring trace filter, which filters SoundManager traces.
     */
    public static final int TRACE_MASK_SOUNDMANAGER = 0x20000000;

    /**
     * This enables/disables all trace functions.
     */
    public static final boolean DEBUG = false;
    /**
     * Console is on by default for every mask; the other channels are off until setChannelMask()
     * enables them.
     */
    private static int m_consoleChannelFilter = ~0;
    private static int m_screenChannelFilter = 0;
    private static int m_storageChannelFilter = 0;
    private static int m_alertChannelFilter = 0;
    /**
     * Traces tagged with one of the three module masks are suppressed by default.
     */
    private static int m_traceFilter = ~(TRACE_MASK_SOUNDMANAGER | TRACE_MASK_RESOURCEMANAGER | TRACE_MASK_GRAPHICS2D);

    // line height of the screen channel
    private static final int STEP = 16;
    private static final String RMS_NAME = "_debug_";
    private static final String RMS_NAME_LAST_RECORD = "_lastrecord_";
    private static final int NUM_MESSAGES = 5;
    private static final int NUM_MESSAGE_ON_SCREEN = NUM_MESSAGES - 1;
    // time in ms the screen channel messages stay visible
    private static final int TIMEOUT_LIVE_MESSAGE = 5000;

    /**
     * This sets the filter for all TRACE-calls. Only those calls will be performed, which have at least one bit matching the filter.
     * @param mask	a filter mask. Predefined bitmasks are in the format TRACE_MASK_*.
     */
    public static final void setTraceFilter(int mask) {
        if (DEBUG) {
            m_traceFilter = mask;
        }

    }

    /**
     * Returns the filter for all TRACE-calls.
     */
    public static final int getTraceFilter() {
        return m_traceFilter;
    }

    /**
     * Sets a filter for the calls to TRACE. The home of the calls is determined by a list of bitmasks.
     * You can use one of the predefined bitmasks TRACE_MASK_* or define you own one.
     * There are four channels to trace, where you can use an individual filter fore every channel.
     * @param channel		one of the channels selected by TRACE_CHANNEL_*
     *						If the concerned TRACE-call does not have any of the bits in mask set, the output is rejected.
     * @param mask		the filter applied for this channel.
     */
    public static final void setChannelMask(int channel, int mask) {

        if (DEBUG) {
            switch (channel) {
                case TRACE_CHANNEL_ALERT:
                    m_alertChannelFilter = mask;
                    break;
                case (TRACE_CHANNEL_CONSOLE):
                    m_consoleChannelFilter = mask;
                    break;
                case (TRACE_CHANNEL_RMS):
                    m_storageChannelFilter = mask;
                    break;
                case (TRACE_CHANNEL_SCREEN):
                    m_screenChannelFilter = mask;
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        }


    }

    /**
     * Returns the filter applied to a channel.
     * @param channel	the channel for which the filter should be returned. Must be one of the channels selected by TRACE_CHANNEL_*.
     */
    public static final int getChannelMask(int channel) {
        switch (channel) {
            case TRACE_CHANNEL_ALERT:
                return m_alertChannelFilter;
            case (TRACE_CHANNEL_CONSOLE):
                return m_consoleChannelFilter;
            case (TRACE_CHANNEL_RMS):
                return m_storageChannelFilter;
            case (TRACE_CHANNEL_SCREEN):
                return m_screenChannelFilter;
            default:
                throw new IllegalArgumentException();
        }

    }

    /**
     * This is a method for debug purpose.
     * You can trace out anything you want by calling this method. The text will be shown in the "trace channels" you defined by setChannelMask.
     * @param str		String to trace.
     */
    public static void TRACE(String str) {
        if (DEBUG) {
            // Untagged traces pass if the trace filter holds any bit outside the three module
            // masks; the default filter does.
            if ((m_traceFilter & (~(TRACE_MASK_GRAPHICS2D | TRACE_MASK_RESOURCEMANAGER | TRACE_MASK_SOUNDMANAGER))) != 0) {
                // A channel receives output only if its own filter contains that channel's
                // TRACE_CHANNEL_* bit; the trace mask is not checked here.
                if ((m_consoleChannelFilter & TRACE_CHANNEL_CONSOLE) != 0) {
                    outToConsole(str);
                }
                if ((m_screenChannelFilter & TRACE_CHANNEL_SCREEN) != 0) {
                    toScreen(str);
                }
                if ((m_storageChannelFilter & TRACE_CHANNEL_RMS) != 0) {
                    putToRms(str);
                }
                if ((m_alertChannelFilter & TRACE_CHANNEL_ALERT) != 0) {
                    alert(str);
                }
            }
        }
    }

    /**
     * This is a method for debug purpose.
     * You can trace out anything you want by calling this method. The text will be shown in the "trace channels" you specify.
     * @param str		String to trace.
     */
    public static void TRACE(int traceChannel, String str) {
        if (DEBUG) {
            // traceChannel is matched against the trace filter; TRACE_MASK_GRAPHICS2D, for
            // example, is dropped by default.
            if ((m_traceFilter & traceChannel) != 0) {
                if ((m_consoleChannelFilter & traceChannel) != 0) {
                    outToConsole(str);
                }
                if ((m_screenChannelFilter & traceChannel) != 0) {
                    toScreen(str);
                }
                if ((m_storageChannelFilter & traceChannel) != 0) {
                    putToRms(str);
                }
                if ((m_alertChannelFilter & traceChannel) != 0) {
                    alert(str);
                }
            }
        }
    }

    /**
     * This is a method for debug purpose. This function does assertion and displays the message with the trace channels.
     * @param message	String to trace.
     */
    public static void ASSERT(boolean predicate, String message) {
        if (DEBUG) {
            // Assertions bypass the trace filter and depend only on the channel filters.
            if (!predicate) {
                if ((m_alertChannelFilter & TRACE_CHANNEL_ALERT) != 0) {
                    alert(">> Assertion error:    " + message + "\n");
                }
                if ((m_consoleChannelFilter & TRACE_CHANNEL_CONSOLE) != 0) {
                    outToConsole(">> Assertion error:    " + message + "\n");
                }
                if ((m_screenChannelFilter & TRACE_CHANNEL_SCREEN) != 0) {
                    toScreen(">> Assertion error:    " + message + "\n");
                }
                if ((m_storageChannelFilter & TRACE_CHANNEL_RMS) != 0) {
                    putToRms(">> Assertion error:    " + message + "\n");
                }
            }
        }
    }

    /**
     * Method to register the calling stack. Only works if the call of openScope is exactly matched with a corresponding call of closeScope.
     */
    static public final void openScope(String name) {
        if (DEBUG) {
            // closeScope() pops the most recent entry; calling it more often than openScope()
            // throws EmptyStackException.
            scopeStore.addElement("Entering " + name + "\n");
        }
    }

    /**
     * Method to register the calling stack. Only works if the call of openScope is exactly matched with a corresponding call of closeScope.
     */
    static public final void closeScope() {
        if (DEBUG) {
            scopeStore.pop();
        }
    }

    /**
     * Traces the registered scope stack and clears it.
     */
    static public void traceScope() {
        if (DEBUG) {
            String out = "Scope stack: \n";
            for (int j = 0; j < scopeStore.size(); j++) {
                out = out.concat(((String) scopeStore.elementAt(j)));
            }
            TRACE(m_traceFilter, out);
            scopeStore.removeAllElements();

        }
    }
    private static Stack scopeStore = new Stack();
    private static String log[] = new String[NUM_MESSAGES];
    private static long startTime;

    /**
     * Resets the screen ring and starts the visibility window, unless the trace filter is zero.
     */
    Debug() {
        if (DEBUG) {
            if (m_traceFilter == 0) {
                return;
            }

            startScreenPoint = 0;
            endScreenPoint = 0;
            log[endScreenPoint] = null;
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * Paints the recent messages of the screen channel.
     */
    static void paint(Graphics2D g) {
        if (DEBUG) {
            // Screen messages show only within TIMEOUT_LIVE_MESSAGE ms of the last screen trace or
            // of construction.
            if (System.currentTimeMillis() - startTime <= TIMEOUT_LIVE_MESSAGE) {
                g.pushClip(0, 0, 180, 180);
                g.setColor(0x005EFF);
                // Ring indices wrap modulo NUM_MESSAGES; each row is STEP pixels below the
                // previous one.
                for (int i = startScreenPoint + NUM_MESSAGE_ON_SCREEN; i > startScreenPoint; i--) {
                    if (log[i % NUM_MESSAGES] != null) {
                        g.drawString(log[i % NUM_MESSAGES], STEP / 2, STEP * (i - startScreenPoint), 0x3);
                    }
                }
                g.popClip();
            }
        }
    }

    /**
     * Traces the messages stored in the record store and deletes the record stores.
     */
    static final void getRmsData() {
        if (DEBUG) {
            if (m_traceFilter == 0) {
                return;
            }
            getFromRms();
        }
    }

    private static final void closeRS(RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } //close
            catch (Exception ex1) {
            }
        }
    }

    /**
     * Creates the store if it is missing; returns null on any failure.
     */
    private static RecordStore openRS(String name) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(name, true);
        } catch (Exception ex1) {
            closeRS(rs);
            rs = null;
        }
        return rs;
    }

    /**
     * Puts a string into the record store.
     */
    private static final void putToRms(String str) {
        RecordStore rs = null;
        DataOutputStream dos = null;
        ByteArrayOutputStream baos = null;
        int i;

        getEndPoint();
        if ((rs = openRS(RMS_NAME)) != null) {
            // endLogPoint holds the record ID of the last message written; record IDs start at 1.
            if ((i = getNumRecord(rs)) != -1) {
                baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                try {
                    dos.writeUTF(str); //fill output stream
                    // Once the store holds NUM_MESSAGES records, the message overwrites the record
                    // after endLogPoint instead of adding one.
                    if (i >= NUM_MESSAGES) {
                        // After record ID NUM_MESSAGES, endLogPoint wraps back to 1.
                        endLogPoint = endLogPoint >= NUM_MESSAGES ? 1 : endLogPoint + 1;
                        rs.setRecord(endLogPoint, baos.toByteArray(), 0, baos.size()); //overwrite record;
                    } else {
                        endLogPoint = rs.addRecord(baos.toByteArray(), 0, baos.size()); //addRecord
                    }

                } catch (Exception ex1) {
                }
                closeOutputStream(dos);
                closeOutputStream(baos);
            }
            closeRS(rs);
            // Persists endLogPoint in a separate store so the read position survives a restart.
            setEndLogPoint();
        }
    }

    /**
     * Returns -1 for a null or closed store, and closes the store in the latter case.
     */
    private static int getNumRecord(RecordStore rs) {
        int i = -1;
        if (rs == null) {
            return i;
        }

        try {
            i = rs.getNumRecords();
        } catch (RecordStoreNotOpenException ex1) {
            i = -1;
            closeRS(rs);
        }
        return i;
    }

    /**
     * Restores endLogPoint from record 1 of the position store; an empty store gives 0 and a read
     * failure leaves it unchanged.
     */
    private static final void getEndPoint() {

        RecordStore rs = null;
        if ((rs = openRS(RMS_NAME_LAST_RECORD)) != null) {
            DataInputStream dis = null;

            if (getNumRecord(rs) > 0) {
                try {
                    dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                    endLogPoint = dis.readInt();
                } //get endLogPoint
                catch (Exception ex1) {
                    //ignore; endLogPoint not be read
                }
            } else {
                endLogPoint = 0;
            }

            closeRS(rs);
            closeInputStream(dis);
        }
    }

    private static final void setEndLogPoint() {

        RecordStore rs = null;
        int numRecords;

        if ((rs = openRS(RMS_NAME_LAST_RECORD)) != null) {
            numRecords = getNumRecord(rs);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            try {
                dos.writeInt(endLogPoint);
                // Record 1 holds the position; the first write adds it, later writes overwrite it,
                // and -1 skips the write.
                if (numRecords > 0) {
                    rs.setRecord(1, baos.toByteArray(), 0, baos.size()); //set endLogPoint
                } else if (numRecords != -1) {
                    rs.addRecord(baos.toByteArray(), 0, baos.size()); //set endLogPoint
                }
                closeRS(rs);
            } catch (Exception ex1) {
                closeRS(rs);
            } finally {
                closeOutputStream(dos);
                closeOutputStream(baos);
            }
        }
    }

    /**
     * Reads the stored messages, newest first, traces them and deletes the record stores.
     */
    private static final void getFromRms() {
        RecordStore rs = null;
        DataInputStream dis = null;
        String str = "";
        int i = 0;
        getEndPoint();
        if ((rs = openRS(RMS_NAME)) != null) {
            if ((i = getNumRecord(rs)) > 0) {
                try {
                    // Walks record IDs backwards from the newest; with 5 records and endLogPoint 3
                    // the order is 3, 2, 1, 5, 4.
                    int temp = endLogPoint;
                    do {
                        // IDs above the record count are skipped.
                        if (temp <= i) {
                            dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(temp)));
                            str += dis.readUTF() + '\n';
                        }

                        // Stepping down from 1 wraps to the highest ID instead of 0.
                        if ((temp = ((temp + i) - 1) % i) == 0) {
                            temp = i;
                        }
                    } while (temp != endLogPoint);
                    // Traced with the current trace filter as mask, so it passes whenever that
                    // filter is nonzero.
                    TRACE(m_traceFilter, str);
                } catch (Exception e) {
                }

                closeInputStream(dis);
            }
            // The store must be closed before deletion, since RMS refuses to delete an open record
            // store.
            closeRS(rs);
        }
        try {
            // Both stores are deleted even if reading failed, so the next session starts with an
            // empty log.
            RecordStore.deleteRecordStore(RMS_NAME);
            RecordStore.deleteRecordStore(RMS_NAME_LAST_RECORD);
        } //delete
        catch (RecordStoreException ex1) {
        }
    }

    private static final void closeOutputStream(OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } //close
            catch (Exception ex2) {
            }
        }
    }

    private static final void closeInputStream(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } //close
            catch (Exception ex1) {
            }
        }
    }
    // console channel
    private static final void outToConsole(String str) {
        System.out.println(str);
    }
    //alert channel

    private static final void alert(String str) {
        // The alert replaces the current screen and stays until the user dismisses it.
        Alert alert = new Alert("Error", str, null/*image*/, AlertType.ERROR /*alertType*/);
        alert.setTimeout(Alert.FOREVER);
        Framework.theDisplay.setCurrent(alert /*item*/);


    }
    //screen channel
    private static int startScreenPoint;
    private static int endScreenPoint;
    private static int endLogPoint;

    private static final void toScreen(String str) {

        // The write index advances before writing, so slot 0 stays empty until the first wrap.
        endScreenPoint = (endScreenPoint + 1) % NUM_MESSAGES;
        log[endScreenPoint] = str;
        // When the ring is full, the start advances and the oldest message is dropped.
        if (startScreenPoint == endScreenPoint) {
            startScreenPoint = (startScreenPoint + 1) % NUM_MESSAGES;
        }

        if ((endScreenPoint - startScreenPoint + NUM_MESSAGES) % NUM_MESSAGES > NUM_MESSAGES) {
            startScreenPoint = endScreenPoint % NUM_MESSAGES;
        }
        // Every screen trace restarts the TIMEOUT_LIVE_MESSAGE window in paint().
        startTime = System.currentTimeMillis();
    }
}
