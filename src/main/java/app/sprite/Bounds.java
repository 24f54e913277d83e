package app.sprite;

/**
 * An axis-aligned box in level pixels (y grows downward).
 */
public class Bounds {
    public int x;

    public int y;

    public int width;

    public int height;

    public Bounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Boxes that only share an edge do not overlap.
     */
    public boolean overlaps(Bounds other) {
        return this.x < other.x + other.width && other.x < this.x + this.width
                && this.y < other.y + other.height && other.y < this.y + this.height;
    }
}
