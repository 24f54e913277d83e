/*
 * Stationary pickup that cycles through all its frames every 150 ms. It is collected either on
 * contact through collect or when a bouncing tile appears directly beneath it, which also queues a
 * BounceCoin effect. collect plays sound 12 and adds one coin and 200 points. The collected flag
 * stops both the reward and the beneath-scan from repeating.
 */
package app.player.item;

import app.level.effect.BounceCoin;
import app.render.contract.Lifecycle;
import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.Game;
import app.sprite.PlacedEntity;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Goomba extends Actor2 implements Lifecycle {
	private boolean collected;
	private int type;
public Goomba(Game game, TextureRegion[] frames, int type) {
	super(game, frames);
	this.type = type;
	this.collected = false;
}
@Override
public Actor2 createInstance() {
	return null;
}
public void update(double delta) {
	// delta is rounded to whole milliseconds before being added. For example, 16.7 adds 17.
	this.elapsedTime += Math.round(delta);
	if (this.elapsedTime > 150.0D) {
		// The modulo wraps back to frame 0 after the last frame.
		this.frameIndex = (this.frameIndex + 1) % this.frames.length;
		this.elapsedTime -= 150.0D;
	}
	// Skipping the scan once collected matters because collectWithCoin queues a BounceCoin on
	// every call. Without this guard, a tile that stays bouncing would add one effect per frame.
	if (!this.collected) {
		checkBumpFromBelow();
	}
}
@Override
public Actor2 copyActor() {
	// Only context, frames and type are passed on. The constructor sets collected to false in the
	// copy.
	return new Goomba(this.context, this.frames, this.type);
}
public Object clone() {
	// clone delegates to copyActor rather than super.clone, so it returns a freshly built Goomba.
	return copyActor();
}
public Bounds getBounds() {
	return new Bounds(this.pixelX, this.pixelY, this.width, this.height);
}
public void collect() {
	// The collected flag makes this run once, so the sound, coinCount and the 200 points are
	// granted only one time.
	if (!this.collected) {
		this.visible = false;
		this.context.musicController.playSound(12);
		this.collected = true;
		this.context.player.coinCount++;
		this.context.player.score += 200;
	}
}
public void bounceUp() {}
private void collectWithCoin() {
	collect();
	// The effect is added after collect has marked the item collected.
	this.context.currentLevel.effects.add(new BounceCoin(this.context, this));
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
		while (x < xEnd) {
			PlacedEntity cell = this.context.currentLevel.getTileAtPixel(x, bounds.y + bounds.height + 1);
			if ((cell.entity != null) && (!cell.entity.isFalling) && (cell.entity.isBouncing)) {
				collectWithCoin();
				break;
			}
			x++;
		}
	}
}
public Bounds getBody() {
	return getBounds();
}
public void onWallHit() {}
}
