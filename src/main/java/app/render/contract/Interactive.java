package app.render.contract;

import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.Level;

/**
 * Интерактивные зоны на уровне.
 */
public interface Interactive {

    /**
     * One quarter of Level.MAX_SCROLL_X, fixed when the interface initialises.
     */
    double TILE_SIZE_QUARTER = Level.MAX_SCROLL_X / 4;

    void onHit(Actor2 actor);

    void onRelease(Actor2 actor);

    Bounds getBody();

    void reset();
}
