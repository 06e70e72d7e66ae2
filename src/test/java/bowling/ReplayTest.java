/*
 * Plays to the result of the first throw (state 19) and presses 0, which replays the throw through
 * the roll state 16 and on to its result again. The check is that currentThrow stays at 1 and the
 * first throw's pins are unchanged, so the replay was not scored a second time.
 */
package bowling;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ReplayTest {

    @Test
    public void zeroReplaysTheThrowWithoutScoringItTwice() throws Exception {
        Object game = Phone.toQuickGame();
        Object score = ((Object[]) Phone.get(game, "scores"))[0];
        Phone.play("the throw's result", 60000, () -> Phone.state() == 19);
        int pins = ((int[]) Phone.get(score, "playerThrows"))[0];
        Phone.press('0');
        Phone.waitFor("the replayed roll", 5000, () -> Phone.state() == 16);
        Phone.play("the replay's end", 60000, () -> Phone.state() == 19);
        assertEquals(1, Phone.get(score, "currentThrow"));
        assertEquals(pins, ((int[]) Phone.get(score, "playerThrows"))[0]);
    }
}
