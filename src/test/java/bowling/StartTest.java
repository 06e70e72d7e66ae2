/*
 * Starts the game and checks UserApp's language-selection flag. It then waits until the captured
 * screen has a pixel that differs from its top-left one, which is taken as proof that the texts
 * were painted.
 */
package bowling;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class StartTest {

    @Test
    public void startPaintsTheLanguageScreen() throws Exception {
        Phone.start();
        assertTrue((Boolean) Phone.get("userapp.UserApp", "m_LangSelIsActive"));
        Phone.waitFor("the language screen's texts on the canvas", 5000, () -> {
            BufferedImage screen = Phone.screen();
            // The scan stops at the first pixel that differs; a screen of one colour returns
            // false, so the wait tries again.
            for (int y = 0; y < screen.getHeight(); y++) {
                for (int x = 0; x < screen.getWidth(); x++) {
                    if (screen.getRGB(x, y) != screen.getRGB(0, 0)) {
                        return true;
                    }
                }
            }
            return false;
        });
    }
}
