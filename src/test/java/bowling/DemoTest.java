/*
 * Drives the build started from bowling-demo.jad through its limits. A padlocked item is refused,
 * and a demo game counts in the demo_mode record store when it starts. A nag screen shows before
 * the game and after it. After the third game no further one starts, and the buy item passes a URL
 * to the emulator. The count is raised to two in both the store and UserApp's gamesPlayed, so only
 * one match is played here.
 */
package bowling;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

public class DemoTest {

    /**
     * Byte 0 of record 1 in demo_mode, opened without creating the store; the test reads it as the
     * number of demo games played.
     */
    private static byte counter() throws Exception {
        return MIDletBridge.getRecordStoreManager().openRecordStore("demo_mode", false).getRecord(1)[0];
    }

    private static boolean nagShown() throws Exception {
        return (Boolean) Phone.get("userapp.MenuBaseSinglePlate", "demoSoftkey");
    }

    /**
     * 1 before a demo game and 2 once the demo is over, as the asserts below expect.
     */
    private static int nagScreen() throws Exception {
        return (Byte) Phone.get("userapp.MenuBaseSinglePlate", "whichDemoScreen");
    }

    @Test
    public void demoMenuPadlocksItemsCountsGamesAndEndsAfterTheThird() throws Exception {
        List<String> messages = new CopyOnWriteArrayList<>();
        // Collects the text of every emulator message so the buy request can be looked for at the
        // end.
        Message.addListener((level, title, text, throwable) -> messages.add(text));
        Object menu = Phone.toMainMenu("../src/main/jad/bowling-demo.jad");
        Object app = Phone.app();
        // Two demo games already played: each takes about 95 s, so the counter is prepared (the store and
        // the copy UserApp read from it at the start) before the third game.
        Field played = app.getClass().getDeclaredField("gamesPlayed");
        played.setAccessible(true);
        // gamesPlayed is static, so setByte gets null as its target.
        played.setByte(null, (byte) 2);
        MIDletBridge.getRecordStoreManager().openRecordStore("demo_mode", false).setRecord(1, new byte[] {2}, 0, 1);
        // The demo menu's item ids in order; choose finds its items by position in this array.
        assertArrayEquals(new int[] {336, 337, 338, 125, 30, 31, 339}, (int[]) Phone.get(menu, "m_itemList"));

        Phone.choose(menu, 125);
        assertFalse("padlocked records refused", (Boolean) Phone.get(app, "m_playerMenuIsActive"));
        assertEquals(142, Phone.header(menu));

        Phone.choose(menu, 337);
        Phone.waitFor("the nag screen before a demo game", 3000, DemoTest::nagShown);
        assertEquals(1, nagScreen());
        // SOFT_LEFT leaves the nag screen, then the two OKs pick the first bowler and lane as
        // Phone.toMatch does.
        Phone.press(Phone.SOFT_LEFT);
        Phone.press(Phone.OK);
        Phone.press(Phone.OK);
        // The counter must reach 3 as the game starts, before any throw.
        Phone.waitFor("the game counted as it starts", 3000, () -> counter() == 3);
        assertEquals(3, Phone.get(Phone.get(app, "game"), "numOfFrames"));
        // Waits up to 30 s for loading to end, state 1 and keys taken, so SOFT_RIGHT reaches the
        // pause menu and item 93 resumes, as in PauseTest.
        Phone.waitFor("the match to take keys", 30000, () -> !(Boolean) Phone.get(Phone.world(), "m_resLoading") && Phone.state() == 1
            && !(Boolean) Phone.get("userapp.Game", "m_keysIgnore"));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.choose(menu, 93);
        // play presses OK and throws until the menu is active with the nag shown, allowing up to
        // 300 s for the whole match.
        Phone.play("the nag screen after the game", 300000, () -> (Boolean) Phone.get(app, "m_menuIsActive") && nagShown());
        assertEquals("the demo-over screen, also after a pause", 2, nagScreen());

        Phone.press(Phone.SOFT_RIGHT);
        Phone.choose(menu, 337);
        // A fixed wait, since a refused choice changes nothing that could be polled.
        Thread.sleep(300);
        assertFalse("no fourth game", (Boolean) Phone.get(app, "m_playerMenuIsActive"));
        assertFalse(nagShown());

        Phone.choose(menu, 338);
        // The buy item reaches the emulator as a platform request for this URL, which it reports
        // as a message.
        Phone.waitFor("the buy request", 5000, () -> messages.contains("MIDlet requests that the device handle the following URL: http://localhost/buy"));
    }
}
