/*
 * A stationary cannon that fires bullets on a timer. update advances elapsedTime only while the
 * cannon is on screen and the player's center stands clear of it. Once the time passes this
 * cannon's delay, it adds a Bullet to the level's pending entities and restarts the count.
 */
package app.level.entity;

import app.game.enemy.Bullet;
import app.render.contract.Timed;
import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.Game;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class BulletCannon extends Actor2 implements Timed {

	/**
	 * The number of pixels added on each side of the cannon when testing whether the player is too
	 * close to fire.
	 */
	private final int spacing = 32;
	
	private int fireDelay;

	private int bulletType;
	private boolean facingRight;

	public BulletCannon(Game context, TextureRegion[] frames, int bulletType, boolean facingRight) {
		
		super(context, frames);
		
		this.bulletType = bulletType;
		
		this.facingRight = facingRight;
		
		if(bulletType == 0) {
			this.frameIndex = 0;
		} else if(bulletType == 1) {
			this.frameIndex = 1;
		} else if(bulletType == 2) {
			this.frameIndex = 2;
		}
		
		// nextInt(2501) gives 0 to 2500, so each cannon waits between 1500 and 4000 ms. A copy
		// from createInstance draws its own delay.
		this.fireDelay = context.random.nextInt(2501) + 1500;
		
	}
	
	// True while the player's center is outside the cannon's span widened by the spacing
	private boolean isPlayerOutOfReach() {
		
		int centerX = this.context.player.pixelX + (this.context.player.width / 2);
		
		// With the cannon at pixelX 100 and width 16, a player centered at 60 or 150 is out of
		// reach, and one centered at 120 is not.
		return (centerX < this.pixelX - this.spacing || centerX > this.pixelX + this.width + this.spacing);
	}
	
	private void fire() {
		
		this.context.musicController.playSound(13);
		
		// This is true when the player's center is at or left of the cannon's center. The local
		// shadows the field, and it is this local value that the Bullet receives.
		boolean facingRight = this.context.player.pixelX + (this.context.player.width / 2) <= this.pixelX + (this.width / 2);
		
		this.context.currentLevel.pendingEntities.add(new Bullet(this.context, this.context.assets.bulletFrames(), this.bulletType, this.pixelX, this.pixelY, facingRight));
		
	}

	@Override
	public Actor2 createInstance() {
		return new BulletCannon(this.context, this.frames, this.bulletType, this.facingRight);
	}
	
	@Override
	public void update(double dt) {
		
		if(this.isPlayerOutOfReach() && this.isOnScreen()) {
			
			this.elapsedTime += dt;
			
		}
		
		if(this.elapsedTime > this.fireDelay) {
			
			// During player state 3 (dying) the shot is held, and because elapsedTime stays high it fires
			// on the first frame after.
			if(!(this.context.player.transitioning && this.context.player.state == 3)) {
				
				this.fire();
				
				this.elapsedTime = 0;
				
			}
			
		}
		
	}
	
	@Override
	public Bounds getBounds() {
		return new Bounds(this.pixelX, this.pixelY, this.width, this.height);
	}

}
