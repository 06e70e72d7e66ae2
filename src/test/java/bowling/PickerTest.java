/*
 * Picks quick game item 22, slides to the fourth bowler and checks that OK is refused there, then
 * steps back to the third, waits for its preview and picks it. A locked second lane must be
 * refused and the first lane taken, and the match's player must have id 2.
 */
package bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PickerTest {

    @Test
    public void lockedBowlerAndLaneAreRefusedAndThePickedBowlerIsShown() throws Exception {
        Object menu = Phone.toMainMenu();
        Phone.choose(menu, 22);
        Object app = Phone.app();
        // m_characterCurr and animatedCharacter are static, so they are read from the picker's
        // Class.
        Class pickers = Phone.get(app, "playerMenu").getClass();
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.waitFor("the slide to the fourth bowler", 3000, () -> (Integer) Phone.get(pickers, "m_characterCurr") == 3);
        Phone.press(Phone.OK);
        assertTrue("a locked bowler is refused", (Boolean) Phone.get(app, "m_playerMenuIsActive"));
        Phone.press(Phone.LEFT);
        // Waits for the third bowler's preview before checking that its model is in hashedModels.
        Phone.waitFor("the bowler's preview", 3000, () -> (Integer) Phone.get(pickers, "animatedCharacter") == 2);
        Object[] models = (Object[]) Phone.get(Phone.world(), "hashedModels");
        assertTrue(models[2] != null);
        Phone.press(Phone.OK);
        assertTrue((Boolean) Phone.get(app, "m_laneMenuIsActive"));
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.OK);
        assertTrue("a locked lane is refused", (Boolean) Phone.get(app, "m_laneMenuIsActive"));
        Phone.press(Phone.LEFT);
        Phone.press(Phone.OK);
        Phone.waitFor("the match with the picked bowler", 20000, () -> Phone.state() >= 1);
        // Id 2 is the third bowler, the one picked after LEFT.
        assertEquals(2, Phone.get(((Object[]) Phone.get(Phone.world(), "players"))[0], "playerId"));
    }
}
