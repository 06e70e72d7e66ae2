package bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ThrowTest {

    private static float bowlerX() throws Exception {
        Object bowler = Phone.get(((Object[]) Phone.get(Phone.world(), "players"))[0], "bowlerObj");
        java.lang.reflect.Method swerve = bowler.getClass().getMethod("getSwerveObject");
        swerve.setAccessible(true);
        Object node = swerve.invoke(bowler);
        float[] xyz = new float[3];
        node.getClass().getMethod("getTranslation", float[].class).invoke(node, xyz);
        return xyz[0];
    }

    @Test
    public void aStepAsideThenTwoThrowsKnockPinsAndScoreTheFrame() throws Exception {
        Object game = Phone.toQuickGame();
        float before = bowlerX();
        Phone.press(Phone.LEFT);
        Phone.waitFor("the step to end", 5000, () -> Phone.state() == 4 && bowlerX() != before);
        assertNotEquals(before, bowlerX(), 0.0001f);

        Object score = ((Object[]) Phone.get(game, "scores"))[0];
        boolean[] standing = (boolean[]) Phone.get(Phone.get(game, "lnkPhysics"), "leftPins");
        int[] racked = {-1};
        // A strike or a spare is scored only with the next throw or two: play until the first frame is closed,
        // and count the pins standing while the second throw rolls.
        Phone.play("the first frame", 120000, () -> {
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
        assertEquals("pins standing for the second throw", pins[0] == 10 ? 10 : 10 - pins[0], racked[0]);
        int bonus = pins[0] + pins[1] >= 10 ? pins[2] : 0;
        assertEquals(pins[0] + pins[1] + bonus, ((int[]) Phone.get(score, "playerScore"))[0]);
    }
}
