package app.render.contract;

import app.sprite.Bounds;

/**
 * Objects with an explicit start, stop and dispose sequence, plus collision bounds.
 */
public interface Lifecycle {

    void start();

    void stop();

    Bounds getBody();

    void dispose();
}
