package bowling;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void startReachesTheLanguageScreen() throws Exception {
        Phone.start();
        assertTrue((Boolean) Phone.get("userapp.UserApp", "m_LangSelIsActive"));
        Phone.waitFor("the language screen to be painted", 5000, () -> Phone.get(Phone.app(), "langMenu") != null);
    }
}
