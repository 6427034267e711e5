/*
 * Drives one running MIDlet through key presses and reads its screens' private fields by
 * reflection. The MIDlet is started once for the whole class, so each test must return to the main
 * menu with item 0 highlighted, which the after-test check enforces.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main menu, its sound setting and the help, used through the running MIDlet's keys. Each
 * test starts and ends on the main menu with New Game highlighted.
 */
public class MenuTest {

    @BeforeClass
    public static void startAtTheMenu() throws Exception {
        Phone.start();
        Phone.toTheMenu();
    }

    @After
    public void backOnTheMainMenu() throws Exception {
        assertEquals("MenuScreen", Phone.screen());
        assertEquals(0, highlighted());
    }

    /**
     * The first entry of the menu screen's selectedIndices is taken as the highlighted main menu
     * item.
     */
    static int highlighted() throws Exception {
        return ((int[]) Phone.get(Phone.current(), "selectedIndices"))[0];
    }

    /**
     * Asks the canvas for the key code of a game action, so the emulated phone's own mapping is
     * used instead of a fixed code.
     */
    static int gameKey(int action) {
        return ((Canvas) Phone.current()).getKeyCode(action);
    }

    @Test
    public void upAndDownWrapAndSkipTheGreyedResume() throws Exception {
        // Index 1 is never reached and 4 wraps to 0, while going up 0 wraps to 4 and 2 jumps to 0;
        // the first press of each run uses the game key and the rest use the number key.
        int[] downs = {2, 3, 4, 0};
        for (int i = 0; i < downs.length; i++) {
            Phone.press(i == 0 ? gameKey(Canvas.DOWN) : Phone.KEY_8);
            assertEquals(downs[i], highlighted());
        }
        int[] ups = {4, 3, 2, 0};
        for (int i = 0; i < ups.length; i++) {
            Phone.press(i == 0 ? gameKey(Canvas.UP) : Phone.KEY_2);
            assertEquals(ups[i], highlighted());
        }
    }

    @Test
    public void soundIsOnAtFirstAndSelectingItFlipsItAndTheMusic() throws Exception {
        Object theme = Phone.get(Phone.current(), "theme");
        Object player = Phone.get(theme, "soundPlayer");
        assertTrue(Phone.getBoolean(theme, "soundEnabled"));
        // One press down lands on index 2, the sound item, and the final press up returns to 0.
        Phone.press(Phone.KEY_8);
        Phone.press(Phone.LEFT_SOFT);
        assertFalse(Phone.getBoolean(theme, "soundEnabled"));
        assertNull(Phone.get(player, "player"));
        Phone.press(gameKey(Canvas.FIRE));
        assertTrue(Phone.getBoolean(theme, "soundEnabled"));
        assertNotNull(Phone.get(player, "player"));
        Phone.press(Phone.KEY_2);
    }

    @Test
    public void helpListsTopicsScrollsALongOneAndStepsBack() throws Exception {
        // Two presses down go from 0 to 2 to 3, the help item.
        Phone.press(Phone.KEY_8);
        Phone.press(Phone.KEY_8);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForScreen("HelpMenu");
        Object help = Phone.current();
        int[] moves = {Phone.KEY_8, Phone.KEY_2, Phone.KEY_2, Phone.KEY_8};
        // Going up from topic 0 wraps to the last topic, index 4.
        int[] items = {1, 0, 4, 0};
        for (int i = 0; i < moves.length; i++) {
            Phone.press(moves[i]);
            assertEquals(items[i], Phone.getInt(help, "selectedItem"));
        }
        Phone.press(Phone.KEY_5);
        assertEquals(0, Phone.getInt(help, "viewingItem"));
        // Forces the pending paint so moreText reflects the panel as drawn.
        Phone.display().serviceRepaints();
        // The overview runs past the panel: it scrolls down to its end and back up to its start
        assertTrue(Phone.getBoolean(help, "moreText"));
        int lines = 0;
        while (Phone.getBoolean(help, "moreText")) {
            Phone.press(Phone.KEY_8);
            Phone.display().serviceRepaints();
            // Each press down scrolls exactly one line; the bound of 100 stops a runaway loop.
            assertEquals(++lines, Phone.getInt(help, "textOffset"));
            assertTrue(lines < 100);
        }
        Phone.press(Phone.KEY_8);
        assertEquals(lines, Phone.getInt(help, "textOffset"));
        Phone.press(Phone.KEY_2);
        assertEquals(lines - 1, Phone.getInt(help, "textOffset"));

        // The first press leaves the topic for the topic list, the second leaves help.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(-1, Phone.getInt(help, "viewingItem"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen("MenuScreen");
        // From item 3, two presses up give 2 and then 0, restoring the state the after-test check
        // expects.
        Phone.press(Phone.KEY_2);
        Phone.press(Phone.KEY_2);
    }
}
