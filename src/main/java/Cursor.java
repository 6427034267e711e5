/**
 * The computer's aim on the player's grid: row and col are the cell that the enemy's marker walks
 * to and fires at.
 */
public final class Cursor {
    // Up, down, left and right of a cell, as row and col steps
    private static final int[][] NEIGHBOURS = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};

    private Battlefield battlefield;
    public int row = 0;
    public int col = 0;
    /**
     * Last hit on a ship not yet sunk; hitRow is -1 when there is none.
     */
    private int hitRow = -1;
    private int hitCol = -1;
    /**
     * True once show has chosen row and col since the last reset, so a hit there is followed up.
     */
    private boolean aimed = false;

    public Cursor(Battlefield battlefield) {
        this.battlefield = battlefield;
    }

    /**
     * Picks the next cell, never one already hit nor one marked in the current salvo: a free
     * neighbour of the last hit while its ship is afloat, else a cell from BattleGrid.pickCell.
     */
    public final void show() {
        // A hit is remembered only when this cursor chose the cell and its ship still floats.
        // After reset, a stale row and col are not taken as a fresh hit.
        if (this.aimed && this.battlefield.wasHit(this.row, this.col) && this.isAfloat(this.row, this.col)) {
            this.hitRow = this.row;
            this.hitCol = this.col;
        }
        this.aimed = true;

        // Once the remembered ship sinks, aiming falls back to the random pick below.
        if (this.hitRow >= 0 && this.isAfloat(this.hitRow, this.hitCol)) {
            for (int i = 0; i < NEIGHBOURS.length; i++) {
                int r = this.hitRow + NEIGHBOURS[i][0];
                int c = this.hitCol + NEIGHBOURS[i][1];
                // Cells off the grid count as hit
                if (!this.battlefield.wasHit(r, c) && !this.battlefield.isMarked(r, c)) {
                    this.row = r;
                    this.col = c;
                    return;
                }
            }
        }

        // Once both swimmers are sunk only the other ships are looked for, and the other way round
        boolean swimmersSunk = true;
        boolean othersSunk = true;
        for (int i = 0; i < this.battlefield.playerShipCount(); i++) {
            ShipType ship = this.battlefield.playerShip(i);
            if (!ship.isSunk()) {
                if (ship.needsLand()) {
                    othersSunk = false;
                } else {
                    swimmersSunk = false;
                }
            }
        }
        int[] cell = new int[2];
        int tries = 0;
        do {
            // Once the salvo may have marked every cell that those ships can stand on, the whole
            // grid is searched
            if (++tries > 100) {
                othersSunk = false;
                swimmersSunk = false;
            }
            this.battlefield.pickPlayerCell(cell, othersSunk, swimmersSunk);
        } while (this.battlefield.isMarked(cell[0], cell[1]));
        this.row = cell[0];
        this.col = cell[1];
    }

    // Forgets the last hit
    public final void reset() {
        this.hitRow = -1;
        // hitCol is left as it is; hitRow -1 alone marks that no hit is remembered.
        this.aimed = false;
    }

    private boolean isAfloat(int r, int c) {
        int ship = this.battlefield.cellValue(r, c);
        // Negative cell values are terrain, so only ship cells count as afloat.
        return ship >= 0 && !this.battlefield.playerShip(ship).isSunk();
    }
}
