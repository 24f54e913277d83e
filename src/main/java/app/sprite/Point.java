package app.sprite;

/**
 * A position in level pixels.
 */
public class Point {
    public int x;

    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
