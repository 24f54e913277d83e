package app.render.contract;

import app.sprite.EdgeZone;

public interface StateListener {

    /**
     * Both blocks only store the given EdgeZone in their public zone field.
     */
    void setZone(EdgeZone zone);
}
