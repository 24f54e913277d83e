/*
 * Stages the castle ending: a row of columns topped with bricks, the boss, castle walls, a door
 * and closing text, all drawn relative to this actor's pixelX. setZone must supply the stage
 * before spawnBoss runs; spawnBoss creates the boss, adds it to the level, clamps the level's
 * right edge and links the scene to the player. Once inCastle is true, update drives the boss
 * through a frameCount sequence. In state 1 the bricks disappear one per 70 ms tick while the boss
 * takes hits. States 6, 7 and 8 then reveal the thank-you text and the closing message.
 */
package app.level.entity;

import app.Display;
import app.game.enemy.BowserBoss;
import app.render.contract.StateListener;
import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.EdgeZone;
import app.sprite.Game;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class CastleScene extends Actor2 implements StateListener {

	public EdgeZone stage;
	
	public boolean inCastle;
	
	public boolean countdownDone;

	public boolean started;
	
	public boolean thankYouShown;
	
	public boolean messageShown;
	
	/**
	 * The level character passed in. canBossShoot compares it with three fixed values.
	 */
	private char character;

	public boolean finalWorld;

	public BowserBoss bowser;

	private int spriteIndex;
	
	/**
	 * The count of ticks during the collapse. draw hides a column's brick once columnCount minus
	 * hits drops below that column's index.
	 */
	private int hits;
	
	/**
	 * The number of columns drawn, and also the hit count that must be exceeded before the
	 * collapse ends.
	 */
	private int columnCount = 13;
	
	private int logoOffsetX = -64;
	
	private int logoOffsetY = 128;
	
	private int blockOffsetX = -48;
	
	private int blockOffsetY = 112;
	
	private String textLine1 = "BUT OUR PRINCESS IS IN";
	
	private String textLine2 = "ANOTHER CASTLE";

	private TextureRegion brickIcon;
	
	private TextureRegion headRegion;
	
	private TextureRegion wallRegion;
	
	private TextureRegion wallTopRegion;
	
	private TextureRegion doorClosed;
	
	private TextureRegion doorOpen;
	
	private TextureRegion[] sceneFrames;

	/**
	 * Stays true until the first 70 ms tick of the collapse. While it is true the head region is
	 * drawn, and that first tick plays no sound and counts no hit.
	 */
	private boolean firstFrame;

	public CastleScene(Game context, char character) {
		
		super(context, new TextureRegion[] {context.assets.sceneFrame0});
		
		this.character = character;
		
		this.width = 528;
		
		this.brickIcon = context.assets.castleBrick;
		this.headRegion = context.assets.castleHead;
		
		this.wallRegion = context.assets.castleWall;
		this.wallTopRegion = context.assets.castleWallTop;
		
		this.doorClosed = context.assets.doorClosed;
		this.doorOpen = context.assets.doorOpen;
		
		this.sceneFrames = new TextureRegion[] {context.assets.sceneFrame0, context.assets.sceneFrame1, context.assets.sceneFrame2};
		
		this.firstFrame = true;
		
	}
	
	private boolean canBossShoot() {
		return this.character == '\u00df' || this.character == '\u00f0' || this.character == '\u00ff';
	}

	@Override
	public Actor2 createInstance() {
		return null;
	}
	
	@Override
	public void update(double dt) {

		this.elapsedTime += dt;
		
		// This value indexes sceneFrames, which holds three entries, so getMode must return 0 to 2.
		this.spriteIndex = Display.getMode();
		
		if(this.inCastle) {
			
			// bowser is created only in spawnBoss, so inCastle must not be true before
			// that call.
			this.bowser.update(dt);
			
			if(this.frameCount == 1) {
				
				// One column collapses every 70 ms
				if(this.elapsedTime > 70) {
					
					if(this.firstFrame) {
						
						this.firstFrame = false;
						
					} else {
					
						this.context.musicController.playSound(6);
						
						this.hits++;
						
						if(!this.bowser.knockedOut) {
							this.bowser.takeHit();
						}
						
					}
					
					// Subtracting instead of resetting keeps the leftover time, so a 90 ms frame
					// leaves 20 ms toward the next tick.
					this.elapsedTime -= 70;
					
					// This is reached on the 14th hit, and again on every later tick while
					// frameCount stays 1.
					if(this.hits > this.columnCount) {
						
						if(!this.bowser.knockedOut) {
							this.bowser.active = false;
						}
						
						this.countdownDone = true;
						
						if(!this.bowser.knockedOut) {
							this.context.musicController.playSound(17);
						}
						
					}
					
				}
				
			} else if(this.frameCount == 6) {
				
				// Waits here until the level reports its end, then shows the thank-you text and
				// restarts the timer for state 7.
				if(this.context.currentLevel.isAtEnd()) {
					
					this.thankYouShown = true;
					
					this.elapsedTime = 0;
					
					this.frameCount = 7;
					
				}
				
			} else if(this.frameCount == 7) {
				
				// The closing message follows 2500 ms after the thank-you text.
				if(this.elapsedTime > 2500) {
					
					this.messageShown = true;
					
					this.elapsedTime = 0;
					
					this.frameCount = 8;
					
				}
				
			}
			
		}
		
	}

	@Override
	public void setZone(EdgeZone zone) {
		this.stage = zone;
	}
	
	@Override
	public void draw(Batch batch, float offsetX, float offsetY, float viewWidth, float screenHeight) {
		
		float y;
		float x;
		
		// Each pass adds 16 before drawing, so the first column sits at pixelX - 256 and the 13th
		// at pixelX - 64.
		x = this.pixelX - 288 + 16 + offsetX;
		y = offsetY - 8;
		
		for(int i = 0; i < this.columnCount; i++) {
			
			x += 16;
			
			y += 24;
			
			y += 128;
			
			// With hits at 0 or 1, all 13 bricks show. With hits at 5, only indexes 0 to 8 show,
			// so the rightmost columns go first.
			if(this.columnCount - this.hits >= i) {
				
				batch.draw(this.brickIcon, x, screenHeight - this.brickIcon.getRegionHeight() - y);
				
			}
			
			y += 48;
			
			TextureRegion region = this.context.assets.columnTop;
			batch.draw(region, x, screenHeight - region.getRegionHeight() - y);
			
			region = this.context.assets.columnBase;
			y += 16;
			batch.draw(region, x, screenHeight - region.getRegionHeight() - y);
			
			y -= 16;
			
			// The two subtractions undo the 24, 128, 48 and 16 added above, so every column starts
			// again from offsetY - 8.
			y -= 200;
			
		}

		if(this.inCastle) {
			
			x = pixelX - 288 + 288 + offsetX;
			y = 24 + offsetY - 8;
			
			// 32 wall columns of 16 pixels span 512 pixels from pixelX. Each draws a wall at the
			// base, another 176 below it, and a top piece 192 below, then restores y.
			for(int i = 0; i < 32; i++) {
				
				batch.draw(this.wallRegion, x, screenHeight - this.wallRegion.getRegionHeight() - y);
				
				y += 176;
				
				batch.draw(this.wallRegion, x, screenHeight - this.wallRegion.getRegionHeight() - y);
				
				y += 16;
				
				batch.draw(this.wallTopRegion, x, screenHeight - this.wallTopRegion.getRegionHeight() - y);
				
				y -= 192;
				
				x += 16;
				
			}
			
			x = pixelX - 288 + 416 + 1 + offsetX;
			y = 177 + offsetY - 8;
			
			// finalWorld is set in spawnBoss and switches the drawing to the open door.
			if(!this.finalWorld) {
				
				batch.draw(this.doorClosed, x, screenHeight - this.doorClosed.getRegionHeight() - y);
				
			} else {
				
				batch.draw(this.doorOpen, x, screenHeight - this.doorOpen.getRegionHeight() - y);
				
			}
			
		}
		
		if(this.firstFrame) {
			
			batch.draw(this.headRegion, this.pixelX + this.logoOffsetX + offsetX, screenHeight - this.headRegion.getRegionHeight() - (this.logoOffsetY + offsetY));
			
		}
		
		if(!this.inCastle) {
			
			batch.draw(this.sceneFrames[this.spriteIndex], this.pixelX + this.blockOffsetX + offsetX, screenHeight - this.sceneFrames[this.spriteIndex].getRegionHeight() - (this.blockOffsetY + offsetY));
			
		} else if(this.thankYouShown && !this.finalWorld) {
			
			// The text appears only after state 6 has seen the level end, and never in the final
			// world.
			Display.drawText(batch, "THANK YOU BISON", 8, 9, offsetX + context.currentLevel.scrollX, offsetY - 8, viewWidth, screenHeight);
			
			Display.drawRegion(batch, context.assets.glyphs.get('\uFFFC'), 23, 9, offsetX + context.currentLevel.scrollX, offsetY - 8, viewWidth, screenHeight);
			
			if(this.messageShown) {
			
				Display.drawText(batch, this.textLine1, 5, 12, offsetX + context.currentLevel.scrollX, offsetY - 8, viewWidth, screenHeight);
				
				Display.drawText(batch, this.textLine2, 5, 14, offsetX + context.currentLevel.scrollX, offsetY - 8, viewWidth, screenHeight);
				
				Display.drawRegion(batch, context.assets.glyphs.get('\uFFFC'), 19, 14, offsetX + context.currentLevel.scrollX, offsetY - 8, viewWidth, screenHeight);
				
			}
			
		}
		
	}

	@Override
	public Bounds getBounds() {
		// A 16x16 box at the scene graphic's x offset. Its y is the fixed blockOffsetY, not
		// pixelY.
		return new Bounds(this.pixelX + blockOffsetX, this.blockOffsetY, 16, 16);
	}

	@Override
	public boolean isOnScreen() {
		// Equivalent to pixelX < scrollX + 512. With scrollX 1000 the scene counts as on screen
		// while pixelX is below 1512, and there is no left-side limit.
		return this.pixelX - 256 < context.currentLevel.scrollX + 256;
	}

	public void spawnBoss() {
		
		this.context.currentLevel.clampRightEdge = true;
		
		context.player.castleScene = this;
		
		this.bowser = new BowserBoss(context, context.assets.bowserFrames(), this, this.canBossShoot());

		this.bowser.worldX = this.pixelX - 144;
		// Places the boss's bottom edge at y 136, adjusted by its offsetY.
		this.bowser.worldY = 136 - this.bowser.height + this.bowser.offsetY;
		
		this.bowser.homeX = this.bowser.worldX;
		
		this.bowser.syncPixelPosition();
		
		this.context.currentLevel.entities.add(bowser);
		
		// stage arrives through setZone and must be set before this call. A targetLevel of 999
		// opens the door and skips the thank-you text.
		if(stage.targetLevel == 999) {
			this.finalWorld = true;
		}
		
	}

}
