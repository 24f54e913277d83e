/*
 * Runs a projectile that travels horizontally at a fixed speed until it touches something. On
 * contact with the player it scores and stops. On contact with a BodyState it makes that body
 * land() and bounces up. Either way it stops moving sideways and is knocked out. Only after that
 * does update apply gravity, so the bullet falls away.
 */
package app.game.enemy;

import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.Game;
import app.sprite.Level;
import app.render.contract.BodyState;
import app.render.contract.Interactive;
import app.level.effect.FallingIcon;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Bullet extends Actor2 implements Interactive {

    /**
     * Only kinds 0, 1 and 2 set frameIndex; any other value keeps the frame set by Actor2.
     */
    private int kind;

    /**
     * These values are static, so changing one affects every bullet.
     */
    public static double speed = 80d;
    public static double bounceSpeed = -240d;
    /**
     * Equals 0.6 of Level.GRAVITY.
     */
    public static double hopGravity = (Level.GRAVITY / 5d) * 3d;

    /**
     * Sets pixel coordinates alongside world ones so that bounds are right before the first
     * update.
     */
    public Bullet(Game context, TextureRegion[] bulletRegions, int kind, int x, int y, boolean moveLeft) {
        super(context, bulletRegions);
        this.kind = kind;

        this.worldX = x;
        this.pixelX = x;
        this.worldY = y;
        this.pixelY = y;

        if (kind == 0) {
            frameIndex = 0;
        } else if (kind == 1) {
            frameIndex = 1;
        } else if (kind == 2) {
            frameIndex = 2;
        }

        if (moveLeft) {
            // flipX is set only for rightward bullets, matching the +4 or -4 draw offset.
            this.flipX = false;
            this.velocityX = -speed;
        } else {
            this.flipX = true;
            this.velocityX = speed;
        }
    }

    @Override
    public Actor2 createInstance() {
        return null;
    }

    // -----------------------------------------------------------------------------
    // Updating methods
    // -----------------------------------------------------------------------------

    @Override
    public void update(double delta) {
        savePreviousPosition(delta);
        // Velocity is per second of delta in milliseconds. A live bullet has no vertical motion
        // because gravity applies only once knockedOut is set.
        this.worldX = this.worldX + this.velocityX * delta / 1000;

        if (knockedOut)
            accelerateY(delta, hopGravity);

        syncPixelPosition();
    }

    // -----------------------------------------------------------------------------
    // Collision methods
    // -----------------------------------------------------------------------------

    @Override
    public void onHit(Actor2 hitEntity) {
        // Any contact is handled the same way as a stomp.
        onStomp(hitEntity);
    }

    @Override
    public void draw(Batch spriteBatch, float worldOffsetX, float worldOffsetY, float viewportWidth, float viewportHeight) {
        super.draw(spriteBatch, worldOffsetX + (flipX ? -4 : 4), worldOffsetY, viewportWidth, viewportHeight);
    }

    @Override
    public void onStomp(Actor2 other) {
        // Player contact scores 200 and drops the bullet from rest; the sound depends on
        // hasStarPower.
        if (other == context.player) {
            if (context.player.hasStarPower()) {
                context.musicController.playSound(10);
            } else {
                context.musicController.playSound(7);
            }

            context.player.score += 200;
            context.currentLevel.pendingEffects.add(new FallingIcon(context, pixelX + width / 2, pixelY, 1));

            // Zeroing velocityY starts the hopGravity fall from rest.
            this.velocityY = 0;
        } else if (other instanceof BodyState) {
            if (other.isOnScreen()) {
                context.musicController.playSound(10);
            }

            ((BodyState) other).land();

            // Negative is upward, so the bullet hops before falling.
            this.velocityY = bounceSpeed;
        }

        // All three branches end here, so one contact of any kind finishes the bullet.
        velocityX = 0;
        knockedOut = true;
        active = false;
    }

    // -----------------------------------------------------------------------------
    // Utility methods
    // -----------------------------------------------------------------------------

    @Override
    public Bounds getBody() {
        // The body is the full 16 by 16 box, with no inset.
        return getBounds();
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
        return 16;
    }

    @Override
    protected int defaultHeight() {
        return 16;
    }
}
