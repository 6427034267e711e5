import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Exit, and the next start of the MIDlet from the phone's launcher, which reads the saved sound
 * setting back.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExitTest {

    static String midlet() {
        Object midlet = MIDletBridge.getCurrentMIDlet();
        // An empty name when no MIDlet runs lets the checks compare it without a null test.
        return midlet == null ? "" : midlet.getClass().getName();
    }

    static void exit() throws Exception {
        // Up from New Game wraps round to Exit at the foot of the menu.
        Phone.press(Phone.KEY_2);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForScreen("ExitSplashScreen");
    }

    static void waitForTheLauncher(long millis) throws Exception {
        Phone.waitFor("the launcher", millis, () -> midlet().endsWith("Launcher"));
    }

    @Test
    public void a_exitQuitsOnAKeyAndTheNextStartReadsTheSavedSound() throws Exception {
        Phone.start();
        Phone.toTheMenu();
        // 8 then left soft turns the sound off, and 2 goes back to New Game, so the saved setting
        // is off.
        Phone.press(Phone.KEY_8);
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.KEY_2);
        exit();
        // The MIDlet is gone before the phone could answer for the key
        Phone.send(Phone.KEY_5);
        waitForTheLauncher(2000);

        // The phone starts the MIDlet again the way its launcher's Start does, keeping its storage
        Phone.call(Phone.get(MIDletBridge.getCurrentMIDlet(), "common"), "initMIDlet", true);
        Phone.waitFor("the next start", 20000, () -> midlet().equals("BattleShips"));
        Phone.toTheMenu();
        Object theme = Phone.get(MIDletBridge.getCurrentMIDlet(), "theme");
        // Sound starts on, so finding it off shows the saved setting was read.
        assertFalse(Phone.getBoolean(theme, "soundEnabled"));
    }

    @Test
    public void b_exitQuitsOnItsOwnAfterFiveSeconds() throws Exception {
        // This relies on a_ having left the restarted MIDlet at the main menu.
        exit();
        long shown = System.currentTimeMillis();
        waitForTheLauncher(8000);
        // 4900 ms leaves 100 ms for timer and polling slack against the five seconds.
        assertTrue(System.currentTimeMillis() - shown >= 4900);
    }
}
