/*
 * Item that rises 16 px out of its source block at 16 px/s, then walks and falls. When the player
 * is swimming it uses swim gravity and three quarters of the walk speed. The frame is chosen once,
 * from the level type. Collecting it queues a FallingIcon with value 10, plays sound 0 and calls
 * gainLife. A bouncing tile below leads to bounceUp through checkBumpFromBelow.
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

public class Mushroom extends Actor2 implements Lifecycle {
	private boolean collected;
	private PlayerCharacter sourceBlock;
	private boolean rising;
	private int startY;
public Mushroom(Game game, TextureRegion[] frames, PlayerCharacter sourceBlock) {
	super(game, frames);
	this.sourceBlock = sourceBlock;
	// The source block must be an Actor2, or this cast throws ClassCastException.
	Actor2 source = (Actor2) sourceBlock;
	if (game.currentLevel.levelType == 1) {
		// update never changes frameIndex, so this choice holds for the item's whole life.
		this.frameIndex = 1;
	} else {
		this.frameIndex = 0;
	}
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
		// The swimming state is read again on every frame, so gravity switches as soon as the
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
	// onGround is set after the pixel sync, so the next onWallHit sees this frame's ground state.
	this.onGround = hasGroundBelow();
}
public void onWallHit() {
	// onGround is last frame's airborne flag. Direction reverses only then, and only when not
	// wedged between walls.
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
		if (((!this.rising) && (this.context.player.jumpTimer == 0.0D)) || ((this.rising) && ((this.context.player.pixelY + this.context.player.height - this.context.player.offsetY <= ((Actor2) this.sourceBlock).pixelY)))) {
			this.visible = false;
			this.context.musicController.playSound(0);
			this.context.currentLevel.pendingEffects.add(new FallingIcon(this.context, this.pixelX + this.width / 2, this.pixelY, 10));
			this.collected = true;
			this.visible = false;
			// Unlike Flower, no score is added. The reward is gainLife together with the 10 shown
			// by the FallingIcon.
			this.context.player.gainLife();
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
