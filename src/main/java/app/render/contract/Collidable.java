package app.render.contract;

import app.sprite.Actor2;

/**
 * Для объектов, с которыми сталкиваются другие актёры.
 */
public interface Collidable {

    /**
     * Stores the y that a bumped block snaps back to once it sinks past it.
     */
    void setLimit(int y);

    void onCollide(Actor2 actor);
}
