/*
 * In a quick game, checks that SOFT_RIGHT opens the pause menu (header 144) and item 93 resumes in
 * state 4. Hiding and showing the canvas brings up a continue screen that only OK leaves, back to
 * the pause menu. Items 96 and 48 end the match, back to header 142 with state -1.
 */
package bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

public class PauseTest {

    /**
     * Calls the canvas's hideNotify or showNotify by reflection; getDeclaredMethod finds only
     * methods declared on the surface's own class.
     */
    private static void notify(String which) throws Exception {
        Object surface = Phone.get(Phone.midlet().getClass(), "theSurface");
        Method m = surface.getClass().getDeclaredMethod(which);
        m.setAccessible(true);
        m.invoke(surface);
    }

    @Test
    public void pauseMenuResumesAndAnInterruptionWaitsForOkThenQuitLeavesTheMatch() throws Exception {
        Phone.toQuickGame();
        Object app = Phone.app();
        Object menu = Phone.get(app, "mainMenu");
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(144, Phone.header(menu));
        assertTrue((Boolean) Phone.get(app, "m_menuIsActive"));
        Phone.choose(menu, 93);
        assertFalse((Boolean) Phone.get(app, "m_menuIsActive"));
        assertEquals(4, Phone.state());

        notify("hideNotify");
        notify("showNotify");
        assertTrue((Boolean) Phone.get(app, "m_continueScreenIsActive"));
        Phone.press(Phone.LEFT);
        assertTrue("only OK leaves the continue screen", (Boolean) Phone.get(app, "m_continueScreenIsActive"));
        Phone.press(Phone.OK);
        assertFalse((Boolean) Phone.get(app, "m_continueScreenIsActive"));
        assertEquals(144, Phone.header(menu));

        Phone.choose(menu, 96);
        Phone.choose(menu, 48);
        // The match is torn down after the key returns, so the header is polled rather than read
        // once.
        Phone.waitFor("the main menu after the match is torn down", 10000, () -> Phone.header(menu) == 142);
        assertEquals(-1, Phone.state());
    }
}
