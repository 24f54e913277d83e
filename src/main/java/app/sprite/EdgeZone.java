package app.sprite;

public class EdgeZone {
    public boolean leftOpen;

    public boolean rightOpen;

    public int variant;

    public int length;

    public int spanC;

    public int spanD;

    public int gridX;

    public int gridY;

    public int side;

    public EdgeZone(boolean leftOpen, boolean rightOpen, int variant, int length, int spanC, int spanD, int gridX, int gridY, int side) {
        this.leftOpen = leftOpen;
        this.rightOpen = rightOpen;
        this.variant = variant;
        this.length = length;
        this.spanC = spanC;
        this.spanD = spanD;
        this.gridX = gridX;
        this.gridY = gridY;
        this.side = side;
    }

    /**
     * Each side gives a thin strip just outside a 32-pixel-high zone: 1 to the left, 2 to the
     * right at +25, 3 and 5 above, 4 below row +4. Any other side gives null. For example, gridX
     * 2, side 1 gives x 15, and side 2 gives x 41.
     */
    public Bounds getEdgeBounds() {
        if (this.side == 1)
            return new Bounds(this.gridX * 8 - 1, this.gridY * 8, 1, 32);
        if (this.side == 2)
            return new Bounds(this.gridX * 8 + 24 + 1, this.gridY * 8, 1, 32);
        if (this.side == 3 || this.side == 5)
            return new Bounds(this.gridX * 8 + 16 - 1, this.gridY * 8 - 1, 2, 1);
        if (this.side == 4)
            return new Bounds(this.gridX * 8 + 16 - 1, (this.gridY + 4) * 8 + 1, 2, 1);
        return null;
    }
}
