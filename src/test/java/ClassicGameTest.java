/*
 * Plays the running MIDlet through the Phone helper, which presses keys, waits for screens or
 * states, and reads or calls fields and methods of the live objects by name. The steps share the
 * static board and run a to g in order, each starting from where the one before left the game:
 * menus and manual deployment, a hit, a miss and the computer's reply, the info view, leaving and
 * resuming, victory, then a new auto-deployed game and defeat. Most cells are shot straight
 * through Battlefield, so only the deciding shot goes through the keys.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A classic game against the computer, played through the running MIDlet from its menus to its
 * end. The steps run in name order, each going on from where the last one left the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClassicGameTest {
    // GameScreen's states
    static final int TITLE = 0;
    static final int DEPLOY = 1;
    static final int AIM = 2;
    static final int MOVE_OUT = 3;
    static final int PLAYER_TURN = 4;
    static final int WIN = 6;
    static final int ENEMY_TURN = 7;
    static final int LOSE = 9;
    static final int INFO = 12;

    /**
     * The GameScreen under test, set in step a and replaced by the new game in step g.
     */
    static Object board;

    @BeforeClass
    public static void startAtTheMenu() throws Exception {
        // Runs once for the whole class, so step a starts at the main menu.
        Phone.start();
        Phone.toTheMenu();
    }

    /**
     * Read afresh on each call, so every helper follows the current board's Battlefield.
     */
    static Object battlefield() throws Exception {
        return Phone.get(board, "battlefield");
    }

    static int menuState() throws Exception {
        return Phone.getInt(Phone.current(), "menuState");
    }

    /**
     * Calls a Battlefield method that takes row and col, and unwraps its Integer result.
     */
    static int value(String method, int row, int col) throws Exception {
        return ((Integer) Phone.call(battlefield(), method, row, col)).intValue();
    }

    static Object ship(String method, int i) throws Exception {
        return Phone.call(battlefield(), method, i);
    }

    @Test
    public void a_setupMenusStepBackAndStartAManualGame() throws Exception {
        // The left soft key moves on through the setup menus and the right one steps back:
        // menuState goes 2, 0, 3, then back to 2.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(2, menuState());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, menuState());
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(3, menuState());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, menuState());
        // From menuState 2, key 5 and then the left soft key start the game, which opens at TITLE
        // in classic mode.
        Phone.press(Phone.KEY_5);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForScreen("GameScreen");
        board = Phone.current();
        assertEquals(TITLE, Phone.getInt(board, "state"));
        assertEquals(Battlefield.MODE_CLASSIC, Phone.getInt(battlefield(), "mode"));
    }

    @Test
    public void b_manualDeploymentPlacesEachPenguinOnlyWhereItMayStand() throws Exception {
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(DEPLOY, Phone.getInt(board, "state"));
        // Castle, sleepers and the fisher on land, the swimmers in the water of the top-left corner
        int[][] places = {{1, 1}, {2, 1}, {0, 0}, {1, 0}, {3, 1}, {5, 1}};
        for (int i = 0; i < places.length; i++) {
            final int index = i;
            // Waits up to ten seconds for DEPLOY to ask for penguin i, as the previous banner may
            // still be showing.
            Phone.waitFor("penguin " + i, 10000, () -> Phone.getInt(board, "state") == DEPLOY
                    && Phone.getInt(board, "deployIndex") == index);
            Phone.press(Phone.RIGHT_SOFT);
            assertEquals(AIM, Phone.getInt(board, "state"));
            if (i == 0) {
                // The castle can't stand in the water at 0,0: OK does nothing
                Phone.press(Phone.RIGHT_SOFT);
                // A refused OK shows no banner and leaves the castle's col at -1.
                assertEquals(0, Phone.getInt(board, "bannerState"));
                assertEquals(-1, Phone.getInt(ship("playerShip", 0), "col"));
            }
            // Moves the aim to the place and confirms it; the banner and the ship's row show it
            // was placed.
            Phone.moveTo(board, places[i][0], places[i][1]);
            Phone.press(Phone.RIGHT_SOFT);
            assertEquals("Squad Deployed", Phone.get(board, "bannerText"));
            assertEquals(places[i][0], Phone.getInt(ship("playerShip", i), "row"));
        }
        // After the sixth penguin the game moves on to MOVE_OUT.
        Phone.waitForState(board, MOVE_OUT);
        // The fisher, one column by two rows, stands on the cells that were checked
        assertEquals(4, value("cellValue", 3, 1));
        assertEquals(4, value("cellValue", 4, 1));
        // The cell to the fisher's right is still bare land, -2.
        assertEquals(-2, value("cellValue", 3, 2));
    }

    @Test
    public void c_battleHitsKeepTheTurnAndMissesHandItOver() throws Exception {
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(PLAYER_TURN, Phone.getInt(board, "state"));
        Object swimmer = ship("enemyShip", 2);
        // A hit on the enemy swimmer shows its banner and explosion, then play returns to
        // PLAYER_TURN with one shot and one hit counted.
        Phone.moveTo(board, Phone.getInt(swimmer, "row"), Phone.getInt(swimmer, "col"));
        Phone.press(Phone.KEY_5);
        assertEquals("Swimmer Snowballed!!", Phone.get(board, "bannerText"));
        assertTrue(Phone.getBoolean(board, "showExplosion"));
        Phone.waitForState(board, PLAYER_TURN);
        assertEquals(1, Phone.getInt(board, "playerShots"));
        assertEquals(1, Phone.getInt(board, "playerHits"));

        int[] miss = freeCell("enemyWasHit", "enemyCellValue");
        Phone.moveTo(board, miss[0], miss[1]);
        Phone.press(Phone.KEY_5);
        assertEquals(2, Phone.getInt(board, "playerShots"));
        // The miss hands the turn to the computer, which keeps firing until it misses and then
        // hands it back.
        Phone.waitForState(board, ENEMY_TURN);
        Phone.waitForState(board, PLAYER_TURN);
        Object cursor = Phone.get(board, "cursor");
        int shots = Phone.getInt(board, "enemyShots");
        assertTrue(shots >= 1);
        // The computer fired at the cell that Cursor chose, and its hits kept its turn
        assertEquals(Boolean.TRUE, Phone.call(battlefield(), "wasHit", Phone.getInt(cursor, "row"), Phone.getInt(cursor, "col")));
        assertEquals(shots - 1, Phone.getInt(board, "enemyHits"));
    }

    @Test
    public void d_infoShowsEitherFleetAndHides() throws Exception {
        // The right soft key opens INFO; key 4 turns showInfo off, key 6 on again, and the right
        // soft key returns to PLAYER_TURN.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(INFO, Phone.getInt(board, "state"));
        assertTrue(Phone.getBoolean(board, "showInfo"));
        Phone.press(Phone.KEY_4);
        assertFalse(Phone.getBoolean(board, "showInfo"));
        Phone.press(Phone.KEY_6);
        assertTrue(Phone.getBoolean(board, "showInfo"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(PLAYER_TURN, Phone.getInt(board, "state"));
    }

    @Test
    public void e_leaveForTheMenuAndResumeTheSameGame() throws Exception {
        // Kept from before leaving, so the asserts can show that resuming brings back this very
        // game.
        Object battlefield = battlefield();
        int shots = Phone.getInt(board, "playerShots");
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForScreen("MenuScreen");
        assertTrue(Phone.getBoolean(Phone.current(), "resumeAvailable"));
        // From the menu, key 8 then the left soft key resume the game.
        Phone.press(Phone.KEY_8);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForScreen("GameScreen");
        assertSame(board, Phone.current());
        assertSame(battlefield, battlefield());
        assertEquals(PLAYER_TURN, Phone.getInt(board, "state"));
        assertEquals(shots, Phone.getInt(board, "playerShots"));
    }

    @Test
    public void f_victoryOnceEveryBearIsSunk() throws Exception {
        // Every bear's cell but the last swimmer's is shot through the rules, that one by the player
        Object last = ship("enemyShip", 3);
        for (int row = 0; row < 12; row++) {
            for (int col = 0; col < 10; col++) {
                // These shots go through enemyHitShipIndex, so the ships take the hits as in play;
                // only enemy ship 3 is left whole.
                if (value("enemyCellValue", row, col) >= 0 && value("enemyCellValue", row, col) != 3) {
                    Phone.call(battlefield(), "enemyHitShipIndex", row, col);
                }
            }
        }
        // The player's shot at the last swimmer's cell leaves the enemy fleet sunk and gives WIN.
        Phone.moveTo(board, Phone.getInt(last, "row"), Phone.getInt(last, "col"));
        Phone.press(Phone.KEY_5);
        Phone.waitForState(board, WIN);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForScreen("MenuScreen");
        // Once a game is won, it can't be resumed.
        assertFalse(Phone.getBoolean(Phone.current(), "resumeAvailable"));
    }

    @Test
    public void g_autoDeploymentAndDefeatOnceEveryPenguinIsSunk() throws Exception {
        // This key sequence from the main menu starts an auto-deployed game.
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.KEY_8);
        Phone.press(Phone.LEFT_SOFT);
        board = waitForAutoGame();
        // Each penguin stands on its own terrain, on the cells that hold its index
        BattleGrid terrain = new BattleGrid();
        for (int i = 0; i < 6; i++) {
            Object penguin = ship("playerShip", i);
            int row = Phone.getInt(penguin, "row");
            int col = Phone.getInt(penguin, "col");
            assertEquals(i, value("cellValue", row, col));
            // Penguins 2 and 3, the swimmers, stand on water (-1); the rest stand on land (-2).
            assertEquals(i == 2 || i == 3 ? -1 : -2, terrain.cellValue(row, col));
        }
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(PLAYER_TURN, Phone.getInt(board, "state"));

        // Every cell of the penguins' grid but the castle's first is shot; the computer finds it
        Object castle = ship("playerShip", 0);
        for (int row = 0; row < 12; row++) {
            for (int col = 0; col < 10; col++) {
                // After this loop the castle's first cell is the only cell on the player's grid
                // not yet shot, so the player is not yet defeated.
                if (row != Phone.getInt(castle, "row") || col != Phone.getInt(castle, "col")) {
                    Phone.call(battlefield(), "hitShipIndex", row, col);
                }
            }
        }
        // The player misses to hand over the turn. The computer never fires at a hit cell, so its
        // shot lands on the castle's last cell and gives LOSE.
        int[] miss = freeCell("enemyWasHit", "enemyCellValue");
        Phone.moveTo(board, miss[0], miss[1]);
        Phone.press(Phone.KEY_5);
        Phone.waitForState(board, LOSE);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitForScreen("MenuScreen");
        assertFalse(Phone.getBoolean(Phone.current(), "resumeAvailable"));
    }

    // Waits for the game that Auto Setup starts to stand at Move Out!, and returns its board
    static Object waitForAutoGame() throws Exception {
        // Polls for up to twenty seconds until the game screen stands at MOVE_OUT.
        Phone.waitFor("an auto-deployed game", 20000, () -> "GameScreen".equals(Phone.screen())
                && Phone.getInt(Phone.current(), "state") == MOVE_OUT);
        return Phone.current();
    }

    // A cell of the bears' grid with no bear that has not been shot at
    static int[] freeCell(String wasHit, String cellValue) throws Exception {
        // Scans rows, then cols, and returns the first cell not yet shot whose value is below 0,
        // meaning water or bare land; if there is none, the test fails.
        for (int row = 0; row < 12; row++) {
            for (int col = 0; col < 10; col++) {
                if (Boolean.FALSE.equals(Phone.call(battlefield(), wasHit, row, col)) && value(cellValue, row, col) < 0) {
                    return new int[] {row, col};
                }
            }
        }
        throw new AssertionError("no free cell");
    }
}
