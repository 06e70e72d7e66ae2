package bowling;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.Test;
import org.microemu.app.ui.swing.SwingDeviceComponent;

public class MuteTest {

    /** '#' typed into the emulator's window as on a US keyboard: Shift+3, Shift let go before the 3. */
    private static void typePound(SwingDeviceComponent window) throws InterruptedException {
        window.keyPressed(new KeyEvent(window, KeyEvent.KEY_PRESSED, 0, KeyEvent.SHIFT_DOWN_MASK, KeyEvent.VK_3, '#'));
        window.keyReleased(new KeyEvent(window, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_3, '3'));
        Thread.sleep(100); // the window sends the release through MicroEmulator's 50 ms release timer
        Phone.settle();
    }

    @Test
    public void poundMutesAndUnmutesSoundAndMusic() throws Exception {
        Phone.start();
        Phone.press(Phone.OK);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.OK);
        Object settings = Phone.get(Phone.app(), "settings");
        SwingDeviceComponent window = new SwingDeviceComponent();
        typePound(window);
        assertFalse((Boolean) Phone.get(settings, "soundOn"));
        assertFalse((Boolean) Phone.get(settings, "musicOn"));
        typePound(window);
        assertTrue((Boolean) Phone.get(settings, "soundOn"));
        assertTrue((Boolean) Phone.get(settings, "musicOn"));
    }
}
