/*
 * Item that rises 16 px out of its source block, then walks at GameTuning.itemSpeed under reduced
 * gravity and hops again each time it lands. update runs the rise first, then gravity, horizontal
 * movement, collision resolution, a scan of the tile row below that calls bounceUp on a bouncing
 * block, and finally a 40 ms frame cycle. collect awards 1000 points, a FallingIcon, a sound and
 * star power, guarded by the collected flag. onWallHit reverses the walk unless
 * isWedgedBetweenWalls reports true.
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
import app.sprite.PlacedEntity;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Beetle extends Actor2 implements Lifecycle {
	/**
	 * Three tenths of Level.GRAVITY, passed to accelerateY. A value of 400 would give 120.
	 */
	public static double gravity = Level.GRAVITY / 10.0D * 3.0D;
	/**
	 * Negative values move upward, because rising subtracts from worldY. hop assigns this to
	 * velocityY whenever onGround is true, so the item keeps bouncing.
	 */
	public static double jumpSpeed = -176.0D;
	private boolean useFrameOne;
	private boolean rising;
	/**
	 * Spawn height truncated to an int. The rise ends exactly at startY - 16.
	 */
	private int startY;
	private boolean collected;
	private PlayerCharacter sourceBlock;
public Beetle(Game game, TextureRegion[] frames, PlayerCharacter sourceBlock) {
	super(game, frames);
	this.sourceBlock = sourceBlock;
	// useFrameOne only decides whether frame 1 or frame 2 follows frame 0.
	if (game.currentLevel.levelType == 1) {
		this.useFrameOne = false;
	} else {
		this.useFrameOne = true;
	}
	// The source block must be an Actor2, or this cast throws ClassCastException. Its pixel
	// position becomes the spawn point.
	Actor2 source = (Actor2) sourceBlock;
	this.worldX = source.pixelX;
	this.worldY = source.pixelY;
	this.pixelX = ((int)Math.round(this.worldX));
	this.pixelY = ((int)Math.round(this.worldY));
	this.startY = ((int)this.worldY);
	this.rising = true;
	game.musicController.playSound(9);
	// Narrows the hitbox by 1 px on each side. A 16 px wide sprite gets a 14 px box starting at
	// pixelX + 1.
	this.insetX = 1;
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
		// delta is in milliseconds, so the item rises 16 px per second. A delta of 16 moves it
		// 0.256 px, and the full rise takes about one second.
		this.worldY -= 16.0D * delta / 1000.0D;
		// Clamping keeps the final frame's overshoot from lifting the item past exactly 16 px.
		if (this.worldY < this.startY - 16) {
			this.worldY = (this.startY - 16);
			// Unlike Mushroom and Flower, the walk speed has no swimming adjustment.
			this.velocityX = GameTuning.itemSpeed;
			this.rising = false;
		}
	} else {
		// Order matters: gravity and horizontal movement come first, updatePhysics resolves
		// collisions against the moved position, and only then is the row below scanned.
		accelerateY(delta, gravity);
		this.worldX += this.velocityX * delta / 1000.0D;
		updatePhysics();
		checkBumpFromBelow();
		// Uses onGround from the previous frame. Each frame that ended airborne resets
		// velocityY to jumpSpeed.
		if (!this.collected) {
			hop();
		}
	}
	// The pixel position is synced before the ground probe so that hasGroundBelow tests this
	// frame's position.
	syncPixelPosition();
	this.onGround = hasGroundBelow();
	// Frame cycle: 0 -> 1 or 2 (by level type) -> 3 -> 4 -> 0
	if (this.elapsedTime > 40.0D) {
		if (this.frameIndex == 0) {
			if (this.useFrameOne) {
				this.frameIndex = 1;
			} else {
				this.frameIndex = 2;
			}
		} else if (this.frameIndex != 1 && this.frameIndex != 2) {
			if (this.frameIndex == 3) {
				this.frameIndex = 4;
			} else if (this.frameIndex == 4) {
				this.frameIndex = 0;
			}
		} else {
			this.frameIndex = 3;
		}
		// Subtracting 40 instead of zeroing keeps the leftover time. At most one frame step
		// happens per update, even if more than 80 ms have built up.
		this.elapsedTime -= 40.0D;
	}
}
public Bounds getBody() {
	return getBounds();
}
public Bounds getBounds() {
	return new Bounds(this.pixelX + this.insetX, this.pixelY, this.width - this.insetX * 2, this.height);
}
public void collect() {
	if (!this.collected)
		if (((!this.rising) && (this.context.player.jumpTimer == 0.0D)) || ((this.rising) && ((this.context.player.pixelY + this.context.player.height - this.context.player.offsetY <= ((Actor2) this.sourceBlock).pixelY)))) {
			this.context.player.score += 1000;
			this.context.currentLevel.pendingEffects.add(new FallingIcon(this.context, getCenterX(), this.pixelY, 5));
			this.context.musicController.playSound(1);
			this.visible = false;
			this.context.player.startStarPower();
			this.collected = true;
			this.visible = false;
		}
}
private void hop() {
	if (this.onGround) {
		this.velocityY = jumpSpeed;
	}
}
public void bounceUp() {
	if (this.context.currentLevel.levelType == 3) {
		this.velocityY = (-80.0D);
	} else {
		this.velocityY = (-240.0D);
	}
}
public void checkBumpFromBelow() {
	Bounds bounds = getBody();
	// Scan the tile row just below this actor for a bouncing block
	if (bounds.y + bounds.height + 1 < 224) {
		int x = bounds.x;
		if (x < 0) {
			x = 0;
		}
		int xEnd = bounds.x + bounds.width;
		if (xEnd > this.context.currentLevel.columnCount * 8) {
			xEnd = this.context.currentLevel.columnCount * 8;
		}
		// Each pixel column is tested. break stops after the first bouncing cell, so bounceUp runs
		// at most once per update.
		while (x < xEnd) {
			PlacedEntity cell = this.context.currentLevel.getTileAtPixel(x, bounds.y + bounds.height + 1);
			if ((cell.entity != null) && (!cell.entity.isFalling) && (cell.entity.isBouncing)) {
				// Here a bouncing tile below gives an upward kick through bounceUp() instead of
				// collecting the item.
				bounceUp();
				break;
			}
			x++;
		}
	}
}
public void onWallHit() {
	// Skipping the flip while wedged stops the direction from toggling every frame between two
	// walls.
	if (!isWedgedBetweenWalls()) {
		this.velocityX = (-this.velocityX);
	}
}
}
