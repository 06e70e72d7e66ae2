/*
 * Checks that RIGHT, RIGHT, LEFT leave the main menu on its second item and that SOFT_RIGHT then
 * shows header 33.
 */
package bowling;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest {

    @Test
    public void leftAndRightMoveBetweenItemsAndRightSoftKeyAsksToExit() throws Exception {
        Object menu = Phone.toMainMenu();
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.LEFT);
        // The slide runs after the presses return, so m_itemCurr is polled until it reaches 1.
        Phone.waitFor("the slide to the second item", 3000, () -> (Integer) Phone.get(menu, "m_itemCurr") == 1);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(33, Phone.header(menu));
    }
}
