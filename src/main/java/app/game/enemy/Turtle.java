/*
 * Turtle keeps its movement state in frameCount: 0 hops, 1 bobs vertically, 2 hovers side to side,
 * 3 walks, 4 sits in its shell and 5 slides as a shell. update runs that state's motion, then the
 * shell timers and kick tracking, and then picks the spine skeleton animation, starting a new one
 * only when the name changes. onStomp and onHit move the turtle between states and award points.
 * isSolid, isDestroyed and land let a sliding, kicked shell knock out other actors and build a
 * scoring combo. colorVariant 2 picks the red animations and the reversing walk in updateTurn.
 */
package app.game.enemy;

import app.level.effect.FallingIcon;
import app.player.Player;
import app.player.item.Fireball;
import app.render.contract.BodyState;
import app.render.contract.GameTuning;
import app.render.contract.Interactive;
import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.Game;
import static app.sprite.Level.GRAVITY;
import static app.sprite.Level.FAST_FALL_SPEED;
import app.sprite.ScaledBatch;
import com.esotericsoftware.spine.SkeletonData;
import com.game.app.SoundRenderer;
import com.c.a.screen.OnScreenControls;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Turtle extends Actor2 implements Interactive, BodyState
{
	//Top-level fields
	public int typeIndex;
	/**
	 * These are the midpoints that updateCircleFly and updateHover swing around; this class only
	 * reads them.
	 */
	public double centerY, centerX;
	/**
	 * A fraction of a period added to orbitTime, so 0.25 with CIRCLE_PERIOD 6000 shifts the path
	 * by 1500, a quarter turn.
	 */
	public float phaseOffset;
	public static int CIRCLE_PERIOD = 6000, HOVER_PERIOD = 5000;
	/**
	 * SLOW_GRAVITY pulls only in the hopping state, and HOP_VELOCITY is applied by
	 * applyHopVelocity each time the hopper is on the ground.
	 */
	public static double SLOW_GRAVITY = GRAVITY/2.0, HOP_VELOCITY = -224;
	//Private fields
	private double deadTimer, bumpCooldown, orbitTime, wobblePhase;
	/**
	 * comboCount counts land calls since the shell was last set sliding, and shellDistance counts
	 * pixels moved since kick tracking began.
	 */
	private int comboCount, colorVariant, shellDistance;
	private boolean startsLeft, flipped, kickTracking, retreatPending, shellClosing, kicked, kickedLeft, wasMovingLeft, turnPending, faceLeft;
	private SoundRenderer spine;
	private String animationName;

	/**
	 * typeIndex 3 starts orbitTime at half of HOVER_PERIOD, so theta is pi: the hover starts on
	 * centerX and heads left, as cos(pi) is -1.
	 */
	public Turtle (Game context, TextureRegion[] frames, int colorVariant, int typeIndex, boolean startsLeft) 
	{
		super(context, frames);
		spine = new SoundRenderer();
		spine.init(OnScreenControls.instance.assets.get("data/graphics/spriter/turtle.json", SkeletonData.class));
		this.startsLeft = startsLeft;
		this.colorVariant = colorVariant;
		this.typeIndex = typeIndex;
		//Initialize velocity, direction, and animation based on turtle type.
		if (typeIndex == 2) {
			velocityX = 0;
			faceLeft = true;
			animationName = colorVariant == 2 ? "red_fly" : "green_fly";
		} else if (typeIndex == 3) {
			orbitTime = HOVER_PERIOD/2;
			faceLeft = true;
			animationName = colorVariant == 2 ? "red_fly" : "green_fly";
		} else if (startsLeft) {
			velocityX = -GameTuning.walkSpeed;
			faceLeft = true;
			animationName = colorVariant == 2 ? "red_walk" : "green_walk";
		} else {
			flipX = true;
			velocityX = GameTuning.walkSpeed;
			faceLeft = false;
			animationName = colorVariant == 2 ? "red_walk" : "green_walk";
		}
		//More fields.
		offsetY = 1;
		insetX = 1;
		insetBottom = 8;
		drawOffsetY = 9;
		// Starting at the cap lets the first reversal happen at once.
		bumpCooldown = 500;
		//Set the movement state based on the turtle type. 
		if (typeIndex == 1) frameCount = 0; //Hop.
		else if (typeIndex == 2) frameCount = 1; //Hover in a circle.
		else if (typeIndex == 3) frameCount = 2; //Hover back and forth.
		else if (typeIndex == 0) frameCount = 3; //Walk.
		//Set initial animation.
		spine.getAnimationState().setAnimation(0, animationName, true);
	}
	
	/**
	 * Only worldY changes, swinging 56 above and below centerY. For example, orbitTime 1500 with
	 * phaseOffset 0 gives theta pi/2, the lowest point, with velocityY 0.
	 */
	private void updateCircleFly (double deltaTime)
	{
		orbitTime = (orbitTime+deltaTime)%CIRCLE_PERIOD;
		double theta = ((orbitTime+phaseOffset*CIRCLE_PERIOD)%CIRCLE_PERIOD)/CIRCLE_PERIOD*Math.PI*2;
		worldY = centerY + 56.0*Math.sin(theta);
		velocityY = 7.0*Math.cos(theta);
	}
	
	/**
	 * The turtle swings 48 to each side of centerX every 5000 and bobs 8 up and down every 2000.
	 * Both positions are set directly, so no gravity applies in this state.
	 */
	private void updateHover (double deltaTime)
	{
		//Move horizontally.
		orbitTime = (orbitTime+deltaTime)%HOVER_PERIOD;
		double theta = ((orbitTime+phaseOffset*HOVER_PERIOD)%HOVER_PERIOD)/HOVER_PERIOD*Math.PI*2;
		worldX = centerX + 48.0*Math.sin(theta);
		velocityX = 6.0*Math.cos(theta);
		//Set direction.
		flipX = velocityX >= 0;
		//Wobble up and down.
		wobblePhase = (wobblePhase+deltaTime)%2000;
		theta = wobblePhase/2000.0*Math.PI*2;
		worldY = centerY + 8.0*Math.sin(theta);
		velocityY = Math.cos(theta);
	}
	
	/**
	 * Offset the frame index to the frame set of the turtle's color.
	 */
	private void applyColorFrameOffset () 
	{
		// Shifts to the colour's frame set, 7 frames per colour; variant 0 keeps the base set.
		// The last frame's shift is taken off first, as this runs every update.
		frameIndex %= 7;
		// For example, frameIndex 9 with colorVariant 2 becomes 9%7=2 and then 16.
		if (colorVariant == 1) {
			frameIndex += 7;
		} else if (colorVariant == 2) {
			frameIndex += 14;
		}
	}
	
	private void applyHopVelocity ()
	{
		if (frameCount == 0 && onGround) {
			velocityY = HOP_VELOCITY;
		}
	}
	
	public Actor2 createInstance ()
	{
		//Make sure the Koopa has not been defeated, that it is visible, and that it is in the world. 
		return visible && !knockedOut && pixelY < 224 ? new Turtle(context, frames, colorVariant, typeIndex, startsLeft) : null;
	}
	
	public void update (double deltaTime)
	{
		// The cooldown grows by deltaTime each update.
		bumpCooldown += deltaTime;
		// The cap keeps the cooldown at exactly 500, the threshold used by reset and
		// updateTurn.
		if (bumpCooldown > 500) bumpCooldown = 500;
		
		savePreviousPosition(deltaTime);
		worldX += velocityX*deltaTime/1000.0;
		// Any knocked-out turtle takes full gravity, flyers included, so a hit flyer drops instead
		// of staying on its path.
		if (frameCount != 0 && frameCount != 1 && frameCount != 2 || knockedOut) accelerateY(deltaTime, GRAVITY);
		else if (frameCount == 0) accelerateY(deltaTime, SLOW_GRAVITY);
		else if (frameCount == 1) updateCircleFly(deltaTime);
		else if (frameCount == 2) updateHover(deltaTime);
		
		//Main behavior. Turtle should not move when dead.
		if (!knockedOut && active) {
			//Walk/hop.
			if (frameCount != 1 && frameCount != 2) {
				// Physics, turning, hopping and bump checks run only for the ground states (0, 3,
				// 4 and 5) and only while the turtle is active and not knocked out.
				updatePhysics();
				updateTurn();
				applyHopVelocity();
				checkBumpFromBelow();
			}
		}
		
		// Starting from the current name means the test near the end restarts nothing when the
		// state keeps its animation.
		String nextAnimation = animationName;
		//Change direction when walking.
		if (velocityX > 0) faceLeft = false;
		else if (velocityX < 0) faceLeft = true;
		// At zero velocity faceLeft keeps its last value, so a stopped shell still faces the way
		// it last moved.
		flipX = velocityX > 0;
		//Update location.
		syncPixelPosition();
		
		boolean loop = false;
		boolean openShell = false;
		
		//Turned shell. 
		if (frameCount == 5) {
			//Kick shell. 
			if (!kicked) {
				// Tracking starts on the first update in state 5 in which the player stands on the
				// ground, and it records the shell's heading at that moment.
				if (!kickTracking && context.player.onGround) {
					kickTracking = true;
					shellDistance = 0;
					//Remember the shell's direction.
					if (velocityX < 0) kickedLeft = true;
					else kickedLeft = false;
				}
				// Counts pixels travelled since tracking started. A reversal or more than
				// context.player.width px marks the shell kicked, and kicked is what isDestroyed
				// reports.
				shellDistance += Math.abs(pixelX - prevX);
				if (kickTracking) {
					//Kick if shell has turned around. 
					if (kickedLeft && velocityX > 0) {
						kicked = true;
					} else if (!kickedLeft && velocityX < 0) {
						kicked = true;
					//Kick once the shell has moved farther than the player's width.
					} else if (shellDistance > context.player.width) {
						kicked = true;
					}
				}
			}
		} else if (frameCount == 4 && elapsedTime > 2400) {
			elapsedTime = 0;
			shellClosing = true;
		//Shell is closing.
		} else if (frameCount == 4 && shellClosing) {
			//Finish closing.
			if (elapsedTime < 1400) {
				nextAnimation = colorVariant == 2 ? "red_close_shell" : "green_close_shell";
			} else {
				frameCount = 3;
				shellClosing = false;
				retreatPending = false;
				flipY = false;
				elapsedTime = 0;
				nextAnimation = colorVariant == 2 ? "red_open_shell" : "green_open_shell";
				//Start walking away.
				if (wasMovingLeft) {
					velocityX = GameTuning.walkSpeed;
					flipX = true;
					faceLeft = false;
				} else {
					velocityX = -GameTuning.walkSpeed;
					flipX = false;
					faceLeft = true;
				}
				openShell = true;
			}
		}
		//Stop a retreated shell once it has landed.
		if (frameCount == 4 && retreatPending && onGround && velocityY >= 0) {
			velocityX = 0;
		}
		if (active) onGround = hasGroundBelow();//Should Koopa be stompable?
		// turnPending is set by a fast fall while isAlive is false, and updateTurn uses it on
		// landing to face the player.
		if (active && !onGround && !isAlive && velocityY >= FAST_FALL_SPEED) {
			turnPending = true;
		}
		//Eliminate turtles squeezed in between walls while moving on top of the ground.
		if (frameCount == 5 && onGround && isWedgedBetweenWalls()) {
			deadTimer += deltaTime;
			if (deadTimer > 1000) {
				if (isOnScreen()) onHit(this);
				else visible = false;
			}
		} else deadTimer = 0;
		
		// flipped makes draw render the skeleton upside down and 32 higher.
		if (knockedOut) {
			flipped = true;
		} else if (frameCount == 4 && !shellClosing || frameCount == 5) {
			loop = false;
			nextAnimation = colorVariant == 2 ? "red_close_shell" : "green_close_shell";
		} else if (frameCount == 3) {
			loop = true;
			nextAnimation = colorVariant == 2 ? "red_walk" : "green_walk";
		} else if (frameCount == 0 || frameCount == 1 || frameCount == 2) {
			loop = true;
			nextAnimation = colorVariant == 2 ? "red_fly" : "green_fly";
		}
		if (!animationName.equalsIgnoreCase(nextAnimation)) {
			animationName = nextAnimation;
			// The open animation plays once and walking is queued after it. animationName is set
			// to the walk so the next update does not replace the queue.
			if (openShell) {
				if (colorVariant == 2) {
					spine.getAnimationState().setAnimation(0, "red_open_shell", false);
					spine.getAnimationState().addAnimation(0, "red_walk", true, 0);
					animationName = "red_walk";
				} else {
					spine.getAnimationState().setAnimation(0, "green_open_shell", false);
					spine.getAnimationState().addAnimation(0, "green_walk", true, 0);
					animationName = "green_walk";
				}
			} else spine.getAnimationState().setAnimation(0, nextAnimation, loop);
		}
		// deltaTime is divided by 1000 before it goes to the skeleton update.
		spine.update((float)deltaTime/1000f);
		
		// This runs last so that frameIndex ends in the colour's frame set.
		applyColorFrameOffset();
	}
	
	public void onHit (Actor2 other)
	{
		//Collision with other objects.
		if (!context.currentLevel.isHopOrCircleTurtle(other)) {
			boolean fly = frameCount == 1 || frameCount == 2;
			// Flyers are hurt only by a solid BodyState, a Shell, a RotatingFire, a Fireball or a
			// star-powered player. Ground states are hurt by anything except a turtle that
			// isHopOrCircleTurtle accepts.
			if (!knockedOut && (!fly || other instanceof BodyState && ((BodyState)other).isSolid() || other instanceof Shell || other instanceof RotatingFire || other instanceof Fireball || other instanceof Player && context.player.hasStarPower())) {
				if (isOnScreen()) {
					if (!retreatPending)
						context.musicController.playSound(10);
					// A kicked shell that hits this turtle gets the combo points through its own
					// land call.
					if (other instanceof BodyState && ((BodyState)other).isDestroyed()) {
						((BodyState)other).land();
						retreatPending = false;
					} else if (other instanceof Fireball) {
						context.player.score += 200;
						context.currentLevel.pendingEffects.add(new FallingIcon(context, getCenterX(), pixelY, 1));
						retreatPending = false;
					} else if (other instanceof Player && (!context.player.hasStarPower() || !context.player.getBounds().overlaps(getBody()))) {
						context.player.score += 100;
						context.currentLevel.pendingEffects.add(new FallingIcon(context, getCenterX(), pixelY, 0));
						retreatPending = true;
						shellClosing = false;
						flipY = true;
						elapsedTime = 0;
						frameCount = 4;
					} else {
						context.player.score += 100;
						context.currentLevel.pendingEffects.add(new FallingIcon(context, getCenterX(), pixelY, 0));
						retreatPending = false;
					}
				}
				// A retreating turtle stays active, so it keeps its physics and can still be
				// stomped.
				if (!retreatPending) {
					active = false;
					knockedOut = true;
				}
				// The knockback reverses horizontal motion at 64. A still turtle is pushed away
				// from the other actor's centre.
				velocityY = -240;
				//Determine direction of fall.
				if (velocityX > 0) velocityX = -64;
				else if (velocityX < 0) velocityX = 64;
				else if (other.pixelX+other.width/2 < worldX+width/2)
					velocityX = 64;
				else velocityX = -64; 
			}
		}
	}
	
	@Override
	public void draw (Batch batch, float offsetX, float offsetY, float canvasWidth, float canvasHeight)
	{
		// The point is scaled about the centre of OnScreenControls by the batch scale. With a
		// width of 320, a scale of 2 and x 200, that gives (200-160)*2=80, so overlayX is 240. The
		// cast fails for any batch that is not a ScaledBatch.
		float x = pixelX+offsetX+8, y = canvasHeight-16-offsetY-pixelY-8;
		float zoomLevel = ((ScaledBatch)batch).scale;
		float projectedX = (x-OnScreenControls.instance.getWidth()/2f)*zoomLevel;
		float projectedY = zoomLevel*(y-OnScreenControls.instance.getHeight()/2f);
		float overlayX = OnScreenControls.instance.getWidth()/2f + projectedX;
		float overlayY = OnScreenControls.instance.getHeight()/2f + projectedY;
		spine.render(batch, overlayX, flipped ? overlayY+32 : overlayY, faceLeft, flipped);
	}
	
	@Override
	public Actor2 copyActor ()
	{
		return new Turtle(context, frames, colorVariant, typeIndex, startsLeft);
	}
	
	public void onStomp (Actor2 other)
	{
		String nextAnimation = animationName;
		boolean loop = false;
		if (!context.currentLevel.isHopOrCircleTurtle(other)) {
			
			// A stomp on a grounded shell sends it sliding at shellSpeed away from the player,
			// rightward when the player's centre is at or left of its own. It also clears the
			// combo and kick state.
			if (frameCount == 4 && onGround) {
				if (isOnScreen()) {
					context.musicController.playSound(10);
					context.player.score += 400;
					context.currentLevel.pendingEffects.add(new FallingIcon(context, getCenterX(), pixelY, 2));
				}
				elapsedTime = 0;
				shellClosing = false;
				frameCount = 5;
				comboCount = 0;
				kickTracking = false;
				kicked = false;
				if (context.player.getCenterX() <= getCenterX())
					velocityX = GameTuning.shellSpeed;
				else velocityX = -GameTuning.shellSpeed;
			//Retreat into shell.
			} else if (frameCount == 3) {
				if (isOnScreen()) {
					context.musicController.playSound(7);
					context.player.score += 100;
					context.currentLevel.pendingEffects.add(new FallingIcon(context, getCenterX(), pixelY, 0));
				}
				// wasMovingLeft records the walking direction so the reopened turtle can walk the
				// other way.
				frameCount = 4;
				elapsedTime = 0;
				if (velocityX < 0)
					wasMovingLeft = true;
				else
					wasMovingLeft = false;
				velocityX = 0;
			} else if (frameCount == 5 && kicked && onGround) {
				if (isOnScreen()) {
					context.musicController.playSound(7);
				}
				frameCount = 4;
				shellClosing = false;
				elapsedTime = 0;
				velocityX = 0;
			} else if (frameCount == 0) {
				if (isOnScreen()) {
					context.musicController.playSound(7);
					context.player.score += 400;
					context.currentLevel.pendingEffects.add(new FallingIcon(context, getCenterX(), pixelY, 2));
				}
				frameCount = 3;
				nextAnimation = colorVariant == 2 ? "red_walk" : "green_walk";
				elapsedTime = 0;
				velocityY = 0;
				frameIndex = 0;
				applyColorFrameOffset();
				loop = true;
			} else if (frameCount == 1 || frameCount == 2) {
				if (isOnScreen()) {
					context.musicController.playSound(7);
					context.player.score += 400;
					context.currentLevel.pendingEffects.add(new FallingIcon(context, getCenterX(), pixelY, 2));
				}
				frameCount = 3;
				elapsedTime = 0;
				nextAnimation = colorVariant == 2 ? "red_walk" : "green_walk";
				velocityY = 0;
				velocityX = -GameTuning.walkSpeed;
				frameIndex = 0;
				applyColorFrameOffset();
				loop = true;
			}
			// This compares names so a stomp that keeps the same animation does not restart it.
			if (!animationName.equalsIgnoreCase(nextAnimation)) {
				spine.getAnimationState().setAnimation(0, nextAnimation, loop);
				animationName = nextAnimation;
			}
		}
	}
	
	public Bounds getBody ()
	{
		return getBounds();
	}
	
	public void turnAround ()
	{
		if (!isWedgedBetweenWalls() || frameCount == 5) {
			// && binds before ||, so an airborne hopper reverses only when bumpCooldown has
			// reached 500, while a sliding shell always reverses and plays sound 8 on screen.
			if (onGround || frameCount == 5 || frameCount == 0 && bumpCooldown >= 500) {
				bumpCooldown = 0;
				if (frameCount == 5 && isOnScreen()) {
					context.musicController.playSound(8);
				}
				velocityX = -velocityX;
			}
		}
	}
	
	public Object clone ()
	{
		return copyActor();
	}
	
	@Override
	public Bounds getBounds ()
	{
		return new Bounds(pixelX+insetX, pixelY+insetBottom, width-insetX*2, height-offsetY-insetBottom);
	}
	
	/**
	 * Only a sliding shell counts as solid for other turtles' onHit.
	 */
	public boolean isSolid ()
	{
		return frameCount == 5;
	}
	
	/**
	 * Only a kicked shell reports destroyed, which makes other actors call its land.
	 */
	public boolean isDestroyed ()
	{
		return kicked;
	}
	
	public boolean isOnGround ()
	{
		// This is true in the shell-waiting state, not from any ground test.
		return frameCount == 4;
	}
	
	/**
	 * Successive hits score 500, 800, 1000, 2000, 5000 and 8000. From the seventh on, each hit
	 * gives a life and plays sound 0 instead of adding points.
	 */
	public void land ()
	{
		comboCount++;
		int centerX = getCenterX();
		if (comboCount == 1) {
			context.player.score += 500;
			context.currentLevel.pendingEffects.add(new FallingIcon(context, centerX, pixelY, 3));
		} else if (comboCount == 2) {
			context.player.score += 800;
			context.currentLevel.pendingEffects.add(new FallingIcon(context, centerX, pixelY, 4));
		} else if (comboCount == 3) {
			context.player.score += 1000;
			context.currentLevel.pendingEffects.add(new FallingIcon(context, centerX, pixelY, 5));
		} else if (comboCount == 4) {
			context.player.score += 2000;
			context.currentLevel.pendingEffects.add(new FallingIcon(context, centerX, pixelY, 6));
		} else if (comboCount == 5) {
			context.player.score += 5000;
			context.currentLevel.pendingEffects.add(new FallingIcon(context, centerX, pixelY, 7));
		} else if (comboCount == 6) {
			context.player.score += 8000;
			context.currentLevel.pendingEffects.add(new FallingIcon(context, centerX, pixelY, 8));
		} else if (comboCount >= 7) {
			context.currentLevel.pendingEffects.add(new FallingIcon(context, centerX, pixelY, 10));
			context.musicController.playSound(0);
			context.player.gainLife();
		}
	}
	
	protected int defaultHeight ()
	{
		return 24;
	}
	
	public void updateTurn ()
	{
		if (frameCount == 3) {
			// A red walker reverses whenever isStandingOnGround holds and the cooldown allows it.
			// It also moves 1 in the new direction.
			if (colorVariant == 2 && isStandingOnGround() && bumpCooldown >= 500) { //Don't reverse direction repeatedly.
				bumpCooldown = 0;
				velocityX = -velocityX;
				if (velocityX < 0) worldX -= 1;
				else worldX += 1;
			} else if (turnPending && onGround) {
				if (context.player.getCenterX() < getCenterX() && velocityX > 0) {
					velocityX = -velocityX;
				} else if (context.player.getCenterX() > getCenterX() && velocityX < 0) {
					velocityX = -velocityX;
				}
				turnPending = false;
			}
		}
	}
}
