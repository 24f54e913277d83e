package app.player.item;

import app.level.effect.FallingIcon;
import app.render.contract.Lifecycle;
import app.render.contract.PlayerCharacter;
import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.Game;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Pickup that rises 16 px from the block's position, then stays in place. It can be collected
 * once.
 */
public class Coin extends Actor2 implements Lifecycle {
	private boolean collected;
	private PlayerCharacter sourceBlock;
	private boolean rising;
	private int startY;
	private int frame;
	private boolean useFirstHalf;
public Coin(Game game, TextureRegion[] frames, PlayerCharacter sourceBlock) {
	super(game, frames);
	this.sourceBlock = sourceBlock;
	// levelType 1 selects the second half of the frames array.
	this.useFirstHalf = (game.currentLevel.levelType != 1);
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
	if (this.elapsedTime > 50.0D) {
		// frame cycles through half of the frames array, so the array needs an even length. With 8
		// frames, frame runs 0 to 3.
		this.frame = ((this.frame + 1) % (this.frames.length / 2));
		this.elapsedTime -= 50.0D;
	}
	if (this.rising) {
		// Rises at 16 px/s and is clamped at startY - 16, so the rise lasts about one second.
		this.worldY -= 16.0D * delta / 1000.0D;
		if (this.worldY < this.startY - 16) {
			this.worldY = (this.startY - 16);
			this.rising = false;
		}
	}
	syncPixelPosition();
	// First half of the frames for one level type, second half otherwise
	if (!this.useFirstHalf) {
		this.frameIndex = (this.frame + this.frames.length / 2);
	} else {
		this.frameIndex = this.frame;
	}
}
public void onWallHit() {}
public Bounds getBody() {
	return getBounds();
}
public Bounds getBounds() {
	return new Bounds(this.pixelX, this.pixelY, this.width, this.height);
}
public void collect() {
	// After rising it can be taken only while the player's jumpTimer is 0. While rising, the
	// player's bottom (pixelY + height - offsetY) must be at or above the block's pixelY.
	if (!this.collected)
		if (((!this.rising) && (this.context.player.jumpTimer == 0.0D)) || ((this.rising) && ((this.context.player.pixelY + this.context.player.height - this.context.player.offsetY <= ((Actor2) this.sourceBlock).pixelY)))) {
			this.context.player.score += 1000;
			this.context.currentLevel.pendingEffects.add(new FallingIcon(this.context, this.pixelX + this.width / 2, this.pixelY, 5));
			this.visible = false;
			this.context.musicController.playSound(1);
			this.visible = false;
			this.collected = true;
			// Setting collected before applyPowerUp keeps a repeated start call from granting 1000
			// points twice.
			this.context.player.applyPowerUp(true);
		}
}

public void bounceUp() {}
public void checkBumpFromBelow() {}
}
