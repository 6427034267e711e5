/**
 * Holds a cell's grid column and row plus its pixel position at 25 pixels per cell, all set once
 * at construction; cell 3,4 gives pixels 75,100.
 */
public final class GridPoint {
    public int gridX;
    public int gridY;
    public int pixelX;
    public int pixelY;

    public GridPoint(int x, int y) {
        this.setPosition(x, y);
    }

    private void setPosition(int x, int y) {
        this.gridX = x;
        this.gridY = y;
        this.pixelX = this.gridX * 25;
        this.pixelY = this.gridY * 25;
    }

    public final String toString() {
        return this.gridX + "," + this.gridY + " (" + this.pixelX + "," + this.pixelY + ")";
    }
}
