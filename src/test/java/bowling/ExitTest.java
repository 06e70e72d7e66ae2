/*
 * Checks the exit prompt: OK on its first choice returns to the main menu (header 142), while
 * RIGHT then OK destroys the MIDlet and leaves a 1072-byte record 1 in amf_store.
 */
package bowling;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void noReturnsToTheMenuAndYesDestroysTheMidletSavingPreferences() throws Exception {
        Object menu = Phone.toMainMenu();
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.OK);
        assertEquals(142, Phone.header(menu));
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.OK);
        // The MIDlet class's static state field is read as 3 once it is destroyed.
        Phone.waitFor("the MIDlet to be destroyed", 5000, () -> (Integer) Phone.get(Phone.midlet().getClass(), "state") == 3);
        RecordStore store = MIDletBridge.getRecordStoreManager().openRecordStore("amf_store", false);
        assertEquals(1072, store.getRecord(1).length);
    }
}
