/*
 * Opens item 31 and then 32, whose screen must show the JAD's version 1.0.0, then backs out and
 * opens item 9 to check that DOWN and UP move the text box's current line between 0 and 1.
 */
package bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest {

    @Test
    public void aboutShowsTheJadVersionAndControlsScroll() throws Exception {
        Object menu = Phone.toMainMenu();
        // The text box belongs to the game's world, which exists even while only the menu shows.
        Object box = Phone.get(Phone.get(Phone.get(Phone.app(), "game"), "lnkWorld"), "expoInObj");
        Phone.choose(menu, 31);
        Phone.choose(menu, 32);
        assertEquals(32, Phone.header(menu));
        assertTrue(((String) Phone.get(box, "m_pText")).contains("1.0.0"));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.choose(menu, 9);
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.get(box, "m_curLine"));
        Phone.press(Phone.UP);
        assertEquals(0, Phone.get(box, "m_curLine"));
    }
}
