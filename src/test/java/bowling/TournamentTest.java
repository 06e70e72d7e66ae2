/*
 * Plays tournament match 0 of character 0 against character 2 until the results. It decides from
 * the two totals, and on a tie from the time scores, whether the player won. It checks that
 * verdict against the game, the record's next match and score, lane 2's unlock and the saved
 * record bytes. It then steps through the results screens and restarts. After a restart the
 * tournament menu must offer to continue only after a win, with match 1 against character 1 on
 * lane 3.
 */
package bowling;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class TournamentTest {

    /**
     * openRecordStore with false does not create the store; record 1 is read back as raw bytes.
     */
    private static byte[] saved() throws Exception {
        return MIDletBridge.getRecordStoreManager().openRecordStore("amf_store", false).getRecord(1);
    }

    /** From the main menu: go solo, tournament, character 0 (the picker opens on it), up to its tournament menu. */
    private static void toTournamentMenu(Object menu) throws Exception {
        Object app = Phone.app();
        Phone.choose(menu, 27);
        Phone.choose(menu, 36);
        Phone.waitFor("the character picker", 5000, () -> (Boolean) Phone.get(app, "m_playerMenuIsActive"));
        Phone.press(Phone.OK);
        Phone.waitFor("the tournament menu", 5000, () -> (Boolean) Phone.get(app, "m_menuIsActive") && Phone.header(menu) == 36);
    }

    /** Whether the opponent's talk box shows a text. */
    private static boolean talk() throws Exception {
        Object box = Phone.get(Phone.world(), "expoInObj");
        return (Boolean) Phone.get(box, "isVisible") && Phone.get(box, "m_pText") != null;
    }

    private static void toPreMatchTalk() throws Exception {
        // The talk is checked only once resource loading has finished and the game is in state 23.
        Phone.waitFor("the pre-match talk", 60000, () -> !(Boolean) Phone.get(Phone.world(), "m_resLoading") && Phone.state() == 23);
        assertTrue(talk());
    }

    private static int opponent() throws Exception {
        return (Integer) Phone.get(((Object[]) Phone.get(Phone.world(), "players"))[1], "playerId");
    }

    private static int total(Object game, int player) throws Exception {
        Object score = ((Object[]) Phone.get(game, "scores"))[player];
        // playerScore keeps running totals, so the entry at the last closed frame is the match
        // total.
        return ((int[]) Phone.get(score, "playerScore"))[(Integer) Phone.get(score, "lastClosedFrame")];
    }

    @Test
    public void aMatchIsWonOnTheScoresAndAWinIsSavedAndContinuedAfterARestart() throws Exception {
        Object menu = Phone.toMainMenu();
        Object app = Phone.app();
        toTournamentMenu(menu);
        // With no saved progress the menu lists only item 23, a new tournament.
        assertArrayEquals("no progress: only a new tournament", new int[] {23}, (int[]) Phone.get(menu, "m_itemList"));
        Phone.choose(menu, 23);
        toPreMatchTalk();
        assertEquals("match 0 of character 0 is against character 2", 2, opponent());

        boolean[] postMatchTalk = {false};
        Phone.play("the results", 720000, () -> {
            // The |= keeps a talk seen in state 24 true even after the game has moved on to the
            // results.
            postMatchTalk[0] |= Phone.state() == 24 && talk();
            return (Boolean) Phone.get(app, "m_gameResMenuIsActive");
        });
        assertTrue(postMatchTalk[0]);
        Object game = Phone.get(app, "game");
        int player = total(game, 0);
        int cpu = total(game, 1);
        Method time = Phone.world().getClass().getMethod("getTotalTimeScore", int.class);
        time.setAccessible(true);
        // A tie in pins goes to the lower total time score: 150 each, with times 80 and 95, is a
        // win for player 0.
        boolean won = player > cpu || player == cpu && (Integer) time.invoke(Phone.world(), 0) < (Integer) time.invoke(Phone.world(), 1);
        System.out.println("TournamentTest: player " + player + ", CPU " + cpu + (won ? ", won" : ", lost"));
        assertEquals(won, Phone.get(game, "playerWon"));
        Object record = ((Object[]) Phone.get(app, "records"))[0];
        assertEquals("a win moves on to match 1", (byte) (won ? 1 : 0), Phone.get(record, "nextMatch"));
        // Bytes 9 + 8 and 2 of the saved record must match the in-memory effects of the match: 1
        // after a win, 0 after a loss.
        assertEquals(won ? 1 : 0, saved()[9 + 8]);
        assertEquals("a won match 0 unlocks lane 2", won, ((boolean[]) Phone.get(Phone.get(app, "settings"), "unlockedLanes"))[2]);
        assertEquals(won ? 1 : 0, saved()[2]);
        // Only a won match sets localScore to the player's total; after a loss it stays 0.
        assertEquals((short) (won ? player : 0), Phone.get(record, "localScore"));

        Object results = Phone.get(app, "gameResMenu");
        // The winner id is character 0 after a win and opponent 2 after a loss.
        assertEquals(won ? 0 : 2, Phone.get(results, "m_winnerId"));
        assertEquals("the loser first", false, Phone.get(results, "showWinner"));
        // Each OK moves one step: from the loser to the winner, then to the winner results screen,
        // then back to the tournament menu.
        Phone.press(Phone.OK);
        assertEquals("then the winner", true, Phone.get(results, "showWinner"));
        Phone.press(Phone.OK);
        assertTrue((Boolean) Phone.get(app, "m_winnerResMenuIsActive"));
        Phone.press(Phone.OK);
        Phone.waitFor("the tournament menu", 5000, () -> (Boolean) Phone.get(app, "m_menuIsActive") && Phone.header(menu) == 36);

        // The restart makes the menu come from the stored progress only.
        Object menuAfterRestart = Phone.restartToMainMenu();
        toTournamentMenu(menuAfterRestart);
        if (won) {
            // A saved win puts continue (24) ahead of new (23).
            assertArrayEquals("continue or new", new int[] {24, 23}, (int[]) Phone.get(menuAfterRestart, "m_itemList"));
            Phone.choose(menuAfterRestart, 24);
            toPreMatchTalk();
            assertEquals("match 1 of character 0 is against character 1", 1, opponent());
            assertEquals("on lane 3", 3, Phone.get(Phone.world(), "currentLaneId"));
        } else {
            assertArrayEquals("still only a new tournament", new int[] {23}, (int[]) Phone.get(menuAfterRestart, "m_itemList"));
        }
    }
}
