package bowling.device;

import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * The device class that bowling/device.xml names: MicroEmulator's J2SEDevice, with one change to the PC
 * keyboard. MicroEmulator sends a typed character as the key code ('*' 42, '#' 35) and reads the character
 * again from the release. On a keyboard where '*' and '#' need Shift, letting Shift go first makes the
 * release read '8' or '3': 42 or 35 then counts as held, and every later press arrives as keyRepeated.
 * Here a release sends the character that the same PC key sent when it was pressed.
 */
public class KeyboardDevice extends J2SEDevice {

    private final InputMethod inputMethod = new J2SEInputMethod() {

        /** The character each held PC key sent, by its AWT key code. */
        private final Map<Integer, Character> pressedChars = new HashMap<Integer, Character>();

        /** The PC key of the event that the emulator's window handles now; it asks for the button first. */
        private int pcKey;

        public J2SEButton getButton(KeyEvent ev) {
            pcKey = ev.getKeyCode();
            return super.getButton(ev);
        }

        public void buttonPressed(J2SEButton button, char keyChar) {
            pressedChars.put(pcKey, keyChar);
            super.buttonPressed(button, keyChar);
        }

        public void buttonReleased(J2SEButton button, char keyChar) {
            Character pressed = pressedChars.remove(pcKey);
            super.buttonReleased(button, pressed != null ? pressed : keyChar);
        }
    };

    public InputMethod getInputMethod() {
        return inputMethod;
    }
}
