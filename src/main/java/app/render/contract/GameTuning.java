package app.render.contract;

/**
 * These are mutable public statics, so any assignment changes the value for every reader.
 */
public class GameTuning {

    public static double gapWidth = 24;

    public static double stepSize = 64;

    public static double dropHeight = 200;
}
