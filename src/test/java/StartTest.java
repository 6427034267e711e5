/*
 * Starts the MIDlet and checks the screens in order: loading first, then the splash, then the main
 * menu after a key.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void loadingThenSplashThenMenuOnAKey() throws Exception {
        Phone.start();
        Phone.waitFor("the first screen", 20000, () -> Phone.screen() != null);
        assertEquals("LoadingScreen", Phone.screen());
        Phone.waitForScreen("SplashScreen");
        Phone.press(Phone.KEY_5);
        Phone.waitForScreen("MenuScreen");
    }
}
