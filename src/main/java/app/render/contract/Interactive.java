package app.render.contract;

import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.Level;

/**
 * Интерактивные зоны на уровне.
 */
public interface Interactive {

    /**
     * One quarter of Level.GRAVITY, fixed when the interface initialises.
     */
    double QUARTER_GRAVITY = Level.GRAVITY / 4;

    void onHit(Actor2 actor);

    void onStomp(Actor2 actor);

    Bounds getBody();

    void turnAround();
}
