/*
 * A block that links an EdgeZone to the player. Each update may first reveal a kind-11 block when
 * the player is near. Then, while the player overlaps the open zone's edge and holds the matching
 * direction, the block starts a zone transition by setting player.zone, the player's state and its
 * timers. spawnPlant is called separately and creates the PiranhaPlant tied to the block, which
 * revealNearPlayer later hides. draw shows the zone's counter above a revealed kind-11 block, and
 * draws two spring frames before the block's own frame.
 */
package app.level.entity;

import app.Display;
import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.EdgeZone;
import app.sprite.Game;
import app.sprite.PlacedEntity;
import app.render.contract.StateListener;
import app.game.enemy.PiranhaPlant;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class RevealBlock extends Actor2 implements StateListener {
    /**
     * The zone comes from setZone. update, draw and spawnPlant read its open, kind, gridY, count
     * and wait fields.
     */
    public EdgeZone target;
    /**
     * Only spawnPlant sets this.
     */
    private PiranhaPlant plant;
    public int kind;
    public boolean hasPlant;
    /**
     * Set once a kind-11 block has been near the player. draw then shows the counter.
     */
    public boolean revealed;

    public RevealBlock(Game game, TextureRegion[] frames,
                       int kind, boolean hasPlant) {
        super(game, frames);
        this.kind = kind;
        // hasPlant stays false unless the flag is passed in, and spawnPlant does nothing without
        // it.
        if (hasPlant)
            this.hasPlant = true;
    }

    // A kind-11 block hides its plant and shows its counter once the player is close.
    private void revealNearPlayer() {
        // Needs the plant made by spawnPlant before a kind-11 block comes in range. Range is the
        // horizontal gap between the player centre and the block centre: pixelX 100 and width 16
        // give centre 108, so a player centre strictly between 52 and 164 reveals it. Once set,
        // revealed is never cleared here.
        if ((this.kind != 11)
                || (Math.abs(this.context.player.getCenterX()
                - (this.pixelX + this.width / 2)) >= 56))
            return;
        this.plant.visible = false;
        this.plant.active = false;
        this.revealed = true;
    }

    @Override
    public Actor2 createInstance() {
        RevealBlock copy = new RevealBlock(this.context, this.frames,
                this.kind, this.hasPlant);
        // The copy shares the same EdgeZone. plant and revealed start fresh.
        copy.target = this.target;
        return copy;
    }

    @Override
    public void update(double delta) {
        revealNearPlayer();
        // Returns early while control is locked, with no target, when open is false, or when
        // the zone's edge misses the screen bounds.
        if ((this.context.player.transitioning) || (this.target == null)
                || (!this.target.open)
                || (!this.target.getEdgeBounds().overlaps(this.context.player
                .getBounds())))
            return;
        // Zone kinds 3 and 5 start state 6 when down is held. Kind 4 starts state 8 when up is
        // held while rising. Kind 1 starts state 9 on right and kind 2 starts state 10 on left,
        // and both need the player on the ground. Each case resets elapsedTime, shows the player
        // without blinking, stops fire throwing and plays sound 5.
        if (((this.target.kind == 3) || (this.target.kind == 5))
                && (this.context.hud.down)) {
            this.context.player.zone = this.target;
            this.context.player.elapsedTime = 0.0D;
            this.context.player.blinking = false;
            this.context.player.visible = true;
            // Setting transitioning here makes later updates return early until it is cleared.
            this.context.player.transitioning = true;
            this.context.player.state = 6;
            this.context.player.throwingFire = false;
            this.context.musicController.playSound(5);
            return;
        }
        if ((this.target.kind == 4)
                && (this.context.hud.up)
                && (this.context.player.velocityY < 0.0D)) {
            this.context.player.zone = this.target;
            this.context.player.elapsedTime = 0.0D;
            this.context.player.blinking = false;
            this.context.player.visible = true;
            this.context.player.transitioning = true;
            this.context.player.state = 8;
            this.context.player.throwingFire = false;
            this.context.musicController.playSound(5);
            return;
        }
        if ((this.target.kind == 1)
                && (this.context.player.onGround)
                && (this.context.hud.right)) {
            this.context.player.zone = this.target;
            this.context.player.elapsedTime = 0.0D;
            this.context.player.transitioning = true;
            this.context.player.blinking = false;
            this.context.player.visible = true;
            this.context.player.state = 9;
            this.context.musicController.playSound(5);
            // Side entries snap the player's y to the zone's row, and pixelY is rounded from it at
            // once. For example, gridY 12 gives worldY 96.
            this.context.player.worldY = (this.target.gridY * 8);
            this.context.player.pixelY = ((int) Math
                    .round(this.context.player.worldY));
            this.context.player.throwingFire = false;
            // The walk frame is chosen only when not already walking, and animTimer is reset before it.
            if (this.context.player.isWalkingAnim())
                return;
            this.context.player.animTimer = 0.0D;
            // A big player gets walk frame 7 and a small one gets frame 1.
            if (this.context.player.isBig()) {
                this.context.player.frameCount = 7;
                return;
            }
            this.context.player.frameCount = 1;
            return;
        }
        if ((this.target.kind == 2)
                && (this.context.player.onGround)
                && (this.context.hud.left)) {
            this.context.player.zone = this.target;
            this.context.player.elapsedTime = 0.0D;
            this.context.player.blinking = false;
            this.context.player.visible = true;
            this.context.player.transitioning = true;
            this.context.player.state = 10;
            this.context.musicController.playSound(5);
            this.context.player.worldY = (this.target.gridY * 8);
            this.context.player.pixelY = ((int) Math
                    .round(this.context.player.worldY));
            this.context.player.throwingFire = false;
            if (this.context.player.isWalkingAnim())
                return;
            this.context.player.animTimer = 0.0D;
            if (this.context.player.isBig()) {
                this.context.player.frameCount = 7;
                return;
            }
            this.context.player.frameCount = 1;
        }
    }

    public void spawnPlant(PlacedEntity entity) {
        if (this.hasPlant) {
            // regularLevel is false for level types 1 and 2.
            boolean regularLevel = (this.context.currentLevel.levelType != 1)
                    && (this.context.currentLevel.levelType != 2);
            boolean underwater = this.context.currentLevel.hasUnderwater;
            // The frame flag is true for kinds 2, 3 and 11, and underwater picks the flipped set.
            // Each call adds another plant, and plant keeps only the last one.
            this.plant = new PiranhaPlant(
                    this.context,
                    underwater ? this.context.assets
                            .getFlippedPlantFrames(
                                    (this.kind == 2) || (this.kind == 3)
                                            || (this.kind == 11) ? true
                                            : false)
                            : this.context.assets.getPlantFrames((this.kind == 2)
                            || (this.kind == 3) || (this.kind == 11) ? true
                            : false), this, regularLevel, underwater);
            this.context.currentLevel.entities.add(this.plant);
            if ((this.target != null) && (this.target.wait) && (underwater))
                this.plant.timer = -1000.0D;
        }
    }

    @Override
    public void setZone(EdgeZone zone) {
        this.target = zone;
    }

    @Override
    public void draw(Batch batch, float offsetX, float offsetY,
                     float viewWidth, float viewHeight) {
        int textY;
        // The counter shows only for revealed kind-11 blocks whose zone count is not -1. A
        // revealed block must have a non-null target at this point.
        if ((this.kind == 11) && (this.revealed) && (this.target.count != -1)) {
            String text = String.valueOf(this.target.count);
            textY = this.pixelY - 24;
            // The text is centred at 8 px per character and drawn 24 px above the block. For
            // example, count 12 on a block at pixelX 100 with width 16 gives textX 108 - 8 = 100.
            int textX = this.pixelX + this.width / 2 - (int) Math
                    .round(8.0D * (text.length() / 2.0D));
            Display.drawTextPlain(batch, text, textX, textY, offsetX,
                    offsetY, viewWidth, viewHeight);
        }
        if (this.kind == 11) {
            // Two copies of spring frame 4 are stacked above the block frame and centred on the
            // block. The y values are flipped using viewHeight.
            TextureRegion spring = this.context.assets.springFrames[4];
            TextureRegion frame = this.frames[this.frameIndex];
            float frameWidth = frame.getRegionWidth();
            float frameHeight = frame.getRegionHeight();
            float frameY = this.pixelY + offsetY + (this.height - frameHeight) / 2.0F;
            float drawX = this.pixelX + offsetX + (this.width - frameWidth) / 2.0F;
            float springHeight = spring.getRegionHeight();
            float springWidth = spring.getRegionWidth();
            batch.draw(spring, drawX, viewHeight - frameHeight - frameY - springHeight,
                    springWidth, springHeight);
            batch.draw(spring, drawX, viewHeight - frameHeight - frameY
                    - 2.0F * springHeight, springWidth, springHeight);
        }
        // The block's own frame is drawn last, over the springs.
        super.draw(batch, offsetX, offsetY, viewWidth,
                viewHeight);
    }

    @Override
    public Actor2 copyActor() {
        // Makes the same copy as createInstance, and clone also goes through this method.
        RevealBlock copy = new RevealBlock(this.context,
                this.frames, this.kind, this.hasPlant);
        copy.target = this.target;
        return copy;
    }

    @Override
    public Object clone() {
        return copyActor();
    }

    @Override
    public Bounds getBounds() {
        return new Bounds(this.pixelX, this.pixelY, this.width, this.height);
    }
}
