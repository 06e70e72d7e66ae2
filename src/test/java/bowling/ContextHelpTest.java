/*
 * Checks that '*' in a quick game opens the help box and freezes the game, that DOWN scrolls the
 * help one line while RIGHT leaves the match in its aim state, and that a second '*' closes the
 * help and unfreezes the game.
 */
package bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ContextHelpTest {

    @Test
    public void starOpensTheHelpThatScrollsAndStarClosesIt() throws Exception {
        Phone.toQuickGame();
        Object box = Phone.get(Phone.world(), "expoInObj");
        Class app = Phone.app().getClass();
        // press takes a key code, so '*' is sent as its character code 42.
        Phone.press('*');
        assertTrue((Boolean) Phone.get(box, "isGameHelp"));
        // gameFreeze is static, so it is read from the app's Class.
        assertTrue((Boolean) Phone.get(app, "gameFreeze"));
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.get(box, "m_curLine"));
        Phone.press(Phone.RIGHT);
        // toQuickGame left the match in state 4, so a state still at 4 after RIGHT shows the key
        // went to the help.
        assertEquals("the game does not take keys under the help", 4, Phone.state());
        Phone.press('*');
        assertFalse((Boolean) Phone.get(box, "isGameHelp"));
        assertFalse((Boolean) Phone.get(app, "gameFreeze"));
    }
}
