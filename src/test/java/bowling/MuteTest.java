package bowling;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MuteTest {

    @Test
    public void poundMutesAndUnmutesSoundAndMusic() throws Exception {
        Phone.start();
        Phone.press(Phone.OK);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.OK);
        Object settings = Phone.get(Phone.app(), "settings");
        Phone.press('#');
        assertFalse((Boolean) Phone.get(settings, "soundOn"));
        assertFalse((Boolean) Phone.get(settings, "musicOn"));
        Phone.press('#');
        assertTrue((Boolean) Phone.get(settings, "soundOn"));
        assertTrue((Boolean) Phone.get(settings, "musicOn"));
    }
}
