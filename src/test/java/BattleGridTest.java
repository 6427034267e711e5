/*
 * Checks BattleGrid with ShipType. canPlace keeps swimmers in water and the other kinds on land,
 * inside the board and clear of other ships. placeShip then writes each ship's index into exactly
 * the cells its covers reports. The hit checks group ships by kind, not by index.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Where a ship may stand on the board, and the cells that it then takes. Row and col are
 * GameScreen's, handed to BattleGrid as its x and y.
 */
public class BattleGridTest {

    @Test
    public void swimmersStandInWaterTheRestOnLandAndNoneOverlapOrLeaveTheBoard() {
        BattleGrid grid = new BattleGrid();
        ShipType castle = new ShipType(0);
        ShipType swimmer = new ShipType(2);
        assertTrue(grid.canPlace(castle, 1, 1));
        assertFalse("the top-left corner is water", grid.canPlace(castle, 0, 0));
        // The unrotated castle takes four cells of its row from col on: at 5,5 it would span cols
        // 5 to 8 and reach the coast, at 5,4 cols 4 to 7 stay on land.
        assertFalse("the castle would reach the coast", grid.canPlace(castle, 5, 5));
        assertTrue(grid.canPlace(castle, 5, 4));
        assertTrue(grid.canPlace(swimmer, 0, 0));
        assertTrue("the pond", grid.canPlace(swimmer, 10, 4));
        assertFalse(grid.canPlace(swimmer, 1, 1));
        assertFalse("off the board", grid.canPlace(new ShipType(5), 11, 1));

        castle.setPosition(1, 1);
        grid.placeShip(castle, 0);
        // The castle at 1,1 holds cols 1 to 4 of row 1, so kind 1 can't start at 1,2 but fits one
        // row below.
        assertFalse(grid.canPlace(new ShipType(1), 1, 2));
        assertTrue(grid.canPlace(new ShipType(1), 2, 2));
    }

    @Test
    public void placeShipWritesTheCellsThatCanPlaceCheckedAndTheShipCovers() {
        BattleGrid grid = new BattleGrid();
        // Each place is checked with canPlace before placeShip, so every kind stands on its own
        // terrain and clear of those placed before.
        int[][] places = {{1, 1}, {2, 5}, {0, 9}, {10, 3}, {3, 1}, {6, 6}};
        ShipType[] ships = new ShipType[places.length];
        for (int i = 0; i < places.length; i++) {
            ships[i] = new ShipType(i);
            assertTrue(grid.canPlace(ships[i], places[i][0], places[i][1]));
            ships[i].setPosition(places[i][0], places[i][1]);
            grid.placeShip(ships[i], i);
        }
        for (int row = 0; row < 12; row++) {
            for (int col = 0; col < 10; col++) {
                int ship = grid.cellValue(row, col);
                for (int i = 0; i < ships.length; i++) {
                    // For every cell and ship, the cell holds i exactly when ship i covers it, so
                    // no cell is missed or written outside a ship.
                    assertEquals(row + "," + col, ships[i].covers(row, col), ship == i);
                }
            }
        }
    }

    @Test
    public void theHitChecksTellSwimmersFromTheRestByKindNotByIndex() {
        BattleGrid grid = new BattleGrid();
        // Index and kind differ on purpose, and index 1 stays unplaced.
        ShipType[] ships = {new ShipType(2), new ShipType(1), new ShipType(0)};
        ships[0].setPosition(0, 0);
        grid.placeShip(ships[0], 0);
        ships[2].setPosition(1, 1);
        grid.placeShip(ships[2], 2);
        for (int row = 0; row < 12; row++) {
            for (int col = 0; col < 10; col++) {
                // Every cell but 0,0 is shot, leaving only the swimmer's cell there.
                if (row + col > 0) {
                    grid.shootAt(row, col);
                }
            }
        }
        assertTrue("the castle at index 2 is hit", grid.allLandHit(ships));
        assertFalse("the swimmer at index 0 is not", grid.allWaterHit(ships));
        grid.shootAt(0, 0);
        assertTrue(grid.allWaterHit(ships));
    }
}
