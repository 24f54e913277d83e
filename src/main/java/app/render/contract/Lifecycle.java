package app.render.contract;

import app.sprite.Bounds;

/**
 * Pickups: collected on touch, kicked up from below, turned or stopped by a wall; plus collision bounds.
 */
public interface Lifecycle {

    void collect();

    void bounceUp();

    Bounds getBody();

    void onWallHit();
}
