package userapp;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.World;

import vallevel.Graphics2D;

class PortingUtils {
    /**
     * Key held for free-camera movement; -1 means none, and onKeyReleased sets it back to -1.
     */
    private static int lastKey = -1;

    /**
     * True makes updateCamera move the camera offsets; false sends the same keys to the alpha
     * angle counters.
     */
    private static boolean moveMode = true;

    private static Camera oldCam;
    /**
     * Offsets written to the active camera's parent by setFreeCamera; they are reloaded from that
     * parent whenever the active camera changes.
     */
    private static float deltaX;
    private static float alphaX;

    private static float deltaY;
    private static float alphaY;

    private static float deltaZ;
    private static float alphaZ;

    /**
     * The single open profiling section; a second beginProf before endProf replaces it, and the
     * first timing is lost.
     */
    private static ProfileItem curFunc;

    /**
     * beginProf and endProf act only when their glob argument equals this flag.
     */
    private static boolean global = false;

    static Vector functions = new Vector();

    private static boolean FREE_CAM = false;
    public static boolean PROFILE = false;

    /**
     * Holding the chunks here keeps their buffers reachable, so the heap stays filled until they
     * are removed.
     */
    private static Vector chuncks = new Vector();
    private static int freeMemorybeforeChunkCreation;
    /**
     * paintProfiling treats total heap minus this value as the memory already in use at the start.
     */
    private static int freeMemorybeforeStart;
    private static int currentChunkBufSize = 16 * 1024;

    private static final boolean DEBUG = false;

    /**
     * The gc and the clearing of chunks come before sampling, so the baseline leaves out probe
     * allocations.
     */
    public static void fixMemory() {
        System.gc();
        chuncks.removeAllElements();
        freeMemorybeforeStart = (int) Runtime.getRuntime().freeMemory();
    }

    /**
     * Collecting first keeps pending garbage out of the measured drop; the new chunk registers
     * itself from its constructor.
     */
    private static void allocChunk() {
        System.gc();

        MemoryChunck chunck = new MemoryChunck(currentChunkBufSize);
    }

    /**
     * Removes only the newest chunk; the gc that follows lets its buffer be reclaimed. An empty
     * list is ignored.
     */
    private static void freeChunk() {
        if (chuncks.size() > 0) {
            chuncks.removeElementAt(chuncks.size() - 1);
        }
        System.gc();
    }

    private static void incChunkBufSize() {
        currentChunkBufSize *= 2;
    }

    /**
     * Integer halving: starting from 16 KB, fifteen presses reach 0, and doubling 0 stays 0.
     */
    private static void decChunkBufSize() {
        currentChunkBufSize /= 2;
    }

    /**
     * Call once per frame. When the active camera changes, the offsets are first reloaded from its
     * parent so the view does not jump; the parent's translation is then overwritten. The active
     * camera needs a parent.
     */
    public static void setFreeCamera(World world) {

        if (FREE_CAM && world != null) {
            Camera pCa = world.getActiveCamera();
            if (pCa == null)
                return;

            if (!pCa.equals(oldCam)) {
                oldCam = pCa;
                updateDeltas();
            }

            pCa.getParent().setTranslation(deltaX, deltaY, deltaZ);
        }
    }

    /**
     * oldCam must already be set; setFreeCamera sets it before calling here.
     */
    public static void updateDeltas() {

        if (FREE_CAM) {
            float[] T = new float[4];
            Transformable tr = oldCam.getParent();

            tr.getTranslation(T);
            deltaX = T[0];
            deltaY = T[1];
            deltaZ = T[2];
        }
    }

    /**
     * Order matters: # and 7 toggle in every mode. While PROFILE is on, 2/8/6/4 drive the memory
     * probe and return before the tree keys are checked. Otherwise 9 toggles tree painting, and
     * while it is on, 2/6/8/4/0 navigate or hide nodes.
     */
    public static void onKeyPressed(int keyCode) {

        if (keyCode == Canvas.KEY_POUND) {
            FREE_CAM = !FREE_CAM;
        }

        if (FREE_CAM && !PortingParser.PAINT_TREE) {
            lastKey = keyCode;
            if (keyCode == Canvas.KEY_NUM1) {
                moveMode = !moveMode;
            }
        }

        if (keyCode == Canvas.KEY_NUM7) {
            global = false;
            PROFILE = !PROFILE;
        }

        if (PROFILE) {
            switch (keyCode) {
            case Canvas.KEY_NUM2:
                incChunkBufSize();
                break;

            case Canvas.KEY_NUM8:
                decChunkBufSize();
                break;

            case Canvas.KEY_NUM6:
                allocChunk();
                break;

            case Canvas.KEY_NUM4:
                freeChunk();
                break;
            }
            return;
        }

        // The return stops the next check from toggling the flag straight back off.
        if (!PortingParser.PAINT_TREE && keyCode == Canvas.KEY_NUM9) {
            PortingParser.PAINT_TREE = true;
            return;
        }

        if (PortingParser.PAINT_TREE && keyCode == Canvas.KEY_NUM9) {
            PortingParser.PAINT_TREE = false;
            return;
        }

        if (PortingParser.PAINT_TREE) {
            switch (keyCode) {
            case Canvas.KEY_NUM2:
                PortingParser.selectParent();
                break;
            case Canvas.KEY_NUM6:
                PortingParser.selectNextBrother();
                break;
            case Canvas.KEY_NUM8:
                PortingParser.selectFirstChild();
                break;
            case Canvas.KEY_NUM4:
                PortingParser.selectPredBrother();
                break;
            case Canvas.KEY_NUM0:
                PortingParser.hide();
                break;
            }

            return;

        }

    }

    /**
     * Only one held key is tracked, so releasing any key stops movement.
     */
    public static void onKeyReleased(int keyCode) {
        if (FREE_CAM && !PortingParser.PAINT_TREE) {
            lastKey = -1;
        }
    }

    /**
     * Each frame the key is held adds 0.1 to an offset, or 1 to an angle in rotate mode: 0/5 act
     * on Z, 2/8 on Y, 4/6 on X.
     */
    public static void updateCamera() {

        if (PROFILE || lastKey == Platform.KEY_UP_CODE)
            return;

        if (moveMode) {
            switch (lastKey) {
            case Canvas.KEY_NUM0:
                deltaZ += 0.1f;
                break;
            case Canvas.KEY_NUM2:
                deltaY += 0.1f;
                break;
            case Canvas.KEY_NUM4:
                deltaX -= 0.1f;
                break;
            case Canvas.KEY_NUM5:
                deltaZ -= 0.1f;
                break;
            case Canvas.KEY_NUM6:
                deltaX += 0.1f;
                break;
            case Canvas.KEY_NUM8:
                deltaY -= 0.1f;
                break;
            }
        } else {
            switch (lastKey) {
            case Canvas.KEY_NUM0:
                alphaZ += 1;
                break;
            case Canvas.KEY_NUM2:
                alphaY += 1;
                break;
            case Canvas.KEY_NUM4:
                alphaX -= 1;
                break;
            case Canvas.KEY_NUM5:
                alphaZ -= 1;
                break;
            case Canvas.KEY_NUM6:
                alphaX += 1;
                break;
            case Canvas.KEY_NUM8:
                alphaY -= 1;
                break;
            }
        }
    }

    /**
     * Rows are 15 px apart. Each row shows calls, name, average ms times calls, and the samples in
     * the current window, drawn red above 5 ms. beginProf sets calls to 1 and endProf never
     * changes it.
     */
    public static void paintProfiling(Graphics2D g2d) {
        Graphics pGraph = g2d.getGraphics();
        PortingUtils.beginProf("paintProfiling");

        pGraph.setColor(0xFFFFFFFF);

        int fps = 0;

        for (int i = 0; i < functions.size(); i++) {
            ProfileItem item = (ProfileItem) functions.elementAt(i);

            if (item.fpsChar > 5) {
                pGraph.setColor(0xFFFF0000);
            } else {
                pGraph.setColor(0xFFFFFFFF);
            }

            fps += item.fpsChar * item.calls;

            pGraph.drawString(item.calls + " " + item.name + ": "
                    + (item.fpsChar * item.calls) + "ms " + item.fpsCount, 0,
                    i * 15, 0);
        }

        System.gc();

        pGraph.drawString("total=" + fps + "ms", 0, functions.size() * 15, 0);

        // draw memory usage
        int free = (int) Runtime.getRuntime().freeMemory();
        int all = (int) Runtime.getRuntime().totalMemory();
        int top = functions.size() * 15 + 15;

        pGraph.drawString("all " + all, 0, top, 0);
        pGraph.drawString("free " + free, 0, top + 15, 0);

        top += 30;

        int chunkNum = 0;
        int rectW = 2;
        int dx = rectW;

        // kilobyte index where the first chunk ends
        MemoryChunck chunck;
        int chfree = 0;

        // chfree is the kilobyte index where the current chunk ends. It starts at the baseline and
        // adds each chunk's measured size, buf[2]*128+buf[3] KB. Example: a 600 KB baseline and a
        // first chunk measuring 16 KB mark cell 616.
        if (chuncks.size() > 0) {
            chunck = (MemoryChunck) chuncks.elementAt(chunkNum);
            chfree = (all - freeMemorybeforeStart) / 1024 + chunck.buf[2] * 128
                    + chunck.buf[3];

        }

        pGraph.setColor(0xFFFF0000);

        // One 2x2 cell per KB of heap, 50 cells per row. Cells are red up to the baseline, grey
        // after it, cyan at each chunk's end, and white past the memory in use now; a colour
        // carries over until a later check changes it.
        for (int i = 0; i < all / 1024; i++) {

            if (i > (all - freeMemorybeforeStart) / 1024) {
                pGraph.setColor(0x00AAAAAA);

                if (i == chfree) {
                    pGraph.setColor(0x0000FFFF);

                    if (chunkNum < chuncks.size() - 1) {
                        chunkNum++;
                        chunck = (MemoryChunck) chuncks.elementAt(chunkNum);
                        chfree += chunck.buf[2] * 128 + chunck.buf[3];
                    }

                }
            }

            if (i > (all - free) / 1024) {
                pGraph.setColor(0x00FFFFFF);
            }
            dx = (i % 50) * rectW * 1 + 2;

            // Each row first moves top down one cell, so the first row sits rectW below the memory
            // text.
            if (i % 50 == 0) {
                top += rectW;
            }

            pGraph.fillRect(dx, top, rectW, rectW);

        }

        for (int i = 0; i < chuncks.size(); i++) {
            chunck = (MemoryChunck) chuncks.elementAt(i);

            pGraph.drawString("chunk " + i + "/" + chuncks.size() + " "
                    + chunck.buf[0] + " " + (chunck.buf[2] * 128 + chunck.buf[3])
                    + "kb ", 0, top + 5 + i * 12, 0);
        }

        PortingUtils.endProf();

    }

    /**
     * Byte buffer used to fill the heap. Its first four bytes record sizes in KB, split as KB/128
     * and KB%128: buf[0..1] hold the requested size, buf[2..3] the measured fall in free memory.
     * For example, 200 KB gives 1 and 72.
     */
    static class MemoryChunck {
        public byte[] buf;

        // create uninitialized chunk
        public MemoryChunck() {
            // Deferred form: the requested size stays 0, and finishChunkCreation must follow. The
            // starting free-memory value is a shared static, so two creations must not overlap.
            freeMemorybeforeChunkCreation = (int) Runtime.getRuntime()
                    .freeMemory();

            buf = new byte[4];

            buf[0] = 0;
            buf[1] = 0;
        }

        /**
         * Registering the chunk keeps it reachable and puts it in the memory map.
         */
        public void finishChunkCreation() {

            int a = freeMemorybeforeChunkCreation
                    - (int) Runtime.getRuntime().freeMemory();
            buf[2] = (byte) (a / 1024 / 128);
            buf[3] = (byte) ((a / 1024) % 128);

            chuncks.addElement(this);
        }

        /**
         * The buffer is at least 4 bytes so that it holds the header bytes. The measured size is
         * the fall in free memory, which may differ from n. A 16 KB chunk stores 0 and 16.
         */
        public MemoryChunck(int n) {
            freeMemorybeforeChunkCreation = (int) Runtime.getRuntime()
                    .freeMemory();

            buf = new byte[n < 4 ? 4 : n];

            buf[0] = (byte) (n / 1024 / 128);
            buf[1] = (byte) ((n / 1024) % 128);

            finishChunkCreation();
        }

        public void removeChunk() {
            chuncks.removeElement(this);
        }

    }

    /**
     * The int cast truncates the clock, but the int subtraction in endProf still yields the
     * elapsed time for short spans.
     */
    public static void beginProf(String name, boolean glob) {

        if (global != glob)
            return;

        curFunc = new ProfileItem();
        curFunc.time = (int) System.currentTimeMillis();
        curFunc.name = new String(name);
        curFunc.calls = 1;
    }

    public static void endProf(boolean glob) {

        if (global != glob)
            return;

        if (curFunc == null)
            return;

        ProfileItem fi;

        curFunc.time = (int) System.currentTimeMillis() - curFunc.time;

        boolean flag = false;

        boolean recalc = false;

        // The sample is added to the entry with the same name; when that entry reaches 10 samples,
        // every entry is averaged.
        for (int i = 0; i < functions.size(); i++) {
            fi = (ProfileItem) functions.elementAt(i);

            if (fi.name.equals(curFunc.name)) {
                flag = true;

                fi.time += curFunc.time;

                fi.fpsCount++;

                if (fi.fpsCount == 10) {
                    recalc = true;
                }
            }
        }

        // fpsChar is time/fpsCount in integer division (42 ms over 10 samples gives 4), and a new
        // window starts. Entries with no samples in the window are dropped, and i-- revisits the
        // slot the removal shifted.
        if (recalc) {
            for (int i = 0; i < functions.size(); i++) {
                fi = (ProfileItem) functions.elementAt(i);

                if (fi.fpsCount > 0) {
                    fi.fpsChar = fi.time / fi.fpsCount;
                    fi.time = 0;
                    fi.fpsCount = 0;
                } else {
                    functions.removeElement(fi);
                    i--;
                }
            }
        }

        // A new name enters with its first time but a count of 0, so that time is folded into its
        // first average.
        if (!flag)
            functions.addElement(curFunc);

        curFunc = null;
    }

    /**
     * Records only while PROFILE is false, so turning PROFILE on with the 7 key leaves the table
     * unchanged.
     */
    public static void beginProf(String name) {
        if (PROFILE == true)
            return;
        beginProf(name, false);
    }

    public static void endProf() {
        if (PROFILE == true)
            return;
        endProf(false);
    }

}
