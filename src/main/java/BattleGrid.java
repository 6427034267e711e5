/*
 * Holds one player's board of 10 rows by 12 columns. cells holds terrain and ship indices, hits
 * records shots, and marked cells are kept both as a boolean grid and as an ordered list of
 * GridPoint entries. Ships go in through canPlace and then placeShip, and shots go through
 * shootAt. allLandHit and allWaterHit report when every target of one kind has been hit. pickCell
 * chooses AI targets with the shared static Random through randomBelow. Public methods take (x, y)
 * as column then row, but pickCell and countHitNeighbours index the arrays with x as the row.
 */
import java.util.Random;
import java.util.Vector;

/**
 * Arrays are indexed [row][column] over 10 rows and 12 columns. Cell values: -2 (land) and -1
 * (water) are the two empty terrain kinds, 0 or more is a ship index.
 */
public final class BattleGrid {
    /**
     * Terrain kind or ship index per cell; filled by initGrid and overwritten by placeShip.
     */
    private int[][] cells = new int[10][12];
    /**
     * True once shootAt has fired at the cell, so a second shot there returns -100.
     */
    private boolean[][] hits = new boolean[10][12];
    private boolean[][] marked = new boolean[10][12];
    /**
     * Marked cells in the order they were added; the marked grid stops the same cell being stored
     * twice.
     */
    private Vector marks = new Vector();
    /**
     * Static, so every grid shares one generator; reseedRandom replaces it.
     */
    private static Random random = new Random();

    /**
     * Reallocates cells and hits, then initGrid lays out the terrain and clears all three boolean
     * grids.
     */
    public BattleGrid() {
        this.cells = new int[10][12];
        this.hits = new boolean[10][12];
        this.initGrid();
    }

    /**
     * Returns a value from 0 to bound-1; 0 yields 0 rather than dividing by zero.
     */
    public static int randomBelow(int bound) {
        if (bound == 0) {
            System.out.println("Sanity check " + bound);
            return 0;
        } else {
            // The remainder keeps the sign of nextInt, so abs folds it into range: -23 % 10 is -3,
            // giving 3.
            return Math.abs(random.nextInt() % bound);
        }
    }

    public static void reseedRandom() {
        random = new Random();
    }

    /**
     * Returns -100 for a repeat shot, -1 for either terrain kind and otherwise the ship index;
     * only the first shot at a cell changes state.
     */
    public final int shootAt(int x, int y) {
        if (this.hits[y][x]) {
            return -100;
        } else {
            int cell = this.cells[y][x];
            this.hits[y][x] = true;
            if (cell < 0) {
                return -1;
            } else {
                return cell;
            }
        }
    }

    /**
     * Returns false and changes nothing when the cell is already marked, so markCount counts
     * distinct cells.
     */
    public final boolean addMark(int x, int y) {
        if (!this.marked[y][x]) {
            this.marks.addElement(new GridPoint(x, y));
            this.marked[y][x] = true;
            return true;
        } else {
            return false;
        }
    }

    public final boolean isMarked(int x, int y) {
        return this.marked[y][x];
    }

    public final int markCount() {
        return this.marks.size();
    }

    /**
     * The grid and the list must be reset together, or addMark would refuse cells that are no
     * longer listed.
     */
    public final void clearMarks() {
        for (int x= 0; x < 12; x++) {
            for (int y = 0; y < 10; y++) {
                this.marked[y][x] = false;
            }
        }

        this.marks.removeAllElements();
    }

    /**
     * An index outside the list is caught and reported as -1 instead of throwing.
     */
    public final int markX(int i) {
        try {
            return ((GridPoint)this.marks.elementAt(i)).gridX;
        } catch (Exception e) {
            return -1;
        }
    }

    public final int markY(int i) {
        try {
            return ((GridPoint)this.marks.elementAt(i)).gridY;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Picks an unhit cell for the AI and writes it as cell[0]=column, cell[1]=row. landOnly skips
     * -1 terrain and kinds 2 and 3; waterOnly skips -2 terrain and other kinds.
     */
    public final void pickCell(int[] cell, ShipType[] ships, boolean waterOnly, boolean landOnly) {
        // Here x is a row (0 to 9) and y is a column (0 to 11), the reverse of the public methods.
        int x = randomBelow(10);
        int y = randomBelow(12);
        int xcount = 0;
        // Prefer an unhit cell without hit neighbours, giving up on that after a few tries
        while (this.hits[x][y] || ++xcount != 5 && this.countHitNeighbours(x, y) != 0) {
            x = randomBelow(10);
            y = randomBelow(12);
        }

        // The first loop only guarantees an unhit cell; this loop also applies the terrain
        // filters, drawing fresh cells until one passes.
        boolean sel = false;

        search:
        while (true) {
            while (true) {
                // Set on the previous pass, so the chosen cell is written out and the labelled
                // break leaves both loops.
                if (sel) {
                    cell[0] = y;
                    cell[1] = x;
                    break search;
                }

                // A cell holding a ship is judged by that ship's needsLand, and a bare cell by its
                // terrain kind.
                int cv = this.cells[x][y];
                if (this.hits[x][y]) {
                    x = randomBelow(10);
                    y = randomBelow(12);
                } else if (landOnly && cv == -1) {
                    x = randomBelow(10);
                    y = randomBelow(12);
                } else if (landOnly && cv >= 0 && !ships[cv].needsLand()) {
                    x = randomBelow(10);
                    y = randomBelow(12);
                } else if (waterOnly && cv == -2) {
                    x = randomBelow(10);
                    y = randomBelow(12);
                } else if (waterOnly && cv >= 0 && ships[cv].needsLand()) {
                    x = randomBelow(10);
                    y = randomBelow(12);
                } else {
                    sel = true;
                }
            }
        }

    }

    /**
     * Off-grid coordinates give -100, which no cell holds, so callers can tell them apart from
     * terrain.
     */
    public final int cellValue(int x, int y) {
        try {
            return this.cells[y][x];
        } catch (Exception e) {
            return -100;
        }
    }

    /**
     * Off-grid cells count as already hit, so a caller scanning around a hit skips them.
     */
    public final boolean wasHit(int x, int y) {
        try {
            return this.hits[y][x];
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Counts hit orthogonal neighbours, 0 to 4, with x as row and y as column; the bounds checks
     * keep edge cells from reading outside the arrays.
     */
    private int countHitNeighbours(int x, int y) {
        int i = 0;
        if (x > 0 && this.hits[x - 1][y]) {
            i++;
        }

        if (x < 9 && this.hits[x + 1][y]) {
            i++;
        }

        if (y > 0 && this.hits[x][y - 1]) {
            i++;
        }

        if (y < 11 && this.hits[x][y + 1]) {
            i++;
        }

        return i;
    }

    private void initGrid() {
        int i;
        // Every cell starts as land, unhit and unmarked.
        for (i = 0; i < 12; ++i) {
            for (int j = 0; j < 10; ++j) {
                this.cells[j][i] = -2;
                this.hits[j][i] = false;
                this.marked[j][i] = false;
            }
        }

        // Rows 8 and 9 and a few fixed cells are -1 water; all else starts as -2 land.
        for (i = 0; i < 12; ++i) {
            this.cells[8][i] = -1;
            this.cells[9][i] = -1;
        }

        // A three-cell corner at the top left, plus a 2x2 block at rows 3-4, columns 9-10.
        this.cells[0][0] = -1;
        this.cells[1][0] = -1;
        this.cells[0][1] = -1;
        this.cells[3][9] = -1;
        this.cells[4][9] = -1;
        this.cells[3][10] = -1;
        this.cells[4][10] = -1;
    }

    /**
     * Water ships need -1 under every cell and land ships need -2. Because the match is exact, any
     * ship index in the box also fails it, so overlaps are rejected.
     */
    public final boolean canPlace(ShipType ship, int x, int y) {
        int terrain = -1;
        if (ship.needsLand()) {
            terrain = -2;
        }

        try {
            System.out.println("Checking " + ship.name);

            // Checks rows y to y+getColumnSpan()-1 and columns x to x+getRowSpan()-1. A box past
            // any edge, or a negative x or y, throws and yields false.
            for (int i = 0; i < ship.getColumnSpan(); ++i) {
                for (int j = 0; j < ship.getRowSpan(); ++j) {
                    if (this.cells[y + i][x + j] != terrain) {
                        return false;
                    }
                }
            }

            return true;
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

    /**
     * Writes index over the ship's box at its stored row and col; cells inside the grid before
     * any overflow are still written.
     */
    public final void placeShip(ShipType ship, int index) {
        // Checks neither terrain nor overlap, so callers confirm the spot with canPlace first; a
        // later ship overwrites earlier indices.
        try {
            for (int i = 0; i < ship.getColumnSpan(); ++i) {
                for (int j = 0; j < ship.getRowSpan(); ++j) {
                    this.cells[ship.col + i][ship.row + j] = index;
                }
            }

        } catch (ArrayIndexOutOfBoundsException e) {
        }
    }

    /**
     * True when no unhit cell remains that is bare land or holds a ship whose needsLand is true;
     * bare water and water ships are ignored.
     */
    public final boolean allLandHit(ShipType[] ships) {
        for (int x = 0; x < 12; ++x) {
            for (int y = 0; y < 10; ++y) {
                if ((this.cells[y][x] == -2 || this.cells[y][x] >= 0 && ships[this.cells[y][x]].needsLand()) && !this.hits[y][x]) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * The mirror of allLandHit: every bare water cell and every cell of a ship without needsLand
     * must be hit.
     */
    public final boolean allWaterHit(ShipType[] ships) {
        for (int x = 0; x < 12; ++x) {
            for (int y = 0; y < 10; ++y) {
                if ((this.cells[y][x] == -1 || this.cells[y][x] >= 0 && !ships[this.cells[y][x]].needsLand()) && !this.hits[y][x]) {
                    return false;
                }
            }
        }

        return true;
    }

    public final void printGrid() {
        String s = "-- Grid ---------------------------------------------------\n";

        // Each printed line is one column, listing its 10 rows separated by commas.
        for (int i = 0; i < 12; ++i) {
            for (int j = 0; j < 10; ++j) {
                // Non-negative values get a leading space, so a single-digit index lines up with
                // -1 and -2.
                s = s + (this.cells[j][i] < 0 ? "" : " ") + Integer.toString(this.cells[j][i]);
                if (j < 9) {
                    s = s + ",";
                }
            }

            s = s + "\n";
        }

        s = s + "-----------------------------------------------------------\n";
        System.out.println(s);
    }
}
