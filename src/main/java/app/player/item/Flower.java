/*
 * Item that rises 16 px out of its source block at 16 px/s, then walks and falls. When the player
 * is swimming it uses swim gravity and three quarters of the walk speed. kind decides what contact
 * does: kind 1 calls player.takeHit, and every other kind awards 1000 points, a FallingIcon and
 * applyPowerUp(false) when star power is not active. A bouncing tile found by checkBumpFromBelow
 * leads to bounceUp.
 */
package app.player.item;

import app.level.effect.FallingIcon;
import app.render.contract.GameTuning;
import app.render.contract.Lifecycle;
import app.render.contract.PlayerCharacter;
import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.Game;
import app.sprite.Level;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Flower extends Actor2 implements Lifecycle {
	private boolean collected;
	private PlayerCharacter sourceBlock;
	private boolean rising;
	private int startY;
	/**
	 * Compared only against 1 in collect. Value 1 makes contact hurt the player instead of
	 * rewarding them.
	 */
	private int kind;
public Flower(Game game, TextureRegion[] frames, int kind, PlayerCharacter sourceBlock) {
	super(game, frames);
	this.sourceBlock = sourceBlock;
	this.kind = kind;
	// The source block must be an Actor2, or this cast throws ClassCastException.
	Actor2 source = (Actor2) sourceBlock;
	this.worldX = source.pixelX;
	this.worldY = source.pixelY;
	this.pixelX = ((int)Math.round(this.worldX));
	this.pixelY = ((int)Math.round(this.worldY));
	this.startY = ((int)this.worldY);
	this.rising = true;
	game.musicController.playSound(9);
	this.collected = false;
	this.velocityX = 0.0D;
}
@Override
public Actor2 createInstance() {
	return null;
}
public void update(double delta) {
	savePreviousPosition(delta);
	if (this.rising) {
		this.worldY -= 16.0D * delta / 1000.0D;
		if (this.worldY < this.startY - 16) {
			this.worldY = (this.startY - 16);
			// While swimming it walks at three quarters of itemSpeed. A itemSpeed of 64 would give 48.
			if (this.context.player.swimming) {
				this.velocityX = GameTuning.itemSpeed / 4.0D * 3.0D;
			} else {
				this.velocityX = GameTuning.itemSpeed;
			}
			this.rising = false;
		}
	} else {
		// The swimming state is read again on every frame, so gravity changes as soon as the
		// player enters or leaves water.
		if (this.context.player.swimming) {
			accelerateY(delta, Level.SWIM_GRAVITY);
		} else {
			accelerateY(delta, Level.GRAVITY);
		}
		this.worldX += this.velocityX * delta / 1000.0D;
		updatePhysics();
		checkBumpFromBelow();
	}
	syncPixelPosition();
	// onGround is set after the pixel sync, so the next update and onWallHit both see this frame's
	// ground state.
	this.onGround = hasGroundBelow();
}
public void onWallHit() {
	// While airborne, a wall hit leaves velocityX unchanged.
	if ((this.onGround) && (!isWedgedBetweenWalls())) {
		this.velocityX = (-this.velocityX);
	}
}
public Bounds getBody() {
	return getBounds();
}
public Bounds getBounds() {
	return new Bounds(this.pixelX, this.pixelY, this.width, this.height);
}
public void collect() {
	if (!this.collected)
		if (this.kind == 1) {
			// If takeHit returns false, collected stays false, and the next contact calls takeHit
			// again.
			if (this.context.player.takeHit(false, null)) {
				this.visible = false;
				this.collected = true;
			}
		} else if (((!this.rising) && (this.context.player.jumpTimer == 0.0D)) || ((this.rising) && ((this.context.player.pixelY + this.context.player.height - this.context.player.offsetY <= ((Actor2) this.sourceBlock).pixelY)))) {
			this.context.player.score += 1000;
			this.context.currentLevel.pendingEffects.add(new FallingIcon(this.context, this.pixelX + this.width / 2, this.pixelY, 5));
			this.visible = false;
			this.context.musicController.playSound(1);
			this.collected = true;
			// The 1000 points are added regardless, but the power-up is skipped while star power
			// is active.
			if (!this.context.player.hasStarPower()) {
				this.context.player.applyPowerUp(false);
			}
		}
}

public void bounceUp() {
	// levelType 3 gets a kick of -80. Every other level type gets -240.
	if (this.context.currentLevel.levelType == 3) {
		this.velocityY = (-80.0D);
	} else {
		this.velocityY = (-240.0D);
	}
}
}
