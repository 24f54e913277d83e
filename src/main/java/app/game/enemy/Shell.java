package app.game.enemy;

import app.render.contract.Interactive;
import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.Game;
import app.sprite.Level;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

/**
 * A shell held beside a source actor until that source reaches pixelY 224. It is then thrown,
 * spinning and falling.
 */
public class Shell extends Actor2 implements Interactive {

	private Actor2 source;
	private boolean launched;
	private double angle;

	public Shell(Game ctx, TextureRegion[] frames, Actor2 src) {
		super(ctx, frames);
		source = src;
		insetX = 4;
		insetBottom = 1;
		offsetY = 7;
		frameIndex = 0;
		launched = false;
		angle = 0.0;

		// Stays inactive until launch is called.
		active = false;

		// start at the source's position
		worldX = src.worldX;
		worldY = src.worldY;
		pixelX = src.pixelX;
		pixelY = src.pixelY;
	}

	/**
	 * Builds an 8x8 hitbox whose centre orbits the sprite centre with the spin angle. hitCenterX
	 * feeds its x and hitCenterY its y. With height 16 the offset is 3 px, so at angle 0 the centre
	 * is at pixelY + 5.
	 */
	private Bounds spinningHitbox() {
		Bounds currentBounds = new Bounds(pixelX + insetX, pixelY + insetBottom, width - insetX * 2, height - insetBottom - offsetY);

		int cy = currentBounds.y + currentBounds.height / 2;

		int verticalOffset = (pixelY + height / 2) - cy;

		// Rotate circular offset around the sprite center
		int hitCenterX = (int) Math.round(getCenterX() + Math.sin(angle) * verticalOffset);
		int hitCenterY = (int) Math.round((pixelY + height / 2) - Math.cos(angle) * verticalOffset);

		// 8x8 mini hitbox for collisions
		return new Bounds(hitCenterX - currentBounds.width / 2, hitCenterY - currentBounds.height / 2, 8, 8);
	}

	/**
	 * One full turn every 500 ms. Unflipped spins negative, flipped spins positive.
	 */
	private void updateAngle() {
		elapsedTime %= 500;

		// spin direction follows the facing direction
		if (!this.flipX) {
			angle = -(elapsedTime / 500.0) * (2 * Math.PI);
		} else {
			angle = (elapsedTime / 500.0) * (2 * Math.PI);
		}
	}

	@Override
	public Actor2 createInstance() {
		return null;
	}

	@Override
	public void update(double d) {
		savePreviousPosition(d);
		if (!launched) {

			if (source.pixelY >= 224) {
				launch();

			} else {
				if (source.flipX) {
					this.flipX = true;
					worldX = source.worldX + source.width - width;
				} else {
					this.flipX = false;
					worldX = source.worldX - 1;
				}
			}
			// Also runs on the launch frame, so the throw starts 6 px above the source.
			worldY = source.worldY - 6;

		} else {
			updateAngle();
			worldX += velocityX * d / 1000;
			accelerateY(d, Level.GRAVITY / 4.0);
		}

		// off screen kill
		if(worldY > 224) {
			visible = false;
		}

		// turn to pixels
		syncPixelPosition();
	}

	@Override
	public void onHit(Actor2 other) {
	}

	@Override
	public void draw(Batch batch, float screenX, float screenY, float worldWidth, float worldHeight) {

		if(visible) {

			float x = pixelX + screenX;
			float y = pixelY + screenY;
			float originX = width / 2;
			float originY = height / 2;
			float flippedX = flipX ? -1 : 1;

			batch.draw(frames[frameIndex],                    	// region
					x,                                 // x
					worldHeight - frames[frameIndex].getRegionHeight() - y,       // y
					originX,                               // originX
					originY,                               // originY
					frames[frameIndex].getRegionWidth(),          // width
					frames[frameIndex].getRegionHeight(),         	// height
					flippedX,                               // scaleX
					1,                               // scaleY
					(float) (angle * MathUtils.radiansToDegrees)) ;   	// rotation
		}
	}

	@Override
	public void onStomp(Actor2 other) {
	}

	@Override
	public Bounds getBody() {
		return spinningHitbox();
	}

	@Override
	public void turnAround() {
	}

	@Override
	public Bounds getBounds() {
		return new Bounds(pixelX, pixelY, width, height);
	}

	/**
	 * Thrown upward at 192 px/s and sideways at 64 px/s, toward the side the source faces.
	 */
	public void launch() {
		velocityY = -192.0;
		active = true;

		// shell pop vector
		launched = true;
		if (source.flipX) {
			velocityX = 64.0;
			this.flipX = true;
		} else {
			velocityX = -64.0;
			this.flipX = false;
		}
	}
}
