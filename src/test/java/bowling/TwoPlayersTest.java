/*
 * Sets up a two-player game by choosing item 38, picking two characters (the same one twice is
 * refused) and then a lane. It checks that each turn is announced with the character's name from
 * StringTable. It plays the first player's frame and the second player's first throw, and checks
 * that each is scored only in that player's slot.
 */
package bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TwoPlayersTest {

    @Test
    public void twoCharactersTakeTurnsAnnouncedAndBothThrowsAreScored() throws Exception {
        Object menu = Phone.toMainMenu();
        Object app = Phone.app();
        Phone.choose(menu, 38);
        Object picker = Phone.get(app, "playerMenu");
        Phone.choose(picker, 57);
        // Picking 57 a second time is refused, so the picker stays active; 58 then gives a
        // different second character.
        Phone.choose(picker, 57);
        assertTrue("the same character twice is refused", (Boolean) Phone.get(app, "m_playerMenuIsActive"));
        Phone.choose(picker, 58);
        Phone.choose(Phone.get(app, "laneMenu"), 79);

        Object game = Phone.get(app, "game");
        Class strings = Class.forName("vallevel.StringTable", true, app.getClass().getClassLoader());
        java.lang.reflect.Method string = strings.getMethod("get", int.class);
        // Each expected announcement is a name, a space and string 16 (ready) or string 335 (the
        // pass-the-phone call).
        String player1 = (String) string.invoke(null, 2), player2 = (String) string.invoke(null, 3);
        String ready = (String) string.invoke(null, 16), pass = (String) string.invoke(null, 335);
        Phone.waitFor("the first player's turn announced", 30000, () -> Phone.state() == 1
            && (player1 + " " + ready).equals(Phone.get(Phone.get(Phone.world(), "guiObj"), "readyString")));
        assertEquals(1, Phone.get(game, "gameMode"));
        Object[] players = (Object[]) Phone.get(Phone.world(), "players");
        assertEquals(0, Phone.get(players[0], "playerId"));
        assertEquals(1, Phone.get(players[1], "playerId"));
        Object gui = Phone.get(Phone.world(), "guiObj");

        Object[] scores = (Object[]) Phone.get(game, "scores");
        // By this point the first player has thrown twice: frame 0 is closed and currentThrow is
        // 2.
        Phone.play("the second player's turn", 60000, () -> (Integer) Phone.get(game, "currentPlayer") == 1 && Phone.state() == 1);
        assertEquals("the first player's frame is scored", 0, Phone.get(scores[0], "lastClosedFrame"));
        int[] first = (int[]) Phone.get(scores[0], "playerThrows");
        assertEquals("after two throws", 2, Phone.get(scores[0], "currentThrow"));
        // The second throw can fell only what the first left: 6 then 3 is an open frame scoring 9.
        assertTrue("the second throw counts what it felled", first[1] >= 0 && first[0] + first[1] <= 10);
        assertEquals(first[0] + first[1], ((int[]) Phone.get(scores[0], "playerScore"))[0]);
        assertEquals(1, Phone.get(Phone.world(), "currentBowler"));
        Phone.waitFor("the second player's turn announced", 5000, () -> (player2 + " " + ready).equals(Phone.get(gui, "readyString")));
        // After the ready announcement, messageToggle turns on and the text switches to the name
        // plus string 335.
        Phone.waitFor("the pass-the-phone call", 5000, () -> (Boolean) Phone.get(gui, "messageToggle"));
        assertEquals(player2 + " " + pass, Phone.get(gui, "readyString"));
        assertTrue("the second character is loaded", (Boolean) Phone.get(players[1], "isLoaded"));

        Phone.play("the second player's throw", 60000, () -> Phone.state() == 18);
        // throwResult is read here as the pins left standing, so 3 standing means 7 scored into
        // scores[1].
        int standing = (Integer) Phone.get(game, "throwResult");
        Phone.play("its score", 10000, () -> (Integer) Phone.get(scores[1], "currentThrow") == 1);
        assertEquals(10 - standing, ((int[]) Phone.get(scores[1], "playerThrows"))[0]);
        // The first player's counter stays at 2, showing that the second player's throw went only
        // into scores[1].
        assertEquals(2, Phone.get(scores[0], "currentThrow"));
    }
}
