package app.sprite;

public class EdgeZone {
    public boolean open;

    public boolean wait;

    public int id;

    public int count;

    public int targetLevel;

    public int targetEntry;

    public int gridX;

    public int gridY;

    public int kind;

    public EdgeZone(boolean open, boolean wait, int id, int count, int targetLevel, int targetEntry, int gridX, int gridY, int kind) {
        this.open = open;
        this.wait = wait;
        this.id = id;
        this.count = count;
        this.targetLevel = targetLevel;
        this.targetEntry = targetEntry;
        this.gridX = gridX;
        this.gridY = gridY;
        this.kind = kind;
    }

    /**
     * Each kind gives a thin strip just outside a 32-pixel-high zone: 1 to the left, 2 to the
     * right at +25, 3 and 5 above, 4 below row +4. Any other kind gives null. For example, gridX
     * 2, kind 1 gives x 15, and kind 2 gives x 41.
     */
    public Bounds getEdgeBounds() {
        if (this.kind == 1)
            return new Bounds(this.gridX * 8 - 1, this.gridY * 8, 1, 32);
        if (this.kind == 2)
            return new Bounds(this.gridX * 8 + 24 + 1, this.gridY * 8, 1, 32);
        if (this.kind == 3 || this.kind == 5)
            return new Bounds(this.gridX * 8 + 16 - 1, this.gridY * 8 - 1, 2, 1);
        if (this.kind == 4)
            return new Bounds(this.gridX * 8 + 16 - 1, (this.gridY + 4) * 8 + 1, 2, 1);
        return null;
    }
}
