/*
 * Contract for a body's solid, destroyed and grounded state, and landing.
 */
package app.render.contract;

public interface BodyState {

    boolean isSolid();

    boolean isDestroyed();

    boolean isOnGround();

    void land();
}
