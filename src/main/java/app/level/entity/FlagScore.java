/*
 * Runs the flagpole finish. awardHeightScore turns the player's contact height into points and
 * picks the score graphic. Once started is set, update slides the flag base down the pole. In
 * frameCount state 9 it then adds to the player's levelClock in 20 ms steps, awarding 150 points
 * per whole unit travelled, until targetDistance is reached; it then switches to state 8, where
 * the top piece rises 24 pixels. setTargetDistance fixes the step size beforehand, and
 * chooseScoreType and fireworkPosition derive a point from the distance's last digit.
 */
package app.level.entity;

import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.EdgeZone;
import app.sprite.Game;
import app.sprite.Point;
import app.render.contract.StateListener;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class FlagScore extends Actor2 implements StateListener {

	public EdgeZone stage;
	
	public boolean started;

	public boolean shortStep;
	
	public double targetDistance;
	
	public int scoreType;

	/**
	 * The whole units of travel already paid for. It rises by at most one per tick.
	 */
	public int scoreStep;
	
	/**
	 * The average amount added per 20 ms tick, set by setTargetDistance.
	 */
	private double stepSpeed;
	
	private double travelled;
	
	private TextureRegion scoreRegion;

	public boolean alt;
	
	private TextureRegion poleRegion;
	
	private TextureRegion baseRegion;
	
	private TextureRegion shadowRegion;
	
	private TextureRegion rightRegion;
	
	private TextureRegion ballRegion;
	
	private TextureRegion flagRegion;
	
	/**
	 * The resting y of the top piece. In state 8, currentY moves from here to 24 pixels higher.
	 */
	private double startY;

	private double currentY;
	
	private TextureRegion wallRegion;
	
	private TextureRegion brickRegion;
	
	private TextureRegion topRegion;
	
	/**
	 * The vertical offset of the flag base, which grows from 32 to 160 after the start. draw
	 * shifts the score graphic by the same amount in the other direction.
	 */
	private double poleHeight;

	public boolean reachedTop;

	public FlagScore(Game context, boolean alt, int pole) {
		
		super(context, new TextureRegion[] {context.assets.flagBase});
		
		this.alt = alt;
		
		if(pole == 1) {
			
			this.poleRegion = context.assets.poleAlt;
			
		} else {
			
			this.poleRegion = context.assets.pole;
			
		}
		
		this.baseRegion = context.assets.flagBase;
		
		this.shadowRegion = context.assets.poleShadow;
		
		this.rightRegion = context.assets.poleRight;

		this.ballRegion = context.assets.poleBall;
		
		if(this.alt) {
			
			this.flagRegion = context.assets.flagAlt;
			
		} else {
			
			this.flagRegion = context.assets.flag;
			
		}
		
		this.startY = 120;
		this.currentY = this.startY;
		
		this.wallRegion = context.assets.groundWall;
		
		this.brickRegion = context.assets.groundBrick;
		
		this.topRegion = context.assets.flagTop;
		
		this.worldY = 0;
		this.pixelY = (int) this.worldY;
		
		this.poleHeight = 32;
		
		this.reachedTop = false;
		
	}

	@Override
	public Actor2 createInstance() {
		return null;
	}
	
	@Override
	public void update(double dt) {
		
		if(this.started) {
			
			if(!this.reachedTop) {
				
				// At 136 pixels per second, the 128-pixel travel takes about 0.94 s.
				this.poleHeight += 136.0 * dt / 1000.0;
				
				if(this.poleHeight >= 160) {
					this.poleHeight = 160;
					this.reachedTop = true;
				}
				
			} else {
				
				if(this.frameCount == 9) {
					
					this.elapsedTime += dt;
					
					if(this.elapsedTime >= 20) {
						
						// Only one step runs per frame. A 30 ms frame runs one step and carries 10
						// ms, while a 45 ms frame runs one step and keeps only 5 ms.
						this.elapsedTime %= 20;
						
						// Steps alternate half a pixel short and half a pixel long
						if(this.shortStep) {
							
							this.context.player.levelClock += this.stepSpeed - 0.5;
							this.travelled += this.stepSpeed - 0.5;
							
						} else {
							
							this.context.player.levelClock += this.stepSpeed + 0.5;
							this.travelled += this.stepSpeed + 0.5;
							
						}
						
						this.shortStep = !this.shortStep;
						
						// Only one award is made per tick, even when travelled rises by more than
						// one. With stepSpeed 2 and shortStep starting false, travelled reads 2.5,
						// 4.0, 6.5, 8.0 while scoreStep rises by one each tick.
						if((int) this.travelled > this.scoreStep) {
							
							this.context.player.score += 150;
							
							this.scoreStep++;
							
						}
						
						// With distance 300 and stepSpeed 2 this takes 150 ticks, about 3 s.
						// Distances under 90 use the 0.6 floor, so 60 takes 100 ticks.
						if(this.travelled >= this.targetDistance) {
							
							context.musicController.cue(18);
							
							this.frameCount = 8;
							
						}
						
					}
					
				} else if(this.frameCount == 8) {
					
					// Moves the top piece up at 34 pixels per second until it has risen at least
					// 24 pixels. The last frame can overshoot by that frame's movement.
					if(this.startY - this.currentY < 24) {
						
						this.currentY -= 34 * dt / 1000.0;
						
					}
					
				}
				
			}
			
			
		}
		
	}
	
	public void setTargetDistance(int distance) {
		
		this.targetDistance = distance;
		
		// targetDistance is a double, so 300 gives 2.0, while 60 would give 0.4 and is raised to
		// 0.6.
		this.stepSpeed = this.targetDistance / 150;
		
		if(this.stepSpeed < 0.6) {
			
			this.stepSpeed = 0.6;
			
		}
		
	}

	@Override
	public void setZone(EdgeZone zone) {
		this.stage = zone;
	}
	
	@Override
	public void draw(Batch batch, float offsetX, float offsetY, float viewWidth, float screenHeight) {
		
		// Screen y is flipped from top-down coordinates, so a larger poleHeight draws the base
		// lower.
		batch.draw(this.baseRegion, this.pixelX - 8 + offsetX - 2, screenHeight - this.baseRegion.getRegionHeight() - ((int) Math.round(this.poleHeight) + offsetY));
		
		batch.draw(this.poleRegion, this.pixelX + offsetX, screenHeight - this.poleRegion.getRegionHeight() - (24 + offsetY));
		
		batch.draw(this.shadowRegion, this.pixelX + 40 + offsetX, screenHeight - this.shadowRegion.getRegionHeight() - (24 + offsetY));
		
		// The score graphic moves up as the base moves down: at poleHeight 32 it sits at 176, and
		// at 160 it sits at 48.
		if(this.started) {
			
			// scoreRegion is set only in awardHeightScore, which must run before started turns
			// on.
			batch.draw(this.scoreRegion, this.pixelX + 8 + 8 + 2 + offsetX, screenHeight - this.scoreRegion.getRegionHeight() - (176 - ((int) Math.round(this.poleHeight) - 32) + offsetY));
			
		}
		
		batch.draw(this.topRegion, this.pixelX + 104 + offsetX + 15 - 0.5F, screenHeight - this.topRegion.getRegionHeight() + 16 - (float) (this.currentY + offsetY));
		
		float flagX = this.pixelX + 72 + offsetX + 40 - 71;
		// alt draws the flag 13 pixels lower.
		float flagY = (this.alt) ? 112 + offsetY : 99 + offsetY;
		
		batch.draw(this.flagRegion, flagX, screenHeight - this.flagRegion.getRegionHeight() - flagY);
		
		float x = this.pixelX + offsetX;
		float y = 200 + offsetY - 8;
		
		// 32 ground tiles of 16 pixels cover 512 pixels right of pixelX. Each pass adds the wall
		// height and then subtracts the brick height.
		for(int i = 0; i < 32; i++) {
			
			batch.draw(this.wallRegion, x, screenHeight - this.wallRegion.getRegionHeight() - y);
			
			y += this.wallRegion.getRegionHeight();
			
			// flip changes the region itself, so it is flipped back right after drawing. Otherwise
			// every other pass, and every later draw, would see it inverted.
			this.brickRegion.flip(false, true);
			batch.draw(this.brickRegion, x, screenHeight - this.brickRegion.getRegionHeight() - y);
			this.brickRegion.flip(false, true);
			
			y -= this.brickRegion.getRegionHeight();
			
			x += 16;
			
		}
		
	}
	
	public void chooseScoreType(int distance) {
		
		if(this.alt) {
			
			this.scoreType = 0;
			
		} else {
			
			// Uses the last digit of distance, so 23 gives 3 and 24 gives 0.
			int type = distance % 10;
			
			if((type == 1) || (type == 3) || (type == 6)) {
				
				this.scoreType = type;
				
			} else {
				
				this.scoreType = 0;
				
			}
		
		}
		
	}
	
	@Override
	public Bounds getBounds() {
		// A 2-pixel-wide strip at pixelX + 15 covering y 24 to 184, independent of pixelY.
		return new Bounds(this.pixelX + 16 - 1, 24, 2, 160);
	}

	// The higher the contact point, the lower the award
	public void awardHeightScore() {
		
		// The player's bottom edge minus this actor's offsetY. The bands are 16 pixels tall, so a
		// bottom at 150 scores 500 and one below 88 scores 5000.
		int y = context.player.pixelY + context.player.height - offsetY;
		
		if(y >= 184) {
			
			context.player.score += 100;
			
			this.scoreRegion = context.assets.score100;
			
		} else if(y >= 168) {
			
			context.player.score += 200;
			
			this.scoreRegion = context.assets.score200;
			
		} else if(y >= 152) {
			
			context.player.score += 400;
			
			this.scoreRegion = context.assets.score400;
			
		} else if(y >= 136) {
			
			context.player.score += 500;
			
			this.scoreRegion = context.assets.score500;
			
		} else if(y >= 120) {
			
			context.player.score += 800;
			
			this.scoreRegion = context.assets.score800;
			
		} else if(y >= 104) {
			
			context.player.score += 1000;
			
			this.scoreRegion = context.assets.score1000;
			
		} else if(y >= 88) {
			
			context.player.score += 2000;
			
			this.scoreRegion = context.assets.score2000;
			
		} else {
			
			context.player.score += 5000;
			
			this.scoreRegion = context.assets.score5000;
			
		}
		
	}

	public Point fireworkPosition() {
		
		// Types 0, 3 and 6 all have remainder 0 and share the first point. Type 1 gives the third
		// point, and the middle case needs remainder 2.
		return (this.scoreType % 3 == 0) ? new Point(this.pixelX + 8 * 15, 8 * 5) : (this.scoreType % 3 == 2) ? new Point(this.pixelX + 8 * 7, 8 * 12) : (this.scoreType % 3 == 1) ? new Point(this.pixelX + 8 * 22, 8 * 10) : null;
		
	}

}
