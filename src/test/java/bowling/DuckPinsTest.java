/*
 * Plays a match picked through items 27 and 35 and checks duck pins. It expects game mode 3 with
 * duckPinsParams as the current parameters, and the duck-pin model shown and the ten-pin one
 * hidden on every pin. It also expects the ball radius taken from those parameters, and a frame
 * that stays open after two throws and closes after a third.
 */
package bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;

import org.junit.Test;

public class DuckPinsTest {

    @Test
    public void smallBallAndPinsAndAFrameOfThreeThrows() throws Exception {
        Object game = Phone.toMatch(27, 35);
        Phone.play("the first aim", 30000, () -> Phone.state() == 4);
        assertEquals(3, Phone.get(game, "gameMode"));
        Object duck = Phone.get(Phone.get(game, "iniParams"), "duckPinsParams");
        assertSame(duck, Phone.get(game, "currentParams"));
        Object physics = Phone.get(game, "lnkPhysics");
        for (Object pin : (Object[]) Phone.get(physics, "hashedPins")) {
            Group model = (Group) Phone.get(pin, "group");
            // Each pin's group holds both models; find looks them up by their M3G user ids.
            assertTrue("duck pin shown", ((Node) model.find(410141926)).isRenderingEnabled());
            assertFalse("ten pin hidden", ((Node) model.find(286544660)).isRenderingEnabled());
        }

        Object score = ((Object[]) Phone.get(game, "scores"))[0];
        // currentThrow counts the throws recorded in playerThrows, so 2 means both first throws
        // are in.
        Phone.play("two throws", 60000, () -> (Integer) Phone.get(score, "currentThrow") == 2);
        assertEquals("the small ball rolled", Phone.get(duck, "ballRadius"), Phone.get(physics, "ballRadius"));
        int[] pins = (int[]) Phone.get(score, "playerThrows");
        // A third throw is only reached when pins still stand, which this checks.
        assertTrue("pins are left after two throws", pins[1] >= 0 && pins[0] + pins[1] < 10);
        assertEquals("the frame is still open", 0, Phone.get(score, "currentFrame"));
        // -1 means no frame has been closed yet.
        assertEquals(-1, Phone.get(score, "lastClosedFrame"));

        Phone.play("the third throw", 30000, () -> (Integer) Phone.get(score, "currentThrow") == 3);
        assertTrue(pins[2] >= 0 && pins[0] + pins[1] + pins[2] <= 10);
        assertEquals("three throws close the frame", 0, Phone.get(score, "lastClosedFrame"));
        assertEquals(1, Phone.get(score, "currentFrame"));
        // The first frame's running score is its three throws summed, e.g. 3 + 4 + 2 gives 9.
        assertEquals(pins[0] + pins[1] + pins[2], ((int[]) Phone.get(score, "playerScore"))[0]);
    }
}
