/*
 * Projectile launched beside the player toward the facing side at 216 px/s. It falls under three
 * quarters of Level.GRAVITY and is kicked back to -176 when it lands while moving down. update
 * moves it, hides it once it leaves the view, turns elapsedTime into a spin angle, resolves
 * collisions and then bounces. draw renders the current frame rotated by that angle and mirrored
 * when moving left. A wall hit pushes it 8 px further and calls deactivate, which stops it and
 * queues a FrameAnimation.
 */
package app.player.item;

import app.level.effect.FrameAnimation;
import app.render.contract.Lifecycle;
import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.Game;
import app.sprite.Level;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

public class Fireball extends Actor2 implements Lifecycle {
private double angle;
public Fireball(Game game, TextureRegion[] frames) {
	super(game, frames);
	// When the player faces left (flipX) it starts near pixelX + insetX and moves left. Otherwise it starts on the far
	// side and moves right.
	if (game.player.flipX) {
		this.velocityX = -216.0D;
		this.worldX = game.player.pixelX + game.player.insetX - this.width / 2;
	} else {
		this.velocityX = 216.0D;
		// The start x is offset from pixelX by the player's height minus twice insetX, then
		// shifted left by half the ball's width.
		this.worldX = game.player.pixelX + game.player.height - game.player.insetX * 2 - this.width / 2;
	}
	// flipX follows the sign of the velocity, so draw mirrors the sprite for leftward shots.
	this.flipX = (this.velocityX < 0.0D);
	this.velocityY = Level.FAST_FALL_SPEED;
	this.worldY = (game.player.pixelY + 4.0D);
	this.frameIndex = 0;
	syncPixelPosition();
}
@Override
public Actor2 createInstance() {
	return null;
}
public void update(double delta) {
	savePreviousPosition(delta);
	this.worldX += this.velocityX * delta / 1000.0D;
	// A GRAVITY of 400 would give 300.
	accelerateY(delta, Level.GRAVITY / 4.0D * 3.0D);
	// This only hides the ball. active stays true.
	checkOffscreen();
	updateSpin();
	updatePhysics();
	// onGround still holds last frame's airborne flag because it is reassigned only below.
	// bounce bounces only while velocityY is positive.
	if (this.onGround) {
		bounce();
	}
	this.onGround = hasGroundBelow();
	syncPixelPosition();
}
public void draw(Batch batch, float screenX, float screenY, float screenWidth, float screenHeight) {
	if (this.visible) {
		float x = this.pixelX + screenX;
		float y = this.pixelY + screenY;
		float originX = this.width / 2;
		float originY = this.height / 2;
		float scaleX = this.flipX ? -1.0F : 1.0F;
		float scaleY = 1.0F;
		// radians to degrees
		float rotation = (float)(this.angle * MathUtils.radiansToDegrees);
		// The batch's y axis points up, so screenHeight - regionHeight - y converts the top-down
		// pixel y. The origin sits at the centre, so the rotation spins the ball about its middle.
		batch.draw(this.frames[this.frameIndex], x, screenHeight - this.frames[this.frameIndex].getRegionHeight() - y, originX, originY, this.frames[this.frameIndex].getRegionWidth(), this.frames[this.frameIndex].getRegionHeight(), scaleX, scaleY, rotation);
	}
}
private void updateSpin() {
	// Wrapping at 280 ms gives one full turn every 280 ms. For example, 70 ms maps to pi/2, which
	// is 90 degrees.
	this.elapsedTime %= 280.0D;
	this.angle = this.elapsedTime / 280.0D * 2.0D * Math.PI;
}
public void deactivate(boolean silent) {
	this.active = false;
	this.visible = false;
	if ((!silent) && (isOnScreen())) {
		this.context.musicController.playSound(22);
	}
	// The FrameAnimation is queued even when silent is true. Only the sound depends on silent and
	// isOnScreen.
	this.context.currentLevel.effects.add(new FrameAnimation(this.context, this));
	this.velocityX = 0.0D;
	this.velocityY = 0.0D;
}
public void collect() {}
public void bounceUp() {}
public void onWallHit() {
	if (this.velocityX > 0.0D) {
		// The ball is pushed 8 px further along its travel direction before deactivation, so the
		// effect appears at the wall.
		this.worldX += 8.0D;
	} else {
		this.worldX -= 8.0D;
	}
	syncPixelPosition();
	deactivate(false);
}
public Bounds getBody() {
	return getBounds();
}
public Bounds getBounds() {
	return new Bounds(this.pixelX, this.pixelY, this.width, this.height);
}
private void checkOffscreen() {
	// The view is 256 px wide starting at scrollX. Anything below y 224 also counts as off screen.
	if ((this.pixelX + this.width < this.context.currentLevel.scrollX) || (this.pixelX > this.context.currentLevel.scrollX + 256) || (this.pixelY > 224)) {
		this.visible = false;
	}
}
public void bounce() {
	// Only a ball that is moving down gets kicked, so one already rising keeps its upward speed.
	if (this.velocityY > 0.0D) {
		this.velocityY = -176.0D;
	}
}
}
