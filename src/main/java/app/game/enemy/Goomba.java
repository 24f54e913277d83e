/*
 * A walking enemy with two ways to die. onStomp sets dead: it stops, plays the one-shot "dead"
 * animation and is hidden 700 ms later. onHit sets knockedOut: it is launched up and sideways,
 * stops running updatePhysics and is drawn flipped. Each update moves it, applies gravity, runs
 * physics and the bump check, then picks the Spine animation and facing. After advancing animator
 * it syncs pixels, probes the ground and checks the hide timer. turnAround reverses it only while
 * onGround, which update refreshes only while active.
 */
package app.game.enemy;

import app.level.effect.FallingIcon;
import app.render.contract.BodyState;
import app.render.contract.GameTuning;
import app.render.contract.Interactive;
import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.Game;
import app.sprite.Level;
import app.sprite.ScaledBatch;
import com.game.app.SoundRenderer;
import com.c.a.screen.OnScreenControls;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Goomba extends Actor2 implements Interactive {

    /**
     * Set by a stomp, and separate from knockedOut, which a hit sets. Either flag blocks further
     * scoring from both onHit and onStomp.
     */
    public boolean dead;

    private boolean flipped = false;

    private boolean facingLeft = false;

    public boolean startsLeft;

    private int variant;
    private SoundRenderer animator;
    private String currentAnimation;

    // ========= Constructor ========= //
    public Goomba(Game ctx, TextureRegion[] frames, int variant, boolean startLeft) {
        super(ctx, frames);

        this.startsLeft = startLeft;

        this.variant = variant;

        if (startLeft) {
            velocityX = -GameTuning.walkSpeed;
            facingLeft = true;
        } else {
            velocityX = GameTuning.walkSpeed;
            facingLeft = false;
        }

        // libGDX specific init

        animator = new SoundRenderer();
        animator.init(OnScreenControls.instance.assets.get("data/graphics/spriter/goomba.json", com.esotericsoftware.spine.SkeletonData.class) );

        currentAnimation = "walk";
        animator.getAnimationState().setAnimation(0, currentAnimation, true);

        // collision insets
        insetBottom = 0;
        insetX = 0;
        // getBounds and getBody both subtract offsetY from the height, so the collision box is 1
        // px shorter than the sprite.
        offsetY = 1;
    }

    // ========= Factory ========= //
    @Override
    public Actor2 createInstance() {
        // A copy is also refused once pixelY reaches 224 or more.
        if (!visible || knockedOut || dead || pixelY >= 224) return null;
        return new Goomba(context, frames, variant, startsLeft);
    }

    // ========= Update ========= //
    @Override
    public void update(double delta) {
        savePreviousPosition(delta);
        worldX += velocityX * delta / 1000.0;

        // Gravity runs in every state, so stomped and knocked-out Goombas keep falling.
        accelerateY(delta, Level.GRAVITY);

        // A knocked-out Goomba skips updatePhysics, so only the position step and gravity move it.
        if (!knockedOut) updatePhysics();

        // onHit clears active, so bump checks and ground probing stop after a hit.
        if (active) checkBumpFromBelow();

        // ----- Animation state selection
        String targetAnim;
        boolean loop;

        // A knocked-off Goomba keeps the walk animation but renders flipped, which also raises it
        // 32 px in draw.
        if (knockedOut) {
            flipped = true;
            targetAnim = "walk";
            loop = true;
        } else if (dead) {
            targetAnim = "dead";
            loop = false;
        } else {
            targetAnim = "walk";
            loop = true;
        }

        // Facing direction

        if (velocityX < 0) {
            // While velocityX is 0, as after a stomp, the last facing is kept.
            facingLeft = true;
        } else if (velocityX > 0)
            facingLeft = false;

        // ----- Switch Spine animation
        if (!currentAnimation.equalsIgnoreCase(targetAnim)) {
            animator.getAnimationState().setAnimation(0, targetAnim, loop);
            currentAnimation = targetAnim;
        }

        // Converts the millisecond step to seconds for the Spine state.
        animator.update((float) delta / 1000.0f);
        syncPixelPosition();

        // check state
        if (active) onGround = hasGroundBelow();

        // hide a while after being stomped
        if (dead && elapsedTime > 700) {
            visible = false;
        }
    }

    // ========= Combat ========= //
    @Override
    public void onHit(Actor2 other) {

        // For the colliders this check matches, the hit is ignored and no state changes.
        if (context.currentLevel.isHopOrCircleTurtle(other)) return;

        if (!knockedOut && !dead) {

            if (isOnScreen()) {
                context.musicController.playSound(10);

                // A BodyState collider that reports isDestroyed gets land() instead of the 100
                // points and the icon.
                if (other instanceof BodyState bodyState && bodyState.isDestroyed()) {
                    bodyState.land();
                } else {
                    context.player.score += 100;
                    context.currentLevel.pendingEffects.add(new FallingIcon(context, getCenterX(), pixelY, 0));
                }
            }

            active = false;
            knockedOut = true;
            velocityY = -240.0;

            // --- Shell/fireball bounce logic
            if (other.velocityX > 0) {
                velocityX = -64.0;
            } else if (context.player.velocityX < 0) {
                velocityX = 64.0;
            } else if (velocityX < 0) {
                velocityX = 64.0;
            } else {
                velocityX = -64.0;
            }
        }
    }

    // ========= Rendering ========= //
    @Override
    public void draw(Batch batch, float screenX, float screenY, float worldWidth, float worldHeight) {

        float x = pixelX + screenX + 8; // inset to match tile center
        float y = worldHeight - 16 - screenY - pixelY;

        // scale around the screen centre
        float shiftX = ((ScaledBatch)batch).scale*(x - OnScreenControls.instance.getWidth()/2.0f);
        float shiftY = ((ScaledBatch)batch).scale*(y - OnScreenControls.instance.getHeight()/2.0f);
        shiftX += OnScreenControls.instance.getWidth()/2.0f;
        shiftY += OnScreenControls.instance.getHeight()/2.0f;

        animator.render(batch, shiftX, shiftY + (flipped ? 32 : 0), facingLeft, flipped);
    }

    // ========= Copy ========= //
    @Override
    public Actor2 copyActor() {
        return new Goomba(context, frames, variant, startsLeft);
    }

    // ========= Stomp ========= //
    @Override
    public void onStomp(Actor2 other) {

        if (context.currentLevel.isHopOrCircleTurtle(other))
            return;

        if (!dead && !knockedOut) {
            if (isOnScreen()) {
                context.musicController.playSound(7);
                context.player.score += 100;
                context.currentLevel.pendingEffects.add(new FallingIcon(context, getCenterX(), pixelY, 0));
            }
            dead = true;
            // Restarts elapsedTime so the 700 ms hide delay in update counts from this stomp.
            elapsedTime = 0;
            velocityX = 0;
        }
    }

    @Override
    public Bounds getBody() {
        // Example: with a 16x16 sprite and offsetY 1, this gives Bounds(pixelX + 3, pixelY + 3,
        // 10, 12).
        return new Bounds(pixelX + 3, pixelY + 3, width - 6, height - 3 - offsetY);
    }

    @Override
    public void turnAround() {
        // Turns around only while onGround, which update sets from hasGroundBelow while active.
        if (onGround) velocityX = -velocityX;
    }

    @Override
    public Object clone() {
        // The copy is built only from context, frames, variant and startsLeft. None of the current
        // flags or velocities are passed to it.
        return copyActor();
    }

    @Override
    public Bounds getBounds() {
        // With the constructor's insets (0, 0, offsetY 1), a 16x16 sprite gives a 16x15 box at
        // pixelX, pixelY.
        return new Bounds(pixelX + insetX, pixelY + insetBottom, width - insetX * 2, height - offsetY - insetBottom);
    }
}
