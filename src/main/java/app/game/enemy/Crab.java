/*
 * An enemy that alternates between slowly sinking and darting diagonally upward. It also cycles
 * its frames between an enraged set and a calm set using elapsedTime. update runs the frame timer
 * first, then one motion phase. Sinking ends according to where the player is, and darting ends
 * after rising 40. A hit, or a stomp outside level type 3, knocks the crab out, after which it
 * flips over and falls under gravity. draw tints it everywhere except level type 3.
 */
package app.game.enemy;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import app.render.contract.Interactive;
import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.Game;
import app.sprite.Level;
import app.level.effect.FallingIcon;

public class Crab extends Actor2 implements Interactive {
    private boolean enraged = false;
    /**
     * The crab starts in the sinking phase, so it waits for a trigger before its first dart.
     */
    private boolean sinking = true;
    private double phaseDistance;
    /**
     * Either -1 or 1, chosen by dartDirection at the start of each dart.
     */
    private double moveDirection;
    /**
     * Counts milliseconds spent sinking, toward the 500 ms condition.
     */
    private double idleTime;

    public Crab(Game g, TextureRegion[] frames) {
        super(g, frames);
        // offsetY trims the bottom 8 from getBody and from the reach test in isUnderPlayer.
        offsetY = 8;
    }

    private boolean isUnderPlayer() {
        Bounds checkPlayerBounds = context.player.getBounds();
        // True when context.player is stompable, overlaps horizontally (narrowed by insetX) and the
        // crab's body bottom reaches within 2 of context.player's top.
        return (context.player.onGround && worldX <= context.player.worldX + context.player.width - insetX && worldX + width >= context.player.worldX + insetX && worldY + height - offsetY >= checkPlayerBounds.y - 2);
    }

    @Override
    protected int defaultWidth() {
        return 16;
    }

    @Override
    protected int defaultHeight() {
        return 24;
    }

    @Override
    protected boolean isSizeFixed() {
        return true;
    }

    @Override
    public void turnAround() {
    }

    @Override
    public Actor2 createInstance() {
        // A replacement is made only while the crab is visible and unhurt, and it starts with none
        // of this crab's state.
        return (visible && !knockedOut) ? new Crab(context, frames) : null;
    }

    @Override
    public void update(double delta) {
        savePreviousPosition(delta);

        if (!knockedOut) {
            if (enraged) {
                // Enraged frames run 0 to 4, one every 60 ms. For example, elapsedTime 150 rounds
                // 2.5 up to 3.
                frameIndex = (int) Math.round(elapsedTime / 60.0);
                if (frameIndex > 4) {
                    frameIndex = 4;
                }
                if (elapsedTime > 300.0) {
                    enraged = false;
                    // Subtracting 300 instead of zeroing keeps the leftover time for the calm
                    // phase.
                    elapsedTime -= 300.0;
                }
            } else {
                // Calm frames run 4 to 7, one every 250 ms. For example, elapsedTime 600 gives
                // round(2.4) + 4 = 6.
                frameIndex = (int) Math.round(elapsedTime / 250.0) + 4;
                if (frameIndex > 7) {
                    frameIndex = 7;
                }
                if (elapsedTime > 1000.0) {
                    enraged = true;
                    elapsedTime -= 1000.0;
                }
            }
            if (!sinking) {
                // Acceleration is upward at 320 per second squared, capped at 120 per second. A 16
                // ms frame from rest gives a velocityY of -5.12.
                velocityY -= 320.0 * delta / 1000.0f;
                if (velocityY < -120.0) {
                    velocityY = -120.0;
                }
                double step = velocityY * delta / 1000.0f;
                worldY += step;
                // The step is negative while rising, so moveDirection -1 moves right and 1
                // moves left; step -2 with -1 adds 2 to worldX.
                worldX += moveDirection * step;
                phaseDistance -= step;

                // phaseDistance counts distance risen here and distance sunk while sinking; 40
                // ends either phase.
                if (phaseDistance > 40.0) {
                    sinking = true;
                    // On the switch to sinking, velocityX is zeroed. Horizontal motion while
                    // darting comes only from moveDirection times step.
                    phaseDistance = 0.0f;
                    velocityX = 0;
                }
            } else {
                idleTime += delta;
                // Sinks at 32 units per second while also counting that distance toward the 40
                // limit.
                worldY += 32.0 * delta / 1000.0;
                phaseDistance += 32.0 * delta / 1000.0;
                // Rises on overlap, or once at or below context.player.worldY after 500 idle or 40 sunk;
                // idleTime resets only here.
                if (isUnderPlayer() || ((worldY - offsetY >= context.player.worldY) && idleTime >= 500.0) || (context.player.worldY <= (worldY - offsetY) && phaseDistance > 40.0)) {
                    sinking = false;
                    idleTime = 0;
                    velocityY = 0;
                    phaseDistance = 0.0f;
                    // The direction is fixed once per dart, from the player's position at the
                    // moment the dart starts.
                    moveDirection = dartDirection();
                }
            }
            // worldY never goes above 32 in either phase.
            if (worldY < 32.0) {
                worldY = 32.0;
            }
        } else {
            // onHit sets velocityY to -96, so a downed crab first hops upward and then falls.
            flipY = true;
            velocityY += Level.GRAVITY * delta / 1000.0f;
            worldY += velocityY * delta / 1000.0f;
        }
        syncPixelPosition();
    }

    // moves away from the player when the player is close on its right
    private double dartDirection() {
        double playerCenterX = context.player.worldX + context.player.width / 2;
        double crabCenterX = worldX + width / 2;
        // Returns -1 only when context.player's centre is right of the crab by at most 80.
        return ((playerCenterX > crabCenterX && playerCenterX - crabCenterX <= 80.0) ? -1.0 : 1.0);
    }

    @Override
    public void onHit(Actor2 other) {
        if (!knockedOut) {
            if (isOnScreen()) {
                context.musicController.playSound(10);
                context.player.score += 400;
                context.currentLevel.pendingEffects.add(new FallingIcon(context, getCenterX(), pixelY, 2));
            }
            active = false;
            knockedOut = true;
            velocityY = -96.0;
        }
    }

    @Override
    public void onStomp(Actor2 other) {
        // In level type 3 a stomp does nothing, while onHit still knocks the crab out.
        if (context.currentLevel.levelType != 3 && !knockedOut) {
            if (isOnScreen()) {
                context.musicController.playSound(10);
                context.player.score += 400;
                context.currentLevel.pendingEffects.add(new FallingIcon(context, getCenterX(), pixelY, 2));
            }
            active = false;
            knockedOut = true;
            velocityY = -96.0;
        }
    }

    @Override
    public Bounds getBody() {
        // The body excludes the bottom offsetY pixels, so a height of 24 gives a 16-tall body.
        return new Bounds(pixelX, pixelY, width, height - offsetY);
    }

    @Override
    public Bounds getBounds() {
        return new Bounds(pixelX, pixelY, width, height);
    }

    @Override
    public Object clone() {
        // Returns a fresh crab built from context and frames; none of this crab's state is carried over.
        return copyActor();
    }

    @Override
    public Actor2 copyActor() {
        return new Crab(context, frames);
    }

    @Override
    public void draw(Batch batch, float renderOffPixelX, float renderOffPixelY, float levelWidth, float levelHeight) {
        if (context.currentLevel.levelType != 3) {
            // The tint is applied before super.draw and reset to white afterward, so later sprites
            // drawn with this batch are not tinted.
            batch.setColor(0.96862745f, 0.9764706f, 0.3254902f, 1.0f);
        }

        // The y render offset is shifted by 4 before the sprite is drawn.
        super.draw(batch, renderOffPixelX, renderOffPixelY - 4, levelWidth, levelHeight);

        if (context.currentLevel.levelType != 3) {
            batch.setColor(Color.WHITE);
        }
    }
}
