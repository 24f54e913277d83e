/*
 * A moving platform whose motion depends on kind. Lifts rise or fall at a fixed speed and wrap
 * around. Other kinds swing on a sine clock read from Display, sink while ridden, or dash right
 * once landed on. Kinds 14 and 15 move only by a velocityY set from outside, as Scales does for
 * its arms. placeInLevel must run once to set the anchors, spawn copies and queue the platform.
 * Each update records the frame's movement in prevX/prevY and deltaX/deltaY.
 */
package app.level.entity;

import app.Display;
import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.Game;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Mover extends Actor2 {
	/**
	 * Speeds are in pixels per second and periods in milliseconds, which matches the delta / 1000
	 * steps.
	 */
	public static double slowSpeed = 64.0D;
	public static double dropSpeed = 136.0D;
	public static double dashSpeed = 64.0D;
	public static int shortPeriod = 4500;
	public static int longPeriod = 6000;
	/**
	 * The last value read from the shared phase clock.
	 */
	public double phase;
	public double anchorY;
	public double anchorX;
	public double deltaX;
	public double deltaY;
	/**
	 * A fraction of a period added to the phase, so platforms on the same clock can be out of
	 * step.
	 */
	public float phaseOffset;
	public int kind;
	/**
	 * Kind 13 only: triggered is set when the dash starts, and stopped ends the dash for good.
	 */
	public boolean triggered;
	public boolean stopped;
	/**
	 * Selects the wrap rule in wrapPosition and decides whether placeInLevel makes copies.
	 */
	public boolean screenWrap;

	public Mover(Game game, TextureRegion[] frames,
			int kind, boolean screenWrap) {
		super(game, frames);
		this.kind = kind;
		this.screenWrap = screenWrap;
		setInitialVelocity();
		// Kind 13 waits at rest until it is triggered.
		if (kind == 13) {
			this.velocityX = 0.0D;
			this.velocityY = 0.0D;
		}
		this.frameIndex = 0;
	}

	/**
	 * Lifts get their fixed speed again on every update, which replaces any velocity set
	 * elsewhere. Kinds 3 and 8 only have their vertical speed cleared.
	 */
	private void setInitialVelocity() {
		if ((this.kind == 0) || (this.kind == 5) || (this.kind == 10)) {
			this.velocityX = 0.0D;
			this.velocityY = (-slowSpeed);
		} else if ((this.kind == 1) || (this.kind == 6) || (this.kind == 11)) {
			this.velocityX = 0.0D;
			this.velocityY = slowSpeed;
		} else if ((this.kind == 3) || (this.kind == 8))
			this.velocityY = 0.0D;
	}

	// Sinusoidal swing around the anchor, driven by the shared phase clock.
	private void updateOrbit() {
		if ((this.kind == 2) || (this.kind == 7)) {
			this.phase = Display.getPhaseY();
			// Example: phaseOffset 0.25 adds 1500 ms. At phase 0 the angle is 1500 / 6000 * 2π =
			// π/2, so worldY = anchorY + 72.
			double angle = longPeriod * this.phaseOffset;
			angle = (this.phase + angle) % longPeriod / longPeriod * 6.283185307179586D;
			this.worldY = Math.round(this.anchorY + Math.sin(angle) * 72.0D);
			// deltaY is this frame's move, measured from the prevY set at the start of update.
			this.deltaY = (this.worldY - this.prevY);
			this.velocityY = (Math.cos(angle) * 72.0D);
			return;
		}
		if ((this.kind == 3) || (this.kind == 8)) {
			this.phase = Display.getPhaseX();
			double angle = shortPeriod * this.phaseOffset;
			angle = (this.phase + angle) % shortPeriod / shortPeriod * 6.283185307179586D;
			this.worldX = Math.round(this.anchorX + -Math.sin(angle) * 24.0D);
			this.deltaX = (this.worldX - this.prevX);
			this.velocityX = (-Math.cos(angle) * 24.0D);
		}
	}

	// Moves a platform that left the area back to the opposite edge.
	private void wrapPosition() {
		// Wrapping platforms reappear just past the far edge of a 224 px tall area, padded by the
		// player's height. Fixed lifts loop over 336 px, which matches three copies placed 112 px
		// apart.
		if (this.screenWrap) {
			if (((this.kind == 1) || (this.kind == 6) || (this.kind == 11))
					&& (this.worldY > 224 + this.context.player.height))
				this.worldY = (-this.height);
			else if (((this.kind == 0) || (this.kind == 5) || (this.kind == 10))
					&& (this.worldY < 0 - this.height))
				this.worldY = (224 + this.context.player.height);
		} else if (((this.kind == 1) || (this.kind == 6) || (this.kind == 11))
				&& (this.worldY > 280.0D))
			this.worldY = (-56.0D);
		else if (((this.kind == 0) || (this.kind == 5) || (this.kind == 10))
				&& (this.worldY < 0 - this.height))
			this.worldY += 336.0D;
	}

	@Override
	public Actor2 createInstance() {
		return new Mover(this.context, this.frames, this.kind, this.screenWrap);
	}

	@Override
	public void update(double delta) {
		// prevX takes the rounded pixelX, while prevY takes the exact worldY.
		this.prevX = this.pixelX;
		this.prevY = this.worldY;
		if (isLiftType()) {
			setInitialVelocity();
			this.worldX += this.velocityX * delta / 1000.0D;
			this.worldY += this.velocityY * delta / 1000.0D;
			wrapPosition();
		} else if ((this.kind == 14) || (this.kind == 15)) {
			// Kinds 14 and 15 only add up velocityY. Their speed comes from outside this class,
			// for example from Scales.
			this.worldY += this.velocityY * delta / 1000.0D;
		} else if (isOrbitType()) {
			updateOrbit();
		} else if (isDropType()) {
			// Drop platforms sink at dropSpeed only while the player stands on them and rides
			// them, and they stop as soon as the player leaves.
			if ((this.context.player.getGroundEntity() == this)
					&& (checkPlatformRide())) {
				this.velocityY = dropSpeed;
				this.worldY += this.velocityY * delta / 1000.0D;
			} else {
				this.velocityY = 0.0D;
			}
		} else if (this.kind == 13) {
			// Starts sliding once the player lands on it from above.
			if ((!this.triggered) && (!this.stopped)
					&& (this.context.player.getGroundEntity() == this)
					&& (checkPlatformRide())) {
				// Only a landing counts: the player must be falling, and on the previous frame the
				// player's feet must have been at or above the platform top.
				if (this.context.player.velocityY > 0.0D) {
					if (this.context.player.prevY + this.context.player.height
							- this.context.player.insetBottom <= this.pixelY) {
						this.triggered = true;
						this.velocityX = dashSpeed;
					}
				}
			}
			if ((this.triggered) && (!this.stopped)) {
				this.worldX += this.velocityX * delta / 1000.0D;
				this.deltaX = (Math.round(this.worldX) - this.prevX);
				// The dash stops at the level's right boundary when one is set (>= 0), or at the
				// level width of columnCount * 8 px. The last step is then undone.
				if (((this.context.currentLevel.rightBoundary >= 0)
						&& (this.pixelX
								+ this.width > this.context.currentLevel.rightBoundary))
						|| (this.pixelX + this.width > this.context.currentLevel.columnCount * 8)) {
					this.stopped = true;
					this.worldX -= this.velocityX * delta / 1000.0D;
					this.velocityX = 0.0D;
					this.deltaX = 0.0D;
				}
			}
		}
		// Refreshes pixelX/pixelY from the exact world position.
		syncPixelPosition();
	}

	@Override
	public Bounds getBounds() {
		return new Bounds(this.pixelX, this.pixelY, this.width, this.height);
	}

	/**
	 * Call this once when the level is built. It ends with update(1.0) to sync the pixel position
	 * and queues the platform in pendingEnemies.
	 */
	public void placeInLevel() {
		if ((!this.screenWrap)
				&& ((this.kind == 1) || (this.kind == 0) || (this.kind == 11)
						|| (this.kind == 10) || (this.kind == 6) || (this.kind == 5))) {
			// Fixed lifts loop as three evenly spaced copies.
			this.worldY = 0.0D;
			Mover second = new Mover(this.context, this.frames, this.kind,
					this.screenWrap);
			second.worldX = this.worldX;
			second.worldY = 112.0D;
			second.update(1.0D);
			this.context.currentLevel.enemies.add(second);
			Mover third = new Mover(this.context, this.frames, this.kind,
					this.screenWrap);
			third.worldX = this.worldX;
			third.worldY = 224.0D;
			third.update(1.0D);
			this.context.currentLevel.enemies.add(third);
		} else if ((this.kind == 7) || (this.kind == 2)) {
			// The anchor is 72 px below the placed y, so the placed y is the top of the swing.
			this.anchorY = (this.worldY + 72.0D);
		} else if ((this.kind == 3) || (this.kind == 8)) {
			// The anchor is 24 px to the left, so the placed x is the right end of the swing.
			this.anchorX = (this.worldX - 24.0D);
		} else if ((this.kind == 14) || (this.kind == 15)) {
		}
		update(1.0D);
		this.context.currentLevel.pendingEnemies.add(this);
	}

	/**
	 * True when the bottom of the player's box is not below the platform's bottom and the player's
	 * previous x range overlaps the platform horizontally.
	 */
	public boolean checkPlatformRide() {
		boolean riding = false;
		// Always false while the player is transitioning in state 3 (dying).
		if ((this.context.player.transitioning)
				&& (this.context.player.state == 3))
			return riding;
		Bounds playerBounds = this.context.player.getBounds();
		if ((playerBounds.y + playerBounds.height <= this.pixelY + this.height)
				&& (this.context.player.prevX + this.context.player.width
						- this.context.player.insetX > this.pixelX)
				&& (this.context.player.prevX + this.context.player.insetX < this.pixelX
						+ this.width)) {
			riding = true;
		}
		return riding;
	}

	public boolean isLiftType() {
		return (this.kind == 1) || (this.kind == 6) || (this.kind == 11)
				|| (this.kind == 0) || (this.kind == 5) || (this.kind == 10);
	}

	public boolean isDropType() {
		return (this.kind == 4) || (this.kind == 9);
	}

	public boolean isOrbitType() {
		return (this.kind == 3) || (this.kind == 2) || (this.kind == 8)
				|| (this.kind == 7);
	}

	public boolean isSideSwingType() {
		return (this.kind == 3) || (this.kind == 8);
	}
}
