/*
 * From the first screen, DOWN and OK pick the second language; ResourceManager must then report fr
 * and the menu show header 128.
 */
package bowling;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageTest {

    @Test
    public void downAndOkPicksTheSecondLocaleThenAsksAboutSound() throws Exception {
        Phone.start();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.OK);
        // Loaded through the MIDlet's class loader, as the game's classes live there and not in
        // the test's loader.
        Class resources = Class.forName("vallevel.ResourceManager", true, Phone.midlet().getClass().getClassLoader());
        assertEquals("fr", resources.getMethod("getLocale").invoke(null));
        assertEquals(128, Phone.header(Phone.get(Phone.app(), "mainMenu")));
    }
}
