import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The rules of one game: the player's and the enemy's grids and fleets. Each fleet holds one ship
 * of each kind, at the index of its kind. Row and col are GameScreen's and are handed on unchanged
 * as BattleGrid's x and y.
 */
public final class Battlefield {
    /**
     * Any mode other than MODE_CLASSIC gets salvo rules: shotsForTurn and enemyShotsForTurn test
     * only for classic.
     */
    public static final int MODE_CLASSIC = 0;
    public static final int MODE_ATTACK = 1;

    /**
     * Stays classic when the scenario cannot be read or its first line does not parse.
     */
    public int mode = MODE_CLASSIC;
    /**
     * Text of the scenario summary screen.
     */
    public String summary = "";

    private BattleGrid playerGrid;
    private BattleGrid enemyGrid;
    private ShipType[] playerFleet;
    private ShipType[] enemyFleet;

    /**
     * Reads the scenario file: the mode on its first line, the summary below it.
     */
    public Battlefield(String resource) {
        try {
            InputStream in = this.getClass().getResourceAsStream(resource);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            // The stream is read a byte at a time into memory, so the UTF-8 decoding below sees
            // the whole file at once.
            while ((b = in.read()) != -1) {
                bytes.write(b);
            }
            in.close();
            String text = new String(bytes.toByteArray(), "UTF-8");
            // A file with no newline gives -1 here and substring throws. The catch then leaves
            // mode classic and summary empty.
            int lineEnd = text.indexOf('\n');
            // trim also drops a carriage return, so files with CRLF line ends still parse.
            this.mode = Integer.parseInt(text.substring(0, lineEnd).trim());
            this.summary = text.substring(lineEnd + 1).trim();
        } catch (Exception e) {
            System.out.println("Unable to read scenario " + resource);
        }
    }

    // Builds both grids
    public final void init() {
        this.playerGrid = new BattleGrid();
        this.enemyGrid = new BattleGrid();
    }

    // Builds both fleets, not yet placed
    public final void finishSetup() {
        // One slot per ship kind, and slot i holds kind i. Both fleets get the same kinds in the
        // same order.
        this.playerFleet = new ShipType[ShipType.shipNames.length];
        this.enemyFleet = new ShipType[ShipType.shipNames.length];
        for (int i = 0; i < this.playerFleet.length; i++) {
            this.playerFleet[i] = new ShipType(i);
            this.enemyFleet[i] = new ShipType(i);
        }
    }

    // Deploys the player's fleet at random
    public final void autoPlace() {
        placeAtRandom(this.playerGrid, this.playerFleet);
    }

    // Deploys the enemy's fleet once the player's is complete
    public final void finishDeployment() {
        placeAtRandom(this.enemyGrid, this.enemyFleet);
    }

    /**
     * Puts each ship, unrotated, at a random place that BattleGrid allows.
     */
    private static void placeAtRandom(BattleGrid grid, ShipType[] fleet) {
        for (int i = 0; i < fleet.length; i++) {
            int row;
            int col;
            do {
                // Rows are 0 to 11 and cols 0 to 9, the board size the tests walk. The loop only
                // ends once canPlace accepts a cell, so every ship kind needs at least one free
                // place.
                row = BattleGrid.randomBelow(12);
                col = BattleGrid.randomBelow(10);
            } while (!grid.canPlace(fleet[i], row, col));
            // The position is set first because placeShip is handed only the ship and its index.
            fleet[i].setPosition(row, col);
            grid.placeShip(fleet[i], i);
        }
    }

    public final int playerShipCount() {
        return this.playerFleet.length;
    }

    public final int enemyShipCount() {
        return this.enemyFleet.length;
    }

    public final ShipType playerShip(int i) {
        return this.playerFleet[i];
    }

    public final ShipType enemyShip(int i) {
        return this.enemyFleet[i];
    }

    /**
     * True when the player's ship i, with that rotation, fits the terrain at row, col and overlaps
     * no other ship.
     */
    public final boolean canPlaceShip(int i, int row, int col, int rotation) {
        // The rotation stays on the ship even when this returns false, so a later placeShip or
        // canPlace sees it.
        this.playerFleet[i].rotation = rotation;
        return this.playerGrid.canPlace(this.playerFleet[i], row, col);
    }

    public final void placeShip(int i, int row, int col, int rotation) {
        this.playerFleet[i].setPosition(row, col);
        this.playerFleet[i].rotation = rotation;
        this.playerGrid.placeShip(this.playerFleet[i], i);
    }

    // The player's turn begins: the marks of the last salvo on the enemy's grid are cleared
    public final void startTurn() {
        this.enemyGrid.clearMarks();
    }

    public final void prepareEnemyTurn() {
        this.playerGrid.clearMarks();
    }

    /**
     * One shot in classic; in salvo one for each of the player's ships not sunk.
     */
    public final int shotsForTurn() {
        return this.mode == MODE_CLASSIC ? 1 : afloat(this.playerFleet);
    }

    public final int enemyShotsForTurn() {
        return this.mode == MODE_CLASSIC ? 1 : afloat(this.enemyFleet);
    }

    public final boolean isEnemyDefeated() {
        // A fleet is beaten only when every ship is sunk; damaged ships still count.
        return afloat(this.enemyFleet) == 0;
    }

    public final boolean isPlayerDefeated() {
        return afloat(this.playerFleet) == 0;
    }

    private static int afloat(ShipType[] fleet) {
        int count = 0;
        for (int i = 0; i < fleet.length; i++) {
            if (!fleet[i].isSunk()) {
                count++;
            }
        }
        return count;
    }

    /**
     * The player's shot on the enemy's grid: returns what BattleGrid.shootAt returned, and the
     * ship of that index takes the hit.
     */
    public final int enemyHitShipIndex(int row, int col) {
        return shoot(this.enemyGrid, this.enemyFleet, row, col);
    }

    // The enemy's shot on the player's grid
    public final int hitShipIndex(int row, int col) {
        return shoot(this.playerGrid, this.playerFleet, row, col);
    }

    private static int shoot(BattleGrid grid, ShipType[] fleet, int row, int col) {
        int result = grid.shootAt(row, col);
        // Negative results are misses: -1 for open terrain and -100 for a cell already hit. So a
        // repeat shot never hits a ship twice.
        if (result >= 0) {
            fleet[result].hit();
        }
        return result;
    }

    public final boolean enemyWasHit(int row, int col) {
        return this.enemyGrid.wasHit(row, col);
    }

    public final int enemyCellValue(int row, int col) {
        return this.enemyGrid.cellValue(row, col);
    }

    public final boolean enemyMarked(int row, int col) {
        return this.enemyGrid.isMarked(row, col);
    }

    public final boolean wasHit(int row, int col) {
        return this.playerGrid.wasHit(row, col);
    }

    public final int cellValue(int row, int col) {
        return this.playerGrid.cellValue(row, col);
    }

    public final boolean isMarked(int row, int col) {
        return this.playerGrid.isMarked(row, col);
    }

    /**
     * The player marks a salvo cell on the enemy's grid; true when it was not marked yet.
     */
    public final boolean canSalvoAt(int row, int col) {
        // This marks the cell as well as testing it. A second call on the same cell returns false
        // and adds nothing.
        return this.enemyGrid.addMark(row, col);
    }

    // The enemy marks a salvo cell on the player's grid
    public final boolean canSalvoCell(int row, int col) {
        return this.playerGrid.addMark(row, col);
    }

    // Cells of the player's salvo, in the order they were marked
    public final int salvoRow(int i) {
        // The grid's x is the row, because rows are passed to BattleGrid as x.
        return this.enemyGrid.markX(i);
    }

    public final int salvoCol(int i) {
        return this.enemyGrid.markY(i);
    }

    public final int playerSalvoSize() {
        return this.enemyGrid.markCount();
    }

    // Cells of the enemy's salvo, in the order they were marked
    public final int enemySalvoRow(int i) {
        return this.playerGrid.markX(i);
    }

    public final int enemySalvoCol(int i) {
        return this.playerGrid.markY(i);
    }

    public final int enemySalvoSize() {
        return this.playerGrid.markCount();
    }

    /**
     * Picks an unhit cell of the player's grid into cell[0], cell[1] (row, col); landOnly leaves
     * out the -1 cells and the swimmers, waterOnly the -2 cells and the other ships.
     */
    public final void pickPlayerCell(int[] cell, boolean waterOnly, boolean landOnly) {
        this.playerGrid.pickCell(cell, this.playerFleet, waterOnly, landOnly);
    }

    // Hits taken, cells, and cells not yet hit, of the enemy's ship i
    public final int enemyHits(int i) {
        return this.enemyFleet[i].hitsTaken;
    }

    public final int enemyLength(int i) {
        // Cells covered, for example 4 across by 1 down gives 4.
        return length(this.enemyFleet[i]);
    }

    public final int enemyRemaining(int i) {
        // Falls to 0 once the ship has taken as many hits as it has cells.
        return length(this.enemyFleet[i]) - this.enemyFleet[i].hitsTaken;
    }

    public final int playerHits(int i) {
        return this.playerFleet[i].hitsTaken;
    }

    public final int playerLength(int i) {
        return length(this.playerFleet[i]);
    }

    public final int playerRemaining(int i) {
        return length(this.playerFleet[i]) - this.playerFleet[i].hitsTaken;
    }

    private static int length(ShipType ship) {
        return ship.getColumnSpan() * ship.getRowSpan();
    }
}
