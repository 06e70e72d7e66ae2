package bowling;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game the way the README's start command does (MicroEmulator, its MIDlet class loader, the
 * project's device and JAD), presses keys by their codes and reads the game's fields and screen.
 */
public final class Phone {

    public static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, OK = -20, SOFT_LEFT = -21, SOFT_RIGHT = -22;

    private static MIDlet game;

    private Phone() {
    }

    /** Starts vallevel.Framework from target/classes with the given JAD and waits until UserApp is running. */
    public static void start(String jad) throws Exception {
        Headless.main(new String[] {"--device", "bowling/device.xml", "--propertiesjad", jad,
            "--appclasspath", "target/classes", "vallevel.Framework"});
        waitForStart(null);
    }

    private static void waitForStart(MIDlet last) throws Exception {
        waitFor("the game to start", 20000, () -> {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            if (m != null && m != last && m.getClass().getName().equals("vallevel.Framework")) {
                game = m;
            }
            return game != last && app() != null && (Boolean) get(app(), "gameReady");
        });
    }

    public static void start() throws Exception {
        start("../src/main/jad/bowling.jad");
    }

    /** From the start: English, no sound, the splash stages shortened by keys, up to the main menu (header 142). */
    public static Object toMainMenu() throws Exception {
        return toMainMenu("../src/main/jad/bowling.jad");
    }

    public static Object toMainMenu(String jad) throws Exception {
        start(jad);
        return startScreensToMainMenu();
    }

    /**
     * Opens the game again in the same emulator, as a phone does after it was closed: the running MIDlet is
     * destroyed, a new one starts from a new class loader with the record stores the last one left, and is taken
     * to the main menu as toMainMenu does.
     */
    public static Object restartToMainMenu() throws Exception {
        MIDlet last = game;
        ((org.microemu.app.Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitForStart(last);
        return startScreensToMainMenu();
    }

    private static Object startScreensToMainMenu() throws Exception {
        press(OK);
        press(OK);
        final Object menu = get(app(), "mainMenu");
        for (int i = 0; i < 4 && !(Boolean) get(app(), "m_menuIsActive"); i++) {
            press(OK);
            Thread.sleep(300);
        }
        waitFor("the main menu", 15000, () -> (Boolean) get(app(), "m_menuIsActive") && header(menu) == 142);
        return menu;
    }

    /** Slides a menu plate to the item with that string id and selects it with OK. */
    public static void choose(Object menu, int item) throws Exception {
        choose(menu, item, OK);
    }

    /** Slides a menu plate to the item with that string id and selects it with that key. */
    public static void choose(Object menu, int item, int selectKey) throws Exception {
        int[] items = (int[]) get(menu, "m_itemList");
        int target = 0;
        while (target < items.length && items[target] != item) {
            target++;
        }
        if (target == items.length) {
            throw new AssertionError("no item " + item + " on screen " + header(menu));
        }
        for (int current; (current = (Integer) get(menu, "m_itemCurr")) != target; ) {
            press(current < target ? RIGHT : LEFT);
            waitFor("the slide to end", 3000, () -> (Integer) get(menu, "m_itemNext") < 0);
        }
        press(selectKey);
    }

    /** From the main menu through the given items, then the first character on the first lane: the match's Game. */
    public static Object toMatch(int... items) throws Exception {
        Object menu = toMainMenu();
        for (int item : items) {
            choose(menu, item);
        }
        press(OK);
        press(OK);
        return get(app(), "game");
    }

    /** A quick game with the first character on the first lane, up to the first aim (state 4). */
    public static Object toQuickGame() throws Exception {
        Object game = toMatch(22);
        play("the first aim", 20000, () -> state() == 4 && !(Boolean) get(game.getClass(), "m_keysIgnore"));
        return game;
    }

    /** The running match's userapp.GameWorld. */
    public static Object world() throws Exception {
        return get(get(app(), "game"), "lnkWorld");
    }

    /** The state of the running match (GameWorld.setGameState). */
    public static int state() throws Exception {
        return (Integer) get(world(), "state");
    }

    /**
     * Plays the match as a player would until the condition holds: OK on the screens that wait for it,
     * and in the power state (10) OK while the meter is between 40 and 70, a plain throw.
     */
    public static void play(String what, long timeoutMillis, Condition until) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!until.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out playing until " + what + " (state " + state() + ")");
            }
            int state = state();
            if (state == 10) {
                float meter = (Float) get(get(world(), "powerMeterObj"), "dx");
                if (meter > 40 && meter < 70) {
                    press(OK);
                }
                Thread.sleep(20);
            } else if (state == 1 || state == 4 || state == 25 || state == 17 || state == 18 || state == 19
                    || state == 23 || state == 24) {
                Thread.sleep(500);
                if (state() == state && !until.holds()) {
                    press(OK);
                }
            } else {
                Thread.sleep(50);
            }
        }
    }

    /** The header string id of a menu plate: what screen it shows. */
    public static int header(Object menu) throws Exception {
        return (Integer) get(menu, "m_header");
    }

    /** The game's MIDlet, vallevel.Framework, also after it was destroyed. */
    public static MIDlet midlet() {
        return game;
    }

    /** The running userapp.UserApp (vallevel.Framework.theApp). */
    public static Object app() throws Exception {
        return game == null ? null : get(game.getClass(), "theApp");
    }

    /** A static field of a game class, loaded by the MIDlet's class loader. */
    public static Object get(String className, String field) throws Exception {
        return get(Class.forName(className, true, midlet().getClass().getClassLoader()), field);
    }

    /** A field of an object (a Class for a static field), searched up its class hierarchy. */
    public static Object get(Object target, String field) throws Exception {
        Class c = target instanceof Class ? (Class) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(field);
                f.setAccessible(true);
                return f.get(target instanceof Class ? null : target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(field);
    }

    /**
     * Presses and releases a key, waits until the emulator's event thread has handed both to the game, then
     * leaves the game some frames to react.
     */
    public static void press(int keyCode) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        Thread.sleep(60);
        display.keyReleased(keyCode);
        settle();
    }

    /** Waits until the emulator's event thread has handed the keys sent so far to the game, then some frames. */
    public static void settle() throws InterruptedException {
        CountDownLatch handled = new CountDownLatch(1);
        MIDletBridge.getMIDletAccess().getDisplayAccess().getDisplay().callSerially(handled::countDown);
        handled.await(10, TimeUnit.SECONDS);
        Thread.sleep(200);
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits until the condition holds; fails with the description after timeoutMillis. */
    public static void waitFor(String what, long timeoutMillis, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** A copy of the canvas as the game last painted it. */
    public static BufferedImage screen() throws Exception {
        org.microemu.EmulatorContext context = (org.microemu.EmulatorContext) get(MIDletBridge.getMicroEmulator(), "emulatorContext");
        java.awt.Image shown = ((org.microemu.device.j2se.J2SEMutableImage) context.getDisplayComponent().getDisplayImage()).getImage();
        BufferedImage copy = new BufferedImage(240, 300, BufferedImage.TYPE_INT_RGB);
        copy.getGraphics().drawImage(shown, 0, 0, null);
        return copy;
    }
}
