/*
 * A marker that fires once when touched. onTouched records it as the player's checkpoint and, for
 * kind 0, plays a sound and drops an icon effect. After that, update hides kind 1 at once and
 * fades kind 0 out. Kind 1 is never drawn, and its bounds cover a full 224-pixel column, so the
 * bounds test ignores the player's height. placeInLevel hides a marker whose x the player's center
 * has already passed, and registers any other marker in the level's fadingSprites list.
 */
package app.level.entity;

import app.level.effect.FallingIcon;
import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.Game;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class FadingSprite extends Actor2 {

	public int spawnIndex;
	
	/**
	 * Drops by 3 per second once the marker is triggered. Starting from 1.0 it goes below zero
	 * after about 333 ms, and the sprite is then hidden.
	 */
	private float fade = 1.0F;
	
	private boolean triggered = false;

	public int kind;

	public FadingSprite(Game context, TextureRegion[] frames, int kind) {
		
		super(context, frames);
		
		this.kind = kind;
		
	}

	@Override
	public Actor2 createInstance() {
		return null;
	}
	
	@Override
	public void update(double dt) {
		
		if(this.triggered) {
			
			if(this.kind == 1) {
				visible = false;
			} else {
			
				fade -= 3.0 * dt / 1000.0;
				
				if(this.fade < 0.0F) {

					this.fade = 0.0F;
					
					this.visible = false;
					
				}
				
			}
			
		}
		
	}
	
	@Override
	public void draw(Batch batch, float offsetX, float offsetY, float viewWidth, float screenHeight) {
		
		if(this.visible && this.kind != 1) {
		
			batch.draw(this.frames[0], this.pixelX + offsetX, screenHeight - this.frames[0].getRegionHeight() - (this.pixelY + offsetY));
			
		}
		
	}
	
	@Override
	public Bounds getBounds() {
		return (this.kind == 0) ? new Bounds(this.pixelX, this.pixelY, this.width, this.height) : new Bounds(this.pixelX, 0, this.width, 224);
	}

	@Override
	protected boolean isSizeFixed() {
		return true;
	}

	@Override
	protected int defaultWidth() {
		return 16;
	}

	@Override
	protected int defaultHeight() {
		return 32;
	}

	public void placeInLevel() {
		if(context.player.getCenterX() > pixelX) {
			visible = false;
		} else {
			context.currentLevel.fadingSprites.add(this);
		}
		// The level index is recorded whether or not the sprite was registered.
		spawnIndex = context.currentLevel.levelIndex;
	}
	
	public boolean isExpired() {
		// The marker expires once it is hidden or once its right edge is left of the scroll
		// position. For example, pixelX 100, width 16 and scrollX 120 expire it.
		return !this.visible || this.pixelX + this.width < this.context.currentLevel.scrollX;
	}
	
	public void onTouched() {
		// The guard makes onTouched run once, so the sound and icon appear a single time.
		if(!this.triggered) {
			this.context.player.checkpoint = this;
			this.triggered = true;
			if(this.kind == 0) {
				this.context.musicController.playSound(0);
				this.context.currentLevel.effects.add(
						new FallingIcon(this.context, this.getCenterX(), this.pixelY, 9)
						);
			}
		}
	}

}
