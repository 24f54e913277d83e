/*
 * A flag sprite that stays still until startLowering is called, then moves on each update, saving
 * and syncing its position around the move. On reaching its stop it sets frameCount to 2.
 * getBounds returns null, and the height follows the first frame.
 */
package app.level.entity;

import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.EdgeZone;
import app.sprite.Game;
import app.render.contract.StateListener;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Drops at velocityY pixels per second once startLowering sets descending, and stops at
 * worldY 136.
 */
public class Flagpole extends Actor2 implements StateListener {

	public EdgeZone stage;
	
	public boolean descending;

	public Flagpole(Game context, TextureRegion[] frames) {
		super(context, frames);
		
		this.velocityY = 48.0;
	}

	@Override
	public Actor2 createInstance() {
		
		Flagpole flagpole = new Flagpole(this.context, this.frames);
		// The copy keeps the stage set through setZone, and descending starts false.
		flagpole.stage = this.stage;
		
		return flagpole;
		
	}
	
	@Override
	public void update(double dt) {
		
		this.savePreviousPosition(dt);
		
		if(this.descending) {
			
			this.worldY -= this.velocityY * dt / 1000.0;
			
			// Clamping to 136 keeps a large dt from carrying worldY past the stop.
			if(this.worldY <= 136) {
				
				this.worldY = 136;
				
				this.descending = false;
				
				this.frameCount = 2;
				
			}
			
		}
		
		this.syncPixelPosition();
		
	}

	@Override
	public void setZone(EdgeZone zone) {
		this.stage = zone;
	}
	
	@Override
	public void draw(Batch batch, float offsetX, float offsetY, float viewWidth, float screenHeight) {
		
		if(this.visible) {
			
			// Drawn 1 pixel right of pixelX, with y flipped from top-down coordinates.
			batch.draw(this.frames[0], this.pixelX + offsetX + 1, screenHeight - this.frames[0].getRegionHeight() - (this.pixelY + offsetY));
			
		}
		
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
	protected int defaultWidth() {
		return 16;
	}

	@Override
	protected int defaultHeight() {
		return this.frames[0].getRegionHeight();
	}

	public void startLowering() {
		this.descending = true;
	}

}
