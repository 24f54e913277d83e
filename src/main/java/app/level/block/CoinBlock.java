/*
 * Bumpable block whose response to a hit depends on its kind. A kind 0 block shatters for a big
 * player or a non-player actor, and only bumps for a small player. Kind 1 gives one coin, kind 2
 * gives a coin per hit until hitsLeft reaches zero, and kinds 3 to 7 spawn an item. onCollide
 * starts a bump by clearing isFalling and setting velocityY to -36. update then calls accelerateY
 * until worldY passes limit, where the block snaps back and, for item kinds, adds the item to the
 * level's entities. The shown frame is the variant, moved up by 3 once exhausted, and reset
 * restores the starting flags and hit count.
 */
package app.level.block;

import app.player.item.Beetle;
import app.player.item.Coin;
import app.player.item.Flower;
import app.player.item.Mushroom;
import app.level.effect.BounceCoin;
import app.level.effect.ShatterEffect;
import app.level.entity.Banner;
import app.player.Player;
import app.render.contract.Collidable;
import app.render.contract.PlayerCharacter;
import app.render.contract.Resettable;
import app.render.contract.StateListener;
import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.EdgeZone;
import app.sprite.Game;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class CoinBlock extends Actor2 implements Collidable, Resettable, StateListener, PlayerCharacter {

    public EdgeZone zone;
    private boolean registered = false;
    public int variant;
    private int kind;
    /**
     * Set by shatter once the block has broken on screen; while set, update skips the bump motion
     * and onCollide no longer shatters it.
     */
    public boolean rewarded;
    /**
     * The block has given all it holds: its frame shifts by 3 and later hits go to the sound-only
     * branch.
     */
    public boolean exhausted;
    /**
     * Resting worldY given by setLimit; a bump ends when worldY goes past it.
     */
    private int limit;
    /**
     * Coins still due from a kind 2 block, with initialHits kept for reset; both are set only by
     * the five-argument constructor.
     */
    private int hitsLeft;
    private int initialHits;

    public CoinBlock(Game game, TextureRegion[] frames, int variant, int kind) {
        super(game, frames);
        this.variant = variant;
        this.kind = kind;
        // isFalling true marks the block at rest and able to be bumped; a bump clears it and
        // update sets it again on return.
        isFalling = true;
        rewarded = false;
        exhausted = false;

        // Variants 0 to 2 pick frames 0 to 2; any other variant leaves frameIndex unchanged.
        if (variant == 0) {
            frameIndex = 0;
        } else if (variant == 1) {
            frameIndex = 1;
        } else if (variant == 2) {
            frameIndex = 2;
        }
    }

    public CoinBlock(Game game, TextureRegion[] frames, int variant, int kind, int rewardCount) {
        this(game, frames, variant, kind);

        if (rewardCount < 0) {
            throw new RuntimeException("Blocks must contain a positive number of coins");
        }

        // With rewardCount 0 the count is nextInt(8) + 2; if nextInt(8) gives 0 to 7, as
        // java.util.Random does, the block holds 2 to 9 coins.
        this.hitsLeft = (rewardCount == 0) ? game.random.nextInt(8) + 2 : rewardCount;
        this.initialHits = hitsLeft;
    }

    /**
     * Only an on-screen block scores 50, plays sound 6, adds a ShatterEffect and becomes rewarded;
     * off screen nothing happens and rewarded stays false.
     */
    private void shatter() {
        if (isOnScreen()) {
            context.player.score += 50;
            context.musicController.playSound(6);
            context.currentLevel.effects.add(new ShatterEffect(context, this));
            rewarded = true;
        }

    }

    @Override
    public Actor2 createInstance() {
        // Returns this same block rather than a new one.
        return this;
    }

    @Override
    public void update(double delta) {

        // The block adds itself to the level's resettables once, on its first update.
        if (!registered) {
            registered = true;
            context.currentLevel.resettables.add(this);
        }


        // The bump motion runs only while knocked back, away from rest and not shattered.
        if (isKnockedBack && !isFalling && !rewarded) {
            accelerateY(delta, 80);
            // Passing limit ends the bump: the block snaps to limit and is at rest again, and only
            // then is the item for its kind spawned.
            if (worldY > limit) {
                worldY = limit;
                isFalling = true;
                isKnockedBack = false;

                if (kind == 7) {
                    context.currentLevel.entities.add(new Flower(context, new TextureRegion[]{context.assets.flowerRegionBig}, 1, this));
                } else if (kind == 3 && !context.player.isBig()) {
                    context.currentLevel.entities.add(new Flower(context, new TextureRegion[]{context.assets.flowerRegion}, 0, this));
                } else if (kind == 3 && context.player.isBig()) {
                    context.currentLevel.entities.add(new Coin(context, context.assets.coinFrames(), this));
                } else if (kind == 5) {
                    context.currentLevel.entities.add(new Mushroom(context, new TextureRegion[]{
                            context.assets.mushroomFrameA,
                            context.assets.mushroomFrameB
                    }, this));
                } else if (kind == 4) {
                    context.currentLevel.entities.add(new Beetle(context, context.assets.beetleFrames(), this));
                } else if (kind == 6) {
                    context.currentLevel.entities.add(new Banner(context, context.assets.bannerFrames(), this));
                }
            }
        }

        syncPixelPosition();

        if (variant == 0) {
            frameIndex = 0;
        } else if (variant == 1) {
            frameIndex = 1;
        } else if (variant == 2) {
            frameIndex = 2;
        }

        // An exhausted block shows the frame 3 past its variant; for example, variant 1 shows
        // frame 4.
        if (exhausted) {
            frameIndex += 3;
        }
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
    public void onCollide(Actor2 actor) {
        // Hits on an off-screen block are ignored. The branches are tried in order, so a kind 0
        // block hit by a small player mid-bump, or one already shattered, reaches the last branch
        // and nothing happens.
        if (isOnScreen()) {

            boolean isPlayer = actor instanceof Player;

            if (isPlayer && !context.player.isBig() && !isKnockedBack && kind == 0) {
                if (actor.isOnScreen() || isOnScreen()) {
                    context.musicController.playSound(8);
                }

                // The bump starts only from rest, so a hit mid-bump does not restart it.
                if (isFalling) {
                    isKnockedBack = true;
                    isBouncing = true;
                    isFalling = false;
                    velocityY = -36.0;
                }
            } else if (!rewarded && (!isPlayer || context.player.isBig()) && kind == 0) {
                visible = false;

                isKnockedBack = true;
                isBouncing = true;
                isFalling = false;

                shatter();

            } else if (!exhausted && kind == 1) {
                if (actor.isOnScreen() || isOnScreen()) {
                    context.musicController.playSound(8);
                }

                if (isFalling) {
                    isKnockedBack = true;
                    isBouncing = true;
                    isFalling = false;
                    exhausted = true;
                    velocityY = -36.0;

                    if (isOnScreen()) {
                        context.currentLevel.effects.add(new BounceCoin(context, this, isOnScreen()));
                        context.player.coinCount++;
                        context.player.score += 200;
                    }
                }
            } else if (!exhausted && kind == 2) {
                if (actor.isOnScreen() || isOnScreen()) {
                    context.musicController.playSound(8);
                }

                // A hit mid-bump snaps the block back to limit and restarts the bump, so quick
                // hits each pay a coin.
                if (!isFalling) {
                    worldY = limit;
                    isFalling = true;

                    syncPixelPosition();
                }

                isKnockedBack = true;
                isBouncing = true;
                isFalling = false;
                // Example: rewardCount 3 pays on three hits; the third brings hitsLeft to 0 and
                // exhausts the block.
                --hitsLeft;

                if (hitsLeft == 0) {
                    exhausted = true;
                }

                velocityY = -36.0;

                if (isOnScreen()) {
                    context.player.score += 200;
                    context.currentLevel.effects.add(new BounceCoin(context, this, isOnScreen()));
                    context.player.coinCount++;
                }
            } else if (!exhausted && (kind == 3 || kind == 5 || kind == 4 || kind == 6 || kind == 7)) {
                if (actor.isOnScreen() || isOnScreen()) {
                    context.musicController.playSound(8);
                }

                if (isFalling) {
                    exhausted = true;
                    isKnockedBack = true;
                    isBouncing = true;
                    isFalling = false;
                    velocityY = -36.0;
                }

            } else {
                if (exhausted && (actor.isOnScreen() || isOnScreen())) {
                    context.musicController.playSound(8);
                }
            }
        }
    }


    @Override
    public void setZone(EdgeZone zone) {
        this.zone = zone;
    }

    @Override
    public void reset() {
        // Shows a shattered block again and puts the block back at rest with its full hit count.
        hitsLeft = initialHits;
        rewarded = false;
        exhausted = false;
        isKnockedBack = false;
        visible = true;
        isFalling = true;
        isBouncing = false;
    }
}
