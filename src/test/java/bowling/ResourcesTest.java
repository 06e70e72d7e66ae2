/*
 * Reaches the main menu and then calls the game's vallevel classes by reflection:
 * Graphics2D.getWidth must give a positive width for each listed image, and StringTable.get a
 * non-empty text for each listed string.
 */
package bowling;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ResourcesTest {

    @Test
    public void theImagesAndTextsOfTheStartAreInTheResourceSet() throws Exception {
        Phone.toMainMenu();
        // The classes are looked up through the MIDlet's class loader, and their static methods
        // are invoked with a null target.
        ClassLoader loader = Phone.midlet().getClass().getClassLoader();
        java.lang.reflect.Method width = Class.forName("vallevel.Graphics2D", true, loader).getMethod("getWidth", int.class);
        for (int image : new int[] {17, 31, 38, 39, 40, 42, 44, 53, 54, 55, 56, 59}) {
            assertTrue("image " + image, (Integer) width.invoke(null, image) > 0);
        }
        java.lang.reflect.Method text = Class.forName("vallevel.StringTable", true, loader).getMethod("get", int.class);
        for (int string : new int[] {128, 49, 48, 142, 22, 27, 38, 125, 30, 31, 33, 14, 317}) {
            assertTrue("string " + string, ((String) text.invoke(null, string)).length() > 0);
        }
    }
}
