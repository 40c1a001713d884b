package mnm.mods.util;

/**
 * A fixed rectangle. Components get a new one when they move, so a location handed out is never
 * changed behind the holder's back.
 */
public class Location implements ILocation {

    private final int xPos;
    private final int yPos;
    private final int width;
    private final int height;

    /**
     * Stored as given; nothing is checked or clamped.
     */
    public Location(int xPos, int yPos, int width, int height) {
        this.xPos = xPos;
        this.yPos = yPos;
        this.width = width;
        this.height = height;
    }

    @Override
    public int getXPos() {
        return xPos;
    }

    @Override
    public int getYPos() {
        return yPos;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        // new Location(2, 3, 40, 9) prints "Location[2, 3, 40x9]".
        return "Location[" + xPos + ", " + yPos + ", " + width + "x" + height + "]";
    }
}
