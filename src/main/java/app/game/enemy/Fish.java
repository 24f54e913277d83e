/*
 * A fish enemy whose mode is fixed at construction. When not in water, it swims sideways at 24
 * units per second with no vertical motion until it is hit. When in water, it leaps from y 223
 * with an upward speed of 320 and a random sideways speed, then falls under FAST_FALL_SPEED. A hit
 * knocks it out and scores 200, and a stomp collects a leaping fish. update picks a skeleton
 * animation name that draw renders.
 */
package app.game.enemy;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import app.render.contract.Interactive;
import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.Game;
import app.sprite.Level;
import app.sprite.ScaledBatch;
import app.level.effect.FallingIcon;
import com.esotericsoftware.spine.SkeletonData;
import com.game.app.SoundRenderer;
import com.c.a.screen.OnScreenControls;

public class Fish extends Actor2 implements Interactive {
    /**
     * Chosen at construction and reused by createInstance. It selects the spawn behaviour, the
     * fall rates and whether the fish can be stomped.
     */
    public boolean inWater;
    private boolean fromRight;
    private boolean facingLeft;
    private boolean flipped;
    private SoundRenderer animator;
    private String currentAnimation;
    /**
     * Makes sure a stomp on a leaping fish pays out at most once.
     */
    private boolean collected;

    public Fish(Game g, TextureRegion[] frames, boolean fromRight, boolean inWater) {
        super(g, frames);
        this.fromRight = fromRight;
        this.inWater = inWater;

        if (!inWater) {
            if (fromRight) {
                velocityX = -24;
                flipX = false;
                facingLeft = true;
            } else {
                velocityX = 24;
                flipX = true;
                facingLeft = false;
            }
        } else {
            // jumps out of the water at a random spot on screen
            worldX = context.currentLevel.scrollX + context.random.nextInt(240) + 16;
            worldY = 223.0;
            syncPixelPosition();
            velocityY = -320;
            if (context.random.nextInt(2) == 0) {
                // A rightward roll gives 16 to 80 and a leftward roll gives -48 to -16. Half the
                // player's velocity is then added. For example, a roll of -30 with the player
                // moving at 40 gives -10.
                velocityX = context.random.nextInt(16 * 4 + 1) + 16;
            } else {
                velocityX = -(context.random.nextInt(16 * 2 + 1) + 16);
            }
            velocityX += context.player.velocityX / 2.0;
            // A velocityX of exactly 0 leaves both flipX and facingLeft false.
            flipX = velocityX > 0;
            facingLeft = velocityX < 0;
        }
        animator = new SoundRenderer();
        animator.init(OnScreenControls.instance.assets.get("data/graphics/spriter/fish.json", SkeletonData.class));
        currentAnimation = "pink_swim";
        animator.getAnimationState().setAnimation(0, currentAnimation, true);
    }

    @Override
    public void turnAround() {
    }

    @Override
    public Actor2 createInstance() {
        return (visible && !knockedOut) ? new Fish(context, frames, fromRight, inWater) : null;
    }

    @Override
    public void update(final double delta) {
        savePreviousPosition(delta);
        if (!knockedOut) {
            // Horizontal motion applies in both modes. A fish that is not in water gets no
            // vertical change while unhurt.
            worldX += velocityX * delta / 1000.0f;
            if (inWater) {
                accelerateY(delta, Level.FAST_FALL_SPEED);
            }
        } else {
            if (!inWater) {
                // After a knockout, velocityX is no longer applied, so the fish drops straight
                // down: at quarter gravity on land and full gravity in water.
                accelerateY(delta, Interactive.QUARTER_GRAVITY);
            } else {
                accelerateY(delta, Level.GRAVITY);
            }
        }

        String anim = currentAnimation;
        if (knockedOut) {
            // The dead animation stays once set, because knockedOut is never cleared here.
            frameIndex = 2;
            anim = "pink_dead";
        } else {
            if (elapsedTime > 150.0) {
                anim = "pink_swim";
            }
        }

        if (!currentAnimation.equalsIgnoreCase(anim)) {
            animator.getAnimationState().setAnimation(0, anim, true);
            currentAnimation = anim;
        }

        animator.update((float) (delta / 1000.0f));
        syncPixelPosition();
    }

    @Override
    public Bounds getBody() {
        return getBounds();
    }

    @Override
    public Bounds getBounds() {
        return new Bounds(pixelX, pixelY, width, height);
    }

    @Override
    public void onHit(Actor2 other) {
        // One-shot: knockedOut blocks repeats. Score and icon are added even off screen; only the
        // sound depends on isOnScreen.
        if (!knockedOut) {
            if (isOnScreen()) {
                context.musicController.playSound(10);
            }
            active = false;
            knockedOut = true;
            if (!inWater) {
                // Sets the upward hop after a knockout, which is smaller on land than in water.
                velocityY = -96;
            } else {
                velocityY = -240;
            }
            context.player.score += 200;
            context.currentLevel.pendingEffects.add(new FallingIcon(context, getCenterX(), pixelY, 1));
        }
    }

    @Override
    public void onStomp(Actor2 other) {
        // A hop or circle turtle cannot collect the fish.
        if (context.currentLevel.isHopOrCircleTurtle(other)) {
            return;
        }
        // Unlike onHit, a stomp leaves knockedOut false. The fish stops moving sideways, any
        // upward speed is cancelled, and it keeps falling under FAST_FALL_SPEED.
        if (!collected && inWater) {
            if (isOnScreen()) {
                context.musicController.playSound(7);
                context.player.score += 200;
                context.currentLevel.pendingEffects.add(new FallingIcon(context, getCenterX(), pixelY, 1));
            }
            collected = true;
            active = false;
            elapsedTime = 0;
            velocityX = 0;
            if (velocityY < 0) {
                velocityY = 0;
            }
        }
    }

    @Override
    public void draw(Batch batch, float renderOffPixelX, float renderOffPixelY, float levelWidth, float levelHeight) {
        // Uses the same centre-scaled screen conversion as the bee, shifted 8 lower in y.
        float scpx = pixelX + renderOffPixelX + 8.0f;
        float scpy = levelHeight - 16.0f - renderOffPixelY - pixelY + 8.0f;
        float s = ((ScaledBatch) batch).scale;
        float orgX = (scpx - OnScreenControls.instance.getWidth() / 2.0f) * s;
        float orgY = s * (scpy - OnScreenControls.instance.getHeight() / 2.0f);
        // facingLeft is passed as the horizontal flip for the skeleton.
        animator.render(batch, OnScreenControls.instance.getWidth() / 2.0f + orgX, OnScreenControls.instance.getHeight() / 2.0f + orgY, facingLeft, flipped);
    }
}
