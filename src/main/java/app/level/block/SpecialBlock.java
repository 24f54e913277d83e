/*
 * Block that pays out once. The first hit from rest bumps it, reveals it if it started hidden and
 * pins it to its last frame. For KIND_COIN it pays a coin at once, while the item kinds spawn
 * their item when update brings the bump back to limit. Until hit, update cycles through every
 * frame but the last, once per 500 of delta. A hidden block is not drawn until revealed but still
 * takes hits. On its first update the block adds itself to the level's resettables, and reset
 * returns it to its starting hidden state.
 */
package app.level.block;

import app.player.item.Beetle;
import app.player.item.Coin;
import app.player.item.Flower;
import app.player.item.Mushroom;
import app.level.effect.BounceCoin;
import app.level.entity.Banner;
import app.render.contract.Collidable;
import app.render.contract.PlayerCharacter;
import app.render.contract.Resettable;
import app.render.contract.StateListener;
import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.EdgeZone;
import app.sprite.Game;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class SpecialBlock extends Actor2 implements Collidable, Resettable, StateListener, PlayerCharacter {

    public static int KIND_COIN = 0;
    public static int KIND_POWER_UP = 2;
    public static int KIND_MUSHROOM = 3;
    public static int KIND_BEETLE = 4;
    public static int KIND_BANNER = 5;
    public static int KIND_BIG_FLOWER = 6;

    public EdgeZone zone;
    private boolean registered = false;
    private int variant;
    private int kind;
    private int limit;

    public boolean hidden;
    public boolean revealed;
    /**
     * Keeps the constructor's hidden flag for reset.
     */
    private boolean startHidden;

    /**
     * hitTriggered enables the bump motion in update; bumpedOnce makes every later hit sound-only
     * and pins the last frame.
     */
    private boolean hitTriggered;
    private boolean bumpedOnce;

    public SpecialBlock(Game context, TextureRegion[] frames, int variant, int kind, boolean hidden) {
        super(context, frames);
        this.variant = variant;
        this.kind = kind;
        this.hidden = hidden;
        this.revealed = false;

        if (hidden) {
            // The last frame is the one shown after a hit; a hidden block starts on it.
            frameIndex = frames.length - 1;
        }

        isFalling = true;
        this.startHidden = hidden;
    }

    @Override
    public Actor2 createInstance() {
        return this;
    }

    @Override
    public void update(double delta) {

        if (!registered) {
            registered = true;
            context.currentLevel.resettables.add(this);
        }

        elapsedTime += delta;

        // Example with 4 frames: frameIndex cycles 0, 1, 2 and the last frame is left out; a
        // hidden block starting on frame 3 moves to (3 + 1) % 3 = 1.
        if (elapsedTime > 500) {
            frameIndex = (frameIndex + 1) % (frames.length - 1);
            elapsedTime -= 500;
        }

        // Applied after the cycle so a bumped block stays on the last frame.
        if (bumpedOnce) {
            frameIndex = frames.length - 1;
        }

        if (hitTriggered && !isFalling) {
            accelerateY(delta, 80);

            // The item is added when the bump returns to limit; a kind with no branch here, such
            // as KIND_COIN, adds nothing.
            if (worldY > limit) {
                worldY = limit;
                isFalling = true;

                if (kind == KIND_BIG_FLOWER) {
                    context.currentLevel.entities.add(new Flower(context, new TextureRegion[]{context.assets.flowerRegionBig}, 1, this));
                } else if (kind == KIND_POWER_UP && !context.player.isBig()) {
                    context.currentLevel.entities.add(new Flower(context, new TextureRegion[]{context.assets.flowerRegion}, 0, this));
                } else if (kind == KIND_POWER_UP && context.player.isBig()) {
                    context.currentLevel.entities.add(new Coin(context, context.assets.coinFrames(), this));
                } else if (kind == KIND_MUSHROOM) {
                    context.currentLevel.entities.add(new Mushroom(context, new TextureRegion[]{
                            context.assets.mushroomFrameA,
                            context.assets.mushroomFrameB
                    }, this));
                } else if (kind == KIND_BEETLE) {
                    context.currentLevel.entities.add(new Beetle(context, context.assets.beetleFrames(), this));
                } else if (kind == KIND_BANNER) {
                    context.currentLevel.entities.add(new Banner(context, context.assets.bannerFrames(), this));
                }
            }
        }

        pixelY = (int) Math.round(worldY);
    }

    @Override
    public Bounds getBounds() {
        return null;
    }

    @Override
    public void setLimit(int y) {
        limit = y;
    }

    @Override
    public void onCollide(Actor2 actorHit) {
        if (isOnScreen()) {

            // Only the first hit from rest counts; bumpedOnce stays set until reset.
            if (isFalling && !bumpedOnce) {
                hitTriggered = true;
                isBouncing = true;
                isFalling = false;

                bumpedOnce = true;

                if (hidden) {
                    revealed = true;
                }

                velocityY = -36.0;

                if (kind == KIND_COIN) {
                    if (isOnScreen()) {
                        // The coin effect plays its sound only when the hitting actor is on
                        // screen.
                        context.currentLevel.effects.add(new BounceCoin(context, this, actorHit.isOnScreen()));
                        context.player.score += 200;
                        context.player.coinCount++;
                    }
                }
            }

            // Every hit, first or later, plays sound 8 when the actor is on screen.
            if (actorHit.isOnScreen()) {
                context.musicController.playSound(8);
            }
        }
    }

    @Override
    public void setZone(EdgeZone zone) {
        this.zone = zone;
    }

    @Override
    public void draw(Batch batch, float viewOffsetX, float viewOffsetY, float viewWidth, float viewHeight) {
        if (!hidden || revealed) {
            super.draw(batch, viewOffsetX, viewOffsetY, viewWidth, viewHeight);
        }
    }

    @Override
    public void reset() {
        // Returns the block to rest, restores the starting hidden state and clears the hit flags
        // so it can pay out again.
        isFalling = true;
        revealed = false;
        hidden = startHidden;
        bumpedOnce = false;
        isKnockedBack = false;
        hitTriggered = false;
        isBouncing = false;
    }
}
