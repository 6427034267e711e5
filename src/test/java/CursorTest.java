import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * The computer's aim on the player's grid.
 */
public class CursorTest {

    @Test
    public void neverChoosesACellAlreadyHitOrMarkedInTheSalvo() {
        Battlefield game = BattlefieldTest.game("salvo");
        Cursor cursor = new Cursor(game);
        // Two cells in three are shot and the third marked, until the penguins are beaten
        for (int shot = 0; !game.isPlayerDefeated(); shot++) {
            cursor.show();
            assertFalse(game.wasHit(cursor.row, cursor.col));
            assertFalse(game.isMarked(cursor.row, cursor.col));
            if (shot % 3 == 0) {
                // Every third cell, from the first on, is marked instead of fired at.
                game.canSalvoCell(cursor.row, cursor.col);
            } else {
                game.hitShipIndex(cursor.row, cursor.col);
                game.prepareEnemyTurn();
            }
        }
    }

    @Test
    public void aimsNextToAHitWhileItsShipIsAfloat() {
        Battlefield game = BattlefieldTest.game("salvo");
        Cursor cursor = new Cursor(game);
        ShipType castle = game.playerShip(0);
        cursor.show();
        // The marker fired at the castle's second cell and hit
        cursor.row = castle.row;
        cursor.col = castle.col + 1;
        game.hitShipIndex(cursor.row, cursor.col);
        for (int shot = 0; shot < 3; shot++) {
            int row = cursor.row;
            int col = cursor.col;
            cursor.show();
            // A distance of exactly 1 means the cursor moved to a cell beside the hit, not
            // diagonally.
            assertEquals(1, Math.abs(cursor.row - row) + Math.abs(cursor.col - col));
            assertFalse(game.wasHit(cursor.row, cursor.col));
            // A miss next to the hit leaves the cursor on that hit; a hit on another ship ends the walk
            int ship = game.hitShipIndex(cursor.row, cursor.col);
            // Index 0 is the castle itself; hitting it again leaves the cursor on the new hit.
            if (ship > 0) {
                break;
            }
            if (ship < 0) {
                cursor.row = row;
                cursor.col = col;
            }
        }
    }

    /**
     * The timeout ends the test if the cursor's search never finds a cell.
     */
    @Test(timeout = 10000)
    public void looksBeyondTheLastShipsGroundWhenTheSalvoHasMarkedAllOfIt() {
        Battlefield game = BattlefieldTest.game("salvo");
        Cursor cursor = new Cursor(game);
        // All but one swimmer beaten, every water cell hit but its own, and that one marked
        for (int row = 0; row < 12; row++) {
            for (int col = 0; col < 10; col++) {
                int ship = game.cellValue(row, col);
                // Water and every ship but swimmer 2 are shot, leaving only that swimmer's cell
                // and the land around the ships.
                if (ship == -1 || ship >= 0 && ship != 2) {
                    game.hitShipIndex(row, col);
                }
            }
        }
        game.canSalvoCell(game.playerShip(2).row, game.playerShip(2).col);
        cursor.show();
        assertFalse(game.wasHit(cursor.row, cursor.col));
        assertFalse(game.isMarked(cursor.row, cursor.col));
    }
}
