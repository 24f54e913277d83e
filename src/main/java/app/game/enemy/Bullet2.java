/*
 * Bullet2 alternates between waiting and flying: once elapsedTime passes appearDelay, update
 * launches it upward from row 224. It then falls under a quarter of GRAVITY until it sinks below
 * that row, where it rolls a new delay and speed and restarts the wait. placeInLevel rolls the
 * first delay. draw turns the sprite over while it falls. Hits, stomps and turning do nothing.
 */
package app.game.enemy;

import app.render.contract.Interactive;
import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.Game;
import static app.sprite.Level.GRAVITY;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Bullet2 extends Actor2 implements Interactive
{	
	private final int minSpawnDelay = 1000, maxSpawnDelay = 3001;
	private final int screenWidth = 320, screenHeight = 256;
	public int variantIndex;
	public TextureRegion texture;
	private boolean inFlight;
	private double launchVelocityY;
	private double appearDelay;
	
	public Bullet2 (Game game, TextureRegion[] frames, int variantIndex)
	{
		super(game, frames);
		texture = frames[0];
		this.variantIndex = variantIndex;
	}
	
	/**
	 * nextInt(2001)+1000 gives a delay of 1000 to 3000 inclusive, measured against elapsedTime.
	 * The speed is -296 to -311, and negative means upward, as draw's y flip shows.
	 */
	private void rollNextLaunch() 
	{
		appearDelay =  (context.random.nextInt(maxSpawnDelay-minSpawnDelay) + minSpawnDelay);
		launchVelocityY = -(context.random.nextInt(16) + 296);
	}

	private void launch() 
	{
		worldY = 224;
		velocityY = launchVelocityY;
	}
	
	public Actor2 createInstance ()
	{
		return new Bullet2(context, frames, variantIndex);
	}
	
	public void update (double deltaTime)
	{
		savePreviousPosition(deltaTime);
		// appearDelay starts at 0, so the first launch comes as soon as elapsedTime passes zero,
		// unless placeInLevel rolled a delay first.
		if (!inFlight && elapsedTime > appearDelay) {
			launch();
			inFlight = true;
		} else if (inFlight) {
			accelerateY(deltaTime, GRAVITY/4.0);
			// Only falling back past the launch row ends a flight. Resetting elapsedTime after the
			// roll makes the new delay count from this moment.
			if (worldY > 224) {
				inFlight = false;
				rollNextLaunch();
    			elapsedTime = 0;
			}
		}
		syncPixelPosition();
	}
	
	public void onHit (Actor2 other) {}
	
	public void onStomp (Actor2 other) {}
	
	public void draw (Batch batch, float offsetX, float offsetY, float canvasWidth, float canvasHeight)
	{
		// The sprite faces its drawn way while rising or at rest and is rotated half a turn once
		// velocityY turns positive, about the region centre given as the origin below.
		float deg = velocityY <= 0 ? 0 : 180;
	    float regionWidth = texture.getRegionWidth();
	    float regionHeight = texture.getRegionHeight();
	    float drawX = (pixelX + width/2);
	    float drawY = (pixelY + height/2);
	    
	    drawX += offsetX;
	    drawX -= regionWidth/2;
	    drawY += offsetY;
	    drawY += regionHeight/2;
	    // The y-down centre becomes a y-up bottom edge. For example, pixelY 100, height 16, region
	    // 16, offsetY 0 and canvas 256 give 256-(108+8)=140.
	    drawY = canvasHeight - drawY;
    	batch.draw(texture, drawX, drawY, regionWidth/2, regionHeight/2, regionWidth, regionHeight, 1, 1, deg);
	}
	
	public Bounds getBody ()
	{
		return new Bounds(pixelX + insetX, pixelY + insetBottom, width-insetX*2, height-insetBottom-offsetY);
	}
	
	public void placeInLevel (int col, int row)
	{
		rollNextLaunch();//Recalculate attributes.
		this.worldY = 224;
	}
	
	public void turnAround () {}
	
	public Bounds getBounds ()
	{
		return new Bounds(pixelX, pixelY, width, height);
	}

	@Override
	protected boolean isSizeFixed() 
	{
		return true;
	}
	
	protected int defaultWidth()
	{
		return 16;
	}
	
	protected int defaultHeight()
	{
		return 16;
	}
}
