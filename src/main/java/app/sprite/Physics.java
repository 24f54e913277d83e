package app.sprite;

/**
 * Fall-speed caps of Actor2.accelerateY, in level pixels per second.
 */
public final class Physics {
    public static final double MAX_FALL_SPEED = 280.0;

    /** The cap in underwater levels (level type 3). */
    public static final double MAX_FALL_SPEED_ALT = 96.0;

    private Physics() {
    }
}
