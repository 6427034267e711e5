// Class representing a single ship
public final class ShipType
{
    // Definitions of the ship types
    public static final String shipNames[] = {"Castle", "Sleepers", "Swimmer", "Swimmer", "Fisher", "Nursery"};
    public static final String imageKeys[] = {"castle", "sleepers", "swimmer", "swimmer2", "fisher", "nursery"};
    public static final String shipLabels[] = {"Walkers", "Love Bears", "Swimmer", "Swimmer", "Fisher", "Sleeper"};
    public static final String imageSuffixes[] = {"walk", "love", "swimmer", "swimmer2", "fisher", "sleeper"};
    /**
     * Width and height of each type in cells; the row index matches typeIndex and the names
     * arrays.
     */
    private static final int shipSizes[][] = {
                                                {4, 1},
                                                {3, 1},
                                                {1, 1},
                                                {1, 1},
                                                {1, 2},
                                                {2, 2}
                                             };
    
    public int typeIndex; // Index of this ship type
    private int width; // Width in cells, unrotated
    private int height; // Height in cells, unrotated
    public String name; // Name of this ship
    public int rotation = 0; // Orientation - 0 is unrotated, anything else swaps the axes
    public int row; // Row position on the board
    public int col; // Column position on the board
    public int hitsTaken; // Number of hits taken
    
    // Constructor
    public ShipType(int type)
    {
        typeIndex = type;
        width = shipSizes[typeIndex][0];
        height = shipSizes[typeIndex][1];
        name = shipNames[typeIndex];
	rotation = 0;
        col = -1;
        row = -1;
        hitsTaken = 0;
    }
    
    // Returns True if this ship type can be rotated
    public final boolean canRotate()
    {
        // Types 2 and 3 are 1x1, so rotation would change nothing.
        return typeIndex != 2 && typeIndex != 3;
    }
    
    // Sets the position of this ship on the board
    public final void setPosition(int newRow, int newColumn)
    {
        row = newRow;
        col = newColumn;
    }
    
    // Returns True if this ship contains the specified board square
    public final boolean covers(int checkRow, int checkCol)
    {
        // The ship covers a rectangle from (row, column) spanning the current row and column
        // sizes, the upper bounds excluded.
        return checkRow >= row && checkRow < row + getRowSpan() && checkCol >= col && checkCol < col + getColumnSpan();
    }
    
    // Returns the number of columns taken up by this ship on the board
    public final int getColumnSpan()
    {
        // Rotation swaps the axes: a 4x1 castle spans 4 columns unrotated and 4 rows rotated.
        if(rotation == 0)
            return width;
        else
            return height;
    }
    
    // Returns the number of rows taken up by this ship on the board
    public final int getRowSpan()
    {
        if(rotation == 0)
            return height;
        else
            return width;
    }
    
    // Returns True unless this is a swimmer, which goes on water
    public final boolean needsLand()
    {
        return typeIndex != 2 && typeIndex != 3;
    }
    
    // Returns True if this ship covers more than two board squares
    public final boolean isLarge()
    {
        return width * height > 2;
    }
    
    public final void hit()
    {
        hitsTaken++;
    }
    
    public final boolean isSunk()
    {
        // A ship sinks after as many hits as it has cells, for example 4 hits for a 2x2 nursery.
        return hitsTaken >= width * height;
    }
}
