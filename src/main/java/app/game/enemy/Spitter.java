package app.game.enemy;

import app.level.effect.FallingIcon;
import app.render.contract.BodyState;
import app.render.contract.Interactive;
import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.Game;
import static app.sprite.Level.GRAVITY;
import app.sprite.PlacedEntity;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Spitter extends Actor2 implements Interactive
{
	/**
	 * stateTimer and fireRate drive the firing cycle; attackTimer and attackInterval drive the
	 * platform rides. paceAnchorX holds the horizontal pacing anchor, which placeInLevel sets
	 * from pixelX.
	 */
	private double stateTimer, attackTimer, attackInterval, paceAnchorX, savedVelocity;
	private int shotsLeft, launchY, frame;
	private boolean isDead, upAttacking, downAttacking;
	private Shell fireball;
	private boolean startRight;
	private double fireRate;
	
	public Spitter (Game context, TextureRegion[] frames, boolean startRight) 
	{
		super(context, frames);
		this.startRight = startRight; 
		offsetY = 1;
		insetBottom = 6;
		insetX = 0;
		
		resetFire();
		// The division comes after resetFire, so only the first volley waits a third of the usual
		// delay: 167 to 500 ms instead of 500 to 1500 ms.
		fireRate /= 3;
		resetAttack();
	}

	/**
	 * Determines if there are world tiles blocking the spitter from appearing at the given y-coordinate. 
	 * @param y is the y-coordinate to check for spawning. 
	 * @return true if the spitter can be spawned at the given coordinate and false otherwise. 
	 */
	private boolean isSpawnPathClear (int y)
	{
		PlacedEntity leftTile = context.currentLevel.getTileAtPixel(pixelX, y);
		PlacedEntity centerTile = context.currentLevel.getTileAtPixel(pixelX+8, y);
		PlacedEntity rightTile = context.currentLevel.getTileAtPixel(pixelX+width-1, y);
		// A row qualifies only when the left edge, x+8 and the right edge are free for three tile
		// rows. The fourth row must also be solid under the center column or one of its
		// neighbours.
		return isColumnClear(leftTile) && isColumnClear(centerTile) && isColumnClear(rightTile) && hasFloorBelow(centerTile);
	}
	
	private boolean isColumnClear (PlacedEntity tile)
	{
		return !tile.solid && !context.currentLevel.tiles[tile.gridY+1][tile.gridX].solid && !context.currentLevel.tiles[tile.gridY+2][tile.gridX].solid;
	}
	
	private boolean hasFloorBelow (PlacedEntity centerTile)
	{
		// Neighbour columns are checked against the grid width, so the left one is skipped at
		// column 0 and the right one past the last column.
		return  centerTile.gridX-1 >= 0 && context.currentLevel.tiles[centerTile.gridY+3][centerTile.gridX-1].solid ||
				context.currentLevel.tiles[centerTile.gridY+3][centerTile.gridX].solid ||
				centerTile.gridX+1 < context.currentLevel.columnCount && context.currentLevel.tiles[centerTile.gridY+3][centerTile.gridX+1].solid;
	}
	
	/**
	 * Checks whether the spitter can ride to the top or bottom of the screen and acts accordingly. 
	 */
	private void attemptPlatformRide ()
	{
		// hasClearSpaceAbove scans rows above the spitter and hasClearSpaceBelow scans rows below
		// it.
		boolean upRideClear = hasClearSpaceAbove();
		boolean downRideClear = hasClearSpaceBelow();
		// With neither ride clear nothing launches, and the attack timer keeps firing until one is.
		if (upRideClear && !downRideClear)//No downward ride.
			launchHigh();
		else if (!upRideClear && downRideClear)//Downward ride only.
			launchLow();
		else if (upRideClear && downRideClear)//Both rides.
		{
			if (context.random.nextInt(2) == 0)
				launchLow();
			else
				launchHigh();
		}
	}
	
	/**
	 * Send the spitter to the top of the screen. 
	 */
	private void launchHigh ()
	{
		velocityY = -440;
		upAttacking = true;
		// The horizontal speed is parked here and restored in update once the ride is over and the
		// spitter is airborne again.
		savedVelocity = velocityX;
		velocityX = 0;
		onGround = false;
		attackTimer = 0;
	}
	
	/**
	 * Send the spitter to the bottom of the screen.
	 */
	private void launchLow ()
	{
		velocityY = -200;
		downAttacking = true;
		savedVelocity = velocityX;
		velocityX = 0;
		onGround = false;
		attackTimer = 0;
		// This is the grid row under the feet, and the downward ride ends only after falling past
		// it. For example, pixelY 100 and height 24 give 96+24+8 = 128.
		launchY = 8*(pixelY/8) + height + 8;
	}
	
	private boolean hasClearSpaceAbove ()
	{
		// There is never an upward ride from below row 224.
		if (pixelY > 224) return false;
		// Scans from 80 px above down to height+16 px above. For example, pixelY 120 and height 24
		// give rows 40 to 80, in steps of 8.
		int startY = pixelY-80;
		if (startY < 0) startY = 0;
		int endY = pixelY-height-16;
		//Check every 8th pixel. 
		for(int y = startY; y <= endY; y += 8)
			if (isSpawnPathClear(y))
				return true;
		return false;
	}
	
	private boolean hasClearSpaceBelow ()
	{
		// Starts at the first grid row below the feet. For example, pixelY 100 and height 24 give
		// 128, and the scan runs to 224-24-8 = 192.
		int startY = 8*((pixelY+height+8)/8);
		int endY = 224-height-8;
		if (startY > endY) return false;
		//Check every 8th pixel.
		if (startY < 0) startY = 0;
		for (int y = startY; y <= endY; y += 8)
			if (isSpawnPathClear(y))
				return true;
		return false;
	}
	
	/**
	 * Reset the spitter's fire as well as the amount of fireballs it will shoot at the player.  
	 */
	private void resetFire ()
	{
		frameCount = 0;
		stateTimer = 0;
		// fireRate is 500 to 1500 ms between volleys and shotsLeft is 1 to 6 shots per volley.
		fireRate = context.random.nextInt(1001)+500;
		shotsLeft = context.random.nextInt(6)+1;
	}
	
	/**
	 * Reset the spitter's attack.
	 */
	private void resetAttack ()
	{
		attackTimer = 0;
		// Rides start 2000 to 3300 ms apart.
		attackInterval = context.random.nextInt(1301)+2000;
	}
		
	/**
	 * Gets a new spitter instance. 
	 * @return Returns a new Spitter instance if this spitter can be placed. Otherwise, returns null. 
	 */
	public Actor2 createInstance ()
	{
		// Returns null when hidden, already hit, or at or below row 224.
		return visible && !knockedOut && pixelY<224 ? new Spitter(context, frames, startRight) : null;
	}
	
	public void update (double deltaTime)
	{
		savePreviousPosition(deltaTime);
		accelerateY(deltaTime, GRAVITY);
		worldX += velocityX*deltaTime/1000.0;
		//Main behavior.
		if (!knockedOut && !isDead && active) {
			//Pace back and forth around the start position.
			if (worldX <= paceAnchorX - 14.4) velocityX = 16;
			else if (worldX >= paceAnchorX + 14.4) velocityX = -16;
			//Turn towards the screen center.
			flipX = context.player.getCenterX() >= getCenterX();
			//Attack cycle.
			if (!upAttacking)
				attackTimer += deltaTime;
			if (attackTimer >= attackInterval)
				attemptPlatformRide();
			// Tile collisions are skipped during either ride and while worldY is negative, so the
			// spitter passes through platforms. The second pass runs only when onGround is
			// still set from the previous frame.
			if (!upAttacking && !downAttacking && worldY >= 0) {
				resolveCollisions(true);
				if (onGround)
					resolveCollisions(false);
				onGround = hasGroundBelow();
			} else onGround = false;
			checkBumpFromBelow();
			//End the ride once falling and clear of solid tiles.
			if (upAttacking && velocityY > 0 && !isTouchingSolid()) {
				upAttacking = false;
				resetAttack();
			}
			else if (downAttacking && velocityY > 0 && !isTouchingSolid() && worldY>launchY) {
				downAttacking = false;
				resetAttack();
			}
			//Revert to previous velocity after attacking.
			if (!upAttacking && !downAttacking && hasGroundBelow() && velocityX==0)
				velocityX = savedVelocity;
		}
		
		//Animation.
		if (!knockedOut && !isDead) {
			if (elapsedTime > 150) {
				elapsedTime -= 150;
				frame = 5;
			}
			//Blow fireballs at the player every so often.
			stateTimer += deltaTime;
			// Here frameCount is the firing state: 0 waiting, 1 mouth open, 2 holding a fireball.
			if (frameCount == 0 && stateTimer >= fireRate) { //Open mouth before blowing fire; mouth stays open between fireballs. 
				frameCount = 1;
				stateTimer = 0;
			} else if (frameCount == 2 && stateTimer >= 800) { //Launch a fireball.
				// After 800 ms the held Shell is let go and shotsLeft drops. At 0, state 1 calls
				// resetFire after its 400 ms.
				fireball.launch();
				fireball = null;
				frameCount = 1;
				shotsLeft--;
				frame = 5;
				stateTimer = 0;
			} else if (frameCount == 1) {
				// During the first 400 ms the frame ramps as floor(t/65): 0 at 0 ms, and 5 from
				// 325 ms on.
				if (stateTimer >= 400) {
					if (shotsLeft == 0) //Done shooting for now. Rest up.
						resetFire();
					else { //Shoot another fireball.
						frameCount = 2;
						fireball = new Shell(context, new TextureRegion[]{context.assets.shellFrame}, this);
						context.currentLevel.pendingEntities.add(fireball);
						stateTimer = 0;
						frame = 5;
					}
				} else frame = Math.min(5, (int)Math.floor(stateTimer/65.0));
			}
			//Alternate between two frames outside the firing pose.
			if (frameCount != 1) {
				// Alternates frames 5 and 6 every 60 ms. For example, t=130 gives 10/60 → 0 →
				// frame 5, and t=190 gives 70/60 → 1 → frame 6.
				frame = (int)((stateTimer%120)/60.0);
				frame = 5+Math.min(1, frame);
			}
		} else {
			frame = 7;
			// A held fireball is let go once the spitter is hit or dead, so it is not left
			// attached.
			if (fireball != null) {
				fireball.launch();
				fireball = null;
			}
		}
		
		syncPixelPosition();
		frameIndex = frame;
	}
	
	public void onHit (Actor2 other)
	{
		// Its own Shell projectiles never hurt it, and any hit after the first is ignored.
		if (!context.currentLevel.isHopOrCircleTurtle(other) && !knockedOut && !(other instanceof Shell)) {
			if (isOnScreen())
				context.musicController.playSound(10);
			active = false;
			knockedOut = true;
			upAttacking = false;
			downAttacking = false;
			// A BodyState reporting isDestroyed gets land() called, which does its own scoring,
			// instead of the 500 here.
			if (other instanceof BodyState && ((BodyState)other).isDestroyed()) {
				((BodyState)other).land();
			} else {
				context.player.score += 500;
				context.currentLevel.pendingEffects.add(new FallingIcon(context, getCenterX(), pixelY, 3));
			}
			// Knockback goes left when the hitter moves right. Otherwise it follows the screen
			// velocity, then reverses the spitter's own direction.
			velocityY = -240;
			if (other.velocityX > 0)
				velocityX = -64;
			else if (context.player.velocityX < 0)
				velocityX = 64;
			else if (velocityX < 0)
				velocityX = 64;
			else velocityX = -64;
		}
	}
	
	public void draw (Batch batch, float offsetX, float offsetY, float canvasWidth, float canvasHeight)
	{
		super.draw(batch, offsetX, offsetY+2, canvasWidth, canvasHeight);
	}
	
	@Override
	public Actor2 copyActor()
	{
		return new Spitter(context, frames, startRight);
	}
	
	public void onStomp (Actor2 other)
	{
		if (!context.currentLevel.isHopOrCircleTurtle(other) && !isDead) {
			if (isOnScreen()) {
				context.musicController.playSound(7);
				context.player.score += 500;
				context.currentLevel.pendingEffects.add(new FallingIcon(context, getCenterX(), pixelY, 3));
			}
			isDead = true;
			upAttacking = false;
			downAttacking = false;
			active = false;
			elapsedTime = 0;
			velocityX = 0;
			// Upward motion is cancelled so it drops; downward speed is kept.
			if (velocityY < 0) velocityY = 0;
		}
	}
	
	public Bounds getBody()
	{
		// Unflipped, the body loses 4 px on the left; flipped, it loses 4 px on the right.
		return !flipX ? new Bounds(pixelX+4, pixelY+insetBottom, width-4, height-insetBottom-offsetY) : new Bounds(pixelX, pixelY+insetBottom, width-4, height-insetBottom-offsetY);
	}
	
	public void turnAround ()
	{
		velocityX = -velocityX;
	}
	
	@Override
	public Object clone ()
	{
		return copyActor();
	}
	
	public Bounds getBounds ()
	{
		return new Bounds(pixelX+insetX, pixelY+insetBottom, width-insetX*2, height-insetBottom-offsetY);
	}
	
	protected boolean isSizeFixed ()
	{
		return true;
	}
	
	protected int defaultWidth ()
	{
		return 16;
	}
	
	protected int defaultHeight ()
	{
		return 24;
	}
	
	public void placeInLevel ()
	{
		// On placement it starts moving left, steps 1 px, and fixes the pacing anchor at the
		// resulting pixelX.
		velocityX = -16;
		worldX -= 1;
		syncPixelPosition();
		paceAnchorX = pixelX;
	}
}
