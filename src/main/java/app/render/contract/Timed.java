package app.render.contract;

/**
 * Marks tile actors that act on their own timer once they enter play (cannons, breaking bricks).
 */
public interface Timed {
}
