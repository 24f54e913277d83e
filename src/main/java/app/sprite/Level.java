/*
 * Runs one loaded stage: it owns the tile grid, the entity, enemy, fireball and effect lists, the
 * camera scroll, the pause state and the level clock, and it reads and moves the shared
 * game.player through game. The constructor creates every list and then calls loadLevel, whose
 * result is kept for getInitResult; startLevel then sets the camera, music and weather objects and
 * must run before the first update. Each update advances tiles, enemies, crushers, the player,
 * entities, fireballs and the camera, then rebuilds contactEntities from player contacts, resolves
 * fireball and enemy-to-enemy hits, advances effects and last performs any pending reset. draw
 * paints the same state in fixed layers, turning world x into screen x by adding camX minus
 * scrollX.
 */
package app.sprite;

import app.Display;
import app.render.contract.BodyState;
import app.render.contract.Effect;
import app.render.contract.Interactive;
import app.render.contract.Lifecycle;
import app.render.contract.Resettable;
import app.render.contract.Timed;
import app.player.Player;
import app.level.effect.BounceCoin;
import app.game.enemy.Bee;
import app.game.enemy.BowserBoss;
import app.game.enemy.Bullet;
import app.game.enemy.Bullet2;
import app.game.enemy.CheepCheep;
import app.game.enemy.Crab;
import app.game.enemy.Fish;
import app.game.enemy.Goomba;
import app.game.enemy.PiranhaPlant;
import app.game.enemy.Podoboo;
import app.game.enemy.RotatingFire;
import app.game.enemy.Shell;
import app.game.enemy.ShellTurtle;
import app.game.enemy.Spitter;
import app.game.enemy.Swooper;
import app.game.enemy.Turtle;
import app.level.entity.Banner;
import app.level.entity.CastleScene;
import app.level.entity.Crusher;
import app.level.entity.FadingSprite;
import app.level.entity.FlagScore;
import app.level.entity.Flagpole;
import app.level.entity.Mover;
import app.level.entity.RevealBlock;
import app.level.entity.Scales;
import app.sprite.game.fx.LightningEffect;
import app.sprite.game.fx.RainEffect;
import app.sprite.game.fx.SnowEffect;
import app.player.item.Beetle;
import app.player.item.Coin;
import app.player.item.Fireball;
import app.player.item.Flower;
import app.player.item.Mushroom;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.c.a.screen.OnScreenControls;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class Level {
    /**
     * These fields are static and not final, so a change made through one Level is seen by every
     * other Level.
     */
    public static double STAGE_LEFT_X = 184.0, SWIM_GRAVITY = 160.0, FAST_FALL_SPEED = 240.0;
    /**
     * autoScrollSpeed is in pixels per second: updateCamera multiplies it by dt / 1000, so dt is
     * in milliseconds. It is set to 8 px/s below Player.HALF_RUN_SPEED when the class loads.
     */
    public static double GRAVITY = 1200.0, autoScrollSpeed = Player.HALF_RUN_SPEED - 8.0;

    /**
     * linkedValue is read from the level data only when linkedId is not -1; otherwise it keeps its
     * previous value.
     */
    public int linkedId, linkedValue;
    /**
     * While paused is true, update returns right after the pause-key handling, so nothing in the
     * world advances; draw still paints the frozen frame.
     */
    public boolean pauseKeyReleased, paused;
    /**
     * A negative rightBoundary turns the wall off; otherwise updateEntities turns back any
     * Interactive whose right edge passes this x, except the types ignoresBoundary exempts.
     */
    public int rightBoundary;
    public double pauseDebounceMs;
    /**
     * Once exitRequested is seen after the player's update, stopped is set and both update and
     * draw return at once from then on. checkPlayerContacts sets flagTopMissed and flagTopReached
     * but never clears them.
     */
    public boolean exitRequested, stopped, clampRightEdge, hasBonusObject, hasRain, flagReserved,
                   hasSnow, hasLightning, hasUnderwater, flagTopMissed, flagTopReached, autoScrolling;
    /**
     * overlayTile is updated each frame with a spawn column 32 columns further right than the one
     * the grid cells get.
     */
    public PlacedEntity overlayTile;
    /**
     * Setting pendingReset defers resetEntities to the end of the next update, after every list
     * iteration of that frame has finished.
     */
    public boolean pendingReset = false;
    /**
     * Indexed tiles[row][column], each cell 8 px square. The per-frame update and draw loops cover
     * rows 0 to 27 whatever rowCount is, while rebuildTiles walks all rowCount rows.
     */
    public PlacedEntity[][] tiles;
    /**
     * Chosen from levelType by updateBackgroundTint; a levelType outside both of its groups leaves
     * it as it was.
     */
    private Color tint;
    /**
     * The three weather objects exist only if startLevel created them for a set hasRain, hasSnow
     * or hasLightning flag; update tests the same flags before using them.
     */
    private RainEffect rainEffect;
    private SnowEffect snowEffect;
    private LightningEffect lightningEffect;

    /**
     * startColumn is the grid column under the camera's left edge and is recomputed through
     * getTileAtPixel whenever the camera moves; tile updates and tile draws work outward from it.
     */
    public int columnCount, rowCount, startColumn, themeId;
    /**
     * scrollX is the integer camera x in world pixels and scrollPos its fractional twin; moves add
     * to scrollPos and set scrollX to its rounded value, so sub-pixel steps accumulate. For
     * example, 100.4 plus 0.3 gives 100.7 and scrollX becomes 101.
     */
    public int scrollX;
    public double scrollPos;
    /**
     * timeLimit is written only when the level data has a limit; the countdown in update reads
     * game.player.timeLimit and game.player.timeLimited instead.
     */
    public double timeLimit;
    public boolean hasTimeLimit;
    public String levelName, levelSubtitle, levelTitle;
    public int levelType, levelVariant;
    private Game game;
    /**
     * resetEntities moves each actor here that has a spawnTile back onto that tile as a copy and
     * drops it from this list; actors without one stay listed.
     */
    public LinkedList<Actor2> respawnEntities = new LinkedList<Actor2>();
    /**
     * Vine and rope columns generated by rebuildTiles; draw paints only those whose column lies
     * between startColumn - 1 and startColumn + 32.
     */
    private List<PlacedEntity> extraTiles = new LinkedList<PlacedEntity>();

    /**
     * Set by restoreCheckpoint and consumed once by startLevel, which then starts the camera at
     * the checkpoint.
     */
    boolean needsCameraSnap = false;
    public boolean cameraSnapped = false;
    public int checkpointColumn = 0;

    public int levelIndex;
    /**
     * Items put in the pending lists are moved into their main lists by updateEnemies,
     * updateEntities and updateEffects before those lists are iterated, so adding through a
     * pending list never disturbs a running LinkedList iterator, which would otherwise throw
     * ConcurrentModificationException. contactEntities is refilled each frame by
     * checkPlayerContacts.
     */
    public LinkedList deferredTiles, entities, platforms, enemies, pendingEnemies, crushers,
        contactEntities, effects, fadingSprites, fireballs, pendingEntities, pendingEffects;
    /**
     * Draw-order buckets, cleared and refilled on every draw call.
     */
    private LinkedList backgroundBucket, revealBlockBucket, hazardBucket, timedBucket, fireShellBucket, knockedOutBucket;

    /**
     * Each entry's reset is called at the end of resetEntities.
     */
    public LinkedList<Resettable> resettables;
    /**
     * minScrollX is the left limit updateCamera applies to the following camera and is set by
     * startLevel; initResult holds what loadLevel returned.
     */
    private int minScrollX = 0, initResult;

    /**
     * Every list is created before loadLevel runs, since loadLevel adds balance platforms to
     * platforms. mode -1 restores the player's checkpoint; any other value is a zone id for
     * triggerSpawnAt. initResult is -1 on success, otherwise the level data's status, or 15 when
     * no zone matches.
     */
    public Level(Game game, int levelIdx, int mode) {
        this.game = game;
        levelIndex = levelIdx;

        deferredTiles = new LinkedList();
        entities = new LinkedList();
        contactEntities = new LinkedList();
        effects = new LinkedList();
        pendingEffects = new LinkedList();
        pendingEntities = new LinkedList();
        fireballs = new LinkedList();
        fadingSprites = new LinkedList();
        platforms = new LinkedList();
        enemies = new LinkedList();
        pendingEnemies = new LinkedList();
        crushers = new LinkedList();
        backgroundBucket = new LinkedList();
        revealBlockBucket = new LinkedList();
        hazardBucket = new LinkedList();
        timedBucket = new LinkedList();
        fireShellBucket = new LinkedList();
        knockedOutBucket = new LinkedList();
        resettables = new LinkedList<Resettable>();

        initResult = loadLevel(levelIdx, mode);
    }

    /**
     * Decides what happens when the player overlaps one Interactive. The checks run in a fixed
     * order and each returns, so an earlier rule wins: star power first, then always-harmful
     * types, then the boss's stomp area, then a stomp from above, and last a side contact.
     */
    private void resolveEntity(Interactive other, Bounds playerBounds) {
        Bounds otherBounds = other.getBody();
        // A dead Goomba is ignored, so it neither hurts nor gets stomped.
        if (other instanceof Goomba && ((Goomba)other).dead) return;

        // With star power the player hits every other Interactive; RotatingFire, Bullet2, Podoboo
        // and Shell are skipped, and the player takes no damage from any of them.
        if (game.player.hasStarPower()) {
            if (!(other instanceof RotatingFire) && !(other instanceof Bullet2) &&
                !(other instanceof Podoboo) && !(other instanceof Shell)) {
                other.onHit(game.player);
            }
            return;
        }
        // These types hurt on any contact; no stomp test is made for them.
        if (isSpecialEntity((Actor2) other) || other instanceof Swooper ||
            other instanceof RotatingFire || other instanceof PiranhaPlant ||
            other instanceof Bullet2 || other instanceof Podoboo || other instanceof Shell) {
            game.player.takeHit(false, other);
            return;
        }
        // A BowserBoss damages the player only through its stomp area and is never stomped here;
        // overlap outside that area does nothing.
        if (other instanceof BowserBoss) {
            if (((BowserBoss)other).overlapsStompArea(playerBounds)) {
                game.player.takeHit(false, other);
            }
            return;
        }
        // velocityY is positive downward, so this holds when the player falls or is level, or when
        // both are rising. The stomp then needs the player's bottom above the other's: a player at
        // y 80 with height 16 has bottom 96, an enemy at y 90 with height 16 has bottom 106, and
        // 96 < 106 gives a stomp.
        if (game.player.velocityY >= 0.0 || (game.player.velocityY < 0.0 && ((Actor2)other).velocityY < 0.0)) {
            if (playerBounds.y + playerBounds.height < otherBounds.y + otherBounds.height) {
                if (other instanceof BodyState) {
                    BodyState bs = (BodyState)other;
                    // A BodyState is handled only when it is airborne and not solid, or solid and
                    // already destroyed. onStomp always follows.
                    if (!bs.isOnGround() && !bs.isSolid() || bs.isSolid() && bs.isDestroyed()) {
                        game.player.bounceOffEnemy(other);
                    }
                    other.onStomp(game.player);
                } else {
                    game.player.bounceOffEnemy(other);
                    other.onStomp(game.player);
                }
                return;
            }
        }
        // Side contact: a grounded BodyState gets onStomp instead of hurting the player; an
        // airborne one hurts unless it is solid and not destroyed, in which case nothing happens.
        if (other instanceof BodyState) {
            BodyState bs = (BodyState)other;
            if (bs.isOnGround()) {
                other.onStomp(game.player);
            } else if (!bs.isSolid() || bs.isDestroyed()) {
                game.player.takeHit(false, other);
            }
        } else {
            game.player.takeHit(false, other);
        }
    }

    /**
     * An app.player.item.Goomba starts only when the player is not hurt or the player's top is above its hit box
     * top.
     */
    private void startOnPlayerTouch(Lifecycle l) {
        if (l instanceof app.player.item.Goomba) {
            if (game.player.jumpTimer == 0.0 || game.player.getBounds().y < l.getBody().y) {
                l.collect();
            }
        } else {
            // Every other Lifecycle is collected on any overlap with the player.
            l.collect();
        }
    }

    /**
     * Resolves one overlapping pair of contact entities. resolveSolidCollisions calls it for both
     * orders of every pair, so each pair passes through here twice per frame and the two-sided
     * branches deliver each onHit twice. The first matching rule returns.
     */
    private void resolvePair(Actor2 a, Actor2 b, Interactive intA, Interactive intB) {
        // With a Bullet in the pair, only a solid BodyState acts: it hits the other side. Against
        // anything else the pair is left alone.
        if (a instanceof Bullet || b instanceof Bullet) {
            if (a instanceof BodyState && ((BodyState)a).isSolid()) {
                ((Interactive)b).onHit(a);
            } else if (b instanceof BodyState && ((BodyState)b).isSolid()) {
                ((Interactive)a).onHit(b);
            }
            return;
        }
        // These types, and whatever isSpecialEntity selects, pass through other enemies.
        if (a instanceof RotatingFire || b instanceof RotatingFire ||
            a instanceof Fish || b instanceof Fish ||
            a instanceof PiranhaPlant || b instanceof PiranhaPlant ||
            isSpecialEntity(a) || isSpecialEntity(b)) {
            return;
        }
        if (a instanceof BowserBoss || b instanceof BowserBoss) {
            intB.onHit(a);
            intA.onHit(b);
            return;
        }
        if (a instanceof Shell || b instanceof Shell) {
            intA.onHit(b);
            intB.onHit(a);
            return;
        }
        // Two solid BodyStates hit each other; with only one side solid, only the other side is
        // hit.
        if (a instanceof BodyState && ((BodyState)a).isSolid() &&
            b instanceof BodyState && ((BodyState)b).isSolid()) {
            intA.onHit(b);
            intB.onHit(a);
            return;
        }
        if (a instanceof BodyState && ((BodyState)a).isSolid()) {
            intB.onHit(a);
            return;
        }
        if (b instanceof BodyState && ((BodyState)b).isSolid()) {
            intA.onHit(b);
            return;
        }
        // b is falling and its bottom is above a's bottom
        if (!b.onGround && b.worldY > b.prevY && b.pixelY + b.height - b.offsetY < a.pixelY + a.height - a.offsetY) {
            // worldY > prevY means b moved down this frame. If a is a BodyState it is hit by b, a
            // Goomba or Spitter is stomped by b, and a Swooper hits b instead; any other type of a
            // does nothing but still returns, so the pair skips the bounce-apart step.
            if (a instanceof BodyState) {
                intA.onHit(b);
            } else if (a instanceof Goomba) {
                intA.onStomp(b);
            } else if (a instanceof Swooper) {
                intB.onHit(a);
            } else if (a instanceof Spitter) {
                intA.onStomp(b);
            }
            return;
        }
        // a is falling and its bottom is above b's bottom
        if (!a.onGround && a.worldY > a.prevY && b.pixelY + b.height - b.offsetY > a.pixelY + a.height - a.offsetY) {
            // Mirror of the case above, with a falling onto b.
            if (b instanceof BodyState) {
                intB.onHit(a);
            } else if (b instanceof Goomba) {
                intB.onStomp(a);
            } else if (b instanceof Swooper) {
                intA.onHit(b);
            } else if (b instanceof Spitter) {
                intB.onStomp(a);
            }
            return;
        }
        // Otherwise the two turn away from each other at unchanged speeds: a at pixelX 40 moving
        // +30 and b at 48 moving -20 become -30 and +20. Equal x takes the else branch. If either
        // is a Turtle of typeIndex 1 or 2, both keep their velocity.
        if (!isHopOrCircleTurtle(a) && !isHopOrCircleTurtle(b)) {
            if (a.pixelX < b.pixelX) {
                a.velocityX = -Math.abs(a.velocityX);
                b.velocityX =  Math.abs(b.velocityX);
            } else {
                a.velocityX =  Math.abs(a.velocityX);
                b.velocityX = -Math.abs(b.velocityX);
            }
        }
    }

    /**
     * Repeats te.region in each neighbouring cell whose landed flag is set: left, right, and,
     * unless drawedHorizontal, the row above. Below, it only extends vines and ropes with their
     * body piece. Each y uses viewH - height - (row * 8 + offsetY) to turn the downward grid into
     * the batch's upward y.
     */
    private void drawTileNeighbors(PlacedEntity te, Batch b, boolean drawedHorizontal, float offsetX, float offsetY, float viewW, float viewH) {
        if (te.gridX > 0 && tiles[te.gridY][te.gridX-1].landed)
            b.draw(te.region, te.gridX*8-8+offsetX, viewH-te.region.getRegionHeight()-(te.gridY*8+offsetY));

        if (te.gridX < tiles[0].length-1 && tiles[te.gridY][te.gridX+1].landed)
            b.draw(te.region, te.gridX*8+8+offsetX, viewH-te.region.getRegionHeight()-(te.gridY*8+offsetY));

        if (!drawedHorizontal && te.gridY > 0 && tiles[te.gridY-1][te.gridX].landed)
            b.draw(te.region, te.gridX*8+offsetX, viewH-te.region.getRegionHeight()-(te.gridY*8-8+offsetY));

        if (te.gridY < tiles.length-1 && tiles[te.gridY+1][te.gridX].landed) {
            if (te.region == game.assets.vineEnd || te.region == game.assets.vineBody) {
                b.draw(game.assets.vineBody, te.gridX*8+offsetX, viewH-te.region.getRegionHeight()-(te.gridY*8+8+offsetY));
            } else if (te.region == game.assets.ropeEnd || te.region == game.assets.ropeBody) {
                b.draw(game.assets.ropeBody, te.gridX*8+offsetX, viewH-te.region.getRegionHeight()-(te.gridY*8+8+offsetY));
            }
        }
    }

    /**
     * The picture depends on levelType and is drawn in screen space, centred as a 1024x768 image.
     * The overlay moves at twice scrollX and wraps every 1024 px through integer division, with a
     * second copy 1024 px right to fill the gap. scrollX 300 gives 600, 600 / 1024 * 1024 = 0, so
     * ox = bx - 600; scrollX 700 gives 1400, so ox = bx + 1024 - 1400 = bx - 376.
     */
    private void drawBackground(Batch b, float camX, float camY) {
        Texture bg = null, bgOverlay = null;

        if (levelType == 3) {
            bg = game.assets.skyLayer;
            bgOverlay = game.assets.skyOverlay;
        } else if (levelType == 2) {
            bg = game.assets.skyLayer;
        } else if (levelType == 1) {
            bg = game.assets.skyLayer;
        } else if (levelType == 0 || levelType == 5 || levelType == 3) {
            bg = game.assets.hillLayer;
            bgOverlay = game.assets.hillLayerOverlay;
        }

        if (bg != null) {
            ScaledBatch sb = (ScaledBatch) b;
            sb.beginScreen();
            float bx = (OnScreenControls.instance.getWidth() - 1024.0F) / 2.0F;
            float by = (OnScreenControls.instance.getHeight() - 768.0F) / 2.0F;
            sb.draw(bg, bx, by);
            if (bgOverlay != null) {
                int overlayScroll = scrollX * 2;
                float ox = overlayScroll / 1024 * 1024 - overlayScroll + bx;
                sb.draw(bgOverlay, ox, by);
                sb.draw(bgOverlay, ox + 1024.0F, by);
            }
            sb.endScreen();
        }
    }

    private void drawEntityList(Batch b, LinkedList list, float camX, float camY, float viewW, float viewH) {
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Actor2 a = (Actor2) iterator.next();
            a.draw(b, camX, camY, viewW, viewH);
        }
    }

    /**
     * Places the player at the first zone whose id equals entryId and whose kind is not 5,
     * returning true; false means no zone matched. A matching zone of a kind with no branch below
     * still returns true without moving the player. Each branch picks the frame from isBig, and
     * most also set a player state and the zone.
     */
    private boolean triggerSpawnAt(LinkedList zones, int entryId) {
        Iterator iterator = zones.iterator();
        while (iterator.hasNext()) {
            EdgeZone ez = (EdgeZone) iterator.next();
            if (ez.id != entryId || ez.kind == 5) continue;

            if (ez.kind == 0) {
                game.player.setTilePosition(ez.gridX, ez.gridY);
                game.player.elapsedTime = 0.0;
                if (game.player.isBig()) game.player.frameCount = 6;
                else game.player.frameCount = 0;
            } else if (ez.kind == 3) {
                game.player.setTilePosition(ez.gridX + 1, ez.gridY);
                game.player.zone = ez;
                game.player.soundPlayed = false;
                game.player.transitioning = true;
                game.player.elapsedTime = 0.0;
                game.player.state = 5;
                if (game.player.isBig()) game.player.frameCount = 6;
                else game.player.frameCount = 0;
            } else if (ez.kind == 4) {
                // A small player enters two rows (16 px) higher than a big one.
                if (game.player.isBig()) game.player.setTilePosition(ez.gridX + 1, ez.gridY);
                else game.player.setTilePosition(ez.gridX + 1, ez.gridY - 2);
                game.player.zone = ez;
                game.player.soundPlayed = false;
                game.player.transitioning = true;
                game.player.elapsedTime = 0.0;
                game.player.state = 7;
                if (game.player.isBig()) game.player.frameCount = 6;
                else game.player.frameCount = 0;
            } else if (ez.kind == 1) {
                game.player.setTilePosition(ez.gridX, ez.gridY);
                game.player.zone = ez;
                game.player.soundPlayed = false;
                game.player.transitioning = true;
                game.player.elapsedTime = 0.0;
                game.player.state = 11;
                // y grows downward, so subtracting offsetY raises the player. pixelY is kept as the
                // truncated worldY.
                game.player.worldY -= game.player.offsetY;
                game.player.pixelY = (int) game.player.worldY;
                if (game.player.isBig()) game.player.frameCount = 7;
                else game.player.frameCount = 1;
            } else if (ez.kind == 2) {
                game.player.soundPlayed = false;
                game.player.setTilePosition(ez.gridX, ez.gridY);
                game.player.zone = ez;
                game.player.transitioning = true;
                game.player.elapsedTime = 0.0;
                game.player.state = 12;
                // Shifted 8 px right and raised by offsetY, with pixelX and pixelY kept as
                // truncations of the world values.
                game.player.worldX += 8.0;
                game.player.pixelX = (int) game.player.worldX;
                game.player.worldY -= game.player.offsetY;
                game.player.pixelY = (int) game.player.worldY;
                if (game.player.isBig()) game.player.frameCount = 7;
                else game.player.frameCount = 1;
            } else if (ez.kind == 8) {
                // Placed in pixels, not tiles: gridX 10, gridY 2 and insetX 3 give x = 80 - 8 + 3
                // + 5 = 80 and y = 16 + 96 = 112.
                game.player.setPosition(ez.gridX * 8 - 8 + game.player.insetX + 5, ez.gridY * 8 + 96);
                game.player.transitioning = true;
                game.player.elapsedTime = 0.0;
                game.player.flipX = false;
                game.player.zone = ez;
                game.player.state = 16;
            } else if (ez.kind == 9) {
                game.player.setTilePosition(ez.gridX, ez.gridY);
                game.player.elapsedTime = 0.0;
                if (game.player.isBig()) game.player.frameCount = 6;
                else game.player.frameCount = 0;
            }
            return true;
        }
        return false;
    }

    /**
     * The first matching case wins: player state 13 scrolls at 40 px/s until the end, state 14 at
     * Player.RUN_SPEED once the castle scene has started, auto-scroll at autoScrollSpeed unless
     * paused or transitioning, then the follow and drift rules. The edge clamps at the bottom run
     * after every case.
     */
    private void updateCamera(double dt) {
        if (game.player.transitioning && game.player.state == 13) {
            if (!isAtEnd()) {
                scrollPos += 40.0 * dt / 1000.0;
                scrollX = (int) Math.round(scrollPos);
            }
        } else if (game.player.transitioning && game.player.state == 14) {
            if (game.player.castleScene.started && !isAtEnd()) {
                scrollPos += Player.RUN_SPEED * dt / 1000.0;
                scrollX = (int) Math.round(scrollPos);
            }
        } else if (autoScrolling) {
            if (!paused && !game.player.transitioning) {
                scrollPos += autoScrollSpeed * dt / 1000.0;
                scrollX = (int) Math.round(scrollPos);
                startColumn = getTileAtPixel(scrollX, 0).gridX;
            }
        } else if (game.player.getCenterX() > scrollX + 128) {
            if (game.player.transitioning && game.player.state == 16) {
                scrollPos = game.player.getCenterX() - 128 + 24;
                scrollX = (int) Math.round(scrollPos);
            } else {
                scrollX = game.player.getCenterX() - 128;
                if (scrollX < minScrollX) scrollX = minScrollX;
                startColumn = getTileAtPixel(scrollX, 0).gridX;
                scrollPos = scrollX;
            }
        } else if (game.player.prevX < (int) Math.round(game.player.worldX)) {
            if (!game.player.transitioning && game.player.jumpTimer == 0.0 &&
                game.player.velocityX > 0.0 && game.player.getCenterX() > scrollX + 85) {
                scrollPos += game.player.velocityX * dt / 1000.0 * 0.5;
                scrollX = (int) Math.round(scrollPos);
                if (scrollX < minScrollX) scrollX = minScrollX;
                startColumn = getTileAtPixel(scrollX, 0).gridX;
            }
        }
        // clampRightEdge holds the camera 528 px short of the grid's right edge; otherwise at the
        // end it is pinned so a 256 px view ends on the last column. For 200 columns (1600 px)
        // these limits are 1072 and 1344.
        if (clampRightEdge && scrollX > tiles[0].length * 8 - 512 - 16) {
            scrollPos = tiles[0].length * 8 - 512 - 16;
            scrollX = (int) Math.round(scrollPos);
            startColumn = getTileAtPixel(scrollX, 0).gridX;
        } else if (isAtEnd()) {
            scrollX = tiles[0].length * 8 - 256;
            scrollPos = scrollX;
            startColumn = getTileAtPixel(scrollX, 0).gridX;
        }
    }

    /**
     * Draws Lifecycle, Banner and Flagpole actors at once and sorts the rest into the draw
     * buckets; the first matching test wins, and an actor matching none is not drawn by this pass.
     * Inactive or off-screen actors are skipped.
     */
    private void bucketEntities(Batch b, float camX, float camY, float viewW, float viewH) {
        Iterator iterator = entities.iterator();
        while (iterator.hasNext()) {
            Actor2 actor = (Actor2) iterator.next();
            if (!actor.active || !actor.isOnScreen()) continue;
            if (actor instanceof Lifecycle || actor instanceof Banner || actor instanceof Flagpole) {
                actor.draw(b, camX, camY, viewW, viewH);
            } else if (isBackgroundEntity(actor)) {
                backgroundBucket.add(actor);
            } else if (actor instanceof RevealBlock) {
                revealBlockBucket.add(actor);
            } else if (actor instanceof Bullet || actor instanceof Podoboo || isSpecialEntity(actor) || actor instanceof Fish || actor instanceof Bullet2) {
                hazardBucket.add(actor);
            } else if (actor instanceof Timed || actor instanceof BowserBoss) {
                timedBucket.add(actor);
            } else if (actor instanceof RotatingFire || actor instanceof Shell) {
                fireShellBucket.add(actor);
            } else if (actor instanceof Interactive && actor.knockedOut) {
                knockedOutBucket.add(actor);
            }
        }
    }

    /**
     * True when the actor's column lies from startColumn to startColumn + 33, a 34-column band.
     */
    private boolean isInView(Actor2 a) {
        int x = a.tileColumn;
        return x >= startColumn && x <= startColumn + 32 + 1;
    }

    /**
     * Pending enemies are merged even while the world is frozen; platforms and enemies update only
     * while isActive. Enemies out of view are dropped, except kinds 13, 14 and 15; one whose
     * isAlive is false first leaves a fresh createInstance copy on its home tile.
     */
    private void updateEnemies(double dt) {
        while (pendingEnemies.size() > 0) {
            enemies.add(pendingEnemies.removeFirst());
        }
        if (!isActive()) return;

        for (Scales s : (LinkedList<Scales>) platforms) {
            s.update(dt);
        }

        Iterator it = enemies.iterator();
        while (it.hasNext()) {
            Mover m = (Mover) it.next();
            if (isOutOfView(m) && m.kind != 14 && m.kind != 15 && m.kind != 13) {
                if (!m.isAlive) {
                    (tiles[m.tileRow][m.tileColumn]).setEntity(m.createInstance());
                }
                it.remove();
            } else {
                m.update(dt);
            }
        }
    }

    private void drawFadingSprites(Batch b, float camX, float camY, float viewW, float viewH) {
        Iterator iterator = fadingSprites.iterator();
        while (iterator.hasNext()) {
            FadingSprite f = (FadingSprite) iterator.next();
            f.draw(b, camX, camY, viewW, viewH);
        }
    }

    /**
     * These types are exempt from the rightBoundary turn-around in updateEntities.
     */
    private boolean ignoresBoundary(Actor2 actor) {
        return actor instanceof BowserBoss || actor instanceof Bullet2 || actor instanceof Podoboo
                || actor instanceof Shell || actor instanceof Bullet;
    }

    /**
     * Crushers freeze entirely during any player transition and otherwise follow the same
     * out-of-view removal as enemies.
     */
    private void updateCrushers(double dt) {
        if (game.player.transitioning) return;
        Iterator it = crushers.iterator();
        while (it.hasNext()) {
            Actor2 c = (Actor2) it.next();
            if (isOutOfView(c)) {
                if (!c.isAlive) {
                    (tiles[c.tileRow][c.tileColumn]).setEntity(c.createInstance());
                }
                it.remove();
            } else {
                c.update(dt);
            }
        }
    }

    private void drawCrushers(Batch b, float camX, float camY, float viewW, float viewH) {
        Iterator iterator = crushers.iterator();
        while (iterator.hasNext()) {
            Actor2 c = (Actor2) iterator.next();
            c.draw(b, camX, camY, viewW, viewH);
        }
    }

    /**
     * An inactive actor always counts as out of view and a Bee never does. Below y 224 most types
     * are out, except Mover, RotatingFire, Bullet2 and a Turtle of typeIndex 1. The kept band runs
     * from 512 px left of the camera to 768 px right of its left edge: with scrollX 1000, out
     * means a right edge below 488 or pixelX above 1768.
     */
    private boolean isOutOfView(Actor2 actor) {
        if (!actor.active) return true;
        if (actor instanceof Bee) return false;
        if (actor.pixelY >= 224 && !(actor instanceof Mover) && !(actor instanceof RotatingFire) && !(actor instanceof Bullet2)
                && (!(actor instanceof Turtle) || ((Turtle) actor).typeIndex != 1)) return true;
        if (actor.pixelX + actor.width < scrollX - 512) return true;
        return actor.pixelX > scrollX + 256 + 512;
    }

    /**
     * While the world is inactive, only app.player.item.Goomba instances update. Entities out of view to the
     * right stay in the list without updating. Only those left behind the camera are despawned.
     */
    private void updateEntities(double dt) {
        while (!pendingEntities.isEmpty()) {
            entities.add(pendingEntities.remove());
        }
        Iterator it = entities.iterator();
        while (it.hasNext()) {
            Actor2 actor = (Actor2) it.next();
            if (!isActive() && !(actor instanceof app.player.item.Goomba)) continue;
            if (isOutOfView(actor)) {
                // only entities left behind the camera go back to their tile
                if (actor.pixelX + actor.width < scrollX - 19 && !isInView(actor)) {
                    if (!actor.isAlive) {
                        (tiles[actor.tileRow][actor.tileColumn]).setEntity(actor.createInstance());
                    }
                    it.remove();
                }
                continue;
            }
            actor.update(dt);
            // Right-boundary wall: the actor turns and worldX is set so its right edge minus
            // insetX lies on the boundary. With boundary 800, width 16 and insetX 2, worldX
            // becomes 786.
            if (rightBoundary >= 0 && actor.pixelX + actor.width - actor.insetX > rightBoundary && !ignoresBoundary(actor)
                    && actor instanceof Interactive) {
                ((Interactive) actor).turnAround();
                actor.worldX = rightBoundary - actor.width + actor.insetX;
            }
        }
    }

    private void drawFireballs(Batch b, float camX, float camY, float viewW, float viewH) {
        Iterator iterator = fireballs.iterator();
        while (iterator.hasNext()) {
            Fireball f = (Fireball) iterator.next();
            f.draw(b, camX, camY, viewW, viewH);
        }
    }

    /**
     * Excluded from pairwise enemy collisions in resolveSolidCollisions.
     */
    private boolean isPassThrough(Actor2 actor) {
        return actor instanceof Bullet2 || actor instanceof Podoboo;
    }

    /**
     * Fireballs freeze during player transitions and are dropped once they report inactive.
     */
    private void updateFireballs(double dt) {
        Iterator iterator = fireballs.iterator();
        while (iterator.hasNext()) {
            Fireball m = (Fireball) iterator.next();
            if (!game.player.transitioning) {
                m.update(dt);
                if (!m.active) iterator.remove();
            }
        }
    }

    private void drawPlatforms(Batch b, float camX, float camY, float viewW, float viewH) {
        for (Scales s : (LinkedList<Scales>) platforms) {
            s.draw(b, camX, camY, viewW, viewH);
        }
    }

    /**
     * Actors chosen here hurt the player on any touch, pass through other enemies and draw in the
     * hazard bucket; a Crab counts only when levelType is 3 and a Fish only out of water.
     */
    private boolean isSpecialEntity(Actor2 actor) {
        if (actor instanceof Crab && levelType == 3) return true;
        if (actor instanceof CheepCheep) return true;
        if (actor instanceof Fish && !((Fish)actor).inWater) return true;
        return false;
    }

    /**
     * Updates rows 0 to 27 for columns from 19 left of the view to 19 past a 32-column view,
     * clamped to the grid, plus one column when scrollX is not a multiple of 8. Each tile gets
     * spawnColumn, 5 columns past the view: startColumn 40 gives columns 21 to 90 and spawnColumn
     * 77, each one higher with the extra column.
     */
    private void updateTiles(double dt) {
        int extra = 0;
        if (scrollX % 8 != 0) {
            if (scrollX + 32 < game.currentLevel.columnCount) extra = 1;
        }
        int xStart = startColumn - 19;
        if (xStart < 0) xStart = 0;
        int xEnd = extra + startColumn + 32 + 19;
        if (xEnd > columnCount) xEnd = columnCount;
        int spawnColumn = extra + startColumn + 32 + 5;

        for (int x = xStart; x < xEnd; ++x) {
            for (int y = 0; y < 28; ++y) {
                tiles[y][x].update(dt, spawnColumn);
            }
        }
        if (overlayTile != null) {
            overlayTile.update(dt, spawnColumn + 32);
        }
    }

    /**
     * Kind 13 enemies are skipped here and drawn later by drawSpecialEnemies, above the player and
     * the grate tiles.
     */
    private void drawEnemies(Batch b, float camX, float camY, float viewW, float viewH) {
        Iterator iterator = enemies.iterator();
        while (iterator.hasNext()) {
            Mover m = (Mover) iterator.next();
            if (m.kind != 13) {
                m.draw(b, camX, camY, viewW, viewH);
            }
        }
    }

    /**
     * True for an actor that is not knockedOut and is either an Interactive outside the special,
     * fire, shell, bullet and boss types, or a CastleScene or FlagScore; these draw in the layer
     * below the player.
     */
    private boolean isBackgroundEntity(Actor2 actor) {
        boolean result = false;
        if (!actor.knockedOut) {
            if (actor instanceof Interactive && !isSpecialEntity(actor) && !(actor instanceof Fish) && !(actor instanceof BowserBoss) &&
                !(actor instanceof Podoboo) && !(actor instanceof RotatingFire) && !(actor instanceof Bullet) &&
                !(actor instanceof BowserBoss) && !(actor instanceof Shell) && !(actor instanceof Bullet2)) {
                result = true;
            } else if (actor instanceof CastleScene || actor instanceof FlagScore) {
                result = true;
            }
        }
        return result;
    }

    private void checkPlayerContacts() {
        // The scan ends as soon as a FlagScore, CastleScene or qualifying Banner is handled.
        // Entities after it in the list are then not added to contactEntities, so checkFireballHits and
        // resolveSolidCollisions never see them this frame.
        game.player.beginOverlapScan();
        for (Actor2 actor : (LinkedList<Actor2>) entities) {
            if (!actor.visible || !actor.isOnScreen()) continue;
            // Read again on each pass so every test uses the player's bounds after any handling
            // earlier in this scan.
            Bounds playerBounds = game.player.getBounds();

            // Every visible, on-screen Interactive joins contactEntities whether or not it touches
            // the player, because the fireball and pairwise passes work from this list.
            if (actor instanceof Interactive) {
                Interactive other = (Interactive) actor;
                contactEntities.add(other);
                if (other.getBody().overlaps(playerBounds)) {
                    resolveEntity(other, playerBounds);
                }
                continue;
            } else if (actor instanceof Lifecycle) {
                if (((Lifecycle)actor).getBody().overlaps(playerBounds)) {
                    startOnPlayerTouch((Lifecycle)actor);
                }
                continue;
            } else if (actor instanceof FlagScore) {
                if (actor.getBounds().overlaps(playerBounds)) {
                    FlagScore t = (FlagScore)actor;
                    if (t.reachedTop) flagTopReached = true;
                    else flagTopMissed = true;
                    game.player.handleFlagScore(t);
                } else continue;
            } else if (actor instanceof CastleScene) {
                if (actor.getBounds().overlaps(playerBounds)) {
                    game.player.handleCastle((CastleScene)actor);
                } else continue;
            } else if (actor instanceof Banner) {
                if (actor.getBounds().overlaps(playerBounds)) {
                    // The banner counts only when its source block lies below the player's feet,
                    // pixelY growing downward: with the player at y 100, height 16 and offsetY 0,
                    // the block's pixelY must exceed 116.
                    if (((Banner)actor).sourceBlock.pixelY > game.player.pixelY + game.player.height - game.player.offsetY) {
                        game.player.handleBanner((Banner)actor);
                    } else continue;
                } else continue;
            } else continue;
            return;
        }
        game.player.endOverlapScan();
    }

    /**
     * Finished effects are removed in the same pass that updated them.
     */
    private void updateEffects(double dt) {
        while (pendingEffects.size() > 0) {
            effects.add(pendingEffects.remove());
        }
        Iterator it = effects.iterator();
        while (it.hasNext()) {
            Effect e = (Effect) it.next();
            e.update(dt);
            if (e.isFinished()) {
                it.remove();
            }
        }
    }

    private void drawSpecialEnemies(Batch b, float camX, float camY, float viewW, float viewH) {
        Iterator iterator = enemies.iterator();
        while (iterator.hasNext()) {
            Mover m = (Mover) iterator.next();
            if (m.kind == 13) {
                m.draw(b, camX, camY, viewW, viewH);
            }
        }
    }

    /**
     * Tile-held entities other than Mover and Bullet2 are drawn by drawTileEntities.
     */
    private boolean isDrawnWithTiles(Actor2 actor) {
        return !(actor instanceof Mover) && !(actor instanceof Bullet2);
    }

    /**
     * Every ordered pair of active, visible, non-pass-through contacts is tested, so the work
     * grows with the square of the list's size.
     */
    private void resolveSolidCollisions() {
        for (Interactive a : (LinkedList<Interactive>) contactEntities) {
            Actor2 actorA = (Actor2)a;
            if (!actorA.active || !actorA.visible || isPassThrough(actorA)) continue;
            for (Interactive b : (LinkedList<Interactive>) contactEntities) {
                Actor2 actorB = (Actor2)b;
                if (actorA == actorB || !actorB.active || !actorB.visible || isPassThrough(actorB)) continue;
                if (a.getBody().overlaps(b.getBody())) {
                    resolvePair(actorA, actorB, a, b);
                }
            }
        }
    }

    /**
     * An expired sprite is removed before the touch test, so it is never touched on its last
     * frame. Runs only while the player is visible and not transitioning.
     */
    private void updateFadingSprites(double dt) {
        Iterator iterator = fadingSprites.iterator();
        while (iterator.hasNext()) {
            FadingSprite p = (FadingSprite) iterator.next();
            p.update(dt);
            if (p.isExpired()) {
                iterator.remove();
                continue;
            }
            if (game.player.getBounds().overlaps(p.getBounds())) {
                p.onTouched();
            }
        }
    }

    /**
     * Background-flagged tiles are drawn three ways: big platform halves at a fixed offset,
     * right-anchored tiles shifted left by their width minus 8, and every other one deferred to a
     * second pass. That pass draws springs, doors, vines and ropes with their offsets and
     * extensions, after all direct tiles.
     */
    private void drawBackgroundTiles(Batch b, float camX, float camY, float viewW, float viewH) {
        int xStart = startColumn - 19 > 0 ? startColumn - 19 : 0;
        int xEnd = startColumn + 32 + 19;
        if (xEnd >= columnCount) xEnd = columnCount - 1;

        deferredTiles.clear();

        for (int y = 0; y < 28; ++y) {
            for (int x = xStart; x <= xEnd; ++x) {
                PlacedEntity te = tiles[y][x];
                if (te.region == null || !te.isBackground()) continue;
                // Skips tiles whose right edge lies left of the camera.
                if (te.gridX * 8 + te.region.getRegionWidth() < scrollX) continue;

                if (te.region == game.assets.bigPlatformLeft || te.region == game.assets.bigPlatformRight) {
                    b.draw(te.region, camX - 22.0F, viewH-te.region.getRegionHeight()-(200.0F + camY - te.region.getRegionHeight()));
                } else if (te.anchoredRight && te.region != game.assets.doorTile) {
                    b.draw(te.region, x*8+(-te.region.getRegionWidth()+8)+camX, viewH-te.region.getRegionHeight()-(y*8+camY));
                } else {
                    deferredTiles.add(te);
                }
            }
        }

        for (PlacedEntity te : (LinkedList<PlacedEntity>) deferredTiles) {
            float x = te.gridX * 8 + camX;
            float y = te.gridY * 8 + camY;

            if (te.region == game.assets.springTop) {
                y -= 8.0F;
            } else if (te.region == game.assets.springBase || te.region == game.assets.springBaseAlt) {
                x -= 8.0F;
            } else if (te.region == game.assets.springStem || te.region == game.assets.springStemAlt) {
                x -= 9.0F;
            }

            float scale = 1.0F;
            // A negative x scale mirrors around the origin at the left edge, so x moves right by
            // the width to keep the door in its cell.
            if (te.region == game.assets.doorTile && te.anchoredRight) {
                x += te.region.getRegionWidth();
                scale = -1.0F;
            } else if (te.region == game.assets.vineBody || te.region == game.assets.ropeBody) {
                drawTileNeighbors(te, b, false, camX, camY, viewW, viewH);
            } else if (te.region == game.assets.vineEnd || te.region == game.assets.ropeEnd) {
                // Extends an end piece downward with a body piece every two rows (16 px), from two
                // rows below it to the grid's last row.
                for (int fy = te.gridY + 2; fy < rowCount; fy += 2) {
                    TextureRegion r;
                    if (fy == te.gridY + 2) {
                        if (te.region == game.assets.vineEnd) r = game.assets.vineBody;
                        else r = game.assets.ropeBody;
                    } else {
                        if (te.region == game.assets.vineEnd) r = game.assets.vineBody;
                        else r = game.assets.ropeBody;
                    }
                    b.draw(r, te.gridX*8+camX, viewH-r.getRegionHeight()-(fy*8+camY));
                }
            }
            b.draw(te.region, x, viewH-te.region.getRegionHeight()-y, 0.0F, 0.0F,
                te.region.getRegionWidth(), te.region.getRegionHeight(), scale, 1.0F, 0.0F);
        }
    }

    /**
     * Tests visible fireballs against contactEntities. Every return ends the whole pass, so at
     * most one fireball is resolved per call. ShellTurtle and Bullet absorb a fireball with
     * deactivate(false); Shell, RotatingFire, Bullet2 and Podoboo let it pass; a BowserBoss is hit
     * only through its stomp area; any other contact is hit and ends the fireball with
     * deactivate(true).
     */
    private void checkFireballHits() {
        for (Fireball m : (LinkedList<Fireball>) fireballs) {
            if (!m.visible) continue;
            Bounds b = m.getBody();
            for (Interactive o : (LinkedList<Interactive>) contactEntities) {
                if (!b.overlaps(o.getBody())) continue;
                if (o instanceof Goomba && ((Goomba)o).dead) return;
                if (o instanceof ShellTurtle || o instanceof Bullet) {
                    m.deactivate(false);
                    return;
                }
                if (o instanceof Shell || o instanceof RotatingFire ||
                    o instanceof Bullet2 || o instanceof Podoboo) continue;
                if (o instanceof BowserBoss) {
                    BowserBoss boss = (BowserBoss) o;
                    if (boss.overlapsStompArea(b)) {
                        boss.takeHit();
                        m.deactivate(true);
                        return;
                    }
                } else {
                    o.onHit(m);
                    m.deactivate(true);
                    return;
                }
            }
        }
    }

    /**
     * The grate tile is skipped here and drawn later by drawGrateTiles, above the player.
     */
    private void drawSolidTiles(Batch b, float camX, float camY, float viewW, float viewH) {
        int xStart = startColumn - 19 > 0 ? startColumn - 19 : 0;
        int xEnd = xStart + 19 + 32;
        if (xEnd >= columnCount) xEnd = columnCount - 1;

        for (int y = 0; y < 28; ++y) {
            for (int x = xStart; x <= xEnd; ++x) {
                if (tiles[y][x].region == null || tiles[y][x].isBackground()) continue;
                if (tiles[y][x].gridX*8 + tiles[y][x].region.getRegionWidth() < scrollX) continue;

                float x1 = x*8+camX;
                float y1 = y*8+camY;

                if (tiles[y][x].region == game.assets.grateTile) continue;

                // The region object can be shared by many cells, so it is flipped back right after
                // drawing to leave other cells upright.
                if (tiles[y][x].flipY) tiles[y][x].region.flip(false, true);
                b.draw(tiles[y][x].region, x1, viewH-tiles[y][x].region.getRegionHeight()-y1);
                if (tiles[y][x].flipY) tiles[y][x].region.flip(false, true);
            }
        }
    }

    /**
     * Actors in respawnEntities with a spawnTile go back to that tile as copies. From entities and
     * pendingEntities it removes each actor that has a spawnTile or is one of the listed types,
     * keeping the rest. Then balance platforms reset their arms and every registered Resettable
     * resets.
     */
    private void resetEntities() {
        Iterator<Actor2> removedIt = respawnEntities.iterator();
        while (removedIt.hasNext()) {
            Actor2 actor = removedIt.next();
            if (actor.spawnTile != null) {
                removedIt.remove();
                actor.spawnTile.setEntity(actor.copyActor());
            }
        }
        Iterator it = entities.iterator();
        while (it.hasNext()) {
            Actor2 actor = (Actor2) it.next();
            if (actor.spawnTile == null && !(actor instanceof Podoboo) && !(actor instanceof Bullet) && !(actor instanceof Shell)
                    && !(actor instanceof app.player.item.Goomba) && !(actor instanceof PiranhaPlant) && !(actor instanceof Flower)
                    && !(actor instanceof Beetle) && !(actor instanceof Coin) && !(actor instanceof Mushroom)
                    && !(actor instanceof Banner)) {
                continue;
            }
            it.remove();
        }
        Iterator pendingIt = pendingEntities.iterator();
        while (pendingIt.hasNext()) {
            Actor2 actor = (Actor2) pendingIt.next();
            if (actor.spawnTile == null && !(actor instanceof Podoboo) && !(actor instanceof Bullet) && !(actor instanceof Shell)
                    && !(actor instanceof app.player.item.Goomba) && !(actor instanceof PiranhaPlant) && !(actor instanceof Flower)
                    && !(actor instanceof Beetle) && !(actor instanceof Coin) && !(actor instanceof Mushroom)
                    && !(actor instanceof Banner)) {
                continue;
            }
            pendingIt.remove();
        }
        for (Scales s : (LinkedList<Scales>) platforms) {
            s.resetArms();
        }
        for (Resettable r : resettables) {
            r.reset();
        }
    }

    /**
     * Draws only grate tiles, after the player; each is lifted 10 px and only cells in even
     * columns are painted.
     */
    private void drawGrateTiles(Batch b, float camX, float camY, float viewW, float viewH) {
        int xStart = startColumn - 19 > 0 ? startColumn - 19 : 0;
        int xEnd = xStart + 19 + 32;
        if (xEnd >= columnCount) xEnd = columnCount - 1;

        for (int y = 0; y < 28; ++y) {
            for (int x = xStart; x <= xEnd; ++x) {
                if (tiles[y][x].region == null || tiles[y][x].isBackground()) continue;
                if (tiles[y][x].gridX*8 + tiles[y][x].region.getRegionWidth() < scrollX) continue;

                float x1 = x*8+camX;
                float y1 = y*8+camY;

                if (tiles[y][x].region == game.assets.grateTile) {
                    y1 -= 10.0F;
                    if (x % 2 != 1) {
                        b.draw(tiles[y][x].region, x1, viewH-tiles[y][x].region.getRegionHeight()-y1);
                    }
                }
            }
        }
    }

    /**
     * Prepares the loaded grid once, before play: it clears the cell after each clear marker,
     * swaps hooks on row rowCount - 2 for their flipped variants, turns chain runs into chain
     * pieces with end caps, and replaces vine and rope end markers with generated columns in
     * extraTiles.
     */
    private void rebuildTiles() {
        extraTiles.clear();
        TextureRegion clear = game.assets.clearTile;

        for (int y = 0; y < rowCount; y++) {
            for (int x = 0; x < columnCount; x++) {
                // The cell right after a clear marker loses its region, and x++ also skips that
                // cell in the scan.
                if (tiles[y][x].region == clear) {
                    x++;
                    if (x < columnCount) {
                        tiles[y][x].region = null;
                    }
                }
            }
        }

        TextureRegion vineEnd = game.assets.vineEnd;
        TextureRegion vineBody = game.assets.vineBody;
        TextureRegion ropeEnd = game.assets.ropeEnd;
        TextureRegion ropeBody = game.assets.ropeBody;
        TextureRegion hookLeft = game.assets.blockLeft;
        TextureRegion hookLeftAlt = game.assets.blockLeftFlipped;
        TextureRegion hookRightAlt = game.assets.blockRightFlipped;
        TextureRegion hookRight = game.assets.blockRight;
        TextureRegion chain1 = game.assets.chainTile;
        TextureRegion chain2 = game.assets.chainTileAlt;
        TextureRegion hook = game.assets.hookTile;
        TextureRegion hookAlt = game.assets.hookTileFlipped;

        for (int col = 0; col < columnCount; col++) {
            PlacedEntity te = tiles[rowCount - 2][col];
            if (te.region == hookLeft) {
                te.region = hookLeftAlt;
                te.flipY = true;
            } else if (te.region == hookRight) {
                te.region = hookRightAlt;
                te.flipY = true;
            } else if (te.region == hook) {
                te.region = hookAlt;
                te.flipY = true;
            }
        }

        // Upward from row rowCount - 2 in steps of two, a run of chain1 becomes chain2 with its
        // top cell set back to chain1: rows 26, 24 and 22 of chain1 with row 20 different end as
        // chain2, chain2, chain1. The second loop does the same downward from row 2, flipped, with
        // the run's lowest cell as the chain1 cap.
        for (int x = 0; x < columnCount; x++) {
            for (int y = rowCount - 2; y >= 0; y += -2) {
                PlacedEntity te = tiles[y][x];
                if (te.region == chain1) {
                    te.region = chain2;
                    continue;
                }
                if (y < rowCount - 2) {
                    tiles[y + 2][x].region = chain1;
                }
                break;
            }
            for (int y = 2; y < rowCount; y += 2) {
                PlacedEntity te = tiles[y][x];
                if (te.region == chain1) {
                    te.region = chain2;
                    te.flipY = true;
                } else {
                    if (y > 2) {
                        tiles[y - 2][x].region = chain1;
                        tiles[y - 2][x].flipY = true;
                    }
                    break;
                }
            }
        }

        for (int y = 0; y < rowCount; y++) {
            for (int x = 0; x < columnCount; x++) {
                PlacedEntity te = tiles[y][x];
                // Each vine end marker is cleared and replaced by generated columns every two
                // columns to the right, each running from this row to the bottom with an end piece
                // first and body pieces below. Generation stops at the column whose right
                // neighbour on this row is also an end marker, which is cleared too: markers at
                // columns 10 and 15 give columns 10, 12 and 14.
                if (te.region == vineEnd) {
                    te.region = null;
                    for (int gx = x; gx < columnCount - 1; gx += 2) {
                        for (int gy = y; gy < rowCount; gy += 2) {
                            TextureRegion region = gy >= y + 2 ? vineBody : vineEnd;
                            extraTiles.add(new PlacedEntity(game, gy, gx, region, false));
                        }
                        if (tiles[y][gx + 1].region == vineEnd) {
                            tiles[y][gx + 1].region = null;
                            break;
                        }
                    }
                } else if (te.region == ropeEnd) {
                    // Same generation as the vine case, for ropes.
                    te.region = null;
                    for (int gx = x; gx < columnCount - 1; gx += 2) {
                        for (int gy = y; gy < rowCount; gy += 2) {
                            TextureRegion region = gy >= y + 2 ? ropeBody : ropeEnd;
                            extraTiles.add(new PlacedEntity(game, gy, gx, region, false));
                        }
                        if (tiles[y][gx + 1].region == ropeEnd) {
                            tiles[y][gx + 1].region = null;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws entities held by tiles in the draw window, except Mover and Bullet2 entities.
     */
    private void drawTileEntities(Batch b, float camX, float camY, float viewW, float viewH) {
        int xStart = startColumn - 19 > 0 ? startColumn - 19 : 0;
        int xEnd = xStart + 19 + 32;
        if (xEnd >= columnCount) xEnd = columnCount - 1;

        for (int y = 0; y < 28; ++y) {
            for (int x = xStart; x <= xEnd; ++x) {
                if (tiles[y][x].entity == null || !isDrawnWithTiles(tiles[y][x].entity)) continue;
                tiles[y][x].entity.draw(b, camX, camY, viewW, viewH);
            }
        }
    }

    /**
     * Puts the player at the saved checkpoint and rounds its column down to a multiple of 32, then
     * adds 32: column 75 gives 64 + 32 = 96.
     */
    private void restoreCheckpoint() {
        game.player.setPosition(game.player.checkpoint.pixelX, game.player.checkpoint.pixelY);
        game.player.elapsedTime = 0.0;
        needsCameraSnap = cameraSnapped = true;

        checkpointColumn = game.player.checkpoint.tileColumn / 32;
        checkpointColumn *= 32;
        checkpointColumn += 32;

        if (game.player.isBig()) game.player.frameCount = 6;
        else game.player.frameCount = 0;
    }

    /**
     * levelType 0, 5 and 3 take the dark tint, and 1, 2, 4 and 6 the light one.
     */
    private void updateBackgroundTint() {
        if (levelType == 0 || levelType == 5 || levelType == 3) {
            tint = game.assets.tintDark;
        } else if (levelType == 1 || levelType == 2 || levelType == 4 || levelType == 6) {
            tint = game.assets.tintLight;
        }
    }

    /**
     * The column is clamped into the grid but the row is not, so py must lie within the grid's
     * height. Division truncates toward zero: px -5 gives 0, and px 2000 on a 200-column grid
     * gives 250, clamped to 199.
     */
    public PlacedEntity getTileAtPixel(int px, int py) {
        int gx = px / 8;
        if (gx >= columnCount) gx = columnCount - 1;
        else if (gx < 0) gx = 0;
        int gy = py / 8;
        return tiles[gy][gx];
    }

    /**
     * pauseDebounceMs works as a debounce of at least 100 ms. update adds dt to it, and pause
     * or resume acts only once it reaches 100, then sets it back to 0. pauseKeyReleased also requires
     * the pause key to be released between toggles.
     */
    public void pause() {
        pauseKeyReleased = false;
        // Pausing is refused while the player is dying or transitioning, and before the debounce
        // reaches 100 ms; a refused call still clears pauseKeyReleased.
        if (!game.player.isDying() && pauseDebounceMs >= 100.0 && !game.player.transitioning) {
            pauseDebounceMs = 0.0;
            paused = true;
            game.player.active = true;
            game.musicController.playSound(4);
            game.musicController.stop();
            Display.saveMode();
        }
    }

    public void update(double dt) {
        if (stopped) return;
        // The debounce counts up only to 100 ms and stays there until pause or resume spends it.
        if (pauseDebounceMs < 100.0) {
            pauseDebounceMs += dt;
        }
        // The key counts as released once a frame sees it up, so holding it down never repeats a
        // toggle.
        if (!pauseKeyReleased && !game.hud.pausePressed) {
            pauseKeyReleased = true;
        }
        if (game.hud.pausePressed && pauseKeyReleased && !paused) {
            pause();
        }
        if (paused) return;

        // The clock advances unless the player is dying or in transition state 13 or 14.
        if (!game.player.isDying() && (!game.player.transitioning || game.player.state != 13 && game.player.state != 14)) {
            game.player.levelClock += dt / 1000.0;
            // The clock is capped at 9999 only while the level has no time limit. Once timeLimited is
            // set, it is measured against timeLimit. With a limit of 300, the
            // jingle plays once at 270, the music resumes once after 272.8, and the player is
            // killed after 300.
            if (!game.player.timeLimited && game.player.levelClock > 9999.0) {
                game.player.levelClock = 9999.0;
            } else if (game.player.timeLimited) {
                if (game.player.levelClock > game.player.timeLimit) {
                    game.player.die(true, false);
                } else if (game.player.levelClock + 30.0 >= game.player.timeLimit && !game.player.hurryStarted) {
                    game.musicController.stopCurrentTrack(false);
                    game.musicController.playTrackOnce(10);
                    game.player.hurryStarted = true;
                } else if (game.player.levelClock + 30.0 - 2.8 > game.player.timeLimit && game.player.hurryStarted
                        && !game.player.hurryJingleDone) {
                    game.musicController.playHurryMusic(true);
                    game.player.hurryJingleDone = true;
                }
            }
        }
        // With auto-scroll the camera moves before the tiles update, so spawning uses this frame's
        // scroll; otherwise it moves after the player and entities so it follows the player's new
        // position.
        if (autoScrolling) {
            updateCamera(dt);
        }
        updateTiles(dt);
        updateEnemies(dt);
        updateCrushers(dt);
        game.player.update(dt);
        // Nothing else runs on the frame the exit is requested.
        if (exitRequested) {
            stopped = true;
            return;
        }
        if (!game.player.transitioning) {
            if (hasRain) rainEffect.update(dt);
            if (hasSnow) snowEffect.update(dt);
            if (hasLightning) lightningEffect.update(dt);
        }
        updateEntities(dt);
        updateFireballs(dt);
        if (!autoScrolling) {
            updateCamera(dt);
        }
        // contactEntities is cleared and refilled only here. While the player is not collidable or
        // is in an action, checkFireballHits and resolveSolidCollisions reuse the previous frame's
        // list.
        if (game.player.visible && !game.player.transitioning) {
            contactEntities.clear();
            checkPlayerContacts();
            updateFadingSprites(dt);
        }
        // Fireball hits and pairwise collisions run every frame, even while the player is in a
        // transition.
        checkFireballHits();
        resolveSolidCollisions();
        updateEffects(dt);
        // The reset runs last, after every iterator of the frame has finished.
        if (pendingReset) {
            pendingReset = false;
            resetEntities();
        }
    }

    /**
     * Layers run back to front: background picture, generated vine and rope columns, background
     * tiles, platforms, regular enemies, solid tiles, directly drawn Lifecycle, Banner and
     * Flagpole actors, tile entities, crushers, background bucket, fading sprites, player, reveal
     * blocks, grates, kind 13 enemies, hazards, timed actors, fire and shells, fireballs,
     * knocked-out actors, a second player pass when dying, effects, and for levelType 3 a
     * full-screen overlay. Every sub-draw receives camX - scrollX as its x offset.
     */
    public void draw(Batch b, float camX, float camY, float viewW, float viewH) {
        if (stopped) return;
        // The batch must be a ScaledBatch; any other Batch throws ClassCastException here.
        ScaledBatch sb = (ScaledBatch) b;

        drawBackground(b, camX, camY);

        for (PlacedEntity ge : extraTiles) {
            // A generated column draws at gridX * 8 minus its width plus 16, so a 16 px wide piece
            // sits exactly at gridX * 8.
            if (ge.gridX < startColumn - 1 || ge.gridX > startColumn + 32) continue;
            b.draw(ge.region, ge.gridX*8-ge.region.getRegionWidth()+16+camX-scrollX, viewH-ge.region.getRegionHeight()-(ge.gridY*8+camY));
        }

        drawBackgroundTiles(b, -scrollX+camX, camY, viewW, viewH);
        drawPlatforms(b, -scrollX+camX, camY, viewW, viewH);
        drawEnemies(b, -scrollX+camX, camY, viewW, viewH);
        drawSolidTiles(b, -scrollX+camX, camY, viewW, viewH);

        backgroundBucket.clear();
        revealBlockBucket.clear();
        hazardBucket.clear();
        timedBucket.clear();
        fireShellBucket.clear();
        knockedOutBucket.clear();

        bucketEntities(b, -scrollX+camX, camY, viewW, viewH);

        drawTileEntities(b, -scrollX+camX, camY, viewW, viewH);
        drawCrushers(b, -scrollX+camX, camY, viewW, viewH);
        drawEntityList(b, backgroundBucket, -scrollX+camX, camY, viewW, viewH);
        drawFadingSprites(b, -scrollX+camX, camY, viewW, viewH);
        game.player.draw(b, -scrollX+camX, camY, viewW, viewH);
        drawEntityList(b, revealBlockBucket, -scrollX+camX, camY, viewW, viewH);

        drawGrateTiles(b, -scrollX+camX, camY, viewW, viewH);
        drawSpecialEnemies(b, -scrollX+camX, camY, viewW, viewH);

        drawEntityList(b, hazardBucket, -scrollX+camX, camY, viewW, viewH);
        drawEntityList(b, timedBucket, -scrollX+camX, camY, viewW, viewH);
        drawEntityList(b, fireShellBucket, -scrollX+camX, camY, viewW, viewH);
        drawFireballs(b, -scrollX+camX, camY, viewW, viewH);
        drawEntityList(b, knockedOutBucket, -scrollX+camX, camY, viewW, viewH);

        // The dying player is drawn again so it appears above all the layers drawn after the first
        // player pass.
        if (game.player.isDying()) {
            game.player.draw(b, -scrollX+camX, camY, viewW, viewH);
        }

        Iterator iterator = effects.iterator();
        while (iterator.hasNext()) {
            Effect e = (Effect) iterator.next();
            e.draw(b, -scrollX+camX, camY, viewW, viewH);
        }

        if (levelType == 3) {
            sb.beginScreen();
            game.assets.fullScreenOverlay.draw(b, 0.0F, 0.0F, OnScreenControls.instance.getWidth(), OnScreenControls.instance.getHeight());
            sb.endScreen();
        }
    }

    /**
     * Uses the same 100 ms debounce as pause; before it has elapsed the call changes nothing
     * except clearing pauseKeyReleased.
     */
    public void resume(boolean playSound) {
        pauseKeyReleased = false;
        if (pauseDebounceMs >= 100.0) {
            pauseDebounceMs = 0.0;
            paused = false;
            game.player.paused = false;
            if (playSound) {
                game.musicController.playSound(4);
            }
            game.musicController.resumeTrack();
            Display.restoreMode();
        }
    }

    /**
     * True only for a Turtle whose typeIndex is 1 or 2; resolvePair then leaves that turtle and
     * its partner at their current velocities.
     */
    public boolean isHopOrCircleTurtle(Actor2 actor) {
        if (actor instanceof Turtle) {
            Turtle t = (Turtle)actor;
            if (t.typeIndex == 1 || t.typeIndex == 2) return true;
        }
        return false;
    }

    /**
     * No bounds check: indices outside the grid throw ArrayIndexOutOfBoundsException.
     */
    public PlacedEntity getTileByIndex(int gx, int gy) {
        return tiles[gy][gx];
    }

    /**
     * Once the hurry sequence has started the normal track is never chosen: after the jingle the
     * hurry music plays, before it nothing starts. Otherwise the track follows levelType, and a
     * levelType not listed starts none.
     */
    public void playMusic() {
        if (game.player.timeLimited && game.player.hurryStarted) {
            if (game.player.hurryJingleDone) {
                game.musicController.playHurryMusic(false);
            }
        } else if (levelType == 0 || levelType == 4) {
            game.musicController.playTrack(6, false);
        } else if (levelType == 1) {
            game.musicController.playTrack(8, false);
        } else if (levelType == 2) {
            game.musicController.playTrack(9, false);
        } else if (levelType == 3) {
            game.musicController.playTrack(5, false);
        } else if (levelType == 5 || levelType == 6) {
            game.musicController.playTrack(4, false);
        }
    }

    /**
     * A status other than -1 is returned at once with nothing else loaded. Tiles and their counts
     * are set before rebuildTiles, which reads them, and levelType before updateBackgroundTint.
     * Returns 15 when mode names no zone, after the grid is already loaded, and -1 on success.
     */
    public int loadLevel(int levelIdx, int mode) {
        // An in-water Fish built with the level reads the level it plays in.
        game.currentLevel = this;
        LevelData data = game.levelList.findLevel(game, levelIdx);
        int result = data.getStatus();
        if (result != -1) return result;

        LinkedList entityList = game.levelList.getZones(levelIdx);
        levelTitle = game.levelList.getTitle();
        levelName = data.getLevelName();
        levelSubtitle = data.getLevelSubtitle();

        if (data.hasTimeLimit()) {
            hasTimeLimit = true;
            timeLimit = data.getTimeLimit();
        } else {
            hasTimeLimit = false;
        }

        tiles = data.getTiles();
        overlayTile = data.overlayTile;
        columnCount = tiles[0].length;
        rowCount = tiles.length;
        rebuildTiles();
        rightBoundary = data.getRightBoundary();
        hasBonusObject = data.hasBonusObject();
        hasRain = data.hasRain();
        hasSnow = data.hasSnow();
        hasLightning = data.hasLightning();
        hasUnderwater = data.hasUnderwater();
        autoScrolling = data.hasAutoScroll();

        themeId = LevelData.themeIdFor(data.getType());

        if (mode == -1) {
            restoreCheckpoint();
        } else {
            if (!triggerSpawnAt(entityList, mode)) return 15;
        }

        levelType = data.getType();
        levelVariant = data.getVariant();
        linkedId = data.getLinkedId();
        if (linkedId != -1) {
            linkedValue = data.getLinkedValue();
        }

        updateBackgroundTint();

        // entity pairs are stored back to back, each pair hangs from one balance platform
        ArrayList<Mover> pairs = data.balanceMovers;
        // balanceMovers must hold an even number of movers, or pairs.get(i + 1) throws. Each
        // platform is centred on the first mover and placed 8 px left of that centre. For example,
        // worldX 100 with width 16 gives 100 + 8 - 8 = 100.
        for (int i = 0; i < pairs.size(); i += 2) {
            Mover armA = pairs.get(i);
            Mover armB = pairs.get(i + 1);
            Scales s = new Scales(game, new TextureRegion[]{game.assets.sliderTexture}, armA, armB);
            s.worldX = armA.worldX + armA.width / 2 - 8.0;
            // Every platform starts at worldY 32, whatever the positions of its movers.
            s.worldY = 32.0;
            s.syncPixelPosition();
            platforms.add(s);
        }

        return -1;
    }

    /**
     * The camera starts with the player 128 px into the view, floored at 0: pixelX 100 gives
     * scrollPos 0 and pixelX 300 gives 172. After a checkpoint restore it instead starts 40 px
     * left of the checkpoint, and that position becomes minScrollX, the floor updateCamera
     * applies. Each call with hasBonusObject set adds one more Bee.
     */
    public void startLevel() {
        if (!game.player.hasStarPower()) playMusic();
        Display.resetAngles();
        game.player.started = false;
        pauseKeyReleased = false;

        game.player.resetState(false);
        scrollPos = game.player.pixelX - 128;
        if (scrollPos < 0.0) scrollPos = 0.0;
        scrollX = (int) Math.round(scrollPos);
        minScrollX = 0;
        if (needsCameraSnap) {
            needsCameraSnap = false;
            scrollX = game.player.checkpoint.pixelX - 40;
            scrollPos = scrollX;
            minScrollX = scrollX;
        }
        startColumn = getTileAtPixel(scrollX, 0).gridX;
        // levelType 3 makes the player swim and every other type turns swimming off;
        // game.currentLevel was set to this level by loadLevel.
        if (game.currentLevel.levelType == 3) {
            game.player.swimming = true;
        } else {
            game.player.swimming = false;
        }

        if (hasBonusObject) {
            entities.add(new Bee(game, game.assets.beeFrames()));
        }
        if (hasRain) rainEffect = new RainEffect(game);
        if (hasSnow) snowEffect = new SnowEffect(game, themeId);
        if (hasLightning) lightningEffect = new LightningEffect(game);
    }

    /**
     * Each Interactive other than BowserBoss, RotatingFire and Podoboo is removed and deactivated;
     * one that is on screen and visible pays one coin and 200 points and leaves a BounceCoin
     * through pendingEffects. RotatingFire and Podoboo are removed without reward, while a
     * BowserBoss and every non-Interactive actor stay.
     */
    public void retireEntities() {
        Iterator it = entities.iterator();
        while (it.hasNext()) {
            Actor2 a = (Actor2) it.next();
            if (a instanceof Interactive && !(a instanceof BowserBoss) && !(a instanceof RotatingFire) && !(a instanceof Podoboo)) {
                it.remove();
                if (a.isOnScreen() && a.visible) {
                    pendingEffects.add(new BounceCoin(game, a));
                    game.player.coinCount++;
                    game.player.score += 200;
                }
                a.active = false;
                continue;
            }
            if (a instanceof RotatingFire || a instanceof Podoboo) {
                it.remove();
            }
        }
    }

    /**
     * The view counts as 256 px wide: with 200 columns the end is reached at scrollX 1344.
     */
    public boolean isAtEnd() {
        return scrollX+256 >= tiles[0].length*8;
    }

    /**
     * && binds tighter than ||, so state 3 counts only with fellOffScreen set. When this is false,
     * updateEnemies and updateEntities freeze most of the world.
     */
    public boolean isActive() {
        return !game.player.transitioning || game.player.state == 15 || game.player.state == 16 || game.player.state == 17 || game.player.state == 3 && game.player.fellOffScreen;
    }

    /**
     * -1 when loading succeeded; any other value is loadLevel's failure status.
     */
    public int getInitResult() {
        return initResult;
    }

}
