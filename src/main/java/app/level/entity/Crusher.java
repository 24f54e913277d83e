/*
 * A springboard actor that the player presses down by standing or falling on it, and that throws
 * the player upward once it is fully pressed. Each update first asks isPlayerOnTop whether the
 * player rests on the surface. It then moves surfaceY with the player's feet or back toward restY,
 * and refreshes the boost-jump flags. Last, it clamps surfaceY between restY and restY plus
 * travel, and launches the player when the bottom is reached. draw reads topY, atRest and pixelY,
 * which update and attachToLevel set, to stretch the body between the two caps.
 */
package app.level.entity;

import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.Game;
import app.sprite.Level;
import app.player.Player;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Crusher extends Actor2 {
	/**
	 * Rounded copy of surfaceY. While compressed, draw uses it to place the top cap.
	 */
	private int topY;
	/**
	 * A value from 0 to 3 that gives the quarter of travel the surface has reached.
	 */
	private int compressStage;
	private int kind;
	/**
	 * Surface height with no load. attachToLevel sets it, so attachToLevel must run before update.
	 */
	private double restY;
	/**
	 * Current surface height. It grows downward as the spring is pressed and stays between restY
	 * and restY + travel.
	 */
	private double surfaceY;
	private boolean playerOn;
	private boolean boostJump;
	/**
	 * Set once the player has let go of jump while falling near the crusher. This means a jump
	 * press held from earlier cannot give a boost.
	 */
	private boolean jumpArmed;
	private boolean atRest;
	private Color baseColor;
	private Color darkColor;
	private Color lightColor;
	private int reboundSpeed = 160;
	/**
	 * Compression depth in pixels. Reaching it launches the player.
	 */
	private int travel = 16;
	private TextureRegion body;
	private TextureRegion topCap;
	private TextureRegion bottomCap;
	/**
	 * Chosen in the constructor. A large springboard launches twice as high and pushes sideways
	 * 3.3 times faster.
	 */
	private final boolean large;
	private final double maxFallSpeed;
	private final double runLaunchSpeed;
	private final double walkLaunchSpeed;
	public double boostVelocity;
	public double bounceVelocity;

	public Crusher(Game game, TextureRegion[] frames,
			int kind, boolean large) {
		super(game, frames);
		this.large = large;
		if (this.large) {
			this.maxFallSpeed = (Level.FAST_FALL_SPEED / 2.0D);
			// Example with RUN_SPEED at 100: the running launch is 3.3 * 100 / 4 * 3 = 247.5 px/s
			// sideways and the walking launch is 82.5.
			this.runLaunchSpeed = (3.3D * Player.RUN_SPEED / 4.0D * 3.0D);
			this.walkLaunchSpeed = (3.3D * Player.RUN_SPEED / 4.0D);
			this.boostVelocity = -1296.0D;
			this.bounceVelocity = -416.0D;
			this.reboundSpeed = 160;
			this.topCap = game.assets.largeTopCap;
			this.bottomCap = game.assets.largeBottomCap;
		} else {
			this.maxFallSpeed = (Level.FAST_FALL_SPEED / 2.0D);
			this.runLaunchSpeed = (Player.RUN_SPEED / 4.0D * 3.0D);
			this.walkLaunchSpeed = (Player.RUN_SPEED / 4.0D);
			this.boostVelocity = -648.0D;
			this.bounceVelocity = -416.0D;
			this.reboundSpeed = 160;
			this.topCap = game.assets.smallTopCap;
			this.bottomCap = game.assets.smallBottomCap;
		}
		this.body = game.assets.crusherBody;
		this.kind = kind;
		// kind picks the frame and the palette. Kinds 0, 4, 5 and 6 share the gold set. Kinds 1
		// and 2 share the brown set but use different frames. Any other kind keeps the inherited
		// frameIndex and leaves the colors null.
		if (kind == 2) {
			this.frameIndex = 2;
			this.baseColor = game.assets.brownColor;
			this.darkColor = new Color(0.5137255F, 0.22745098F, 0.06666667F, 1.0F);
			this.lightColor = new Color(0.9843137F, 0.7372549F, 0.67058825F, 1.0F);
		} else if ((kind == 0) || (kind == 4) || (kind == 5)
				|| (kind == 6)) {
			this.frameIndex = 0;
			this.baseColor = game.assets.goldColor;
			this.darkColor = new Color(0.91764706F, 0.61960787F, 0.13333334F, 1.0F);
			this.lightColor = Color.WHITE;
		} else if (kind == 1) {
			this.frameIndex = 1;
			this.baseColor = game.assets.brownColor;
			this.darkColor = new Color(0.5137255F, 0.22745098F, 0.06666667F, 1.0F);
			this.lightColor = new Color(0.9843137F, 0.7372549F, 0.67058825F, 1.0F);
		}
	}

	// Tracks whether the jump button is held for a boosted launch.
	private void updateJumpState() {
		// A boost needs jump held, a jump armed on an earlier frame, and a falling player.
		if ((this.context.hud.jump) && (this.jumpArmed)
				&& (this.context.player.velocityY > 0.0D))
			this.boostJump = true;
		else
			this.boostJump = false;
		// Arming needs the player airborne and falling, with jump released and feet no more than
		// 16 px above restY. With restY 161, the feet must be at 145 or lower.
		if ((!this.context.player.onGround)
				&& (!this.context.hud.jump)
				&& (this.context.player.velocityY > 0.0D)
				&& (this.context.player.worldY + this.context.player.height
						- this.context.player.insetBottom >= this.restY - 16.0D))
			this.jumpArmed = true;
		// Landing anywhere or starting to rise cancels arming.
		if ((this.context.player.onGround)
				|| (this.context.player.velocityY < 0.0D)) {
			this.jumpArmed = false;
		}
	}

	/**
	 * Called when the surface bottoms out. It pins the player's feet to surfaceY and sets the
	 * upward speed.
	 */
	private void launchPlayer() {
		this.context.player.launched = true;
		this.context.player.worldY = (this.surfaceY + this.context.player.insetBottom
				- this.context.player.height);
		if (this.boostJump) {
			this.context.player.velocityY = this.boostVelocity;
			// The sideways push follows the held direction, and fire selects the run speed. With
			// neither direction held, velocityX stays unchanged.
			if ((this.context.hud.right) && (this.context.hud.fire)) {
				this.context.player.velocityX = this.runLaunchSpeed;
			} else if (this.context.hud.right) {
				this.context.player.velocityX = this.walkLaunchSpeed;
			} else if ((this.context.hud.left) && (this.context.hud.fire)) {
				this.context.player.velocityX = (-this.runLaunchSpeed);
			} else if (this.context.hud.left) {
				this.context.player.velocityX = (-this.walkLaunchSpeed);
			}
			// The sound id depends on the player's size.
			if (this.context.player.isBig())
				this.context.musicController.playSound(2);
			else {
				this.context.musicController.playSound(3);
			}
		} else
			this.context.player.velocityY = this.bounceVelocity;
		// Both flags are cleared, so the next landing must arm again.
		this.jumpArmed = false;
		this.boostJump = false;
	}

	/**
	 * Returns true while the player overlaps the crusher and was either already on it or came down
	 * onto its top. playerOn keeps that result across frames until the overlap ends.
	 */
	private boolean isPlayerOnTop() {
		boolean onTop = false;
		if (!this.context.player.getBounds().overlaps(getBounds()))
			this.playerOn = false;
		else if ((this.playerOn)
				|| (!this.playerOn
						&& !(this.context.player.velocityY <= 0.0D)
						&& !(this.context.player.worldY
								+ this.context.player.height
								- this.context.player.insetBottom > this.restY + 4.0D))
				|| !(this.context.player.prevY
						+ this.context.player.height
						- this.context.player.insetBottom > this.restY + 4.0D)) {
			// The player gets on when falling with feet no lower than restY + 4, or when the
			// previous frame's feet were at or above that line. For example, restY 161 allows feet
			// down to 165.
			this.playerOn = true;
			// An airborne player gets a fixed pose: a big player uses frame 7 standing, a small
			// one uses frame 1 crouched.
			if (!this.context.player.onGround) {
				if (this.context.player.isBig()) {
					this.context.player.frameCount = 7;
					this.context.player.crouching = false;
				} else {
					this.context.player.frameCount = 1;
					this.context.player.crouching = true;
				}
			}
			onTop = true;
		}
		return onTop;
	}

	@Override
	public Actor2 createInstance() {
		return new Crusher(this.context, this.frames, this.kind, this.large);
	}

	@Override
	public void update(double delta) {
		// While the player is on top, the surface follows the player only when the player is not
		// rising.
		if (isPlayerOnTop()) {
			if (this.context.player.velocityY >= 0.0D) {
				// While standing or falling, the surface follows the player's bottom and fall
				// speed is capped. Rising lets it spring back at reboundSpeed.
				this.surfaceY = (this.context.player.worldY + this.context.player.height - this.context.player.insetBottom);
				if (this.context.player.velocityY > this.maxFallSpeed) {
					this.context.player.velocityY = this.maxFallSpeed;
				}
			} else {
				// A rising player lets the surface rebound at reboundSpeed px per second. delta is
				// in milliseconds, so a 16 ms frame moves it 2.56 px.
				this.surfaceY -= this.reboundSpeed * delta / 1000.0D;
			}
			// An airborne player on the spring loses horizontal speed, so the player sinks
			// straight down.
			if ((!this.context.player.onGround)
					&& (this.context.player.velocityY >= 0.0D))
				this.context.player.velocityX = 0.0D;
		} else if (this.surfaceY > this.restY) {
			// With no player on top, the surface springs back toward restY at the same rate.
			this.surfaceY -= this.reboundSpeed * delta / 1000.0D;
		}
		// This runs after the surface moves and before the launch check, so launchPlayer sees this
		// frame's boostJump.
		updateJumpState();
		if (this.surfaceY <= this.restY) {
			this.surfaceY = this.restY;
			this.atRest = true;
			this.compressStage = 0;
		} else if (this.surfaceY >= this.restY + this.travel) {
			// When fully pressed, the surface is clamped to the bottom and the player is launched.
			this.surfaceY = (this.restY + this.travel);
			this.atRest = false;
			launchPlayer();
		} else {
			this.atRest = false;
			// Example: with surfaceY 6 px below restY, the ratio is 6 / 16 = 0.375, which gives
			// stage 1.
			double compression = (this.surfaceY - this.restY) / this.travel;
			if (compression <= 0.25D) {
				this.compressStage = 0;
			} else if (compression <= 0.5D) {
				this.compressStage = 1;
			} else if (compression <= 0.75D) {
				this.compressStage = 2;
			} else if (compression <= 1.0D) {
				this.compressStage = 3;
			}
		}
		this.topY = ((int) Math.round(this.surfaceY));
	}

	@Override
	public void draw(Batch batch, float offsetX, float offsetY,
			float viewWidth, float viewHeight) {
		float bottomY;
		float capY;
		// Screen y is flipped, measured from viewHeight. At rest, the body sits 7.5 px above the
		// bottom cap and the top cap is drawn at pixelY.
		if (this.visible)
			if (this.atRest) {
				bottomY = viewHeight - this.bottomCap.getRegionHeight() - this.pixelY
						- offsetY;
				batch.draw(this.body, this.pixelX + offsetX,
						bottomY + 7.5F);
				batch.draw(this.bottomCap, this.pixelX + offsetX, bottomY);
				capY = viewHeight - this.topCap.getRegionHeight() - this.pixelY
						- offsetY;
				batch.draw(this.topCap, this.pixelX + offsetX, capY);
			} else {
				bottomY = viewHeight - this.bottomCap.getRegionHeight() - this.pixelY
						- offsetY;
				// The body height shrinks as topY moves down. For example, pixelY 160 and topY 170
				// give 14 px.
				capY = this.pixelY + 24 - this.topY;
				batch.draw(this.body, this.pixelX + offsetX, bottomY
						+ 7.5F, this.body.getRegionWidth(),
						capY);
				batch.draw(this.bottomCap, this.pixelX + offsetX, bottomY);
				// While compressed, the top cap follows topY instead of pixelY.
				batch.draw(this.topCap, this.pixelX + offsetX, viewHeight - this.topCap.getRegionHeight() - this.topY
						- offsetY);
			}
	}

	@Override
	public Bounds getBounds() {
		// The hit box trims 9 px off the height.
		return new Bounds(this.pixelX, this.pixelY, this.width, this.height
				- 9);
	}

	public void attachToLevel() {
		// restY sits 1 px below the placed top: pixelY 160 gives 161. Registered in crushers.
		this.restY = (this.pixelY + 1);
		this.surfaceY = this.restY;
		this.topY = ((int) Math.round(this.surfaceY));
		this.context.currentLevel.crushers.add(this);
	}
}
