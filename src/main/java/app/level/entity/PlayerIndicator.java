/*
 * Picks frameIndex on each update from Display.getMode(). It falls back to frame 0 when
 * frameFrozen is set, and it adds a per-level-style offset only while the game state is 1. It has
 * no bounds and uses the inherited draw.
 */
package app.level.entity;

import app.Display;
import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.Game;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class PlayerIndicator extends Actor2 {

	public PlayerIndicator(Game context, TextureRegion[] frames) {
		super(context, frames);
	}

	@Override
	public Actor2 createInstance() {
		return null;
	}

	@Override
	public void update(double dt) {
		
		if(this.frameFrozen) {
			
			this.frameIndex = 0;
			
		} else if(this.context.getState() == 1) {
			
			// Each level style uses its own set of three frames
			if(this.context.currentLevel.levelType == 1) {
				
				this.frameIndex = Display.getMode() + 3;
				
			} else if(this.context.currentLevel.levelType == 2) {
				
				this.frameIndex = Display.getMode() + 6;
				
			} else {
				
				this.frameIndex = Display.getMode();
				
			}
			
		} else {
			
			this.frameIndex = Display.getMode();
			
		}
		
	}

	@Override
	public Bounds getBounds() {
		return null;
	}

}
