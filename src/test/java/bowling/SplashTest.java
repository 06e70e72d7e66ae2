/*
 * Starts the game and answers the first screens with OK, RIGHT and OK. After that the splash must
 * be active with sound on. It then waits for the splash stages to give way to the main menu
 * (header 142), with the splash flag cleared.
 */
package bowling;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SplashTest {

    @Test
    public void soundAnswerLeadsThroughTheSplashStagesToTheMainMenu() throws Exception {
        Phone.start();
        Phone.press(Phone.OK);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.OK);
        Object app = Phone.app();
        assertTrue((Boolean) Phone.get(app, "m_splashIsActive"));
        Object settings = Phone.get(app, "settings");
        assertTrue((Boolean) Phone.get(settings, "soundOn"));
        Phone.waitFor("the main menu after the splash stages", 15000,
            () -> (Boolean) Phone.get(app, "m_menuIsActive") && Phone.header(Phone.get(app, "mainMenu")) == 142);
        assertFalse((Boolean) Phone.get(app, "m_splashIsActive"));
    }
}
