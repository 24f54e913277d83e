/*
 * A flying enemy that enters from the right and drifts left at 80 units per second until its
 * centre reaches scrollPos + 128. It then sways around that point on a 5000 ms cycle. A shared
 * elapsedTime timer drives a loop: startCooldown waits 1000 to 3000 ms, then the bee attacks for
 * 500 ms, then dropSwooper queues a Swooper and restarts the cooldown. A hit knocks it out so it
 * falls under gravity, and it respawns after 6000 ms. Each frame, update picks a skeleton
 * animation name from these flags, and draw renders it.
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

public class Bee extends Actor2 implements Interactive {
    /**
     * This is evaluated after the Actor2 constructor has run, so it uses the width that
     * constructor set. With a width of 32 the radius is 112.
     */
    private final int swayRadius = 128 - width / 2;
    private boolean coolingDown;
    /**
     * Set only by startCooldown, to a value from 1000 to 3000 that is compared against
     * elapsedTime.
     */
    private int cooldownDuration;
    private boolean attacking;
    private boolean swaying;
    private boolean dying;
    /**
     * Kept in the range [0, 5000) by the modulo in update.
     */
    private double swayTime;
    private SoundRenderer animator;
    private String currentAnimation;

    public Bee(Game g, TextureRegion[] frames) {
        super(g, frames);
        this.worldY = 32.0;
        // Starts the bee's left edge 256 + width past the player's worldX, whereas respawn
        // measures from scrollX.
        this.worldX = context.player.worldX + 256.0 + width;
        syncPixelPosition();
        animator = new SoundRenderer();
        // AssetManager.get requires the bee.json skeleton data to be loaded already, or it throws.
        animator.init(OnScreenControls.instance.assets.get("data/graphics/spriter/bee.json", SkeletonData.class));
        currentAnimation = "fly";
        animator.getAnimationState().setAnimation(0, currentAnimation, true);
    }

    /**
     * Resets position and hit/sway state only; coolingDown, attacking and dying keep their
     * values (update clears dying once the bee is no longer hurt).
     */
    private void respawn() {
        worldY = 32.0;
        worldX = context.currentLevel.scrollX + 256 + width;
        syncPixelPosition();
        knockedOut = false;
        active = true;
        frameIndex = 0;
        swaying = false;
        swayTime = 0;
    }

    @Override
    public void turnAround() {
    }

    @Override
    public Actor2 createInstance() {
        return null;
    }

    @Override
    public void update(double delta) {
        savePreviousPosition(delta);
        // Respawn runs on every frame while scrollX stays below 64, so the bee keeps being reset
        // to its entry point.
        if (context.currentLevel.scrollX < 64) {
            respawn();
        }
        if (!knockedOut) {
            if (!swaying) {
                // delta is in milliseconds, so a 16 ms frame moves the bee 1.28 units left.
                worldX -= 80.0 * delta / 1000.0f;

                // This point puts the bee's centre at scrollPos + 128. Clamping to it before
                // swaying starts stops the bee from overshooting, and the first cooldown begins
                // here.
                if (worldX <= context.currentLevel.scrollPos + 128.0 - width / 2) {
                    worldX = context.currentLevel.scrollPos + 128.0 - width / 2;
                    swaying = true;
                    startCooldown();
                }
            } else {
                if (!context.currentLevel.paused) {
                    // sway from side to side around the screen centre
                    swayTime = (swayTime + delta) % 5000.0;
                    // r is one full turn per 5000 ms. At swayTime 1250, r is π/2 and sin is 1, so
                    // the bee is at its leftmost point, centre minus swayRadius. velocityX follows
                    // -cos(r), so at r = 0 it is -8·swayRadius and the bee is moving left.
                    double r = 2.0 * (swayTime / 5000.0 * Math.PI);
                    worldX = Math.round(context.currentLevel.scrollPos + 128.0 + swayRadius * -Math.sin(r) - width / 2);
                    flipX = (worldX + width / 2) >= context.currentLevel.scrollPos + 128.0;
                    velocityX = (swayRadius * 8) * -Math.cos(r);
                }
            }
        } else {
            // Only vertical motion is applied here; onHit has already zeroed velocityX.
            accelerateY(delta, Level.GRAVITY);
        }

        if (!context.currentLevel.paused) {
            // The else-if order gives the knockout timer priority. onHit also clears coolingDown
            // and attacking, so a downed bee only counts toward its respawn.
            if (knockedOut && elapsedTime >= 6000.0) {
                elapsedTime = 0;
                respawn();
            } else if (coolingDown && elapsedTime > cooldownDuration) {
                coolingDown = false;
                attacking = true;
                elapsedTime = 0;
            } else if (attacking && elapsedTime > 500) {
                attacking = false;
                dropSwooper();
                elapsedTime = 0;
            }
        } else {
            // While the level is paused the bee flies left and hides once its right edge passes
            // scrollPos. A downed bee hides once it falls below 224.
            if (!knockedOut && worldX < context.currentLevel.scrollPos + 256.0) {
                worldX -= 80.0 * delta / 1000.0f;
                if (worldX + width < context.currentLevel.scrollPos) {
                    visible = false;
                }
            } else if (knockedOut && (worldY > 224.0 || !knockedOut)) {
                visible = false;
            }
        }

        // Priority is coolingDown, then attacking, then knockedOut, then dying. If none of these
        // applies, the current animation is kept.
        String anim = currentAnimation;
        if (coolingDown) {
            anim = "fly";
        } else if (attacking) {
            anim = "attack";
        } else if (knockedOut) {
            dying = true;
            anim = "dead";
        } else if (dying) {
            // Respawned: upright and flying again.
            dying = false;
            anim = "fly";
        }
        // The animation is changed only when the name changes, so a looping animation is not
        // restarted on every frame.
        if (!currentAnimation.equalsIgnoreCase(anim)) {
            if ("attack".equalsIgnoreCase(anim)) {
                // The attack animation plays once, and the looping fly animation is queued to
                // follow it.
                animator.getAnimationState().setAnimation(0, anim, false);
                animator.getAnimationState().addAnimation(0, "fly", true, 0.0f);
                currentAnimation = anim;
            } else {
                currentAnimation = anim;
                animator.getAnimationState().setAnimation(0, anim, true);
            }
        }
        // The animator takes seconds, while delta is in milliseconds.
        animator.update((float) delta / 1000.0f);
        syncPixelPosition();
    }

    @Override
    public Bounds getBody() {
        return getBounds();
    }

    @Override
    public Bounds getBounds() {
        // While attacking, the top 9 pixels are dropped from the hitbox. pixelY grows downward, so
        // y + 9 with height - 9 trims the top.
        return attacking ? new Bounds(pixelX, pixelY + 9, width, height - 9) : new Bounds(pixelX, pixelY, width, height);
    }

    @Override
    public void onHit(Actor2 other) {
        // A hop or circle turtle passes through without harming the bee.
        if (context.currentLevel.isHopOrCircleTurtle(other)) {
            return;
        }
        if (!knockedOut) {
            // The sound, the 800 points and the icon need the bee to be on screen, but the
            // knockout happens either way.
            if (isOnScreen()) {
                context.musicController.playSound(10);
                context.player.score += 800;
                context.currentLevel.pendingEffects.add(new FallingIcon(context, getCenterX(), pixelY, 4));
            }
            active = false;
            knockedOut = true;
            coolingDown = false;
            attacking = false;
            active = false;
            elapsedTime = 0;
            velocityX = 0;
        }
    }

    @Override
    public void draw(Batch batch, float renderOffPixelX, float renderOffPixelY, float levelWidth, float levelHeight) {
        // Converts pixel coordinates to screen coordinates with y flipped, then scales about the
        // screen centre. With a scale of 1, centerX reduces to scpx.
        float scpx = 8.0f + (pixelX + renderOffPixelX);
        float scpy = levelHeight - 16.0f - renderOffPixelY - pixelY;
        float s = ((ScaledBatch) batch).scale;
        float orgX = (scpx - OnScreenControls.instance.getWidth() / 2.0f) * s;
        float orgY = s * (scpy - OnScreenControls.instance.getHeight() / 2.0f);
        float centerX = OnScreenControls.instance.getWidth() / 2.0f + orgX;
        float centerY = OnScreenControls.instance.getHeight() / 2.0f + orgY;
        animator.render(batch, centerX, centerY + 16.0f, flipX, dying);
    }

    private void dropSwooper() {
        // The Swooper starts at the bee's current worldX and worldY.
        context.currentLevel.pendingEntities.add(new Swooper(context, context.assets.swooperFrames(), this));
        startCooldown();
        context.musicController.playSound(21);
    }

    private void startCooldown() {
        // nextInt(2001) yields 0 to 2000, so the wait is 1000 to 3000 ms inclusive.
        cooldownDuration = context.random.nextInt(2001) + 1000;
        coolingDown = true;
    }

    @Override
    public void onStomp(Actor2 other) {
        // A stomp gets exactly the same treatment as a hit.
        onHit(other);
    }
}
