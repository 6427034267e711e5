import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless phone, presses its keys and reads its screens. The
 * MIDlet's classes come from the emulator's own class loader, so screens are known by class name.
 */
public final class Phone {
    /**
     * Soft keys are negative codes; number keys send their own character codes.
     */
    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;
    public static final int KEY_2 = '2';
    public static final int KEY_4 = '4';
    public static final int KEY_5 = '5';
    public static final int KEY_6 = '6';
    public static final int KEY_8 = '8';

    /**
     * Conditions read fields by reflection, which throws checked exceptions.
     */
    public interface Condition {
        boolean met() throws Exception;
    }

    public static void start() {
        Headless.main(new String[] {"BattleShips"});
    }

    /**
     * Waits out the splash and leaves it with a key for the main menu.
     */
    public static void toTheMenu() throws Exception {
        waitForScreen("SplashScreen");
        press(KEY_5);
        waitForScreen("MenuScreen");
    }

    public static DisplayAccess display() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        // No MIDlet means no display, for instance once the MIDlet has exited.
        return access == null ? null : access.getDisplayAccess();
    }

    public static Displayable current() {
        // Unlike screen, this expects a running MIDlet and fails when there is none.
        return display().getCurrent();
    }

    public static String screen() {
        DisplayAccess display = display();
        Displayable current = display == null ? null : display.getCurrent();
        return current == null ? null : current.getClass().getName();
    }

    public static void send(int key) {
        // The same display for both, since a key may end the MIDlet before it is released
        DisplayAccess display = display();
        display.keyPressed(key);
        display.keyReleased(key);
    }

    /**
     * Presses and releases a key, and returns once the phone's event thread has handled both.
     */
    public static void press(int key) throws Exception {
        send(key);
        // Runnables passed to callSerially run on the event thread after the events queued before
        // them, so the countdown marks both key events as handled.
        CountDownLatch handled = new CountDownLatch(1);
        display().getDisplay().callSerially(handled::countDown);
        Assert.assertTrue("key " + key + " not handled", handled.await(10, TimeUnit.SECONDS));
    }

    public static void waitFor(String what, long millis, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before each 2 ms sleep, so one already met returns at once; the
        // failure message names the current screen.
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                Assert.fail("timed out waiting for " + what + "; screen is " + screen());
            }
            Thread.sleep(2);
        }
    }

    public static void waitForScreen(final String name) throws Exception {
        waitFor(name, 20000, () -> name.equals(screen()));
    }

    /**
     * Reads a field of a screen or of the MIDlet, private ones too.
     */
    public static Object get(Object target, String name) throws Exception {
        // getDeclaredField sees only one class, so the search climbs through the superclasses.
        for (Class type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static int getInt(Object target, String name) throws Exception {
        return ((Integer) get(target, name)).intValue();
    }

    public static boolean getBoolean(Object target, String name) throws Exception {
        return ((Boolean) get(target, name)).booleanValue();
    }

    /**
     * Calls a public method of a MIDlet object by name and number of arguments.
     */
    public static Object call(Object target, String name, Object... args) throws Exception {
        // getMethods holds public methods, inherited ones too; the first match of name and
        // argument count is taken, and invoke unboxes Integer arguments into int parameters.
        Method[] methods = target.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                return methods[i].invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Slides the board's cursor one cell a key press to row, col.
     */
    public static void moveTo(final Object board, int row, int col) throws Exception {
        // Rows are reached before columns; 40 presses is well above the 20 that a 12 by 10 grid
        // can need.
        for (int presses = 0; getInt(board, "cursorRow") != row || getInt(board, "cursorCol") != col; presses++) {
            Assert.assertTrue("the cursor does not reach " + row + "," + col, presses < 40);
            if (getInt(board, "cursorRow") != row) {
                press(getInt(board, "cursorRow") < row ? KEY_8 : KEY_2);
            } else {
                press(getInt(board, "cursorCol") < col ? KEY_6 : KEY_4);
            }
            // The cursor slides between cells, so the next press waits until moveMode is back at
            // 0.
            waitFor("the cursor to stop", 5000, () -> getInt(board, "moveMode") == 0);
        }
    }

    public static void waitForState(final Object board, final int state) throws Exception {
        // 60 seconds covers the explosions and a whole computer turn.
        waitFor("game state " + state, 60000, () -> getInt(board, "state") == state);
    }
}
