package app.level.entity;

import app.game.enemy.RotatingFire;
import app.render.contract.Timed;
import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.Game;
import app.sprite.PlacedEntity;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A block that, when bumped, picks an icon for the level style and spawns RotatingFire entries.
 */
public class BrickBlock extends Actor2 implements Timed {

	/**
	 * Static, so a change affects every block.
	 */
	public static double longDelay = 3500;

	public static double shortDelay = 2500;

	public TextureRegion icon;

	public boolean hasItem;
	
	public boolean multiCoin;

	public boolean isBig;

	private int brickCount;

	public BrickBlock(Game context, TextureRegion[] frames, boolean hasItem, boolean multiCoin, boolean isBig) {
		
		super(context, frames);
		
		this.hasItem = hasItem;
		this.multiCoin = multiCoin;
		this.isBig = isBig;
		
		if(isBig) {
			// Each spawn gets an offset of i * 8, giving 0..88 for big blocks and 0..40 otherwise.
			this.brickCount = 12;
		} else {
			this.brickCount = 6;
		}
		
		this.frameIndex = 0;
		
	}
	
	// Picks the icon for the level style; style 3 has none and frees the 2x2 cells
	private void resolveTileVertical(PlacedEntity cell) {
		
		int y = context.currentLevel.levelType;
		
		// Styles not listed leave icon unchanged.
		if(y == 2) {
			this.icon = context.assets.blockIconStyle2;
		} else if(y == 0 || y == 4 || y == 5 || y == 6) {
			this.icon = context.assets.blockIcon;
		} else if(y == 1) {
			this.icon = context.assets.blockIconStyle1;
		} else if(y == 3) {			
			
			this.icon = null;
			cell.stopped = false;
			// The cell must have neighbours at gridX + 1 and gridY + 1, or the array index throws.
			context.currentLevel.tiles[cell.gridY][cell.gridX + 1].stopped = false;
			context.currentLevel.tiles[cell.gridY + 1][cell.gridX].stopped = false;
			context.currentLevel.tiles[cell.gridY + 1][cell.gridX + 1].stopped = false;
			
		}
		
	}
	
	@Override
	public Actor2 createInstance() {
		return new BrickBlock(this.context, this.frames, this.hasItem, this.multiCoin, this.isBig);
	}

	@Override
	public void draw(Batch batch, float offsetX, float offsetY, float excess, float screenHeight) {
		// A null icon (style 3) draws nothing.
		if(this.visible && icon != null) {
			batch.draw(this.icon, this.pixelX + offsetX, screenHeight - this.icon.getRegionHeight() - (this.pixelY + offsetY));
		}
	}

	@Override
	public void update(double dt) {
	}
	
	public void bumpBlock(PlacedEntity cell) {
		
		this.resolveTileVertical(cell);
		
		// Blocks within 32 columns before the goal are hidden, but their spawns below still
		// happen.
		if(context.currentLevel.overlayTile != null && this.tileColumn >= context.currentLevel.overlayTile.gridX - 32) {
			this.visible = false;
		}
		
		for(int i = 0; i < this.brickCount; i++) {
			context.currentLevel.entities.add(new RotatingFire(this.context, this, this.hasItem, this.multiCoin, i * 8));
		}
	
	}

	@Override
	public Bounds getBounds() {
		return new Bounds(this.pixelX, this.pixelY, this.width, this.height);
	}

	@Override
	public void bumpOverhead() {
	}

}
