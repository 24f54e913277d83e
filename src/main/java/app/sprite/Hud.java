package app.sprite;

/**
 * The control flags: the play screen sets them from touches and keys, the game reads them. fire
 * also runs (in running mode the sticks hold it). pausePressed is set when the pause menu opens and
 * is never cleared, so Level pauses only when pauseKeyReleased is set with it.
 */
public final class Hud
{
	public boolean left, right, up, down, jump, fire;
	public boolean touching;
	public boolean pausePressed;
	public boolean selectBig, selectFire;
}
