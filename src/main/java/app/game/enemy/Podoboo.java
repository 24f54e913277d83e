/*
 * A fireball that travels sideways at 80 units per second while easing toward targetY at 80 units
 * per second. It toggles flipY every 50 ms of elapsedTime. With a boss, it starts at the boss's
 * facing edge, 8 units below the boss's worldY, and heads for a random height. Without a boss, it
 * starts 256 units right of scrollX at a random height and moves left. Hits and stomps do nothing
 * to it.
 */
package app.game.enemy;

import app.render.contract.Interactive;
import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.Game;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Podoboo extends Actor2 implements Interactive {

	public final int flipInterval = 50; // flipY flip interval

	public final int edgeMargin = 8;
	public final int bodyHeight = 18;

	public final double descentSpeed = 80.0;
	public final double ascentSpeed = 80.0;

	private int targetY;

	public Podoboo(Game ctx, TextureRegion[] frames, BowserBoss boss) {
		super(ctx, frames);

		if(boss != null) {
			if (boss.flipX) {
				flipX = true;
				velocityX = 80;
				// Overlaps the boss's front edge by edgeMargin. Example: a boss at pixelX 100 and
				// width 32 gives 124.
				worldX = boss.pixelX + boss.width - edgeMargin;
			} else {
				flipX = false;
				velocityX = -80;
				worldX = boss.pixelX - width + edgeMargin;
			}
		}
		else {
			flipX = false;
			velocityX = -80;
			worldX = ctx.currentLevel.scrollX + 256;
		}

		if(boss != null) {
			worldY = boss.worldY + 8;
			targetY = randomHeight();
		}
		else {
			worldY = randomHeight();
			targetY = (int) worldY;
		}

		syncPixelPosition();
	}

	private int randomHeight() {
		// nextInt(11) gives 0 to 10, so heights run from 64 to 144 in steps of 8.
		return (context.random.nextInt(11) + 8) * 8;
	}

	@Override
	public Actor2 createInstance() {
		return null;
	}

	@Override
	public void update(double d) {
		savePreviousPosition(d);
		// Vertical motion
		if (worldY < targetY) {
			worldY += descentSpeed * d / 1000;
			// Clamping stops the step from overshooting, so once worldY equals targetY neither
			// branch moves it.
			if (worldY > targetY) worldY = targetY;
		} else if (worldY > targetY) {
			worldY -= ascentSpeed * d / 1000;
			if (worldY < targetY) worldY = targetY;
		}

		// Horizontal motion
		worldX += velocityX * d / 1000;

		// flipY flip animation
		if (elapsedTime > flipInterval) {
			flipY = !flipY;
			elapsedTime -= flipInterval;
		}

		syncPixelPosition();

	}

	@Override
	public void onHit(Actor2 other) {
	}

	@Override
	public void onStomp(Actor2 other) {
	}

	@Override
	public Bounds getBody() {

		// Trims 7 px from the left side when not flipped and from the right side when flipped. At
		// width 24 the body is 17 wide.
		if (!flipX)
			return new Bounds(pixelX + 7, pixelY, width - 7, height);
		else
			return new Bounds(pixelX, pixelY, width - 7, height);

	}

	@Override
	public void turnAround() {
	}

	@Override
	public Bounds getBounds() {
		return new Bounds(pixelX, pixelY, width, height);
	}

	@Override
	protected boolean isSizeFixed() {
		return true;
	}

	@Override
	protected int defaultWidth() {
		return 24;
	}

	@Override
	protected int defaultHeight() {
		return 8;
	}

}
