/*
 * Plays a precision match (game mode 5), picked through items 27 and 34, in which one pin is
 * ringed as the target before each throw. shownTarget waits for the target screen and checks the
 * ring sits on that pin. throwAt plays a throw, works out the expected points from the pins
 * already gone and those left standing, and checks the score. The first target is hit with a
 * straight throw and the second missed after a step left, after which the same target must return.
 */
package bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class PrecisionTest {

    /**
     * Set at the start of the test and shared by both helpers: the match, its physics and the
     * first player's score.
     */
    private Object game;
    private Object physics;
    private Object score;

    /** Plays up to the target screen (state 23) and checks that the ring is drawn on the target pin. */
    private int shownTarget() throws Exception {
        Phone.play("the target shown", 60000, () -> Phone.state() == 23);
        // precisionTarget indexes pinRemoved directly and the overlay's elements from
        // m_firstPinIndex; the target must still be standing.
        int target = (Integer) Phone.get(game, "precisionTarget");
        assertFalse(((boolean[]) Phone.get(physics, "pinRemoved"))[target]);
        Object overlay = Phone.get(Phone.world(), "throwResultObj");
        assertTrue((Boolean) Phone.get(overlay, "isVisible"));
        Vector elements = (Vector) Phone.get(overlay, "elements");
        // The ten pins follow each other in elements from m_firstPinIndex, so target is added to
        // reach its pin.
        Object ring = elements.elementAt((Integer) Phone.get(overlay, "m_ringIndex"));
        Object pin = elements.elementAt((Integer) Phone.get(overlay, "m_firstPinIndex") + target);
        assertEquals("the ring is on the target pin", Phone.get(pin, "xPos"), Phone.get(ring, "xPos"));
        assertEquals(Phone.get(pin, "yPos"), Phone.get(ring, "yPos"));
        return target;
    }

    /** Throws at the target and checks the points: only a first hit on the target scores. Returns whether it hit. */
    private boolean throwAt(int target, int throwIndex) throws Exception {
        // Pins already off the rack before this throw, needed for the points below.
        int removedBefore = 0;
        for (boolean removed : (boolean[]) Phone.get(physics, "pinRemoved")) {
            removedBefore += removed ? 1 : 0;
        }
        // playerScore is cumulative by throw index, so the expected total builds on the previous
        // entry, or on 0 for the first throw.
        int totalBefore = throwIndex == 0 ? 0 : ((int[]) Phone.get(score, "playerScore"))[throwIndex - 1];
        Phone.play("the throw's result", 60000, () -> Phone.state() == 18);
        // firstPin is the pin the ball met first; only that being the target counts as a hit.
        boolean hit = (Integer) Phone.get(physics, "firstPin") == target;
        if (hit) {
            Object overlay = Phone.get(Phone.world(), "throwResultObj");
            Vector elements = (Vector) Phone.get(overlay, "elements");
            int firstPin = (Integer) Phone.get(overlay, "m_firstPinIndex");
            Phone.waitFor("only the hit target parked off the result's rack", 2000, () -> {
                int parked = 0;
                for (int i = 0; i < 10; i++) {
                    // A pin parked off the result's rack has xPos -200; exactly one parked pin
                    // means only the target went.
                    parked += (Integer) Phone.get(elements.elementAt(firstPin + i), "xPos") == -200 ? 1 : 0;
                }
                return parked == 1;
            });
        }
        int standing = (Integer) Phone.get(game, "throwResult");
        Phone.play("the throw scored", 10000, () -> (Integer) Phone.get(score, "currentThrow") == throwIndex + 1);
        // On a hit the points are the pins downed this throw, plus 10 when none stand: 1 removed
        // before and 4 standing gives 10 - 4 - 1 = 5; 1 removed and 0 standing gives 9 + 10 = 19.
        int points = hit ? 10 - standing - removedBefore + (standing == 0 ? 10 : 0) : 0;
        assertEquals(totalBefore + points, ((int[]) Phone.get(score, "playerScore"))[throwIndex]);
        // playerThrows holds 10 for a hit and 0 for a miss, not the pins downed.
        assertEquals(hit ? 10 : 0, ((int[]) Phone.get(score, "playerThrows"))[throwIndex]);
        // A hit target is removed from the rack; a missed one stays for the next throw.
        assertEquals("a hit target leaves the rack", hit, ((boolean[]) Phone.get(physics, "pinRemoved"))[target]);
        return hit;
    }

    @Test
    public void theTargetIsRingedBeforeEachThrowAndScoresOnlyWhenHitFirst() throws Exception {
        game = Phone.toMatch(27, 34);
        physics = Phone.get(game, "lnkPhysics");
        score = ((Object[]) Phone.get(game, "scores"))[0];

        int first = shownTarget();
        assertEquals(5, Phone.get(game, "gameMode"));
        // play throws straight at middle power, so this hit relies on the first target being the
        // pin that throw meets first.
        assertTrue("a straight throw hits the head pin first", throwAt(first, 0));
        assertTrue(((int[]) Phone.get(score, "playerScore"))[0] > 0);

        int second = shownTarget();
        assertNotEquals("after a hit the next target is shown", first, second);
        // One step to the left: the ball meets pin 1 before the target on the right.
        Phone.play("the aim", 10000, () -> Phone.state() == 4 && !(Boolean) Phone.get(game.getClass(), "m_keysIgnore"));
        Phone.press(Phone.LEFT);
        // The throw must start only after nPlayerPos has gone below 0, or it would still go
        // straight.
        Phone.waitFor("the step", 5000, () -> Phone.state() == 4 && (Float) Phone.get(physics, "nPlayerPos") < 0);
        assertFalse("another pin hit first", throwAt(second, 1));

        // The miss left the target standing, so the same pin is ringed again.
        assertEquals("after a miss the same target is shown", second, shownTarget());
    }
}
