/*
 * A trigger zone that acts when the player's bounds overlap it. It either records a flag in
 * context.counters or, when its type's condition holds, shifts the view, the player and triggered,
 * unstopped kind-13 movers 1024 pixels forward or back. Types 0 and 1 set the two counters, type 2
 * needs both, type 3 needs the first, and types 4 and 5 always act. Types 2 to 5 clear the
 * counters on every contact, and a backward shift also sets the level's pendingReset.
 */
package app.level.entity;

import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.Game;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Pusher extends Actor2 {
	
	/**
	 * The height in 8-pixel rows. The box grows upward from pixelY, so rows 3 spans pixelY - 16 to
	 * pixelY + 8.
	 */
	public int rows = 1;

	private final int type;

	public Pusher(Game context, TextureRegion[] frames, int type) {
		
		super(context, frames);
		
		this.type = type;
		
	}

	@Override
	public Actor2 createInstance() {
		
		Pusher pusher = new Pusher(this.context, this.frames, this.type);
		
		pusher.rows = this.rows;
		
		return pusher;
		
	}
	
	@Override
	public void update(double dt) {
		
		// Any other type does nothing.
		if(this.type == 3 || this.type == 0 || this.type == 1 || this.type == 2 || this.type == 4 || this.type == 5) {
		
			if(context.player.getBounds().overlaps(this.getBounds())) {
				
				// 128 columns of 8 pixels, so a shift moves 1024 pixels. Type 4 makes it -1024.
				int shiftColumns = 8 * 16;
				
				boolean active = false;
				
				if(this.type == 0) {
				
					context.counters[0] = 1;
					
				} else if(this.type == 1) {
					
					context.counters[1] = 1;
					
				} else if(this.type == 2) {
					
					if(context.counters[0] == 1 && context.counters[1] == 1) {
						
						active = true;
						
					}
					
				} else if(this.type == 3) {
					
					if(context.counters[0] == 1) {
					
						active = true;
						
					}
					
				} else {
					
					active = true;
					
				}
				
				// The clear runs even when the condition failed, so a type 3 contact without
				// counter 0 still resets both counters.
				if(this.type == 2 || this.type == 3 || this.type == 4 || this.type == 5) {
					
					context.clearCounters();
					
				}
				
				if(active) {
					
					if(this.type == 5) {
						
					} else if(this.type == 4) {
						
						shiftColumns = -shiftColumns;
						
					}
					
					Mover groundMover = context.player.getGroundEntity();
					
					// Shift the view and everything riding with the player by shiftColumns columns of 8 pixels
					context.currentLevel.scrollPos += shiftColumns * 8;
					
					context.currentLevel.scrollX += shiftColumns * 8;
					
					// Only scrollX is clamped at zero. scrollPos and the player move by the full
					// amount.
					if(context.currentLevel.scrollX < 0) {
						
						context.currentLevel.scrollX = 0;
						
					}
					
					// Moving the player 1024 pixels takes it far outside this 8-pixel-wide box, so
					// the overlap here ends.
					context.player.worldX += shiftColumns * 8;
					context.player.syncPixelPosition();
					
					// startColumn counts 8-pixel columns, so it changes by shiftColumns rather
					// than by the pixel amount.
					context.currentLevel.startColumn += shiftColumns;
					
					if(groundMover != null && groundMover.kind == 13 && groundMover.triggered && !groundMover.stopped) {
						
						groundMover.worldX += shiftColumns * 8;
						groundMover.syncPixelPosition();
						
					}
					
					for(Mover other : (java.util.LinkedList<Mover>) context.currentLevel.enemies) {
						
						// The ground mover is skipped so it is not shifted twice.
						if(other != null && other != groundMover && other.kind == 13 && other.triggered && !other.stopped) {
							
							other.worldX += shiftColumns * 8;
							other.syncPixelPosition();
							
						}
						
					}
					
					if(shiftColumns < 0) {
					
						context.currentLevel.pendingReset = true;
						
					}
					
				}
	
			}
			
		}
		
	}
	
	@Override
	public Bounds getBounds() {
		return new Bounds(this.pixelX, this.pixelY - (this.rows - 1) * 8, this.width, this.rows * 8);
	}

	@Override
	protected boolean isSizeFixed() {
		return true;
	}

	@Override
	protected int defaultWidth() {
		return 8;
	}

	@Override
	protected int defaultHeight() {
		return 32;
	}

}
