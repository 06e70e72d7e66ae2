/*
 * Plays a quick game (mode 4) until the results screen is up, checks that the first player's score
 * closed frame 4 with pins down, and checks that OK from the results returns to the main menu with
 * header 142.
 */
package bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuickGameTest {

    @Test
    public void fiveFramesAreScoredThenTheResultsLeadBackToTheMenu() throws Exception {
        Object game = Phone.toQuickGame();
        Object app = Phone.app();
        assertEquals(4, Phone.get(game, "gameMode"));
        Phone.play("the results screen", 400000, () -> (Boolean) Phone.get(app, "m_gameResMenuIsActive"));
        Object score = ((Object[]) Phone.get(game, "scores"))[0];
        int[] frames = (int[]) Phone.get(score, "playerScore");
        // Frames count from 0, so a lastClosedFrame of 4 means all five are scored; playerScore
        // keeps a running total, so frames[4] is the match score.
        assertEquals(4, Phone.get(score, "lastClosedFrame"));
        assertTrue("pins fell in the match", frames[4] > 0);
        Phone.press(Phone.OK);
        Phone.waitFor("the main menu", 5000, () -> (Boolean) Phone.get(app, "m_menuIsActive")
            && Phone.header(Phone.get(app, "mainMenu")) == 142);
    }
}
