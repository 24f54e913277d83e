/*
 * Public static, mutable speeds for walking, items and shells.
 */
package app.render.contract;

public class GameTuning {

    public static double walkSpeed = 24;

    public static double itemSpeed = 64;

    public static double shellSpeed = 200;
}
