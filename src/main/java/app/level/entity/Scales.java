/*
 * A balance scale that couples two Mover platforms on one rope. Standing on one arm makes it sink
 * faster and the other arm rise at the same speed, and stepping off slows the sinking arm back to
 * rest. When either arm reaches the pulley, the rope snaps. The player scores 1000 with a falling
 * icon, and both arms then fall until they pass pixelY 448. Apart from resetArms, only the arms'
 * velocityY is changed here. draw paints the rope in screen space through ScaledBatch.
 */
package app.level.entity;

import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.Game;
import app.sprite.ScaledBatch;
import app.level.effect.FallingIcon;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.c.a.screen.OnScreenControls;

public class Scales extends Actor2 {
	private NinePatch ropeEnd;
	/**
	 * Rope length in pixels from the pulley bottom down to each arm. It is 0 once the rope has
	 * snapped or the arm touches the pulley.
	 */
	private int gapLeft;
	private int gapRight;
	private NinePatch ropeStart;
	public Mover armA;
	public Mover armB;
	/**
	 * Arm heights taken at construction and restored by resetArms.
	 */
	private double restYA;
	private double restYB;
	/**
	 * True after the rope snaps. It switches update to free fall and raises the speed cap.
	 */
	private boolean settled;

	public Scales(Game game, TextureRegion[] frames,
			Mover left, Mover right) {
		super(game, frames);
		this.armA = left;
		this.armB = right;
		this.frameIndex = 0;
		this.ropeStart = this.context.assets.ropeStartPatch;
		this.ropeEnd = this.context.assets.ropeEndPatch;
		this.restYA = left.worldY;
		this.restYB = right.worldY;
	}

	private void clampArmSpeeds() {
		// The cap is 120 px/s while balanced and 160 after the snap. For example, a falling arm at
		// 175 is cut to 160.
		double maxSpeed = 120.0D;
		if (this.settled)
			maxSpeed = 160.0D;
		if (this.armA.velocityY < -maxSpeed)
			this.armA.velocityY = (-maxSpeed);
		else if (this.armA.velocityY > maxSpeed)
			this.armA.velocityY = maxSpeed;
		if (this.armB.velocityY < -maxSpeed)
			this.armB.velocityY = (-maxSpeed);
		else if (this.armB.velocityY > maxSpeed)
			this.armB.velocityY = maxSpeed;
	}

	@Override
	public Actor2 createInstance() {
		return null;
	}

	@Override
	public void update(double delta) {
		Mover ground = this.context.player.getGroundEntity();
		if ((!this.settled)
				&& (ground == this.armA)
				&& (this.armA.checkPlatformRide())) {
			// The ridden arm gains 80 px/s per second, which is 1.28 px/s in a 16 ms frame, and
			// the other arm mirrors it.
			this.armA.velocityY += 80.0D * delta / 1000.0D;
			this.armB.velocityY = (-this.armA.velocityY);
		} else if ((!this.settled)
				&& (ground == this.armB)
				&& (this.armB.checkPlatformRide())) {
			this.armB.velocityY += 80.0D * delta / 1000.0D;
			this.armA.velocityY = (-this.armB.velocityY);
		} else if (!this.settled) {
			// With no rider, whichever arm is sinking brakes at 240 px/s per second and stops at 0
			// rather than reversing.
			if (this.armA.velocityY > 0.0D) {
				this.armA.velocityY += -240.0D * delta / 1000.0D;
				if (this.armA.velocityY < 0.0D)
					this.armA.velocityY = 0.0D;
				this.armB.velocityY = (-this.armA.velocityY);
			} else if (this.armB.velocityY > 0.0D) {
				this.armB.velocityY += -240.0D * delta / 1000.0D;
				if (this.armB.velocityY < 0.0D)
					this.armB.velocityY = 0.0D;
				this.armA.velocityY = (-this.armB.velocityY);
			}
		}
		if (!this.settled) {
			// The gap is the arm's top minus the pulley's bottom, so it shrinks as an arm rises.
			this.gapLeft = (this.armA.pixelY - (this.pixelY + this.height));
			this.gapRight = (this.armB.pixelY - (this.pixelY + this.height));
			// An arm reaching the pulley snaps the rope and both platforms fall.
			if (this.gapLeft <= 0) {
				this.gapLeft = 0;
				this.settled = true;
			} else if (this.gapRight <= 0) {
				this.gapRight = 0;
				this.settled = true;
			}
			// The snap happens in a single frame: the arms stop, and the effect and score are
			// added once, because settled blocks this branch from then on.
			if (this.settled) {
				this.armA.velocityY = 0.0D;
				this.armB.velocityY = 0.0D;
				this.context.currentLevel.pendingEffects.add(new FallingIcon(
						this.context, this.context.player.getCenterX(),
						this.context.player.pixelY, 5));
				this.context.player.score += 1000;
			}
		} else {
			// After the snap, both arms fall at 240 px/s per second. Once an arm is past pixelY
			// 448, its speed is reset to 0 every frame.
			this.armA.velocityY += 240.0D * delta / 1000.0D;
			if (this.armA.pixelY > 448)
				this.armA.velocityY = 0.0D;
			this.armB.velocityY += 240.0D * delta / 1000.0D;
			if (this.armB.pixelY > 448)
				this.armB.velocityY = 0.0D;
		}
		clampArmSpeeds();
	}

	@Override
	public void draw(Batch batch, float offsetX, float offsetY,
			float viewWidth, float viewHeight) {
		// The batch is cast to ScaledBatch, and beginScreen/endScreen bracket the drawing in
		// screen coordinates.
		ScaledBatch scaledBatch = (ScaledBatch) batch;
		scaledBatch.beginScreen();
		// Convert the world position into unscaled screen coordinates.
		float x = this.pixelX + offsetX;
		float y = viewHeight - offsetY - this.pixelY - this.height;
		// The offset from the screen centre is scaled by the screen height / 224. On a 448 px tall
		// screen, every offset doubles.
		float ratio = OnScreenControls.instance.getHeight() / 224.0F;
		float dx = (x - OnScreenControls.instance.getWidth() / 2.0F) * ratio;
		float dy = (y - OnScreenControls.instance.getHeight() / 2.0F) * ratio;
		x = OnScreenControls.instance.getWidth() / 2.0F + dx;
		y = OnScreenControls.instance.getHeight() / 2.0F + dy;
		// The rope spans from one arm's centre to the other's plus 16 px, and is then scaled by
		// the batch scale.
		float ropeWidth = this.armB.pixelX + this.armB.width / 2 - this.armA.pixelX
				- this.armA.width / 2 + 16;
		ropeWidth *= scaledBatch.scale;
		this.ropeStart.draw(batch, x, y, ropeWidth,
				this.ropeStart.getTotalHeight());
		// Each hanging segment runs down from the rope by the length of its gap, the left one at x
		// and the right one at the far end.
		if (this.gapLeft > 0)
			this.ropeEnd.draw(batch, x, y - this.gapLeft
					* scaledBatch.scale, this.ropeEnd.getTotalWidth(),
					this.gapLeft * scaledBatch.scale);
		if (this.gapRight > 0)
			this.ropeEnd.draw(batch, x + ropeWidth - this.ropeEnd.getTotalWidth(),
					y - this.gapRight * scaledBatch.scale,
					this.ropeEnd.getTotalWidth(), this.gapRight
							* scaledBatch.scale);
		scaledBatch.endScreen();
	}

	@Override
	public Bounds getBounds() {
		return null;
	}

	@Override
	protected boolean isSizeFixed() {
		return true;
	}

	@Override
	protected int defaultHeight() {
		return 16;
	}

	/**
	 * Puts both arms back at their starting heights and restores the unsnapped state.
	 */
	public void resetArms() {
		this.armA.worldY = this.restYA;
		this.armB.worldY = this.restYB;
		this.armA.syncPixelPosition();
		this.armB.syncPixelPosition();
		this.settled = false;
	}
}
