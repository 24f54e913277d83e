/*
 * A strip that rises out of a source block. It starts at the block's position and moves its top
 * upward on each update until it is high enough, recutting a texture region to its current height
 * each time. The bottom edge recorded at construction never changes, so the height is always the
 * distance from that edge to the current top. getBounds exposes a thin vertical strip for
 * collision.
 */
package app.level.entity;

import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.Game;
import app.sprite.ScaledRegion;
import app.render.contract.Collidable;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Banner extends Actor2 {

	private TextureRegion region;
	
	private int frame;

	public boolean growing;
	
	public Actor2 sourceBlock;
	
	private int bottomY;
	
	private int startY;

	public Banner(Game context, TextureRegion[] frames, Collidable sourceBlock) {
		
		super(context, frames);
		
		this.region = new ScaledRegion(context.assets.bannerStrip);
		
		this.context.musicController.playSound(11);
		
		this.frame = 1;
		
		this.growing = true;
		
		// Measured in pixels per second. update scales it by dt in milliseconds, and subtracting
		// it from worldY moves the top upward.
		this.velocityY = 48.0;
		
		this.sourceBlock = (Actor2) sourceBlock;
		
		this.worldX = this.sourceBlock.pixelX;
		this.worldY = this.sourceBlock.pixelY;
		
		// 8-pixel tiles, so a block at pixelX 100 gives column 12.
		this.tileColumn = this.sourceBlock.pixelX / 8;
		this.tileRow = this.sourceBlock.pixelY / 8;
		
		// The bottom edge stays at the block's bottom for the whole descent.
		this.bottomY = this.sourceBlock.pixelY + this.sourceBlock.height;
		this.startY = this.height;
		
		this.syncPixelPosition();
		
	}

	@Override
	public Actor2 createInstance() {
		return null;
	}
	
	@Override
	public void update(double dt) {
		
		this.savePreviousPosition(dt);
		
		if(this.growing) {
			
			this.worldY -= this.velocityY * dt / 1000.0;
			
			// Growth stops once the top is 24 pixels above row zero. After that, update only saves
			// and syncs the position.
			if(this.pixelY <= -24) {
				this.growing = false;
				this.velocityY = 0.0;
			}
			
			// The strip grows from the fixed bottom edge up to the current top
			this.height = this.bottomY - this.pixelY;
			// For example, bottomY 208 and pixelY -24 give a height of 232. The region is cut from
			// the strip's top-left corner and scaled by ScaledRegion.SCALE.
			this.region.setRegion(this.context.assets.bannerStrip, 0, 0, this.context.assets.bannerStrip.getRegionWidth() * ScaledRegion.SCALE, this.height * ScaledRegion.SCALE);
			
		}
		
		this.syncPixelPosition();
		
	}
	
	@Override
	public void draw(Batch batch, float offsetX, float offsetY, float viewWidth, float screenHeight) {
		
		if(this.visible) {
			
			// The y term converts top-down pixel positions to the batch's bottom-up ones, anchored
			// on the region's current height.
			batch.draw(this.region, 1.5f + (this.pixelX + offsetX), screenHeight - this.region.getRegionHeight() - this.pixelY - offsetY, this.region.getRegionWidth(), this.region.getRegionHeight());
			
		}
		
	}
	
	@Override
	public Bounds getBounds() {
		
		// The strip is 2 pixels wide and sits around x + 8. Its top starts one player-bounds
		// height below the banner's top, so a 16-pixel player and a 100-pixel banner give a span
		// of 84 pixels.
		Bounds displayBounds = this.context.player.getBounds();
		
		return new Bounds(this.pixelX + 8 - 1, this.pixelY + displayBounds.height, 2 , this.height - displayBounds.height);
		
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
		return 16;
	}

}
