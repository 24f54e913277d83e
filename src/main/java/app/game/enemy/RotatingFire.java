/*
 * A fire segment that orbits the centre of a pivot block at a fixed radius, while spinning its
 * sprite once every 280 ms of elapsedTime. The orbit angle is not kept per instance. It comes from
 * Display.pickAngle(fastOrbit) on each update, and counter-clockwise segments negate it. The
 * constructor runs one update so the segment starts on its orbit. Hits, stomps, turnAround and
 * bump checks are all no-ops.
 */
package app.game.enemy;

import app.Display;
import app.level.entity.BrickBlock;
import app.render.contract.Interactive;
import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.Game;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;

public final class
RotatingFire extends Actor2 implements Interactive {
	private double angle;
	private double radius;
	private boolean clockwise;
	private boolean fastOrbit;
	private double centerX, centerY;

	public RotatingFire(Game ctx, BrickBlock pivot, boolean clockwise, boolean fastOrbit, int radius) {
		super(ctx, ctx.assets.getFireFrames());

		this.clockwise = clockwise;
		this.fastOrbit = fastOrbit;

		centerX = pivot.pixelX + pivot.width / 2;
		centerY = pivot.pixelY + pivot.height / 2;

		this.radius = radius;
		frameIndex = 0;

		// Places the segment on its orbit during construction, before any frame is drawn.
		update(1);
	}

	private void updateSpinAngle() {
		// Keeps elapsedTime inside one turn. Example: 300 becomes 20, which gives an angle of 20 /
		// 280 * 2π ≈ 0.449 radians.
		elapsedTime %= 280;

		// sprite rotation follows the elapsed animation time
		angle = (elapsedTime / 280.0) * (2 * Math.PI);
	}

	@Override
	public Actor2 createInstance() {
		return null;
	}

	@Override
	public void update(double d) {
		savePreviousPosition(d);
		double orbitAngle = fastOrbit ? Display.pickAngle(true) : Display.pickAngle(false);

		updateSpinAngle(); // updates angle
		if (!clockwise) orbitAngle = -orbitAngle;

		// Angle 0 puts the segment a full radius above the centre. Example: centre (100, 50),
		// radius 24 and angle π/2 give worldX 120 and worldY 46.
		worldX = centerX - 4 + Math.sin(orbitAngle) * radius;
		worldY = centerY - 4 - Math.cos(orbitAngle) * radius;
		syncPixelPosition();
	}

	@Override
	public void onHit(Actor2 other) {
	}

	@Override
	public void draw(Batch batch, float screenX, float screenY, float worldWidth, float worldHeight) {
		if (visible) {
			float drawX = pixelX + screenX;
			float drawY = pixelY + screenY;
			float originX = width / 2;
			float originY = height / 2;
			float flippedX = flipX ? -1 : 1;

			batch.draw(
					frames[frameIndex],                    // region
					drawX,                                 // x
					worldHeight - frames[frameIndex].getRegionHeight() - drawY,       // y
					originX,                               // originX
					originY,                               // originY
					frames[frameIndex].getRegionWidth(),          // width
					frames[frameIndex].getRegionHeight(),         // height
					flippedX,                               // scaleX
					1,                               // scaleY
					(float) (angle * MathUtils.radiansToDegrees)     // rotation
			);
		}
	}

	@Override
	public void onStomp(Actor2 other) {
	}

	@Override
	public Bounds getBody() {
		return getBounds();
	}

	@Override
	public void turnAround() {

	}

	@Override
	public Bounds getBounds() {
		return new Bounds(pixelX, pixelY, width, height);
	}

	@Override
	public void checkBumpFromBelow() {

	}

}
