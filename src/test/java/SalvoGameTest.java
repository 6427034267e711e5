import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A salvo game's turns through the running MIDlet: the player marks a cell for each penguin, the
 * salvo falls, then the computer marks and fires its own, and the marks are cleared between.
 */
public class SalvoGameTest {
    static final int PLAYER_TURN = ClassicGameTest.PLAYER_TURN;
    static final int ENEMY_TURN = ClassicGameTest.ENEMY_TURN;
    static final int SALVO = 13;

    static Object board;

    static Object rule(String method, Object... args) throws Exception {
        return Phone.call(Phone.get(board, "battlefield"), method, args);
    }

    static int number(String method, Object... args) throws Exception {
        return ((Integer) rule(method, args)).intValue();
    }

    @Test
    public void eachSideMarksACellAPenguinOrBearThenItsSalvoFalls() throws Exception {
        Phone.start();
        Phone.toTheMenu();
        // The second entry of each setup menu: salvo rules, then Auto Setup.
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.KEY_8);
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.KEY_8);
        Phone.press(Phone.LEFT_SOFT);
        board = ClassicGameTest.waitForAutoGame();
        assertEquals(Battlefield.MODE_ATTACK, Phone.getInt(Phone.get(board, "battlefield"), "mode"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(PLAYER_TURN, Phone.getInt(board, "state"));
        // Six penguins afloat give six shots.
        assertEquals(6, Phone.getInt(board, "salvoShots"));

        for (int col = 0; col < 6; col++) {
            // Each mark on row 0 takes one shot from the salvo.
            Phone.moveTo(board, 0, col);
            Phone.press(Phone.KEY_5);
            assertEquals(5 - col, Phone.getInt(board, "salvoShots"));
            assertEquals(Boolean.TRUE, rule("enemyMarked", 0, col));
            if (col == 0) {
                assertEquals("5 shots remaining", Phone.get(board, "bannerText"));
                // A marked cell takes no second mark
                Phone.press(Phone.KEY_5);
                assertEquals(5, Phone.getInt(board, "salvoShots"));
            }
        }
        assertEquals("Preparing salvo ...", Phone.get(board, "bannerText"));
        Phone.waitForState(board, SALVO);
        Phone.waitForState(board, ENEMY_TURN);
        // The six marks count as six shots once the salvo falls.
        assertEquals(6, Phone.getInt(board, "playerShots"));
        for (int col = 0; col < 6; col++) {
            assertEquals(Boolean.TRUE, rule("enemyWasHit", 0, col));
        }

        // Read during the computer's turn, before its salvo ends, for the shots it is given.
        int bears = number("enemyShotsForTurn");
        Phone.waitForState(board, PLAYER_TURN);
        assertEquals(bears, Phone.getInt(board, "enemyShots"));
        assertEquals(bears, number("enemySalvoSize"));
        // Each cell of the computer's salvo has been fired at on the player's grid.
        for (int i = 0; i < bears; i++) {
            assertEquals(Boolean.TRUE, rule("wasHit", number("enemySalvoRow", i), number("enemySalvoCol", i)));
        }
        // The player's marks are cleared for the new turn, which has a shot for each penguin afloat
        assertEquals(0, number("playerSalvoSize"));
        assertEquals(number("shotsForTurn"), Phone.getInt(board, "salvoShots"));
    }
}
