package app.game.enemy;

import app.level.effect.FallingIcon;
import app.level.entity.RevealBlock;
import app.player.Player;
import app.render.contract.Interactive;
import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.Game;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import app.player.item.Fireball;

/**
 * A plant that hides in its pipe, comes out, pauses, then goes back in. direction 2 rises from
 * below, 3 hangs from a ceiling, and 0 and 1 come out of side walls.
 */
public class PiranhaPlant extends Actor2 implements Interactive {

	private RevealBlock pipe;
	public double timer;
	private boolean triggered;
	private boolean alwaysActive;
	private int restY, restX;
	private boolean movingOut;
	private boolean returning;
	private boolean pausing;
	private double pauseTimer;
	private final int hiddenTime = 1200;
	private final int maxPauseTime = 1200;
	private final int moveSpeed = 32;

	private final int hitboxMargin = 8;
	private boolean flipped;

	private int direction;

	public PiranhaPlant(Game ctx, TextureRegion[] frames, RevealBlock pipe, boolean flipped, boolean alwaysOn) {
		super(ctx, frames);
		this.pipe = pipe;
		this.alwaysActive = alwaysOn;

		// Map pipe type to plant direction
		if (pipe.kind == 2 || pipe.kind == 11) {
			direction = 2; // below sticking up
		} else if (pipe.kind == 0) {
			direction = 0; // left wall
		} else if (pipe.kind == 1) {
			direction = 1; // right wall
		} else if (pipe.kind == 3) {
			direction = 3; // ceiling
		}

		setFrames(frames);

		this.flipped = flipped;

		insetX = 2;

		// The plant comes out once timer passes hiddenTime, so the first time needs 300 ms of
		// eligible time. Kind 11 starts at 1200 and comes out after any positive step.
		timer = 900; // start nearly ready

		// --- Position/velocity based on direction ---
		if (direction == 2 || direction == 3) { // vertical pipes
			velocityY = moveSpeed;
			// With the vertical width of 16, this works out to pipe.pixelX + 8.
			pixelX = pipe.pixelX + hitboxMargin - (width - hitboxMargin * 2) / 2;
			worldX = pixelX;

			if (direction == 2) { // below, pops up
				worldY = pipe.pixelY;
				insetBottom = 7;
			} else { // ceiling, pops down
				worldY = pipe.pixelY + pipe.height - height;
				offsetY = 7;
				flipY = true;
			}
		}

		else if (direction == 0 || direction == 1) { // horizontal pipes
			velocityX = moveSpeed;
			pixelY = pipe.pixelY + hitboxMargin;
			worldY = pixelY;

			insetBottom = 2;
			offsetY = 2;
			insetX = 7;

			if (direction == 0) // left wall
				worldX = pipe.pixelX;
			else { // right wall
				flipX = true;
				worldX = pipe.pixelX + pipe.width - width;
			}
		}

		// restY keeps the resting worldY and restX keeps the resting worldX. The motion code
		// compares against them.
		restY = (int) worldY;
		restX = (int) worldX;

		// State
		triggered = false;

		if (pipe.kind == 11)
			timer = hiddenTime;

		syncPixelPosition();
	}

	/**
	 * Returns false while the player centre is within 8 px of either side of the pipe, unless
	 * alwaysActive is set. The timer only advances while this is true.
	 */
	private boolean canEmerge() {
		boolean canEmerge = true;

		if (!alwaysActive) {
			int mx = context.player.getCenterX();
			// stay hidden while the player stands next to the pipe
			if (mx >= pipe.pixelX - 8 && mx <= pipe.pixelX + pipe.width + 8)
				canEmerge = false;
		}

		return canEmerge;

	}

	@Override
	public Actor2 createInstance() {
		return null;
	}

	@Override
	public void update(double d) {
		savePreviousPosition(d);
		if (canEmerge() && isOnScreen()) {
			timer += d;
		}

		// At 32 px/s the plant covers its 24 px in 750 ms, pauses about 1200 ms, then takes
		// another 750 ms to go back.
		if (!triggered && timer > hiddenTime) {
			triggered = true;
			movingOut = true;
			pausing = false;
			returning = false;
			pauseTimer = 0;
		}

		if (triggered) {
			float maxDistY = height;
			float maxDistX = width;

			// Moving out
			if (movingOut && direction == 2 && worldY > restY - maxDistY) {
				worldY -= velocityY * d / 1000;
			} else if (movingOut && direction == 3 && worldY < restY + maxDistY) {
				worldY += velocityY * d / 1000;
			} else if (movingOut && direction == 0 && worldX > restX - maxDistX) {
				worldX -= velocityX * d / 1000;
			} else if (movingOut && direction == 1 && worldX < restX + maxDistX) {
				worldX += velocityX * d / 1000;
			}

			// stop moving out and pause
			if (movingOut && direction == 2 && worldY <= restY - maxDistY) {
				worldY = restY - maxDistY;
				movingOut = false;
				pausing = true;
				pauseTimer = 0;
			} else if (movingOut && direction == 3 && worldY >= restY + maxDistY) {
				worldY = restY + maxDistY;
				movingOut = false;
				pausing = true;
				pauseTimer = 0;
			} else if (movingOut && direction == 0 && worldX <= restX - maxDistX) {
				worldX = restX - maxDistX;
				movingOut = false;
				pausing = true;
				pauseTimer = 0;
			} else if (movingOut && direction == 1 && worldX >= restX + maxDistX) {
				worldX = restX + maxDistX;
				movingOut = false;
				pausing = true;
				pauseTimer = 0;
			}

			if (pausing && pauseTimer <= maxPauseTime) {
				pauseTimer += d;
			} else if (pausing && pauseTimer > maxPauseTime) {
				pausing = false;
				returning = true;
			}

			// Moving back
			if (returning && direction == 2 && worldY < restY) {
				worldY += velocityY * d / 1000;
			} else if (returning && direction == 3 && worldY > restY) {
				worldY -= velocityY * d / 1000;
			} else if (returning && direction == 0 && worldX < restX) {
				worldX += velocityX * d / 1000;
			} else if (returning && direction == 1 && worldX > restX) {
				worldX -= velocityX * d / 1000;
			}

			// Stop returning
			if (returning && (direction == 2 && !(worldY < restY) || direction == 3 && !(worldY > restY))) {
				worldY = restY;
				returning = false;
				triggered = false;
				timer = 0;
			} else if (returning && (direction == 0 && worldX >= restX || direction == 1 && worldX <= restX)) {
				worldX = restX;
				returning = false;
				triggered = false;
				timer = 0;
			}
		}

		// Chomping
		if (elapsedTime > 200) {
			// Cycles through every frame except the last, so three frames give 0, 1, 0, 1. frames
			// must hold at least two entries, or the modulus is zero and throws.
			frameIndex = (frameIndex + 1) % (frames.length - 1);
			elapsedTime -= 200;
		}

		syncPixelPosition();
	}

	@Override
	public void onHit(Actor2 other) {
		// Only a plant that is out and still unhurt can be killed. A Player kills it only while
		// the player reports isBig.
		if (!knockedOut && triggered) {
			if (other instanceof Shell || other instanceof Fireball || other instanceof RotatingFire
					|| other instanceof Player && context.player.isBig()) {
				if (isOnScreen())
					context.musicController.playSound(10);

				context.player.score += 200;
				context.currentLevel.pendingEffects.add(new FallingIcon(context, pixelX + width / 2, pixelY, 1));
				active = false;
				knockedOut = true;
				visible = false;
			}
		}

	}

	@Override
	public void draw(Batch batch, float screenX, float screenY, float worldWidth, float worldHeight) {
		if (direction == 2)
			super.draw(batch, screenX, screenY + 2.5f, worldWidth, worldHeight);
		else if (direction == 3)
			super.draw(batch, screenX, screenY - 2.5f, worldWidth, worldHeight);

		else if (visible) {
			TextureRegion img = frames[frameIndex];
			float w = img.getRegionWidth();
			float h = img.getRegionHeight();

			float centeredX = pixelX + screenX + (this.width - w) / 2;
			float centeredY = pixelY + screenY + (this.height - h) / 2;

			float scaleX = 1f;
			float angle = -90;

			float offset;

			if (direction == 0) {
				offset = 27;
				scaleX = -1f;
				angle = 90;

			} else {
				offset = -7;
			}

			// Flips top-down pixel y into batch coordinates. Direction 0 mirrors the image and
			// turns it 90 degrees; direction 1 turns it -90 degrees.
			batch.draw(img, centeredX + offset, worldHeight - h - centeredY + 24, 0, 0,
					w, h, scaleX, 1f, angle);
		}
	}

	@Override
	public void onStomp(Actor2 other) {
	}

	@Override
	public Bounds getBody() {
		Bounds body = new Bounds(pixelX + insetX, pixelY + insetBottom,
				width - insetX * 2, height - insetBottom - offsetY);

		// With width 24 and insetX 7, the body grows from x+7 width 10 to x+7 width 17 for
		// direction 0, or to x width 17 for direction 1.
		if (direction == 0)
			body.width += insetX;
		else if (direction == 1) {
			body.x -= insetX;
			body.width += insetX;
		}

		return body;
	}

	@Override
	public void turnAround() {
	}

	@Override
	public Bounds getBounds() {
		return new Bounds(pixelX, pixelY, width, height);
	}

	@Override
	protected boolean isSizeFixed() {
		return true;
	}

	@Override
	protected int defaultWidth() {
		// Vertical plants are 16 wide and 24 tall; side plants swap these.
		return (direction == 2 || direction == 3) ? 16 : 24;
	}

	@Override
	protected int defaultHeight() {
		return (direction == 2 || direction == 3) ? 24 : 16;
	}

}
