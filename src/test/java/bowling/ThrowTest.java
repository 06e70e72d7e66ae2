/*
 * Starts a quick game, steps the bowler left and checks that its x position moved. It then plays
 * the first frame while sampling the physics on every poll: the highest point of the ball and the
 * pins, and the pins standing while the second throw rolls. At the end it checks that pins fell,
 * that nothing rose above a third of WORLDBORDER, that the second throw faced the right number of
 * pins, and that frame 0 scores its pins plus any strike or spare bonus.
 */
package bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ThrowTest {

    /**
     * The x comes from the translation of the node given by the private getSwerveObject;
     * getTranslation fills the three-element array.
     */
    private static float bowlerX() throws Exception {
        Object bowler = Phone.get(((Object[]) Phone.get(Phone.world(), "players"))[0], "bowlerObj");
        java.lang.reflect.Method swerve = bowler.getClass().getMethod("getSwerveObject");
        swerve.setAccessible(true);
        Object node = swerve.invoke(bowler);
        float[] xyz = new float[3];
        node.getClass().getMethod("getTranslation", float[].class).invoke(node, xyz);
        return xyz[0];
    }

    /** The top of the highest particle of a ball or pin, in the physics' fixed point. */
    private static int highest(Object body) throws Exception {
        // Only the first size particles count; a body with size 0 gives Integer.MIN_VALUE, which
        // never raises the maximum.
        Object[] x = (Object[]) Phone.get(body, "x");
        int[] radius = (int[]) Phone.get(body, "radius");
        int top = Integer.MIN_VALUE;
        for (int i = 0; i < (Integer) Phone.get(body, "size"); i++) {
            top = Math.max(top, (Integer) Phone.get(x[i], "z") + radius[i]);
        }
        return top;
    }

    @Test
    public void aStepAsideThenTwoThrowsKnockPinsAndScoreTheFrame() throws Exception {
        Object game = Phone.toQuickGame();
        float before = bowlerX();
        Phone.press(Phone.LEFT);
        // State 4 alone does not show the end of the step; the x must also have changed from its
        // value before the press.
        Phone.waitFor("the step to end", 5000, () -> Phone.state() == 4 && bowlerX() != before);
        assertNotEquals(before, bowlerX(), 0.0001f);

        Object score = ((Object[]) Phone.get(game, "scores"))[0];
        Object physics = Phone.get(game, "lnkPhysics");
        boolean[] standing = (boolean[]) Phone.get(physics, "leftPins");
        // One-element arrays let the lambdas below update values; racked stays -1 if the second
        // throw is never seen rolling.
        int[] racked = {-1};
        int ceiling = (Integer) Phone.get("userapp.Physics", "WORLDBORDER") / 3;
        int[] top = {0};
        // A strike or a spare is scored only with the next throw or two: play until the first frame is closed,
        // and count the pins standing while the second throw rolls. Ball and pins stay under the ceiling.
        Phone.play("the first frame", 120000, () -> {
            top[0] = Math.max(top[0], highest(Phone.get(physics, "ball")));
            for (Object pin : (Object[]) Phone.get(physics, "pins")) {
                top[0] = Math.max(top[0], highest(pin));
            }
            // State 16 at currentThrow 1 is the second throw rolling; the count is taken again on
            // each poll, so the last count from the roll is kept.
            if (Phone.state() == 16 && (Integer) Phone.get(score, "currentThrow") == 1) {
                racked[0] = 0;
                for (boolean pin : standing) {
                    racked[0] += pin ? 1 : 0;
                }
            }
            return (Integer) Phone.get(score, "lastClosedFrame") >= 0 && Phone.state() == 4;
        });
        int[] pins = (int[]) Phone.get(score, "playerThrows");
        assertTrue("pins fell", pins[0] + pins[1] > 0);
        assertTrue("ball and pins under the ceiling: " + top[0], top[0] <= ceiling);
        // After a strike a full rack of 10 stands; otherwise 10 minus the first throw, so 7 down
        // leaves 3.
        assertEquals("pins standing for the second throw", pins[0] == 10 ? 10 : 10 - pins[0], racked[0]);
        // playerThrows holds throws in order, so this covers both cases: a spare of 7 and 3
        // followed by 5 scores 15, and a strike followed by 3 and 4 scores 17.
        int bonus = pins[0] + pins[1] >= 10 ? pins[2] : 0;
        assertEquals(pins[0] + pins[1] + bonus, ((int[]) Phone.get(score, "playerScore"))[0]);
    }
}
