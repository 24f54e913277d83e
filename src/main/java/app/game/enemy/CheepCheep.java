/*
 * A fish enemy that swims sideways at 16 units per second, in the direction chosen by startLeft.
 * If it does not jump, it also bobs 20 units above and below spawnY, which placeInLevel sets from
 * its centre. A single onHit knocks it out and launches it upward; after that update only applies
 * quarter gravity. Its look comes from a Spine skeleton that animator advances each update,
 * switching between "blue_swim" and "blue_dead". draw scales the skeleton's position around the
 * screen centre.
 */
package app.game.enemy;

import app.level.effect.FallingIcon;
import app.render.contract.Interactive;
import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.Game;
import app.sprite.ScaledBatch;
import com.game.app.SoundRenderer;
import com.c.a.screen.OnScreenControls;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class CheepCheep extends Actor2 implements Interactive {

    /**
     * Centre of the bobbing motion. It stays 0 until placeInLevel runs, which would put the bob
     * limits at -20 and 20.
     */
    private int spawnY;
    private boolean flipped = false;
    private boolean startsLeft;
    private boolean facingLeft;
    private boolean bobbing;
    private boolean bobUp;
    private SoundRenderer animator;
    private String currentAnimation;

    public CheepCheep(Game ctx, TextureRegion[] frames, boolean startLeft, boolean jumps) {
        super(ctx, frames);
        this.startsLeft = startLeft;

        if (startsLeft) {
            velocityX = -16.0;
            flipX = false;
            facingLeft = true;
        } else {
            velocityX = 16.0;
            flipX = true;
            facingLeft = false;
        }

        // jumps and bobbing are inverses, so createInstance passes !bobbing to give a copy the
        // same mode.
        this.bobbing = !jumps;
        bobUp = true;

        // libGDX specific init

        animator = new SoundRenderer();
        animator.init(OnScreenControls.instance.assets.get("data/graphics/spriter/fish.json", com.esotericsoftware.spine.SkeletonData.class) );

        currentAnimation = "blue_swim";
        animator.getAnimationState().setAnimation(0, currentAnimation, true);
    }

    @Override
    public Actor2 createInstance() {
        // A knocked-out or hidden fish produces no copy.
        if (!visible || knockedOut)
            return null;
        return new CheepCheep(context, frames, startsLeft, !bobbing);
    }

    @Override
    public void update(double d) {
        savePreviousPosition(d);
        if (!knockedOut) {
            // d is in milliseconds, so a 16 ms step at 16 units per second moves 0.256 units.
            worldX += velocityX * d / 1000;

            // Bob up and down around the spawn height at constant speed
            if (bobbing) {
                if (bobUp) {
                    worldY -= 8.0 * d / 1000;
                    // Smaller worldY is higher on screen, because draw subtracts pixelY from the
                    // height. Clamping lands exactly on the limit before reversing. At 8 units per
                    // second, a full swing from spawnY - 20 to spawnY + 20 takes 5 seconds.
                    if (worldY <= spawnY - 20) {
                        worldY = spawnY - 20;
                        bobUp = false;
                    }
                } else {
                    worldY += 8.0 * d / 1000;
                    if (worldY >= spawnY + 20) {
                        worldY = spawnY + 20;
                        bobUp = true;
                    }
                }
            }
        } else {
            // Once knocked out, only vertical motion runs. Sideways travel and bobbing stop, and
            // the -96 launch from onHit slows under quarter gravity.
            accelerateY(d, Interactive.QUARTER_GRAVITY);
        }

        String targetAnim = currentAnimation;

        // Checking on state
        if (knockedOut) {
            this.frameIndex = 2;
            targetAnim = "blue_dead";
        } else if (elapsedTime > 150)
            targetAnim = "blue_swim";

        // Updating animation, but only if needed!
        if (!currentAnimation.equalsIgnoreCase(targetAnim)) {
            animator.getAnimationState().setAnimation(0, targetAnim, true);
            currentAnimation = targetAnim;
        }

        // The Spine state is advanced in seconds, so the millisecond step is divided by 1000.
        animator.update((float) (d / 1000));

        syncPixelPosition();
    }

    @Override
    public void onHit(Actor2 other) {
        if (!knockedOut) {
            // The knock-out itself happens even off screen. Only the sound, the 200 points and the
            // falling icon need the fish to be on screen.
            if (isOnScreen()) {
                context.musicController.playSound(10);
                context.player.score += 200;
                context.currentLevel.pendingEffects.add(new FallingIcon(context, getCenterX(), pixelY, 1));
            }
            active = false;
            knockedOut = true;
            velocityY = -96.0;
        }
    }

    @Override
    public void draw(Batch batch, float screenX, float screenY, float worldWidth, float worldHeight) {

        float x = pixelX + screenX + 8; // inset to match tile center
        float y = worldHeight - 16 - screenY - pixelY + 8;

        // scale around the screen centre
        float shiftX = ((ScaledBatch)batch).scale*(x - OnScreenControls.instance.getWidth()/2.0f);
        float shiftY = ((ScaledBatch)batch).scale*(y - OnScreenControls.instance.getHeight()/2.0f);
        shiftX += OnScreenControls.instance.getWidth()/2.0f;
        shiftY += OnScreenControls.instance.getHeight()/2.0f;

        // facingLeft goes into the facing argument, so it is fixed by the starting side.
        animator.render(batch, shiftX, shiftY, facingLeft, flipped);

    }

    @Override
    public void onStomp(Actor2 other) {
        // Fish can't be stomped!
    }

    @Override
    public Bounds getBody() {
        return getBounds();
    }

    @Override
    public void turnAround() {
    }

    @Override
    public Bounds getBounds() {
        return new Bounds(pixelX, pixelY, width, height);
    }

    /**
     * Stores the current vertical centre as the centre of the bobbing motion.
     */
    public void placeInLevel() {
        // Call this after the fish has its pixel position, or the bob limits are centred on 0.
        spawnY = pixelY + height / 2;
    }

}
