// Stands in for the layout builder of the maker's in-house SDK (onebi.sdk, served nowhere): places one
// actor against the screen's edges or against other actors of the same parent. Each call sets the rule
// of one axis (a later call on the same axis wins); apply() sets the size, then the position. An axis
// without a rule keeps the actor's coordinate.
package onebi.sdk.gdx.screen;

import com.badlogic.gdx.scenes.scene2d.Actor;

public final class Placement {
    /** A coordinate from the actor's own size on that axis. */
    private interface Rule {
        float at(float size);
    }

    private final Actor actor;
    private final float width, height;
    private Rule x, y;
    private boolean pinnedLeft, pinnedRight, pinnedTop, pinnedBottom, fillWidth, fillHeight;
    private Actor next;

    Placement(Actor actor, float width, float height) {
        this.actor = actor;
        this.width = width;
        this.height = height;
    }

    /** Left edge on the screen's left edge; with pinRight the actor spans the width. */
    public Placement pinLeft() {
        pinnedLeft = true;
        x = w -> 0;
        return this;
    }

    public Placement pinRight() {
        pinnedRight = true;
        x = w -> pinnedLeft ? 0 : width - w;
        return this;
    }

    /** Top edge on the screen's top edge; with pinBottom the actor spans the height. */
    public Placement pinTop() {
        pinnedTop = true;
        y = h -> pinnedBottom ? 0 : height - h;
        return this;
    }

    public Placement pinBottom() {
        pinnedBottom = true;
        y = h -> 0;
        return this;
    }

    public Placement left(float offset) {
        x = w -> offset;
        return this;
    }

    /** Right edge offset from the screen's right edge (negative moves it in). */
    public Placement right(float offset) {
        x = w -> width - w + offset;
        return this;
    }

    /** Top edge offset from the screen's top edge (negative moves it down). */
    public Placement top(float offset) {
        y = h -> height - h + offset;
        return this;
    }

    public Placement bottom(float offset) {
        y = h -> offset;
        return this;
    }

    public Placement center() {
        return centerX().centerY(0);
    }

    public Placement centerX() {
        x = w -> (width - w) / 2;
        return this;
    }

    public Placement centerY(float offset) {
        y = h -> (height - h) / 2 + offset;
        return this;
    }

    public Placement above(Actor other) {
        return above(other, 0);
    }

    /** Bottom edge gap above other's top edge. */
    public Placement above(Actor other, float gap) {
        y = h -> other.getY() + other.getHeight() + gap;
        return this;
    }

    /** Top edge gap below other's bottom edge. */
    public Placement below(Actor other, float gap) {
        y = h -> other.getY() - h - gap;
        return this;
    }

    /** Left edge gap right of other's right edge. */
    public Placement rightOf(Actor other, float gap) {
        x = w -> other.getX() + other.getWidth() + gap;
        return this;
    }

    /**
     * Against other on the axis the other calls leave free: above it when only x has a rule, right of
     * it otherwise.
     */
    public Placement nextTo(Actor other) {
        next = other;
        return this;
    }

    public Placement alignX(Actor other) {
        x = w -> other.getX();
        return this;
    }

    public Placement alignY(Actor other) {
        y = h -> other.getY();
        return this;
    }

    public Placement alignLeft() {
        x = w -> 0;
        return this;
    }

    public Placement alignBottom() {
        y = h -> 0;
        return this;
    }

    public Placement centerXOn(Actor other) {
        x = w -> other.getX() + (other.getWidth() - w) / 2;
        return this;
    }

    public Placement centerYWith(Actor other) {
        y = h -> other.getY() + (other.getHeight() - h) / 2;
        return this;
    }

    public Placement fillWidth() {
        fillWidth = true;
        return this;
    }

    public Placement fillHeight() {
        fillHeight = true;
        return this;
    }

    public void apply() {
        float w = fillWidth || pinnedLeft && pinnedRight ? width : actor.getWidth();
        float h = fillHeight || pinnedTop && pinnedBottom ? height : actor.getHeight();
        actor.setSize(w, h);
        if (next != null) {
            if (x != null && y == null) above(next);
            else rightOf(next, 0);
        }
        actor.setPosition(x == null ? actor.getX() : x.at(w), y == null ? actor.getY() : y.at(h));
    }
}
