/*
 * Walks the options screens. Music is switched on and off, checked through the settings and
 * SoundManager's track 4. Vibration is switched on and checked at byte 8 of the saved record. A
 * record's nextMatch is then set to 5 and saved, and the reset item must zero it in both the
 * record and the object and turn vibration off.
 */
package bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class OptionsTest {

    /**
     * Record 1 of amf_store, read again on every call so each assert sees the latest save.
     */
    private static byte[] saved() throws Exception {
        return MIDletBridge.getRecordStoreManager().openRecordStore("amf_store", false).getRecord(1);
    }

    @Test
    public void musicAndVibrationSwitchAndResetErasesSavedProgress() throws Exception {
        Object menu = Phone.toMainMenu();
        Object app = Phone.app();
        Object settings = Phone.get(app, "settings");
        Phone.choose(menu, 30);
        Phone.choose(menu, 46);
        Phone.choose(menu, 50);
        assertTrue((Boolean) Phone.get(settings, "musicOn"));
        Class sounds = Class.forName("vallevel.SoundManager", true, app.getClass().getClassLoader());
        // isPlaying is static, so invoke gets null; 4 is the track the message calls menu music.
        assertEquals("menu music plays", true, sounds.getMethod("isPlaying", int.class).invoke(null, 4));
        Phone.choose(menu, 46);
        Phone.choose(menu, 51);
        assertEquals("menu music stopped", false, sounds.getMethod("isPlaying", int.class).invoke(null, 4));
        assertEquals(30, Phone.header(menu));
        Phone.choose(menu, 45);
        Phone.choose(menu, 50);
        assertTrue((Boolean) Phone.get(settings, "vibOn"));
        assertEquals("vibration saved", 1, saved()[8]);

        Object kitty = ((Object[]) Phone.get(app, "records"))[1];
        // Reading through Phone.get first fails the test if the field is absent.
        Phone.get(kitty, "nextMatch");
        java.lang.reflect.Field next = kitty.getClass().getDeclaredField("nextMatch");
        next.setAccessible(true);
        next.setByte(kitty, (byte) 5);
        app.getClass().getMethod("savePrefs").invoke(app);
        // savePrefs writes this nextMatch at offset 9 + 22 + 8 = 39.
        assertEquals(5, saved()[9 + 22 + 8]);

        Phone.choose(menu, 152);
        Phone.choose(menu, 48);
        // Item 48 confirms the reset, which writes the record again as well as clearing the
        // object.
        assertEquals(0, saved()[9 + 22 + 8]);
        assertEquals(0, next.getByte(kitty));
        assertFalse((Boolean) Phone.get(settings, "vibOn"));
    }
}
