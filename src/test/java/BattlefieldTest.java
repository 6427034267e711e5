/*
 * Exercises Battlefield's rules with no screens. game builds a deployed game from a scenario file.
 * The tests check the mode read from the file, random deployment on the right terrain, hits,
 * sinking and defeat, the shots each turn gives, and how salvo marks are kept and cleared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules over both fleets: deployment, shots, sinking, defeat and the salvo.
 */
public class BattlefieldTest {

    /**
     * The order matters: init makes the grids and finishSetup the fleets that autoPlace and
     * finishDeployment then place on them.
     */
    static Battlefield game(String scenario) {
        Battlefield game = new Battlefield("/scenarios/" + scenario + ".txt");
        game.init();
        game.finishSetup();
        game.autoPlace();
        game.finishDeployment();
        return game;
    }

    @Test
    public void theScenarioFilesSetTheMode() {
        assertEquals(Battlefield.MODE_CLASSIC, new Battlefield("/scenarios/normal.txt").mode);
        assertEquals(Battlefield.MODE_ATTACK, new Battlefield("/scenarios/salvo.txt").mode);
        assertTrue(new Battlefield("/scenarios/salvo.txt").summary.length() > 0);
    }

    @Test
    public void randomDeploymentPutsEveryShipOnItsOwnTerrainWithoutOverlap() {
        // A grid with no ships gives each cell's bare terrain: -2 for land, -1 for water.
        BattleGrid terrain = new BattleGrid();
        // Placement is random, so it is checked over twenty games.
        for (int round = 0; round < 20; round++) {
            Battlefield game = game("normal");
            int[] playerCells = new int[6];
            int[] enemyCells = new int[6];
            for (int row = 0; row < 12; row++) {
                for (int col = 0; col < 10; col++) {
                    int player = game.cellValue(row, col);
                    int enemy = game.enemyCellValue(row, col);
                    for (int i = 0; i < 6; i++) {
                        int ground = game.playerShip(i).needsLand() ? -2 : -1;
                        if (player == i) {
                            playerCells[i]++;
                            assertTrue(game.playerShip(i).covers(row, col));
                            assertEquals(ground, terrain.cellValue(row, col));
                        }
                        if (enemy == i) {
                            enemyCells[i]++;
                            assertTrue(game.enemyShip(i).covers(row, col));
                            assertEquals(ground, terrain.cellValue(row, col));
                        }
                    }
                }
            }
            // Each index fills as many cells as its ship's column span times row span, so no ship
            // lost a cell to another.
            for (int i = 0; i < 6; i++) {
                assertEquals(game.playerLength(i), playerCells[i]);
                assertEquals(game.enemyLength(i), enemyCells[i]);
            }
        }
    }

    @Test
    public void shotsHitOnceSinkShipsAndDefeatAFleet() {
        Battlefield game = game("normal");
        ShipType castle = game.enemyShip(0);
        // Each of the four shots along the castle's row returns index 0, and the fourth sinks it.
        for (int i = 0; i < 4; i++) {
            assertFalse(castle.isSunk());
            assertEquals(0, game.enemyHitShipIndex(castle.row, castle.col + i));
        }
        assertTrue(castle.isSunk());
        assertEquals(0, game.enemyRemaining(0));
        // A second shot at a hit cell returns -100 and adds no hit, so hitsTaken stays 4.
        assertEquals("a repeat shot", -100, game.enemyHitShipIndex(castle.row, castle.col));
        assertEquals(4, game.enemyHits(0));

        assertFalse(game.isEnemyDefeated());
        for (int row = 0; row < 12; row++) {
            for (int col = 0; col < 10; col++) {
                // Expected results: -100 for a cell already hit, the ship's index on a ship, else
                // -1. For example, a bare land cell holds -2, and max turns that into -1.
                int expected = game.enemyWasHit(row, col) ? -100 : Math.max(-1, game.enemyCellValue(row, col));
                assertEquals(expected, game.enemyHitShipIndex(row, col));
            }
        }
        assertTrue(game.isEnemyDefeated());
        assertFalse(game.isPlayerDefeated());
    }

    @Test
    public void aSalvoHasAShotForEachShipAfloatAndClassicHasOne() {
        Battlefield salvo = game("salvo");
        Battlefield classic = game("normal");
        // In salvo each side starts with one shot per ship afloat, six. One shot sinks the
        // player's swimmer, costing the player a shot but not the enemy.
        assertEquals(6, salvo.shotsForTurn());
        assertEquals(6, salvo.enemyShotsForTurn());
        ShipType swimmer = salvo.playerShip(2);
        salvo.hitShipIndex(swimmer.row, swimmer.col);
        assertEquals(5, salvo.shotsForTurn());
        assertEquals(6, salvo.enemyShotsForTurn());
        ShipType bear = salvo.enemyShip(3);
        salvo.enemyHitShipIndex(bear.row, bear.col);
        assertEquals(5, salvo.enemyShotsForTurn());

        swimmer = classic.playerShip(2);
        // In classic a sunk ship changes nothing; each side keeps one shot.
        classic.hitShipIndex(swimmer.row, swimmer.col);
        assertEquals(1, classic.shotsForTurn());
        assertEquals(1, classic.enemyShotsForTurn());
    }

    @Test
    public void salvoMarksKeepTheirOrderOnceEachAndClearAtEachTurn() {
        Battlefield game = game("salvo");
        int[][] cells = {{2, 3}, {0, 0}, {11, 9}};
        for (int i = 0; i < cells.length; i++) {
            // The player's marks go on the enemy's grid and the enemy's on the player's, so the
            // same cells are free on both.
            assertTrue(game.canSalvoAt(cells[i][0], cells[i][1]));
            assertTrue(game.canSalvoCell(cells[i][0], cells[i][1]));
        }
        assertFalse(game.canSalvoAt(2, 3));
        assertFalse(game.canSalvoCell(2, 3));
        assertEquals(3, game.playerSalvoSize());
        assertEquals(3, game.enemySalvoSize());
        for (int i = 0; i < cells.length; i++) {
            assertEquals(cells[i][0], game.salvoRow(i));
            assertEquals(cells[i][1], game.salvoCol(i));
            assertEquals(cells[i][0], game.enemySalvoRow(i));
            assertEquals(cells[i][1], game.enemySalvoCol(i));
        }

        // startTurn clears only the player's salvo; the enemy's marks stay until prepareEnemyTurn.
        game.startTurn();
        assertEquals(0, game.playerSalvoSize());
        assertFalse(game.enemyMarked(2, 3));
        assertEquals(3, game.enemySalvoSize());
        game.prepareEnemyTurn();
        assertEquals(0, game.enemySalvoSize());
        assertFalse(game.isMarked(2, 3));
    }
}
