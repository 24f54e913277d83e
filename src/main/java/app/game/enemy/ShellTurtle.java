package app.game.enemy;

import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.Game;
import app.sprite.Level;
import app.sprite.ScaledBatch;
import app.render.contract.BodyState;
import app.render.contract.GameTuning;
import app.render.contract.Interactive;
import app.player.Player;
import app.level.effect.FallingIcon;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.game.app.SoundRenderer;
import com.c.a.screen.OnScreenControls;

/**
 * A turtle whose frameCount is its state: 0 walking, 1 sitting in its shell, 2 shell sliding.
 * onStomp moves it 0→1→2, a stomp on an armed sliding shell goes 2→1, and update returns 1→0
 * after a wait.
 */
public class ShellTurtle extends Actor2 implements Interactive, BodyState {

    private boolean shellKicked;
    private boolean kickedLeft;
    private boolean retreatPending;
    private boolean wasMovingLeft; // The shell was moving left when it was stomped
    private boolean kickTracking;
    private boolean startsRight;

    private boolean pendingTurn;
    private int kickDistance;
    private int comboCount;

    private double shellTimer;

    private int variant;

    private SoundRenderer animator = new SoundRenderer();
    private boolean flipped;
    private boolean facingLeft;

    private String activeAnimation;

    /**
     * startsRight gives a leftward start (negative velocityX, facing left); otherwise it moves
     * right with flipX set.
     */
    public ShellTurtle(Game context, TextureRegion[] walkFrames, boolean startsRight, int variant) {
        super(context, walkFrames);

        animator.init(OnScreenControls.instance.assets.get("data/graphics/spriter/black-turtle.json", com.esotericsoftware.spine.SkeletonData.class));
        this.variant = variant;

        this.startsRight = startsRight;

        insetX = 0;
        insetBottom = 0;
        offsetY = 1;
        drawOffsetY = 3;

        if (startsRight) {
            velocityX = -GameTuning.walkSpeed;
            facingLeft = true;
        } else {
            flipX = true;
            velocityX = GameTuning.walkSpeed;
            facingLeft = false;
        }
        frameCount = 0;

        activeAnimation = "black_walk";
        animator.getAnimationState().setAnimation(0, activeAnimation, true);
    }

    @Override
    public Actor2 createInstance() {
        // No copy while hidden, knocked out or at pixelY 224 or lower. 224 is the logical screen
        // height that BowserBoss.draw scales against. The copy is built from constructor arguments
        // only, so it starts walking.
        if (!visible || knockedOut || pixelY >= 224)
            return null;

        return new ShellTurtle(context, frames, startsRight, variant);
    }

    // -----------------------------------------------------------------------------
    // Updating methods
    // -----------------------------------------------------------------------------

    @Override
    public void update(double delta) {
        savePreviousPosition(delta);
        // velocityX is per second and delta is in milliseconds: 64 at delta 16 moves 1.024.
        worldX = worldX + velocityX * delta / 1000;
        accelerateY(delta, Level.GRAVITY);

        if (!knockedOut && active) {
            updatePhysics();

            turnTowardPlayer();

            checkBumpFromBelow();
        }

        flipX = velocityX > 0;

        // Keep the last facing direction while standing still
        if (velocityX > 0) {
            facingLeft = false;
        } else if (velocityX < 0) {
            facingLeft = true;
        }

        String targetAnimation = activeAnimation;
        boolean loop = false;
        boolean openShell = false;

        syncPixelPosition();

        // While sliding, shellKicked turns true once the shell turns against the direction saved
        // when tracking began, or has covered more than context.player.width pixels. Until then
        // isDestroyed is false and a stomp on the sliding shell is ignored.
        if (frameCount == 2 && !shellKicked) {
            // Tracking waits for context.player.onGround; distance summed before that is
            // discarded by the reset to 0.
            if (!kickTracking && context.player.onGround) {
                kickTracking = true; // Start kick tracking
                kickDistance = 0;

                // Save the kick direction
                if (velocityX < 0) {
                    kickedLeft = true;
                } else {
                    kickedLeft = false;
                }
            }

            kickDistance += Math.abs(pixelX - prevX);

            if (kickTracking) {
                if (kickedLeft && velocityX > 0) {
                    shellKicked = true;
                } else if (!kickedLeft && velocityX < 0) {
                    shellKicked = true;
                } else if (kickDistance > context.player.width) {
                    shellKicked = true;
                }
            }
        } else if (frameCount == 1 && elapsedTime >= 3800) {
            // Leave the shell and walk on
            frameCount = 0;
            // Reached once elapsedTime hits 3800 in frameCount 1. openShell makes the animation code
            // below play black_open_shell before black_walk instead of switching straight to
            // walking.
            openShell = true;
            retreatPending = false;
            flipY = false;
            elapsedTime = 0;

            // Walks off opposite to the direction it had when stomped.
            if (wasMovingLeft) {
                velocityX = GameTuning.walkSpeed;
                flipX = true;
                facingLeft = false;
            } else {
                velocityX = -GameTuning.walkSpeed;
                flipX = false;
                facingLeft = true;
            }
        }

        // onGround here is still last frame's value and is recomputed just below. A retreated
        // shell that is not rising loses its horizontal speed.
        if (frameCount == 1 && onGround && retreatPending && velocityY >= 0) {
            velocityX = 0;
        }

        if (active) {
            onGround = hasGroundBelow();

            // pendingTurn is consumed by turnTowardPlayer on a later update, because that call
            // runs before this line.
            if (!onGround && !isAlive && velocityY >= Level.FAST_FALL_SPEED)
                pendingTurn = true;
        }

        // Remove a shell that stays stuck between walls for over a second
        if (frameCount == 2 && onGround && isWedgedBetweenWalls()) {
            shellTimer += delta;

            if (shellTimer > 1000) {
                // Passing itself to onHit scores and knocks it out through the normal hit path;
                // off screen it is only hidden.
                if (isOnScreen()) {
                    onHit(this);
                } else {
                    visible = false;
                }
            }
        } else {
            shellTimer = 0;
        }

        // A knocked-out turtle keeps its last animation and is drawn flipped, 32 higher, in draw.
        if (knockedOut) {
            flipped = true;
        } else if (frameCount == 1 || frameCount == 2) {
            targetAnimation = "black_close_shell";
        } else {
            targetAnimation = "black_walk";
            loop = true;
        }

        // setAnimation is called once per change of name, not every frame.
        if (!activeAnimation.equalsIgnoreCase(targetAnimation)) {
            if (openShell) {
                animator.getAnimationState().setAnimation(0, "black_open_shell", false);
                animator.getAnimationState().addAnimation(0, "black_walk", true, 0f);

                activeAnimation = "black_walk";
            } else {
                animator.getAnimationState().setAnimation(0, targetAnimation, loop);

                activeAnimation = targetAnimation;
            }
        }

        // The animator takes seconds; delta is in milliseconds.
        animator.update((float)delta / 1000f);
    }

    // -----------------------------------------------------------------------------
    // Collision methods
    // -----------------------------------------------------------------------------

    @Override
    public void onHit(Actor2 hitEntity) {
        if (context.currentLevel.isHopOrCircleTurtle(hitEntity) || knockedOut)
            return;

        // Off screen there is no sound or score, and retreatPending keeps its old value, so a turtle not
        // already retreated is knocked out silently.
        if (isOnScreen()) {
            if (!retreatPending) {
                context.musicController.playSound(10);
            }

            // Hit by a sliding shell whose isDestroyed is true: that shell's land() adds to its
            // combo, and this turtle is knocked out below.
            if (hitEntity instanceof BodyState && ((BodyState) hitEntity).isDestroyed()) {
                ((BodyState) hitEntity).land();
                retreatPending = false;
            } else if (hitEntity instanceof Player && (!context.player.hasStarPower() || !context.player.getBounds().overlaps(getBody()))) {
                context.player.score += 100;
                context.currentLevel.pendingEffects.add(new FallingIcon(context, getCenterX(), pixelY, 0));

                retreatPending = true;
                flipY = true;
                flipY = true;
                elapsedTime = 0;
                frameCount = 1;
            } else {
                context.player.score += 200;
                context.currentLevel.pendingEffects.add(new FallingIcon(context, getCenterX(), pixelY, 1));

                retreatPending = false;
            }
        }

        // Anything but a fresh shell stops updates and marks the turtle hurtable, which also stops
        // createInstance copying it.
        if (!retreatPending) {
            active = false;
            knockedOut = true;
        }

        // Knocked up at -240 and sideways at 64 against its own motion. When standing still it
        // moves away from the hitter: a hitter center to the left gives +64.
        velocityY = -240;
        if (velocityX > 0) {
            velocityX = -64;
        } else if (velocityX < 0) {
            velocityX = 64;
        } else if (hitEntity.getCenterX() < getCenterX()) {
            velocityX = 64;
        } else {
            velocityX = -64;
        }
    }

    @Override
    public void draw(Batch spriteBatch, float worldOffsetX, float worldOffsetY, float viewportWidth, float viewportHeight) {
        float x = 8 + (pixelX + worldOffsetX);
        float y = viewportHeight - 16 - worldOffsetY - pixelY;

        // Scales about the screen center: scale 2, width 800 and x 100 give 2*(100-400)+400 =
        // -200.
        float cx = ((ScaledBatch) spriteBatch).scale * (x - OnScreenControls.instance.getWidth() / 2f);
        float cy = ((ScaledBatch) spriteBatch).scale * (y - OnScreenControls.instance.getHeight() / 2f);

        cx += OnScreenControls.instance.getWidth() / 2f;
        cy += OnScreenControls.instance.getHeight() / 2f;

        animator.render(spriteBatch,  cx, flipped ? cy + 32 : cy, facingLeft, flipped);
    }

    @Override
    public Actor2 copyActor() {
        return new ShellTurtle(context, frames, startsRight, variant);
    }

    @Override
    public void onStomp(Actor2 hero) {
        if (context.currentLevel.isHopOrCircleTurtle(hero))
            return;

        // A stomp on a resting shell sends it sliding for 400 points. The else-if chain allows one
        // transition per call, since the frameCount 0 branch itself sets frameCount to 1.
        if (frameCount == 1 && onGround) {
            if (isOnScreen()) {
                context.musicController.playSound(10);

                context.player.score += 400;
                context.currentLevel.pendingEffects.add(new FallingIcon(context, getCenterX(), pixelY, 2));
            }

            elapsedTime = 0;

            // A fresh slide starts a new combo and clears shellKicked, so it neither counts as
            // destroyed nor can be stopped until update re-arms it.
            comboCount = 0;
            frameCount = 2;
            kickTracking = false;
            shellKicked = false;

            // Slides away from context.player's center; equal centers send it right.
            if (context.player.getCenterX() <= getCenterX()) {
                velocityX = GameTuning.shellSpeed;
            } else {
                velocityX = -GameTuning.shellSpeed;
            }
        } else if (frameCount == 0) {
            if (isOnScreen()) {
                context.musicController.playSound(7);

                context.player.score += 100;
                context.currentLevel.pendingEffects.add(new FallingIcon(context, getCenterX(), pixelY, 0));
            }

            frameCount = 1;
            elapsedTime = 0;

            // Saved so the turtle leaving the shell walks the other way.
            if (velocityX < 0) {
                wasMovingLeft = true;
            } else {
                wasMovingLeft = false;
            }

            velocityX = 0;
        } else if (frameCount == 2 && shellKicked) {
            // A stomp on an armed sliding shell stops it in frameCount 1 with a fresh elapsedTime.
            if (isOnScreen()) {
                context.musicController.playSound(7);
            }

            frameCount = 1;
            elapsedTime = 0;
            velocityX = 0;
        }
    }

    @Override
    public Bounds getBody() {
        // Shell states drop 3 from the top: height 24 and offsetY 1 give a body 20 tall starting
        // at pixelY + 3.
        if (frameCount == 1 || frameCount == 2)
            return new Bounds(pixelX, pixelY + 3, width, height - offsetY - 3);
        else
            return getBounds();
    }

    @Override
    public void turnAround() {
        // Reverses when frameCount is 2, or when not wedged and onGround; only the sliding
        // shell plays the bump sound.
        if ((!isWedgedBetweenWalls() || frameCount == 2) && (frameCount == 2 || onGround)) {
            if (frameCount == 2 && isOnScreen()) {
                context.musicController.playSound(8);
            }
            velocityX = -velocityX;
        }
    }

    @Override
    public Object clone() {
        return copyActor();
    }

    @Override
    public Bounds getBounds() {
        return new Bounds(pixelX, pixelY, width, height - offsetY);
    }

    // -----------------------------------------------------------------------------
    // Info methods
    // -----------------------------------------------------------------------------

    @Override
    public boolean isSolid() {
        return frameCount == 2;
    }

    @Override
    public boolean isDestroyed() {
        return shellKicked;
    }

    @Override
    public boolean isOnGround() {
        // True only in frameCount 1.
        return frameCount == 1;
    }

    @Override
    public void land() {
        // Combo scoring for this shell, reset on each new slide: 500, 800, 1000, 2000, 5000, 8000.
        // From the seventh call on, each call gives an extra life and no score.
        comboCount++;

        if (comboCount == 1) {
            context.player.score += 500;
            context.currentLevel.pendingEffects.add(new FallingIcon(context, getCenterX(), pixelY, 3));
        } else if (comboCount == 2) {
            context.player.score += 800;
            context.currentLevel.pendingEffects.add(new FallingIcon(context, getCenterX(), pixelY, 4));
        } else if (comboCount == 3 && comboCount < 7) {
            context.player.score += 1000;
            context.currentLevel.pendingEffects.add(new FallingIcon(context, getCenterX(), pixelY, 5));
        } else if (comboCount == 4) {
            context.player.score += 2000;
            context.currentLevel.pendingEffects.add(new FallingIcon(context, getCenterX(), pixelY, 6));
        } else if (comboCount == 5) {
            context.player.score += 5000;
            context.currentLevel.pendingEffects.add(new FallingIcon(context, getCenterX(), pixelY, 7));
        } else if (comboCount == 6) {
            context.player.score += 8000;
            context.currentLevel.pendingEffects.add(new FallingIcon(context, getCenterX(), pixelY, 8));
        } else if (comboCount >= 7) {
            context.currentLevel.pendingEffects.add(new FallingIcon(context, getCenterX(), pixelY, 10));
            context.musicController.playSound(0);

            context.player.gainLife();
        }
    }

    // Turns a walking turtle towards the player once it stands on the ground
    public void turnTowardPlayer() {
        // pendingTurn stays set until onGround is true. A turtle already heading toward
        // context.player's center keeps its direction but still clears the flag.
        if (frameCount == 0 && pendingTurn) {
            if (onGround) {
                if (context.player.getCenterX() < getCenterX() && velocityX > 0) {
                    velocityX = -velocityX;
                } else if (context.player.getCenterX() > getCenterX() && velocityX < 0) {
                    velocityX = -velocityX;
                }

                pendingTurn = false;
            }
        }
    }
}
