/*
 * Writes progress for characters 0 and 2 into the in-memory records and stores it with savePrefs.
 * It then restarts the app and opens the records pages. There it checks the ranking text and the
 * page of character 2 against the saved values. Last, the right soft key leads back to the main
 * menu.
 */
package bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class RecordsTest {

    /**
     * getDeclaredField finds only fields declared on the object's own class, not inherited ones;
     * setAccessible lets private fields be written.
     */
    private static void set(Object target, String field, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    @Test
    public void rankingAndCharacterPagesShowTheProgressReadBackFromTheStore() throws Exception {
        Phone.toMainMenu();
        Object app = Phone.app();
        // The progress of several won tournament matches, set and saved here because playing them takes too long.
        Object[] records = (Object[]) Phone.get(app, "records");
        set(records[0], "localScore", (short) 40);
        set(records[2], "localScore", (short) 300);
        set(records[2], "localMatches", (short) 5);
        set(records[2], "localMatchRecord", (short) 120);
        set(records[2], "localTournRecord", (short) 310);
        set(records[2], "nextMatch", (byte) 6);
        // Without this save the restarted app would have nothing to read back, and the checks
        // below would see defaults.
        app.getClass().getMethod("savePrefs").invoke(app);

        // From here on Phone.app() gives the new app object, so everything below reads restarted
        // and never the old app.
        Object menu = Phone.restartToMainMenu();
        Object restarted = Phone.app();
        Phone.choose(menu, 125, Phone.SOFT_LEFT);
        Object pages = Phone.get(restarted, "playerMenu");
        Phone.waitFor("the records pages", 5000, () -> (Boolean) Phone.get(restarted, "m_playerMenuIsActive"));
        assertEquals(125, Phone.header(pages));
        // The ranking: a line per character, "<place>. <name> <the higher of total and best tournament>".
        String[] ranking = ((String) Phone.get(Phone.get(Phone.world(), "expoInObj"), "m_pText")).split("\\|");
        // Lines come in character order, numbered from 1, not sorted by score: 40, then 0, then
        // 310. Character 2 shows 310, the higher of its total 300 and its best tournament 310.
        assertEquals(4, ranking.length);
        assertTrue(ranking[0], ranking[0].startsWith("1. ") && ranking[0].endsWith(" 40"));
        assertTrue(ranking[1], ranking[1].startsWith("2. ") && ranking[1].endsWith(" 0"));
        assertTrue(ranking[2], ranking[2].startsWith("3. ") && ranking[2].endsWith(" 310"));

        // The pages after the ranking hold characters 0, 1 and 2, so three presses land on
        // character 2; each slide has to end (m_itemNext below 0) before the next press is taken.
        for (int page = 1; page <= 3; page++) {
            Phone.press(Phone.RIGHT);
            Phone.waitFor("the slide to end", 3000, () -> (Integer) Phone.get(pages, "m_itemNext") < 0);
        }
        assertEquals("the page of character 2", 2, Phone.get("userapp.MenuBaseChoosePlayer", "m_characterCurr"));
        // These values reach the restarted object only through the store, so equality proves that
        // the save and the load agree.
        Object shown = ((Object[]) Phone.get(restarted, "records"))[2];
        assertEquals((byte) 6, Phone.get(shown, "nextMatch"));
        assertEquals((short) 120, Phone.get(shown, "localMatchRecord"));
        assertEquals((short) 310, Phone.get(shown, "localTournRecord"));
        assertEquals((short) 300, Phone.get(shown, "localScore"));

        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor("the main menu", 5000, () -> (Boolean) Phone.get(restarted, "m_menuIsActive"));
        assertEquals(142, Phone.header(menu));
    }
}
