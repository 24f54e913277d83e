/*
 * An anchor block for a ring of rotating fires. The constructor fixes how many fires it owns.
 * spawnFires takes the level cell the block occupies, picks the icon for the current level style,
 * may hide the block near the overlay tile, and adds one RotatingFire per slot to the level's
 * entities, passing this block and its direction and speed flags to each. The block never moves or
 * reacts: update and checkBumpFromBelow do nothing, and it draws only when it has an icon.
 */
package app.level.entity;

import app.game.enemy.RotatingFire;
import app.render.contract.Timed;
import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.Game;
import app.sprite.PlacedEntity;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class BrickBlock extends Actor2 implements Timed {

	public static double longDelay = 3500;

	public static double shortDelay = 2500;

	public TextureRegion icon;

	public boolean clockwise;
	
	public boolean fastSpin;

	public boolean longBar;

	/**
	 * The number of RotatingFire instances that spawnFires creates, fixed at construction.
	 */
	private int fireCount;

	public BrickBlock(Game context, TextureRegion[] frames, boolean clockwise, boolean fastSpin, boolean longBar) {
		
		super(context, frames);
		
		this.clockwise = clockwise;
		this.fastSpin = fastSpin;
		this.longBar = longBar;
		
		if(longBar) {
			// Each spawn gets an offset of i * 8, giving 0..88 for long bars and 0..40 otherwise.
			this.fireCount = 12;
		} else {
			this.fireCount = 6;
		}
		
		this.frameIndex = 0;
		
	}
	
	// Picks the icon for the level style; style 3 has none and frees the 2x2 cells
	private void chooseIcon(PlacedEntity cell) {
		
		int levelType = context.currentLevel.levelType;
		
		// Level types not listed here, such as 7, leave icon as it was. For a fresh block that is
		// null, so nothing is drawn.
		if(levelType == 2) {
			this.icon = context.assets.blockIconStyle2;
		} else if(levelType == 0 || levelType == 4 || levelType == 5 || levelType == 6) {
			this.icon = context.assets.blockIcon;
		} else if(levelType == 1) {
			this.icon = context.assets.blockIconStyle1;
		} else if(levelType == 3) {			
			
			this.icon = null;
			// The neighbours at +1 are indexed directly, so the cell must not be on the last row
			// or column of tiles.
			cell.solid = false;
			context.currentLevel.tiles[cell.gridY][cell.gridX + 1].solid = false;
			context.currentLevel.tiles[cell.gridY + 1][cell.gridX].solid = false;
			context.currentLevel.tiles[cell.gridY + 1][cell.gridX + 1].solid = false;
			
		}
		
	}
	
	@Override
	public Actor2 createInstance() {
		// Only the constructor flags are copied. Icon and visibility are set again when spawnFires
		// runs.
		return new BrickBlock(this.context, this.frames, this.clockwise, this.fastSpin, this.longBar);
	}

	@Override
	public void draw(Batch batch, float offsetX, float offsetY, float viewWidth, float screenHeight) {
		if(this.visible && icon != null) {
			batch.draw(this.icon, this.pixelX + offsetX, screenHeight - this.icon.getRegionHeight() - (this.pixelY + offsetY));
		}
	}

	@Override
	public void update(double dt) {
	}
	
	public void spawnFires(PlacedEntity cell) {
		
		this.chooseIcon(cell);
		
		// With the overlay tile at gridX 200, blocks from column 168 onward are hidden. Their
		// fires are still spawned.
		if(context.currentLevel.overlayTile != null && this.tileColumn >= context.currentLevel.overlayTile.gridX - 32) {
			this.visible = false;
		}
		
		for(int i = 0; i < this.fireCount; i++) {
			context.currentLevel.entities.add(new RotatingFire(this.context, this, this.clockwise, this.fastSpin, i * 8));
		}
	
	}

	@Override
	public Bounds getBounds() {
		return new Bounds(this.pixelX, this.pixelY, this.width, this.height);
	}

	@Override
	public void checkBumpFromBelow() {
	}

}
