package app.game.enemy;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import app.render.contract.BodyState;
import app.render.contract.GameTuning;
import app.render.contract.Interactive;
import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.Game;
import app.sprite.Level;
import app.level.effect.FallingIcon;

/**
 * Walking enemy made either by a Bee (dropped from its position, dropped true) or placed walking
 * (dropped false).
 */
public class Swooper extends Actor2 implements Interactive {
    private boolean dropped;
    private boolean startsLeft;
    private boolean turnPending;

    public Swooper(Game g, TextureRegion[] frames, Bee bee) {
        super(g, frames);
        dropped = true;
        this.worldX = bee.worldX;
        this.worldY = bee.worldY;
        syncPixelPosition();
        // Dropped copies start with an upward kick and no sideways speed; startWalking later
        // picks a direction.
        this.velocityY = -320;
        this.velocityX = 0;
        this.frameIndex = 0;
        insetX = 0;
        insetBottom = 3;
        offsetY = 1;
    }

    public Swooper(Game g, TextureRegion[] frames, boolean startsLeft) {
        super(g, frames);
        this.startsLeft = startsLeft;
        dropped = false;
        this.frameIndex = 1;
        if (startsLeft) {
            velocityX = -GameTuning.walkSpeed;
            flipX = false;
        } else {
            velocityX = GameTuning.walkSpeed;
            flipX = true;
        }
        insetX = 0;
        insetBottom = 3;
        offsetY = 1;
    }

    @Override
    protected boolean isSizeFixed() {
        return true;
    }

    @Override
    public void turnAround() {
        // Reverses direction only while onGround, which update sets from hasGroundBelow every
        // frame.
        if (onGround) {
            velocityX = -velocityX;
        }
    }

    @Override
    public Actor2 createInstance() {
        // Copies are always the walking kind and only when above pixelY 224, never the dropped
        // kind.
        return (visible && !knockedOut && pixelY < 224) ? new Swooper(context, frames, startsLeft) : null;
    }

    @Override
    public void update(double delta) {
        savePreviousPosition(delta);

        worldX += velocityX * delta / 1000.0f;
        accelerateY(delta, Level.GRAVITY);
        if (!knockedOut && !(dropped && velocityY < 0)) {// normal entity behavior if not dropped with upward velocity
            updatePhysics();
        }
        // onHit clears active, so hurt swoopers skip turning and checkBumpFromBelow.
        if (active) {
            turnTowardPlayer();
            checkBumpFromBelow();
        }
        onGround = hasGroundBelow();
        // Sets a turn that turnTowardPlayer consumes at most once.
        if (!dropped && !onGround && !isAlive && velocityY >= Level.FAST_FALL_SPEED) {
            turnPending = true;
        }
        // landed after being dropped: start walking
        if (onGround && dropped && velocityY > 0) {
            startWalking();
            elapsedTime = 0;
        }

        // Walking alternates frames 1 and 2 every 150; subtracting instead of zeroing keeps
        // leftover time. Dropped unhurt ones keep frame 0.
        if (!dropped && !knockedOut) {
            if (elapsedTime > 150.0) {
                if (frameIndex == 1) {
                    frameIndex = 2;
                } else {
                    frameIndex = 1;
                }
                elapsedTime -= 150.0;
            }
        } else if (knockedOut) {
            frameIndex = 3;
        }
        // Overrides any flipX set earlier; a velocityX of 0 gives false.
        flipX = velocityX > 0;
        syncPixelPosition();
    }

    @Override
    public Bounds getBounds() {
        return new Bounds(pixelX, pixelY + insetBottom, width, height - insetBottom - offsetY);
    }

    @Override
    public Bounds getBody() {
        return dropped ? new Bounds(pixelX + 1, pixelY, width - 2, height) : new Bounds(pixelX + insetX, pixelY + insetBottom, width - (insetX * 2), height - insetBottom - offsetY);
    }

    @Override
    public void onHit(Actor2 other) {
        if (context.currentLevel.isHopOrCircleTurtle(other)) {
            return;
        }
        if (!knockedOut) {
            if (isOnScreen()) {
                context.musicController.playSound(10);
                // A destroyed BodyState is made to land instead of awarding 400 points.
                if (other instanceof BodyState && ((BodyState) other).isDestroyed()) {
                    ((BodyState) other).land();
                } else {
                    context.player.score += 400;
                    context.currentLevel.pendingEffects.add(new FallingIcon(context, getCenterX(), pixelY, 2));
                }
            }
            active = false;
            knockedOut = true;
            velocityY = -240;
            // Knockback: away from a rightward-moving other, else by context.player.velocityX, else
            // reversing own direction. Example: other 0, player 0, own -30 gives 64.
            if (other.velocityX > 0) {
                velocityX = -64;
            } else if (context.player.velocityX < 0) {
                velocityX = 64;
            } else if (velocityX < 0) {
                velocityX = 64;
            } else {
                velocityX = -64;
            }
        }
    }

    /**
     * Ends the dropped phase and walks toward context.player's centre; equal centres walk right.
     */
    private void startWalking() {
        dropped = false;
        frameIndex = 1;
        if (context.player.getCenterX() < getCenterX()) {
            velocityX = -GameTuning.walkSpeed;
            startsLeft = true;
        } else {
            flipX = true;
            velocityX = GameTuning.walkSpeed;
            startsLeft = false;
        }
    }

    @Override
    public void draw(Batch batch, float renderOffPixelX, float renderOffPixelY, float levelWidth, float levelHeight) {
        super.draw(batch, renderOffPixelX, renderOffPixelY, levelWidth, levelHeight);
    }

    @Override
    public void onStomp(Actor2 other) {
    }

    /**
     * Turns toward context.player's centre only when walking and airborne; equal centres clear the flag
     * without turning.
     */
    public void turnTowardPlayer() {
        if (dropped || !turnPending) {
            return;
        }
        if (!onGround) {
            return;
        }
        if (context.player.getCenterX() < getCenterX() && velocityX > 0) { // turn toward the player
            velocityX = -velocityX;
        } else if (context.player.getCenterX() > getCenterX() && velocityX < 0) { // turn toward the player
            velocityX = -velocityX;
        }
        turnPending = false;
    }
}
