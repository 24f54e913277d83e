/*
 * Runs the player character each frame as one of two loops. While transitioning is set, update
 * hands the tick to updateSpecialState, which plays a numbered scripted sequence: growing,
 * shrinking, gaining fire, dying, pipe and door travel, banner climb, flagpole, flag and castle
 * endings, or falling into a linked level. Otherwise the order is: fireball and coin bookkeeping,
 * then swim or walk movement, jump or swim input and physics, then the logical animation frame
 * (frameCount). updateSprite maps frameCount to a texture index (frameIndex), and
 * applyEffectSprites rewrites that index for fire, throwing and star power. Bounds clamping
 * follows, and onGround is refreshed last. Outside calls such as takeHit, die, applyPowerUp,
 * handleFlagScore, handleCastle and handleBanner only set state, transitioning and scene
 * references; updateSpecialState later clears them and may switch levels.
 */
package app.player;

import app.game.enemy.Bee;
import app.game.enemy.Bullet;
import app.game.enemy.Crab;
import app.game.enemy.Fish;
import app.game.enemy.Goomba;
import app.game.enemy.Spitter;
import app.game.enemy.Swooper;
import app.player.item.Fireball;
import app.level.block.CoinBlock;
import app.level.block.SpecialBlock;
import app.level.effect.FallingIcon;
import app.level.effect.FrameAnimation;
import app.level.effect.Pendulum;
import app.level.entity.Banner;
import app.level.entity.CastleScene;
import app.level.entity.FadingSprite;
import app.level.entity.FlagScore;
import app.level.entity.Flagpole;
import app.render.contract.BodyState;
import app.render.contract.Interactive;
import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.EdgeZone;
import app.sprite.Game;
import app.sprite.Level;
import app.sprite.Physics;
import app.sprite.PlacedEntity;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * The size is fixed at 16×32 through isSizeFixed, defaultWidth and defaultHeight. Small and big
 * forms share that box, and getBounds keeps only its lower half when the player is small or
 * crouched. flipX true means facing left, since pressing left sets it.
 */
public class Player extends Actor2 {

    /**
     * Pixel height of the eased jump arc in updateJump. handleJumpInput adds 16 to it when the
     * horizontal speed is above RUN_SPEED, giving 81.
     */
    public static double JUMP_HEIGHT=65;          // Bouncing height

    // ── Horizontal movement constants ─────────────────────────────────────
    public static double RUN_SPEED =96;
    /**
     * Computed once at class initialisation, so a later change to RUN_SPEED at run time does not
     * change this value. The movement code writes RUN_SPEED / 2 inline instead, which does follow
     * RUN_SPEED.
     */
    public static double HALF_RUN_SPEED =RUN_SPEED/2;
    // absolute speed ceiling
    public static double MAX_SPEED =160;
    // Speed change
    public static double ACCEL =208;
    /**
     * Applied when neither direction, or both, is pressed on the ground. It also slows a
     * non-running player who is above RUN_SPEED back toward it.
     */
    public static double GROUND_DECEL =192;
    /**
     * Slide-out rate for a big player crouched on the ground (frameCount 11, or down held). From
     * 96 px/s the player stops in 96/288 ≈ 0.33 s.
     */
    public static double CROUCH_DECEL =288;
    /**
     * Braking rate while pressing against the current motion on the ground, which sets a skidding
     * flag. From 96 px/s the reversal takes 0.24 s.
     */
    public static double SKID_DECEL =400;

    // ── Special state (handled in updateSpecialState) ─────────────────────
    //   1 — growing, 2 — shrinking after a hit, 3 — dying, 4 — gaining fire
    public int state;
    /**
     * While true, update skips input, movement, physics, animation, clamping and the onGround
     * refresh, and runs updateSpecialState only.
     */
    public boolean transitioning;
    /**
     * Milliseconds into the current jump arc, held within 0–500; endJumpArc and resetState zero
     * it.
     */
    public double jumpTimer;
    /**
     * worldY at the moment the jump starts. The arc in updateJump is measured upward from this
     * point.
     */
    public double jumpStartY;
    /**
     * 65 or 81 while an arc runs; endJumpArc sets it back to 0.
     */
    public double jumpHeight;
    //ledge offset
    public double ledgeOffset;

    // ── Animation helpers ─────────────────────────────────────────────────
    public double animTimer;
    /**
     * Recorded by die from its timeUp argument. It is overwritten on every die call, including
     * repeats during one death.
     */
    public boolean diedFromTimeUp;
    /**
     * Read with hurryStarted and hurryJingleDone by isLevelMusicPlaying and startStarPower to
     * decide which track is live or should start.
     */
    public boolean timeLimited;
    public boolean hurryStarted;
    public boolean hurryJingleDone;
    /**
     * When set, draw uses alternateFrames for any frameIndex that array covers, and normalFrames
     * otherwise.
     */
    public boolean useAltFrames;
    /**
     * Set when an auto-scrolling view holds the player at its left edge. Pressing right releases
     * it with Level.autoScrollSpeed.
     */
    public boolean pinnedToEdge;
    /**
     * Enables throwing in updateFireball and the fire-coloured frames in applyEffectSprites.
     * applyPowerUp sets it, and takeHit and resetState clear it.
     */
    private boolean fireMode;
    private boolean starPower;
    /**
     * frameCount shown after the grow (state 1) or shrink (state 2) flicker ends. applyPowerUp and
     * takeHit choose it from the frame the player had when the change began.
     */
    private int transitionAnim;
    /**
     * While swimming, update adds dt here and spawns a Pendulum effect whenever pendulumInterval
     * is reached.
     */
    private double pendulumTimer;
    private double pendulumInterval;
    /**
     * blinkTimer counts milliseconds of invulnerability and pauses during transitions. blinkPhase
     * cycles 0, 1, 2 once per update to drive visibility.
     */
    private double blinkTimer;
    private double blinkPhase;
    /**
     * Time since the last throw; update clears throwingFire once it passes 70 ms.
     */
    private double throwTimer;
    /**
     * starTimer is the time elapsed since star power started, and power ends at 12000 ms.
     * starFlash gathers time toward the next flash step, and starPhase is the flash step, from 0
     * to 3.
     */
    private double starTimer;
    private double starFlash;
    private double starPhase;
    /**
     * Blocks a new jump or swim stroke until the key is let go. Without it, holding jump would
     * repeat the action on every landing or frame.
     */
    private boolean jumpHeld;
    /**
     * True while updateJump sets worldY from the eased curve rather than from gravity.
     */
    private boolean jumpArcActive;
    /**
     * Big form. It changes the frame sets, getBounds, crouching, the jump sound, and whether a hit
     * shrinks or kills.
     */
    private boolean big;

    // Tile marked active while the player is shifted along a ledge.
    private PlacedEntity supportTile;
    /**
     * Result of the latest checkWallSlide. update uses it to pick between ledge walking and normal
     * movement.
     */
    private boolean onWall;
    /**
     * Direction chosen by canPushOutLeft on the latest updateLedgeWalk tick.
     */
    private boolean pushingLeft;
    /**
     * Set when a ground jump begins, and cleared on the first landing after pendingRelease is set.
     */
    public boolean jumping;
    /**
     * Cleared by updateJump once velocityY is zero or positive. canBumpFrom accepts it in place of
     * a running arc.
     */
    public boolean launched;
    /**
     * Set when the arc ends, either at its top or by an early release. handleJumpInput then waits
     * for onGround to clear jumping.
     */
    public boolean pendingRelease;
    // Game state values
    public int coinCount;
    public int lives;
    public int score;
    public boolean blinking;     // true = invulnerable window after hurt
    public boolean fellOffScreen;       // true when the player died by falling off the screen
    /**
     * Armed only when the fire key is up, the fireball cap allows it and no transition runs. One
     * press therefore throws at most one fireball.
     */
    public boolean fireReady;

    /**
     * Shows the throw pose for about 70 ms by remapping frames in applyEffectSprites.
     */
    public boolean throwingFire;

    // ── Linked level / zone state ─────────────────────────────────────────
    public EdgeZone zone;

    /**
     * When non-null, a death restarts at its spawnIndex instead of at returnLevel. enterZoneLevel
     * and reset clear it.
     */
    public FadingSprite checkpoint;
    /**
     * The states that play sound 5 on entry do so only while this is false, and then set it.
     * resetState(true) sets it to true.
     */
    public boolean soundPlayed;
    // Scrolling
    public double levelClock;
    public double timeLimit;

    /**
     * Scene objects for the flag, castle, banner and flagpole sequences. resetState clears all
     * four.
     */
    public FlagScore flagScore;
    public CastleScene castleScene;
    public Banner banner;
    public Flagpole flagpole;

    // Level data
    public int returnLevel;
    public String title;
    public String subtitle;
    public boolean paused;
    public boolean started;
    public boolean frozen;

    /**
     * Climb rate in px/s for the banner climb (state 15) and the flagpole ride (state 16). At 48
     * px/s a 96 px climb takes 2 s.
     */
    public final double climbSpeed = 48;

    public boolean noLifeLoss;     // lives are not lost and hits are ignored unless forced
    public boolean ignoreFireLimit; // bypass the 2-fireball cap
    /**
     * Selects the swim branch of update: stroke input, swim gravity, and the 72 px/s ground cap in
     * swimHorizontal.
     */
    public boolean swimming;
    public boolean crouching;
    /**
     * checkWallSlide copies onWall here before recomputing it, so its climb check can see whether
     * the player was already on the wall.
     */
    private boolean wasOnWall;
    /**
     * While true, updateLedgeWalk applies gravity instead of sliding sideways, and it clears once
     * hasGroundBelow() reports ground.
     */
    private boolean climbing;
    /**
     * Set when isTouchingCeiling reports contact. On the next updateHeadBlock a big player takes a
     * hit, and the position sync is skipped.
     */
    private boolean headBlocked;

    // Skid state
    private boolean skiddingRight;
    private boolean skiddingLeft;
    /**
     * Snapshot taken by beginOverlapScan and written back by endOverlapScan. bounceOffEnemy edits
     * this copy instead of the live values.
     */
    private double savedY;
    private double savedVelY;

    //animation
    private boolean animFlip;
    /**
     * A swim stroke spin walks spinStep forward every 150 ms until it reaches 6. spinEnd, set by a
     * stroke during a spin, folds spinStep back with modulo 3 and extends the spin.
     */
    private boolean spinning;
    private boolean spinEnd;
    private double flipTimer;
   //Swimming animation
    private double spinTimer;
    /**
     * savedSprite holds the plain texture index captured by applyPowerUp for the fire flicker.
     * lastSprite holds the index shown on the latest flicker step.
     */
    private int savedSprite;
    private int lastSprite;
    private int spinStep;
    /**
     * Enemy contacts since the player was last on the ground, counted by bounceOffEnemy and reset
     * in update and resetState.
     */
    private int stompChain;

    private boolean enabled=true;
    /**
     * markerRegion is drawn over the player during star power. The two frame arrays are swapped
     * into frames by draw.
     */
    public TextureRegion markerRegion;
    public TextureRegion[] normalFrames;
    public TextureRegion[] alternateFrames;

    /**
     * super is called first, so context is available for the marker region and for the random
     * interval in resetPendulumTimer.
     */
    public Player(Game context, TextureRegion[] frames, TextureRegion[] altFrames) {
        super(context, frames);
        this.markerRegion = context.assets.markerRegion;
        this.normalFrames = frames;
        this.alternateFrames = altFrames;
        resetPendulumTimer();
        //base offset
        insetX=2;
        insetBottom =3;
        offsetY=1;
    }

    private void stopBlink() {
        blinking = false;
        visible = true;
    }

    /**
     * nextInt(1801) yields 0 to 1800, so the interval falls between 700 and 2500 ms.
     */
    private void resetPendulumTimer() {
        pendulumTimer = 0;
        pendulumInterval = (context.random.nextInt(1801) + 700);
    }

    // ── Fireball ──────────────────────────────────────────────────────────
    private static final int MAX_FIREBALLS = 2;

    /**
     * Fireballs go into currentLevel.fireballs. The MAX_FIREBALLS cap of 2 counts every entry in that
     * list, and only ignoreFireLimit bypasses it. Throwing is blocked while crouched (frameCount
     * 11) and during transitions, and re-arming needs the fire key released.
     */
    private void updateFireball() {
        // Re-arm throwing once the fire key is released.
        if (!context.hud.fire && !fireReady
                && (context.currentLevel.fireballs.size() < MAX_FIREBALLS || ignoreFireLimit)
                && !transitioning) {
            fireReady = true;
        }

        // Throw when armed, fire is held and the fireball cap allows it.
        if (fireMode
                && frameCount != 11
                && fireReady && context.hud.fire
                && (context.currentLevel.fireballs.size() < MAX_FIREBALLS || ignoreFireLimit)
                && !transitioning) {
            // Clearing fireReady here means the key must be released, and the cap must allow it,
            // before updateFireball re-arms the next throw.
            fireReady = false;
            throwingFire = true;
            throwTimer = 0;
            context.musicController.playSound(14);
            // The fireball starts from assets.getFireSpawn(). Its entry in currentLevel.fireballs
            // counts toward the cap until it leaves that list.
            context.currentLevel.fireballs.add(new Fireball(context, context.assets.getFireSpawn()));
        }
    }


    /**
     * Returns false when onGround is set. It also returns false when the bounds' lower edge is
     * above y 224 and any of three probes (left, centre, right of that edge) has a non-clear tile
     * in its column.
     */
    private boolean isClearBelow() {
        boolean result=true;
        if(onGround) result = false;
        else if (pixelY + height - offsetY < 224) {
            Bounds b = getBounds();
            PlacedEntity tile1=context.currentLevel.getTileAtPixel(b.x, b.y + b.height);
            PlacedEntity tile2=context.currentLevel.getTileAtPixel(b.x + b.width / 2, b.y + b.height);
            PlacedEntity tile3=context.currentLevel.getTileAtPixel(b.x + b.width, b.y + b.height);
            // Each probe goes through hasSolidBelow, which walks down its column to row 27. A
            // solid tile anywhere below the player therefore counts, not only one touching the
            // feet.
            if(hasSolidBelow(tile1)||hasSolidBelow(tile2)||hasSolidBelow(tile3)){
                result=false;
            }
        }
        return result;
    }

    /**
     * False during star power, and false while timeLimited with an unspent hurryStarted. Every caller
     * here uses it to decide whether to call stopCurrentTrack(false).
     */
    private boolean isLevelMusicPlaying() {
        // Example: a time-limited level after the hurry start with the jingle not yet done returns
        // false, so callers leave the current track alone instead of stopping it.
        return !starPower && (!timeLimited || !hurryStarted || hurryJingleDone);
    }

    /**
     * Ends star power without resuming music, clears the transition and reserve flags, and loads
     * zone.targetLevel/targetEntry. returnLevel becomes targetLevel and checkpoint is cleared, so a later death
     * restarts there.
     */
    private void enterZoneLevel() {
        // stopStarPower(false) stops the star track without resuming level music, because the
        // level is about to be replaced.
        if(hasStarPower()){
            stopStarPower(false);
        }
        transitioning = false;
        state = -1;
        hurryStarted = false;
        hurryJingleDone = false;
        elapsedTime = 0;
        checkpoint = null;
        context.currentLevel.exitRequested = true;
        returnLevel = zone.targetLevel;
        // The level load happens last, after every field it could read (state, clock, checkpoint)
        // has been reset.
        context.loadLevel(zone.targetLevel, zone.targetEntry, true, true, true);
    }

    /**
     * headBlocked makes takeHit go ahead even while blinking or with noLifeLoss, because takeHit
     * also accepts headBlocked. A big player is thus shrunk out of a ceiling. A small blocked
     * player gets no position sync on that tick.
     */
    private void updateHeadBlock() {
        if(headBlocked){
            if(big){
                takeHit(false,null);
            }
        }
        else syncPixelPosition();
    }

    /**
     * Scans each pixel column between the inner edges. With width 16 and insetX 2 that is pixelX+2
     * to pixelX+13, at rows insetBottom and insetBottom+8 below pixelY. The first non-clear tile
     * ends the scan with true.
     */
    private boolean isUpperBodyBlocked() {
        boolean result = false;
        for (int x = pixelX+ insetX; x < pixelX + width- insetX; x = x+1) {
            if ((!(context.currentLevel.getTileAtPixel(x, pixelY+ insetBottom).isClear() && context.currentLevel.getTileAtPixel(x, pixelY + insetBottom+8).isClear()))) {
                result= true;;
                break;
            }
        }
      return result;
    }

    private boolean canPushOutLeft() {
        // Both tiles at the left inner edge, at the top row and 8 px below pixelY, must be clear.
        // Otherwise the result is false and updateLedgeWalk pushes right.
        if (context.currentLevel.getTileAtPixel(pixelX+ insetX, pixelY+ insetBottom).isClear() && context.currentLevel.getTileAtPixel(pixelX+ insetX, pixelY+ 8).isClear()) {
            PlacedEntity blockingTile = null;
            // Scans rightward along the top row for the first blocking tile, either a non-clear
            // tile or a clear tile whose lower neighbour is non-clear.
            for (int x = pixelX + insetX; x < pixelX + insetX +getBounds().width; x++) {
                PlacedEntity tile = context.currentLevel.getTileAtPixel(x, pixelY + insetBottom);
                PlacedEntity below = context.currentLevel.getTileByIndex(tile.gridX, tile.gridY + 1);
                if (tile.isClear()) {
                    if (!below.isClear()) {
                        blockingTile = below;
                        break;
                    }
                } else {
                    blockingTile = tile;
                    break;
                }
            }

        // Pushing left is allowed only if the column two tiles left of the blocker is still inside
        // the view. For example, blocker gridX 20 with scrollX 140 gives 144 ≥ 140, so the result
        // is true.
        return (blockingTile.gridX - 2) * 8 >= context.currentLevel.scrollX;
    }
        else return false;
    }

    private boolean isTouchingCeiling() {
       // Crouching or jumping never counts as touching the ceiling, so a jump into blocks does not
       // set headBlocked.
       return (crouching||jumping)? false:isTouchingSolid();
    }
    private boolean isStuckInWall(){
        boolean result=false;
        // Only applies while an auto-scrolling view holds the player at its left edge; a true
        // result makes update call die.
        if (context.currentLevel.autoScrolling && pinnedToEdge) {
            // Column at the player's right edge
            int tileX=(pixelX+width-insetX)/8;
            // Only columns within 16 of the level's startColumn are tested; further right the
            // method returns false.
            if (tileX <= context.currentLevel.startColumn + 16) {
                Bounds b = getBounds();
                for (int y = b.y; y < b.y + b.height; y = y + 1) {
                    // Rows outside 0 to 223 are skipped, so a player partly above or below the
                    // screen is judged only by the rows that are in range.
                    if ((y >= 0 && y < 224) && !context.currentLevel.tiles[y / 8][tileX].isClear()) {
                        return true;
                    }
                }
                return false;
            }
        }
        return result;
    }

    private void handleJumpInput(){
        // Letting go of jump mid-arc asks endJumpArc to cut it short, subject to its 90–400 ms
        // window.
        if(!context.hud.jump&&jumping){
            endJumpArc(false);
        }
        // jumpHeld only clears on the ground with the key up, and it sets while airborne with the
        // key down. A jump held through a landing therefore does not fire again until the key is
        // released.
        if(onGround&&!context.hud.jump){
            jumpHeld=false;
        }
        else if(!onGround&&context.hud.jump){
            jumpHeld=true;
        }
        // If on the ground and the player presses jump, he jumps.
        if (context.hud.jump && onGround && !jumpHeld) {
            if (big) {
                context.musicController.playSound(2);
            }
            else {
                context.musicController.playSound(3);
            }
            // jumpArcActive hands vertical motion to the eased curve in updateJump, which starts
            // from jumpStartY.
            jumping = true;
            pendingRelease = false;
            jumpHeld = true;
            jumpArcActive = true;
            jumpStartY = worldY;
            // The higher jump depends on context.player.velocityX, not on this player's velocityX.
            // Above RUN_SPEED (96) the arc is 65 + 16 = 81 px high.
            if (Math.abs(context.player.velocityX) > RUN_SPEED) {
                jumpHeight = JUMP_HEIGHT + 16;
            } else {
                jumpHeight = JUMP_HEIGHT;
            }
        }
        // Landing ends a released jump.
        if (pendingRelease) {
            if (onGround) {
                pendingRelease = false;
                jumping = false;
            }
        }
    }

    private void handleSwimInput(){
        // Releasing the key re-arms strokes at any height, unlike handleJumpInput, which needs
        // ground.
        if (!context.hud.jump&&jumpHeld){
            jumpHeld = false;
        }
        // Player press jumping in swimming level
        if (context.hud.jump && !jumpHeld) {
            //Boost
            if(worldY > 16) {
                velocityY = -96;
            }
            else if(velocityY > 0 && worldY >= 12){
                velocityY = -96;
            }
            // The first stroke starts a spin at step 1. A stroke during a spin sets spinEnd
            // instead, which updateSwimMovement uses to wrap spinStep and extend the spin.
            if(!spinning){
                spinning = true;
                spinTimer = 0;
                spinStep = 1;
            }
            else spinEnd = true;
            // The stroke sound plays on every stroke, even when no boost was given.
            context.musicController.playSound(7);
            jumpHeld = true;
        }
   }



    /**
     * Never reports a wall at the level's right end, above y 0, or with the feet below 224. When
     * onGround and not crouching, it stops horizontal motion if a non-clear tile lies at
     * insetBottom or insetBottom+8 below pixelY while the rows 16 and 24 below that are clear at
     * the left, left+8 and right edges.
     */
    private boolean checkWallSlide(){
        // update may call this twice in one tick in the wall branch. The second call then sees the
        // first call's result as wasOnWall.
        wasOnWall=onWall;
        boolean result=false;
        // With the right edge at or past the level end, the method reports no wall.
        if (pixelX + width >= context.currentLevel.columnCount * 8) result=false;
        else if (pixelY<0) result= false;
        else if(pixelY + height-offsetY>224) result= false;
        else {
            // The rows 16 and 24 below the top probe are checked at the left inner edge, left+8
            // and the right inner edge, so only a head-height obstruction with open space for the
            // body counts.
            if(!crouching&&onGround){
                for (int x = pixelX + insetX; x < pixelX + width- insetX; x = x+1) {
                    if ((!(context.currentLevel.getTileAtPixel(x, pixelY + insetBottom).isClear() && context.currentLevel.getTileAtPixel(x, pixelY + 8+insetBottom).isClear()))) {
                        // Head is blocked but the space below is free.
                        if (context.currentLevel.getTileAtPixel(pixelX + insetX, pixelY + insetBottom+16).isClear() &&
                                context.currentLevel.getTileAtPixel(pixelX + insetX+8, pixelY + insetBottom+16).isClear() &&
                                context.currentLevel.getTileAtPixel(pixelX + insetX, pixelY + insetBottom+24).isClear() &&
                                context.currentLevel.getTileAtPixel(pixelX + insetX+8, pixelY + insetBottom+24).isClear() &&
                                context.currentLevel.getTileAtPixel(pixelX + width- insetX, pixelY + insetBottom+16).isClear() &&
                                context.currentLevel.getTileAtPixel(pixelX + width- insetX, pixelY + insetBottom+24).isClear()) {
                            // climbing is cleared and horizontal speed zeroed. updateLedgeWalk
                            // then slides the player sideways at 48 px/s instead.
                            climbing = false;
                            velocityX = 0;
                            result=true;
                            break;
                        }
                    }
                }
            }
            // A big airborne player who was on the wall last tick and still has the upper body
            // blocked stays on it with climbing set. updateLedgeWalk then applies gravity until
            // ground is found.
            if ((big && wasOnWall && isUpperBodyBlocked() && !onGround)) {
                result=true;
                climbing = true;
            }
        }
        return result;
    }

    private boolean clampToBounds(){
        boolean result=false;
        // Player is at the left edge of the view.
        if (worldX <= context.currentLevel.scrollX) {
            if (velocityX < -RUN_SPEED / 2) velocityX= -RUN_SPEED / 2;
            worldX = context.currentLevel.scrollX;
            // A swimmer pressed against the edge in open water loses all horizontal speed.
            if (swimming && !onGround) {
                velocityX = 0;
            }
            pixelX = (int) worldX;
            // In auto-scrolling levels this pins the player. isStuckInWall then watches for
            // crushing, and pressing right releases with Level.autoScrollSpeed.
            if (context.currentLevel.autoScrolling) {
                pinnedToEdge = true;
            }
           result=true;
        }
        // Right edge of an auto-scrolling view.
        else if (context.currentLevel.autoScrolling && worldX + width >= context.currentLevel.scrollX + 256) {
            if (velocityX > RUN_SPEED / 2) velocityX= RUN_SPEED / 2;
            worldX = context.currentLevel.scrollX + 256 - width;
            pixelX=(int) Math.round(worldX);
           result=true;
        }
        // Right end of the level.
        else if (worldX + width > context.currentLevel.columnCount * 8) {
            worldX = context.currentLevel.columnCount * 8 - width;
            if (swimming && !onGround) {
                velocityX = 0;
            }

            if (velocityX > RUN_SPEED / 2) velocityX=RUN_SPEED/2;
            pixelX = (int) worldX;
            result=true;
        }
        else if (context.currentLevel.clampRightEdge && worldX + width > context.currentLevel.scrollX + 256 - 8) {
            worldX = context.currentLevel.scrollX + 256 - 8 - width;
        } else {
            // rightBoundary only stops the player while worldY ≤ 0, that is, above the top of the
            // screen.
            if (context.currentLevel.rightBoundary > 0 && worldY <= 0 && worldX + width - insetX > context.currentLevel.rightBoundary) {
                worldX = context.currentLevel.rightBoundary-width +insetX;
                velocityX = 0;
            }
        }
        // This bottom check runs whichever horizontal branch was taken. A linked level starts the
        // fall-through state 17, otherwise the player dies with fellOffScreen set.
        if (worldY >= 224) {
            if (context.currentLevel.linkedId != -1) {
                transitioning = true;
                state = 17;
                elapsedTime = 0;
            } else {
                die(false,true);
                worldY = 224;
                pixelY = (int) Math.round(worldY);
                velocityX = 0;
                result=true;
            }
        }
        return result;
    }

    private void updateAnimState(){
        // A swimmer shows the spin frames while spinning or airborne, chosen by spinStep modulo 3:
        // 19 to 21 when big, 22 to 24 when small.
        if (swimming && (spinning || !onGround)) {
            final int spinPhase = Math.abs(spinStep % 3);
            if(big){
                if (spinPhase == 0) frameCount=19;
                else if (spinPhase == 1) frameCount=20;
                else if (spinPhase == 2) frameCount=21;
            }
            else if (spinPhase == 0) frameCount=22;
            else if (spinPhase == 1) frameCount=23;
            else if (spinPhase == 2) frameCount=24;
        } else if (frameCount == 10 && !jumping && velocityY >= 0 && onGround) {
            frameCount = 6;
        } else if (frameCount == 5 && !jumping && velocityY >= 0) {
            frameCount = 0;
        } else if ((!jumping && ledgeOffset == 0)||frameCount==11) {
            // A big player crouches with down held on the ground when stopped or with no direction
            // pressed. Holding a direction while stopped gives the standing frame 6.
            if (big && context.hud.down && onGround && (velocityX==0||(!context.hud.left&&!context.hud.right))) {
                frameCount = 11;
                if(velocityX==0&&(context.hud.left||context.hud.right)){
                    frameCount=6;
                }
            } else if (!context.hud.down && onGround && frameCount == 11) {
                frameCount = 6;
            }
            else if (!onWall && !skiddingRight && !skiddingLeft && onGround && frameCount != 11 && (velocityX!=0||context.hud.left||context.hud.right)) {
                //is walking.
                if (big) {
                    // Entering the walk cycle resets to its first frame (7 big, 1 small) and
                    // restarts animTimer. A frame already in the cycle keeps its position.
                    if (!(frameCount==7||frameCount==8||frameCount==9||frameCount==55||frameCount==56||frameCount==57||frameCount==58||frameCount==59)) {
                        //Frame reset
                        frameCount = 7;
                        animTimer = 0;
                    }
                } else {
                    if (!(frameCount==1||frameCount==2||frameCount==3||frameCount==50||frameCount==51||frameCount==52||frameCount==53||frameCount==54)) {
                        //Frame reset
                        frameCount = 1;
                        animTimer = 0;
                    }
                }
                // Both directions held while stopped shows the standing frame rather than a walk
                // frame.
                if(velocityX == 0&&context.hud.left&&context.hud.right){
                    if(big){frameCount=6;}
                    else frameCount=0;
                }
                //Move the animation to the next frame based on the speed.
                else if(isWalkingSpeed()&&animTimer>=50){
                    animTimer = animTimer%50;
                    advanceAnimFrame();
                }
                else if(isMediumSpeed()&&animTimer>=30){
                    animTimer = animTimer%30;
                    advanceAnimFrame();
                }
                else if(isFastSpeed()&&animTimer>=15){
                    animTimer = animTimer%15;
                    advanceAnimFrame();
                }
            } else if (!skiddingLeft && !skiddingRight) {
                //He's not walking.
                if (onGround&&!context.hud.left&&!context.hud.right && frameCount != 11 && velocityX==0) {
                    if (big) {
                        frameCount = 6;
                    } else {
                        frameCount = 0;
                    }
                }
                else if(!onGround&&frameCount==6||frameCount == 0){
                    if(big){
                        frameCount=9;
                    } else {
                        frameCount = 3;
                    }
                }
            } else if (onGround) {
                if (big) {
                    frameCount = 12;
                } else {
                    frameCount = 13;
                }
            }
            else if (big) {
                frameCount = 7;
            } else {
                frameCount = 1;
            }
        } else {
            if (big) {
                frameCount = 10;
            } else {
                frameCount = 5;
            }
        }
        // crouching follows size: it is true for every small frame and for big frame 11. getBounds
        // uses the same lower-half rule, and canBumpFrom uses crouching for its row count.
        if(!big||frameCount==11) {
            crouching = true;
        }
        else {
            crouching = false;
        }
   }

    /**
     * Walking means under 93 px/s (RUN_SPEED−3), or under 69 px/s when swimming, since 96/4·3 = 72
     * and the limit is 72−3.
     */
    private boolean isWalkingSpeed(){
        final double speedX=Math.abs(velocityX);
        return (!swimming&&speedX<RUN_SPEED-3)||(swimming&&speedX<RUN_SPEED/4*3-3);
    }

    /**
     * A ±3 px/s band around the run speed, which is 96 on land and 72 in water.
     */
    private boolean isMediumSpeed(){
        final double speedX=Math.abs(velocityX);
        return (!swimming&&(speedX>=RUN_SPEED-3)&&speedX<=RUN_SPEED+3)||
               (swimming&&(speedX>=RUN_SPEED/4*3-3)&&speedX<=RUN_SPEED/4*3+3);
    }

    /**
     * Uses the land threshold of 99 px/s even while swimming.
     */
    private boolean isFastSpeed(){
        return Math.abs(velocityX)>RUN_SPEED+3;
    }

    /**
     * Big and small each cycle through eight frames: 7→8→9→55→…→59→7 and 1→2→3→50→…→54→1. A
     * frameCount outside the cycle is left unchanged.
     */
    private void advanceAnimFrame(){
        if (big) {
            if (frameCount == 7) {
                frameCount = 8;
            } else if (frameCount == 8) {
                frameCount = 9;
            } else if (frameCount == 9) {
                frameCount = 55;
            } else if (frameCount == 55) {
                frameCount = 56;
            } else if (frameCount == 56) {
                frameCount = 57;
            } else if (frameCount == 57) {
                frameCount = 58;
            } else if (frameCount == 58) {
                frameCount = 59;
            } else if (frameCount == 59) {
                frameCount = 7;
            }
        } else {
            if (frameCount == 1) {
                frameCount = 2;
            } else if (frameCount == 2) {
                frameCount = 3;
            } else if (frameCount == 3) {
                frameCount = 50;
            } else if (frameCount == 50) {
                frameCount = 51;
            } else if (frameCount == 51) {
                frameCount = 52;
            } else if (frameCount == 52) {
                frameCount = 53;
            } else if (frameCount == 53) {
                frameCount = 54;
            } else if (frameCount == 54) {
                frameCount = 1;
            }
        }
    }

    private void applyEffectSprites(){
        if (fireMode) {
            toFireSprite();
        }
        // The throw pose replaces fire walk, jump and crouch textures with throwing ones. It only
        // matches fire indices, so it has an effect only after toFireSprite has run.
        if (throwingFire) {
            if (frameIndex == 31 || frameIndex == 32 || frameIndex == 33) {
                frameIndex = 46;
            } else if (frameIndex == 34) {
                frameIndex = 47;
            } else if (frameIndex == 35) {
                frameIndex = 48;
            } else if (frameIndex == 42) {
                frameIndex = 49;
            } else if (frameIndex == 38 || frameIndex == 40) {
                frameIndex = 36;
            } else if (frameIndex == 39 || frameIndex == 41) {
                frameIndex = 37;
            }
        }
        if(!starPower){
            return;
        }else{
            // The flash is frozen during the grow (1) and fire-gain (4) transitions;
            // updateStarPower also stops adding to starFlash then.
            if ((transitioning&&(state==4||state==1))) {
            } else if ((starTimer >= 9000 && starFlash >= 150) || (starTimer < 9000 && starFlash >= 35)) {
                if (starTimer < 11925) {
                    starPhase = (starPhase + 1) % 4;
                }
                if (starTimer < 9000) {
                    starFlash -= 35;
                } else {
                    starFlash -= 150;
                }
            }
            if (starPhase == 0) {
            } else if (starPhase == 1) {
            } else if (starPhase == 2) {
            } else if (starPhase == 3) {

            }
        }
    }

    /**
     * Maps each plain texture index to its fire version. No output is also an input, so a second
     * call on the same frame changes nothing.
     */
    private void toFireSprite(){
        if (frameIndex == 0) {
            frameIndex = 31;
        } else if (frameIndex == 1) {
            frameIndex = 32;
        } else if (frameIndex == 14) {
            frameIndex = 45;
        } else if (frameIndex == 2) {
            frameIndex = 33;
        } else if (frameIndex == 3) {
            frameIndex = 34;
        } else if (frameIndex == 4) {
            frameIndex = 35;
        } else if (frameIndex == 11) {
            frameIndex = 42;
        } else if (frameIndex == 12) {
            frameIndex = 43;
        } else if (frameIndex == 13) {
            frameIndex = 44;
        } else if (frameIndex == 5) {
            frameIndex = 36;
        } else if (frameIndex == 6) {
            frameIndex = 37;
        } else if (frameIndex == 7) {
            frameIndex = 38;
        } else if (frameIndex == 8) {
            frameIndex = 39;
        } else if (frameIndex == 9) {
            frameIndex = 40;
        } else if (frameIndex == 10) {
            frameIndex = 41;
        } else if (frameIndex == 50) {
            frameIndex = 60;
        } else if (frameIndex == 51) {
            frameIndex = 61;
        } else if (frameIndex == 52) {
            frameIndex = 62;
        } else if (frameIndex == 53) {
            frameIndex = 63;
        } else if (frameIndex == 54) {
            frameIndex = 64;
        } else if (frameIndex == 65) {
            frameIndex = 81;
        } else if (frameIndex == 66) {
            frameIndex = 82;
        } else if (frameIndex == 67) {
            frameIndex = 83;
        } else if (frameIndex == 68) {
            frameIndex = 84;
        } else if (frameIndex == 69) {
            frameIndex = 85;
        } else if (frameIndex == 70) {
            frameIndex = 86;
        } else if (frameIndex == 71) {
            frameIndex = 87;
        } else if (frameIndex == 72) {
            frameIndex = 88;
        }
    }

    /**
     * Called by the fire-gain flicker with step modulo 4. Only step 1 shows the fire texture, so
     * the player shows fire for one 80 ms step in every four.
     */
    private void onSpriteTick(int frame){
        if (frame == 0) {
        }// Do nothing
        else if (frame == 1) {
            toFireSprite();
        }
    }

    private void updateBlink(double dt){
        // Blinks while invulnerable after a hit.
        if(!blinking)return;
        // The blink clock pauses during transitions, so a shrink sequence does not use up the 2000
        // ms invulnerability window.
        if (!transitioning) {
            blinkTimer += dt;
        }
        // The phase cycles once per update, whatever dt is. The player is visible on phases 0 and
        // 1 and hidden on 2, which is one update in three.
        blinkPhase=(blinkPhase+1)%3;
        visible = (blinkPhase % 3 == 0 || blinkPhase % 3 == 1);
        if (blinkTimer > 2000) {
            stopBlink();
        }
    }

    private void updateStarPower(double dt){
        if(!starPower) return;
        starTimer += dt;
        // && binds tighter than ||, so starFlash is paused only while transitioning in state 4 or
        // 1.
        if ((!transitioning || state != 4 && state != 1)) {
            starFlash += dt;
        }
        // At 12000 ms star power ends with resumeMusic true, which brings the level track back.
        if (starTimer >= 12000) {
            stopStarPower(true);
        }
    }


    private boolean hasSolidBelow(PlacedEntity start){
        PlacedEntity tile=start;
        // Walks down the column from start while tiles are clear. Passing row 27 (y 216 to 223)
        // with nothing found returns false, and the first non-clear tile returns true.
        while (tile.isClear()) {
            if (tile.gridY >= 27) {
                return false;
           }
           tile = context.currentLevel.getTileByIndex(tile.gridX, tile.gridY + 1);
        }
        return true;
    }

    private void updateSpecialState(double dt) {
        if (state == 1) {
            // Growth flicker: the texture swaps between 15 and 29 every 80 ms, with frame 0 at 480
            // to 560 and 720 to 800 ms. From 800 to 1100 ms it shows transitionAnim, then control
            // returns to normal play.
            if (elapsedTime < 800) {
                if (elapsedTime < 80) {
                    frameIndex = 15;
                } else if (elapsedTime < 160) {
                    frameIndex = 29;
                } else if (elapsedTime < 240) {
                    frameIndex = 15;
                } else if (elapsedTime < 320) {
                    frameIndex = 29;
                } else if (elapsedTime < 400) {
                    frameIndex = 15;
                } else if (elapsedTime < 480) {
                    frameIndex = 29;
                } else if (elapsedTime < 560) {
                    frameIndex = 0;
                } else if (elapsedTime < 640) {
                    frameIndex = 15;
                } else if (elapsedTime < 720) {
                    frameIndex = 29;
                } else if (elapsedTime < 800) {
                    frameIndex = 0;
                }
                applyEffectSprites();
            } else if (elapsedTime < 1100) {
                frameCount = transitionAnim;
                updateSprite(true);
            } else {
                transitioning = false;
                state = -1;
                elapsedTime = 0;
            }
        } else if (state == 2) {
            // For the first 400 ms of a shrink the current texture stays. From 400 to 1040 ms it
            // alternates 20 and 5 every 80 ms, and elapsedTime 480 gives step 6 and texture 20.
            if (elapsedTime >= 400) {
                if (elapsedTime > 1040) {
                    frameCount = transitionAnim;
                    updateSprite(true);
                    transitioning = false;
                    state = -1;
                } else {
                    int step = (int) elapsedTime / 80;
                    if (step % 2 == 0) {
                        frameIndex = 20;
                    } else if (step % 2 == 1) {
                        frameIndex = 5;
                    }
                    applyEffectSprites();
                }
            }
        } else if (state == 4) {
            if (elapsedTime > 960) {
                transitioning = false;
                state = -1;
                elapsedTime = 0;
            } else {
                // Each 80 ms step restores the plain savedSprite before onSpriteTick decides
                // whether to show the fire version. The flicker therefore never stacks
                // conversions.
                int step = (int) elapsedTime / 80;
                if (step % 4 != 0 && step % 4 != 1 && step % 4 != 2 && step % 4 != 3) {
                    frameIndex = lastSprite;
                } else {
                    frameIndex = savedSprite;
                    updateAnimState();
                    onSpriteTick(step % 4);
                    lastSprite = frameIndex;
                }
            }
        } else if (state == 3) {
            // Death: hop up, then fall off the screen.
            frameCount = 14;
            // The player is hidden once the sprite top has passed the screen bottom.
            if (pixelY >= 224) {
                visible = false;
            }
            updateSprite(true);
            // During the first 400 ms velocityY is held at −280 but worldY is not moved, so the
            // player pauses. The hop then rises under 560 px/s² for 0.5 s, about 280·0.5/2 = 70
            // px, before falling.
            if (elapsedTime < 400) {
                velocityY = -280;
            } else if (worldY < 224) {
                velocityY += 560.0 * dt / 1000;
                // The fall speed is capped at Physics.MAX_FALL_SPEED, the same limit as in other
                // falls.
                if (velocityY > Physics.MAX_FALL_SPEED) {
                    velocityY = Physics.MAX_FALL_SPEED;
                }
                worldY += velocityY * dt / 1000;
                pixelY = (int) Math.round(worldY);
            } else if (worldY >= 224 && elapsedTime > 3000) {
                resetState(true);
                context.currentLevel.exitRequested = true;
                if (checkpoint != null) {
                    // A checkpoint restarts at its spawnIndex with entry −1, and otherwise
                    // returnLevel starts at entry 0.
                    context.switchLevel(checkpoint.spawnIndex, -1, true, false);
                } else {
                    context.switchLevel(returnLevel, 0, true, false);
                }
            }
        } else if (state == 5 || state == 8) {
            // Rising out of a pipe (5) or into the next area (8).
            if (!soundPlayed) {
                context.musicController.playSound(5);
                soundPlayed = true;
            }
            // Rises at 32 px/s. State 5 ends once the feet reach zone.gridY·8. State 8 is held at
            // zone.gridY·8 and leaves for zone.targetLevel/targetEntry once above (zone.gridY + 4)·8 and after
            // more than 1000 ms.
            velocityY = -32;
            worldY += velocityY * dt / 1000;
            // Rising lowers worldY. State 8 clamps it at zone.gridY·8, so the player waits there
            // until the timer condition below is met.
            if (state == 8 && worldY < zone.gridY * 8) {
                worldY = zone.gridY * 8;
            }
            pixelY = (int) Math.round(worldY);
            if (big) {
                frameCount = 6;
            } else {
                frameCount = 0;
            }
            updateSprite(true);
            if (state == 5 && pixelY + height - offsetY <= zone.gridY * 8
                    || state == 8 && pixelY + height - offsetY <= (zone.gridY + 4) * 8 && elapsedTime > 1000) {
                transitioning = false;
                boolean leaving = state == 8;
                state = -1;
                elapsedTime = 0;
                // onGround is forced true on exit, so the first normal tick treats the player as
                // standing.
                onGround = true;
                if (leaving) {
                    if (isLevelMusicPlaying()) {
                        context.musicController.stopCurrentTrack(false);
                    }
                    context.currentLevel.exitRequested = true;
                    context.switchLevel(zone.targetLevel, zone.targetEntry, false, false);
                }
            }
        } else if (state == 6) {
            // Sinking into a pipe.
            velocityY = 32;
            worldY += velocityY * dt / 1000;
            // Sinking stops 10 px above zone.gridY·8. The switch waits for that and for more than
            // 1000 ms; zone kind 5 goes through enterZoneLevel.
            if (worldY > zone.gridY * 8 - 10) {
                worldY = zone.gridY * 8 - 10;
            }
            syncPixelPosition();
            if (big) {
                frameCount = 11;
            } else {
                frameCount = 0;
            }
            updateSprite(true);
            if (pixelY + 10 >= zone.gridY * 8 && elapsedTime > 1000) {
                transitioning = false;
                state = -1;
                elapsedTime = 0;
                if (isLevelMusicPlaying()) {
                    context.musicController.stopCurrentTrack(false);
                }
                context.currentLevel.exitRequested = true;
                // Kind 5 goes through enterZoneLevel, which also resets the clock, checkpoint and
                // returnLevel. Other kinds switch level directly and keep them.
                if (zone.kind == 5) {
                    enterZoneLevel();
                } else {
                    context.switchLevel(zone.targetLevel, zone.targetEntry, false, false);
                }
            }
        } else if (state == 7) {
            if (!soundPlayed) {
                context.musicController.playSound(5);
                soundPlayed = true;
            }
            // Descends at 32 px/s. The state ends when a big player's pixelY + insetBottom, or a
            // small player's pixelY plus half the sprite height, reaches (zone.gridY + 4)·8.
            velocityY = 32;
            worldY += velocityY * dt / 1000;
            syncPixelPosition();
            if (big) {
                frameCount = 6;
            } else {
                frameCount = 0;
            }
            updateSprite(true);
            if (big && pixelY + insetBottom >= (zone.gridY + 4) * 8 || !big && pixelY + tileHeight * 8 / 2 > (zone.gridY + 4) * 8) {
                transitioning = false;
                state = -1;
                elapsedTime = 0;
            }
        } else if (state == 11) {
            if (!soundPlayed) {
                context.musicController.playSound(5);
                soundPlayed = true;
            }
            // Walks left at RUN_SPEED/4 = 24 px/s. The end test runs only on each 50 ms frame
            // step, once the right inner edge is at or left of zone.gridX·8.
            flipX = true;
            velocityY = 0;
            velocityX = -RUN_SPEED / 4;
            worldX += velocityX * dt / 1000;
            pixelX = (int) Math.round(worldX);
            animTimer += dt;
            if (animTimer >= 50) {
                animTimer %= 50;
                if (pixelX + width - insetX <= zone.gridX * 8) {
                    transitioning = false;
                    state = -1;
                    elapsedTime = 0;
                    if (big) {
                        frameCount = 6;
                    } else {
                        frameCount = 0;
                    }
                } else {
                    advanceAnimFrame();
                    updateSprite(true);
                }
            }
        } else if (state == 12) {
            if (!soundPlayed) {
                context.musicController.playSound(5);
                soundPlayed = true;
            }
            flipX = false;
            velocityY = 0;
            velocityX = RUN_SPEED / 4;
            worldX += velocityX * dt / 1000;
            pixelX = (int) Math.round(worldX);
            animTimer += dt;
            // Ticks every 46.875 ms instead of 50, and ends once the left inner edge is 24 px past
            // zone.gridX·8.
            if (animTimer >= 46.875) {
                animTimer %= 46.875;
                if (pixelX + insetX >= zone.gridX * 8 + 24) {
                    transitioning = false;
                    state = -1;
                    elapsedTime = 0;
                    if (big) {
                        frameCount = 6;
                    } else {
                        frameCount = 0;
                    }
                } else {
                    advanceAnimFrame();
                }
            }
            updateSprite(true);
        } else if (state == 9) {
            // Example: zone.gridX 30 moves the player until pixelX passes 240. The player is then
            // hidden, and the level switches once 1000 ms have passed in the state.
            flipX = false;
            velocityY = 0;
            velocityX = RUN_SPEED / 4;
            // Moves right only until pixelX passes zone.gridX·8, then the player is hidden. The
            // switch needs that position and more than 1000 ms in this state.
            if (pixelX <= zone.gridX * 8) {
                worldX += velocityX * dt / 1000;
                pixelX = (int) Math.round(worldX);
            }
            animTimer += dt;
            if (animTimer >= 50) {
                animTimer %= 50;
                advanceAnimFrame();
            }
            if (pixelX >= zone.gridX * 8 && elapsedTime > 1000) {
                transitioning = false;
                state = -1;
                elapsedTime = 0;
                if (isLevelMusicPlaying()) {
                    context.musicController.stopCurrentTrack(false);
                }
                context.currentLevel.exitRequested = true;
                context.switchLevel(zone.targetLevel, zone.targetEntry, false, false);
            } else if (pixelX >= zone.gridX * 8) {
                visible = false;
            }
            updateSprite(true);
        } else if (state == 10) {
            flipX = true;
            velocityY = 0;
            velocityX = -RUN_SPEED / 4;
            // Mirror of state 9, with 8 px margins either side of zone.gridX·8.
            if (pixelX >= zone.gridX * 8 + 8) {
                worldX += velocityX * dt / 1000;
                pixelX = (int) Math.round(worldX);
            }
            animTimer += dt;
            if (animTimer >= 50) {
                animTimer %= 50;
                advanceAnimFrame();
            }
            if (pixelX - width <= zone.gridX * 8 && elapsedTime > 1000) {
                transitioning = false;
                state = -1;
                elapsedTime = 0;
                if (isLevelMusicPlaying()) {
                    context.musicController.stopCurrentTrack(false);
                }
                context.currentLevel.exitRequested = true;
                context.switchLevel(zone.targetLevel, zone.targetEntry, false, false);
            } else if (pixelX - width <= zone.gridX * 8 - 8) {
                visible = false;
            }
            updateSprite(true);
        } else if (state == 14) {
            // Castle ending sequence.
            castleScene.update(dt);
            // castleScene.frameCount drives this sequence. Step 0 waits for the bowser to be hurt
            // or 300 ms, and step 1 waits for countdownDone. Step 2 starts the run once the bowser
            // is hurt or after 1000 ms, and steps 3–5 run at RUN_SPEED under gravity until 144 px
            // before the level end. Steps 6 and 7 wait here. Step 9 leaves through stage after
            // 1000 ms once messageShown, or after 3000 ms regardless.
            if (castleScene.frameCount == 0) {
                // A knocked-out castleScene.bowser skips the countdown step and goes straight to
                // step 2.
                if (castleScene.bowser.knockedOut) {
                    castleScene.frameCount = 2;
                } else if (elapsedTime > 300) {
                    castleScene.frameCount = 1;
                    elapsedTime = 0;
                    castleScene.elapsedTime = 0;
                }
            } else if (castleScene.frameCount == 1) {
                if (castleScene.countdownDone) {
                    castleScene.frameCount = 2;
                    elapsedTime = 0;
                }
            } else if (castleScene.frameCount == 2) {
                if (castleScene.bowser.knockedOut || elapsedTime > 1000) {
                    // The current track and track 10 are stopped and track 2 plays once before the
                    // run begins at full RUN_SPEED.
                    context.musicController.stopCurrentTrack(false);
                    context.musicController.stopTrack(10);
                    context.musicController.playTrackOnce(2);
                    castleScene.started = true;
                    castleScene.frameCount = 3;
                    velocityX = RUN_SPEED;
                }
            } else if (castleScene.frameCount == 3) {
                // The scripted run uses the normal physics path: save the previous position, move,
                // apply gravity, then resolve collisions in updatePhysics.
                savePreviousPosition(dt);
                worldX += velocityX * dt / 1000;
                accelerateY(dt, Level.GRAVITY);
                updatePhysics();
                syncPixelPosition();
                if (hasGroundBelow()) {
                    castleScene.frameCount = 4;
                }
            } else if (castleScene.frameCount == 4) {
                if (big) {
                    frameCount = 9;
                } else {
                    frameCount = 3;
                }
                animTimer = 0;
                castleScene.frameCount = 5;
                flipX = false;
                // clampRightEdge is cleared on the level, so the level no longer holds the player
                // 8 px inside the view's right edge.
                context.currentLevel.clampRightEdge = false;
            } else if (castleScene.frameCount == 5) {
                savePreviousPosition(dt);
                worldX += velocityX * dt / 1000;
                accelerateY(dt, Level.GRAVITY);
                updatePhysics();
                syncPixelPosition();
                animTimer += dt;
                // Run frames step every 15 ms, and only while on the ground, so a fall shows a
                // fixed frame.
                if (animTimer >= 15 && hasGroundBelow()) {
                    animTimer %= 15;
                    advanceAnimFrame();
                    updateSprite(true);
                }
                // The run stops 144 px before the level end. For example, 200 columns stop worldX
                // at 1600 − 144 = 1456.
                if (worldX >= context.currentLevel.columnCount * 8 - 144) {
                    worldX = context.currentLevel.columnCount * 8 - 144;
                    syncPixelPosition();
                    if (big) {
                        frameCount = 6;
                    } else {
                        frameCount = 0;
                    }
                    updateSprite(true);
                    castleScene.frameCount = 6;
                }
            } else if (castleScene.frameCount != 6 && castleScene.frameCount != 7) {
                if (castleScene.frameCount == 8) {
                    elapsedTime = 0;
                    castleScene.frameCount = 9;
                } else if (castleScene.frameCount == 9 && (castleScene.messageShown && elapsedTime > 1000 || elapsedTime > 3000)) {
                    zone = castleScene.stage;
                    enterZoneLevel();
                }
            }
        } else if (state == 13) {
            // Flagpole slide, walk off and fireworks.
            flagScore.update(dt);
            // The view scrolls right at 24 px/s until its right edge reaches the level end,
            // columnCount·8 − 256.
            if (context.currentLevel.scrollX < context.currentLevel.columnCount * 8 - 256) {
                context.currentLevel.scrollPos += 24.0 * dt / 1000;
                context.currentLevel.scrollX = (int) Math.round(context.currentLevel.scrollPos);
            }
            // flagScore.frameCount drives this sequence. Step 0 stops music and plays sound 15.
            // Step 1 slides down at 136 px/s to y 144 and waits for reachedTop. Steps 2–3 turn and
            // wait 750 ms. Steps 4–5 walk off at 48 px/s and hide 104 px past the flag. Step 8
            // waits 1500 ms when timeLimited (the level has a time limit), otherwise 3250 ms. Step 7
            // fires one firework per 500 ms at 500 points each. Step 10 leaves through stage. Step 9 only holds elapsedTime
            // at 0, and nothing here moves it on.
            if (flagScore.frameCount == 0) {
                context.musicController.stopCurrentTrack(false);
                context.musicController.stopTrack(10);
                context.musicController.playSound(15);
                flagScore.frameCount = 1;
            } else if (flagScore.frameCount == 1) {
                // The slide moves 136 px/s down and steps the climb frames every 14 ms. The big
                // cycle is 17, 18, 68…75 and the small cycle is 15, 16, 60…67.
                worldY += 136.0 * dt / 1000;
                animTimer += dt;
                if (animTimer >= 14) {
                    animTimer %= 14;
                    if (big) {
                        if (frameCount == 17) {
                            frameCount = 18;
                        } else if (frameCount == 18) {
                            frameCount = 68;
                        } else if (frameCount == 68) {
                            frameCount = 69;
                        } else if (frameCount == 69) {
                            frameCount = 70;
                        } else if (frameCount == 70) {
                            frameCount = 71;
                        } else if (frameCount == 71) {
                            frameCount = 72;
                        } else if (frameCount == 72) {
                            frameCount = 73;
                        } else if (frameCount == 73) {
                            frameCount = 74;
                        } else if (frameCount == 74) {
                            frameCount = 75;
                        } else if (frameCount == 75) {
                            frameCount = 17;
                        }
                    } else if (frameCount == 15) {
                        frameCount = 16;
                    } else if (frameCount == 16) {
                        frameCount = 60;
                    } else if (frameCount == 60) {
                        frameCount = 61;
                    } else if (frameCount == 61) {
                        frameCount = 62;
                    } else if (frameCount == 62) {
                        frameCount = 63;
                    } else if (frameCount == 63) {
                        frameCount = 64;
                    } else if (frameCount == 64) {
                        frameCount = 65;
                    } else if (frameCount == 65) {
                        frameCount = 66;
                    } else if (frameCount == 66) {
                        frameCount = 67;
                    } else if (frameCount == 67) {
                        frameCount = 15;
                    }
                    updateSprite(true);
                }
                if (worldY >= 144) {
                    worldY = 144;
                }
                // The exact comparison works because the lines above clamp worldY to 144.
                if (worldY == 144 && flagScore.reachedTop) {
                    flagScore.frameCount = 2;
                }
            } else if (flagScore.frameCount == 2) {
                flipX = true;
                elapsedTime = 0;
                flagScore.frameCount = 3;
            } else if (flagScore.frameCount == 3) {
                if (elapsedTime >= 750) {
                    flagScore.frameCount = 4;
                    context.musicController.playTrackOnce(1);
                }
            } else if (flagScore.frameCount == 4) {
                if (big) {
                    frameCount = 9;
                } else {
                    frameCount = 3;
                }
                velocityX = RUN_SPEED / 2;
                animTimer = 0;
                flagScore.frameCount = 5;
                flipX = false;
                updateSprite(true);
            } else if (flagScore.frameCount == 5) {
                accelerateY(dt, Level.GRAVITY);
                updatePhysics();
                worldX += velocityX * dt / 1000;
                animTimer += dt;
                if (animTimer >= 30) {
                    animTimer %= 30;
                    advanceAnimFrame();
                    updateSprite(true);
                }
                if (worldX > flagScore.pixelX + 104) {
                    visible = false;
                    elapsedTime = 0;
                    // With a time limit and a positive targetDistance, sound 18 plays and the
                    // sequence parks in step 9. Otherwise step 8 waits before the fireworks check.
                    if (timeLimited && flagScore.targetDistance > 0) {
                        context.musicController.playSound(18);
                        flagScore.frameCount = 9;
                    } else {
                        flagScore.frameCount = 8;
                    }
                }
            } else if (flagScore.frameCount == 9) {
                elapsedTime = 0;
            } else if (flagScore.frameCount == 8) {
                if (timeLimited && elapsedTime > 1500 || elapsedTime > 3250) {
                    elapsedTime = 0;
                    flagScore.frameCount = 6;
                }
            } else if (flagScore.frameCount != 6) {
                // Example: scoreType 3 gives three fireworks about 500 ms apart and 1500 points.
                // After the last one, 1750 more ms lead to step 10.
                if (flagScore.frameCount == 7) {
                    if (elapsedTime > 500) {
                        if (flagScore.scoreType == 0) {
                            if (elapsedTime > 1750) {
                                flagScore.frameCount = 10;
                            }
                        } else {
                            context.currentLevel.pendingEffects.add(new FrameAnimation(context, flagScore.fireworkPosition()));
                            flagScore.scoreType--;
                            score += 500;
                            elapsedTime = 0;
                        }
                    }
                } else if (flagScore.frameCount == 10) {
                    zone = flagScore.stage;
                    enterZoneLevel();
                    // The early return skips the syncPixelPosition below, since enterZoneLevel has
                    // already loaded another level.
                    return;
                }
            } else if (flagScore.scoreType == 0 && (!timeLimited || context.player.timeRemaining() == 0) && elapsedTime > 1750) {
                flagScore.frameCount = 10;
            } else {
                flagScore.frameCount = 7;
                elapsedTime = 0;
            }
            syncPixelPosition();
        } else if (state == 15) {
            // Climbing up past a banner.
            worldY -= climbSpeed * dt / 1000;
            // Climbs at 48 px/s. The climb frames stop advancing while banner.growing, but movement
            // continues. The state ends when the whole sprite is above y 0.
            if (!banner.growing) {
                animTimer += dt;
            }
            // The climb frames step every 25 ms through the same big and small cycles as the flag
            // slide.
            if (animTimer >= 25) {
                animTimer %= 25;
                if (big) {
                    if (frameCount == 17) {
                        frameCount = 18;
                    } else if (frameCount == 18) {
                        frameCount = 68;
                    } else if (frameCount == 68) {
                        frameCount = 69;
                    } else if (frameCount == 69) {
                        frameCount = 70;
                    } else if (frameCount == 70) {
                        frameCount = 71;
                    } else if (frameCount == 71) {
                        frameCount = 72;
                    } else if (frameCount == 72) {
                        frameCount = 73;
                    } else if (frameCount == 73) {
                        frameCount = 74;
                    } else if (frameCount == 74) {
                        frameCount = 75;
                    } else if (frameCount == 75) {
                        frameCount = 17;
                    }
                } else if (frameCount == 15) {
                    frameCount = 16;
                } else if (frameCount == 16) {
                    frameCount = 60;
                } else if (frameCount == 60) {
                    frameCount = 61;
                } else if (frameCount == 61) {
                    frameCount = 62;
                } else if (frameCount == 62) {
                    frameCount = 63;
                } else if (frameCount == 63) {
                    frameCount = 64;
                } else if (frameCount == 64) {
                    frameCount = 65;
                } else if (frameCount == 65) {
                    frameCount = 66;
                } else if (frameCount == 66) {
                    frameCount = 67;
                } else if (frameCount == 67) {
                    frameCount = 15;
                }
            }
            syncPixelPosition();
            updateSprite(true);
            // The test uses worldY + height, so it holds only once the sprite's lower edge has
            // passed y 0.
            if (worldY + height < 0) {
                transitioning = false;
                state = -1;
                elapsedTime = 0;
                if (isLevelMusicPlaying()) {
                    context.musicController.stopCurrentTrack(false);
                }
                context.currentLevel.exitRequested = true;
                context.switchLevel(zone.targetLevel, zone.targetEntry, false, false);
            }
        } else if (state == 16) {
            // Riding the flagpole down.
            savePreviousPosition(dt);
            // On first entry the pole is read from the tile entity at zone.gridY/column. That tile
            // must hold a Flagpole, or the cast throws ClassCastException.
            if (flagpole == null) {
                // The pole is moved to worldY 208 and sound 11 plays, once per sequence, since
                // resetState sets flagpole back to null.
                flagpole = (Flagpole) context.currentLevel.tiles[zone.gridY][zone.gridX].entity;
                flagpole.worldY = 208;
                flagpole.pixelY = (int) flagpole.worldY;
                context.musicController.playSound(11);
            }
            if (flagpole.frameCount == 0) {
                // Step 0 starts the pole lowering and moves to step 1. While the pole reports step
                // 1, this branch only saves the position and redraws.
                flagpole.startLowering();
                flagpole.frameCount = 1;
            } else if (flagpole.frameCount == 2) {
                animTimer += dt;
                if (animTimer >= 25) {
                    animTimer %= 25;
                    if (big) {
                        if (frameCount == 17) {
                            frameCount = 18;
                        } else if (frameCount == 18) {
                            frameCount = 68;
                        } else if (frameCount == 68) {
                            frameCount = 69;
                        } else if (frameCount == 69) {
                            frameCount = 70;
                        } else if (frameCount == 70) {
                            frameCount = 71;
                        } else if (frameCount == 71) {
                            frameCount = 72;
                        } else if (frameCount == 72) {
                            frameCount = 73;
                        } else if (frameCount == 73) {
                            frameCount = 74;
                        } else if (frameCount == 74) {
                            frameCount = 75;
                        } else if (frameCount == 75) {
                            frameCount = 17;
                        }
                    } else if (frameCount == 15) {
                        frameCount = 16;
                    } else if (frameCount == 16) {
                        frameCount = 60;
                    } else if (frameCount == 60) {
                        frameCount = 61;
                    } else if (frameCount == 61) {
                        frameCount = 62;
                    } else if (frameCount == 62) {
                        frameCount = 63;
                    } else if (frameCount == 63) {
                        frameCount = 64;
                    } else if (frameCount == 64) {
                        frameCount = 65;
                    } else if (frameCount == 65) {
                        frameCount = 66;
                    } else if (frameCount == 66) {
                        frameCount = 67;
                    } else if (frameCount == 67) {
                        frameCount = 15;
                    }
                    updateSprite(true);
                }
                // worldY falls at climbSpeed until it reaches 224 − flagpole.height + 8. A 64 px
                // pole stops it at 168, and the player then turns to face left beside the pole.
                worldY -= climbSpeed * dt / 1000;
                if (worldY <= 224 - flagpole.height + 8) {
                    worldY = 224 - flagpole.height + 8;
                    flagpole.frameCount = 3;
                    elapsedTime = 0;
                    flipX = true;
                    worldX = flagpole.pixelX + 8 - insetX;
                }
            } else if (flagpole.frameCount == 3) {
                if (elapsedTime >= 500) {
                    flagpole.frameCount = 4;
                }
            } else if (flagpole.frameCount == 4) {
                // Step 4 shifts the player 8 px right and leaves the transition with a walk frame,
                // or a swim frame when swimming.
                worldX += 8;
                velocityY = 0;
                flipX = false;
                transitioning = false;
                state = -1;
                if (big) {
                    if (swimming) {
                        frameCount = 19;
                    } else {
                        frameCount = 7;
                    }
                } else if (swimming) {
                    frameCount = 22;
                } else {
                    frameCount = 1;
                }
            }
            syncPixelPosition();
            updateSprite(true);
        } else if (state == 17 && elapsedTime >= 1000) {
            // Fell into the linked level.
            transitioning = false;
            state = -1;
            context.musicController.stopCurrentTrack(false);
            context.switchLevel(context.currentLevel.linkedId, context.currentLevel.linkedValue, false, false);
        }
    }

    /**
     * Uses canPushOutLeft to move 48 px/s left when true and right otherwise, holding worldY at
     * pixelY. While climbing, gravity runs instead until hasGroundBelow() returns true.
     */
    private void updateLedgeWalk(double dt) {
        if (!climbing) {
            // The direction is chosen afresh every tick, so the slide can reverse when
            // canPushOutLeft changes its answer as the player moves.
            pushingLeft = canPushOutLeft();
            if (pushingLeft) {
                worldX -= 48.0 * dt / 1000;
            } else {
                worldX += 48.0 * dt / 1000;
            }
            velocityY = 0;
            worldY = pixelY;
        } else {
            accelerateY(dt, Level.GRAVITY);
            if (hasGroundBelow()) {
                climbing = false;
            }
        }
    }

    /**
     * Maps the logical frameCount to a texture index. Swim frames pick one of two textures from
     * animFlip, and a frameCount with no entry leaves frameIndex unchanged.
     */
    private void updateSprite(boolean applyEffects) {
        if (frameCount == 6) {
            frameIndex = 0;
        } else if (frameCount == 10) {
            frameIndex = 1;
        } else if (frameCount == 11) {
            frameIndex = 14;
        } else if (frameCount == 0) {
            frameIndex = 15;
        } else if (frameCount == 5) {
            frameIndex = 16;
        } else if (frameCount == 7) {
            frameIndex = 2;
        } else if (frameCount == 8) {
            frameIndex = 3;
        } else if (frameCount == 9) {
            frameIndex = 4;
        } else if (frameCount == 55) {
            frameIndex = 50;
        } else if (frameCount == 56) {
            frameIndex = 51;
        } else if (frameCount == 57) {
            frameIndex = 52;
        } else if (frameCount == 58) {
            frameIndex = 53;
        } else if (frameCount == 59) {
            frameIndex = 54;
        } else if (frameCount == 12) {
            frameIndex = 11;
        } else if (frameCount == 1) {
            frameIndex = 17;
        } else if (frameCount == 2) {
            frameIndex = 18;
        } else if (frameCount == 3) {
            frameIndex = 19;
        } else if (frameCount == 50) {
            frameIndex = 55;
        } else if (frameCount == 51) {
            frameIndex = 56;
        } else if (frameCount == 52) {
            frameIndex = 57;
        } else if (frameCount == 53) {
            frameIndex = 58;
        } else if (frameCount == 54) {
            frameIndex = 59;
        } else if (frameCount == 13) {
            frameIndex = 26;
        } else if (frameCount == 14) {
            frameIndex = 30;
        } else if (frameCount == 15) {
            frameIndex = 27;
        } else if (frameCount == 16) {
            frameIndex = 28;
        } else if (frameCount == 60) {
            frameIndex = 73;
        } else if (frameCount == 61) {
            frameIndex = 74;
        } else if (frameCount == 62) {
            frameIndex = 75;
        } else if (frameCount == 63) {
            frameIndex = 76;
        } else if (frameCount == 64) {
            frameIndex = 77;
        } else if (frameCount == 65) {
            frameIndex = 78;
        } else if (frameCount == 66) {
            frameIndex = 79;
        } else if (frameCount == 67) {
            frameIndex = 80;
        } else if (frameCount == 17) {
            frameIndex = 12;
        } else if (frameCount == 18) {
            frameIndex = 13;
        } else if (frameCount == 68) {
            frameIndex = 65;
        } else if (frameCount == 69) {
            frameIndex = 66;
        } else if (frameCount == 70) {
            frameIndex = 67;
        } else if (frameCount == 71) {
            frameIndex = 68;
        } else if (frameCount == 72) {
            frameIndex = 69;
        } else if (frameCount == 73) {
            frameIndex = 70;
        } else if (frameCount == 74) {
            frameIndex = 71;
        } else if (frameCount == 75) {
            frameIndex = 72;
        } else if (frameCount == 22) {
            if (animFlip) {
                frameIndex = 20;
            } else {
                frameIndex = 21;
            }
        } else if (frameCount == 19) {
            if (animFlip) {
                frameIndex = 5;
            } else {
                frameIndex = 6;
            }
        } else if (frameCount == 23) {
            if (animFlip) {
                frameIndex = 22;
            } else {
                frameIndex = 23;
            }
        } else if (frameCount == 20) {
            if (animFlip) {
                frameIndex = 7;
            } else {
                frameIndex = 8;
            }
        } else if (frameCount == 24) {
            if (animFlip) {
                frameIndex = 24;
            } else {
                frameIndex = 25;
            }
        } else if (frameCount == 21) {
            if (animFlip) {
                frameIndex = 9;
            } else {
                frameIndex = 10;
            }
        }
        // Passing false gives the plain frame, which applyPowerUp relies on.
        if (applyEffects) {
            applyEffectSprites();
        }
    }

    private void updateSwimMovement(double dt) {
        if (!onGround) {
            flipTimer += dt;
            // Subtracting 70 instead of zeroing keeps the remainder, so the flip rate does not
            // drift with uneven dt.
            if (flipTimer > 70) {
                animFlip = !animFlip;
                flipTimer -= 70;
            }
            if (spinning) {
                spinTimer += dt;
                // spinStep advances every 150 ms, and the spin ends at 6, five steps or 750 ms
                // after a fresh stroke.
                if (spinTimer >= 150) {
                    spinStep++;
                    // A stroke during a spin folds the step back. Step 4 becomes 5, then 5 % 3 =
                    // 2, so four more steps follow before the spin ends.
                    if (spinEnd) {
                        spinStep %= 3;
                        spinEnd = false;
                    }
                    spinTimer = 0;
                }
                if (spinStep == 6) {
                    spinStep = 0;
                    spinning = false;
                    spinTimer = 0;
                }
            }
        }
        // With no ledge offset the normal swim control runs, otherwise the player is drifted off
        // the ledge first.
        if (ledgeOffset == 0) {
            clearLedgeOffset();
            swimHorizontal(dt);
        } else {
            driftOffLedge(dt);
        }
    }

    private void updateAirMovement(double dt) {
        // Handles both ground and air for the walking case. The ledge drift takes priority over
        // player control until the offset is used up.
        if (ledgeOffset == 0) {
            clearLedgeOffset();
            walkHorizontal(dt);
        } else {
            driftOffLedge(dt);
        }
    }

    // Moves the player sideways until the ledge offset is used up.
    private void driftOffLedge(double dt) {
        if (ledgeOffset < 0) {
            // Moves toward a zero offset at the larger of the player's own speed and 48 px/s.
            // Example: offset −3 with no speed on a 16 ms frame moves 0.768 px left and leaves
            // −2.232.
            if (-velocityX * dt / 1000 > 48.0 * dt / 1000) {
                worldX += velocityX * dt / 1000;
                ledgeOffset += -(velocityX * dt) / 1000;
            } else {
                worldX -= 48.0 * dt / 1000;
                ledgeOffset += 48.0 * dt / 1000;
            }
            // Overshoot is given back so the total shift equals the offset. Example: −0.5 with a
            // 0.768 px step leaves 0.268, added back to worldX. Any speed pushing back toward the
            // ledge is then dropped.
            if (ledgeOffset > 0) {
                worldX += ledgeOffset;
                ledgeOffset = 0;
                clearLedgeOffset();
                if (velocityX > 0) {
                    velocityX = 0;
                }
            }
        } else if (ledgeOffset > 0) {
            if (velocityX * dt / 1000 > 48.0 * dt / 1000) {
                worldX += velocityX * dt / 1000;
                ledgeOffset -= velocityX * dt / 1000;
            } else {
                worldX += 48.0 * dt / 1000;
                ledgeOffset -= 48.0 * dt / 1000;
            }
            if (ledgeOffset < 0) {
                worldX += ledgeOffset;
                ledgeOffset = 0;
                clearLedgeOffset();
                if (velocityX < 0) {
                    velocityX = 0;
                }
            }
        }
    }

    /**
     * Pressed input is capped at 96 px/s. When onGround, speed is capped at 72 px/s
     * (RUN_SPEED·3/4) and a skid caps it at 48. When onGround is false, only the pressed
     * direction sets flipX.
     */
    private void swimHorizontal(double dt) {
        if (isWalkingAnim()) {
            animTimer += dt;
        }
        // Pressing right while pinned in an auto-scrolling view gives the player
        // Level.autoScrollSpeed and releases the pin.
        if (pinnedToEdge && context.hud.right) {
            velocityX = Level.autoScrollSpeed;
            pinnedToEdge = false;
        }
        if (context.hud.left && !context.hud.right) {
            if (-velocityX > RUN_SPEED) {
                velocityX = -RUN_SPEED;
            } else if (onGround && velocityX > RUN_SPEED / 2) {
                velocityX = RUN_SPEED / 2;
            } else {
                velocityX -= ACCEL * dt / 1000;
            }
        } else if (!context.hud.left && context.hud.right) {
            if (velocityX > RUN_SPEED) {
                velocityX = RUN_SPEED;
            } else if (onGround && velocityX < -RUN_SPEED / 2) {
                velocityX = -RUN_SPEED / 2;
            } else {
                velocityX += ACCEL * dt / 1000;
            }
        }
        if (onGround) {
            // A big swimmer crouched on the ground brakes at CROUCH_DECEL. Otherwise, with no
            // direction or both directions held, the swimmer brakes at GROUND_DECEL.
            if (frameCount == 11) {
                if (velocityX < 0) {
                    velocityX += CROUCH_DECEL * dt / 1000;
                    if (velocityX > 0) {
                        velocityX = 0;
                    }
                } else if (velocityX > 0) {
                    velocityX -= CROUCH_DECEL * dt / 1000;
                    if (velocityX < 0) {
                        velocityX = 0;
                    }
                } else {
                    velocityX = 0;
                }
            } else if (context.hud.left && context.hud.right || !context.hud.left && !context.hud.right) {
                if (velocityX < 0) {
                    velocityX += GROUND_DECEL * dt / 1000;
                    if (velocityX > 0) {
                        velocityX = 0;
                    }
                } else if (velocityX > 0) {
                    velocityX -= GROUND_DECEL * dt / 1000;
                    if (velocityX < 0) {
                        velocityX = 0;
                    }
                }
            }
            // Landing while not rising ends any spin.
            if (velocityY >= 0) {
                spinning = false;
            }
            // Pressing against ground motion marks a skid and caps the speed at 48 px/s. Without a
            // skid the ground speed is capped at 72 px/s.
            if (velocityX < 0 && context.hud.right) {
                skiddingLeft = true;
                if (velocityX < -RUN_SPEED / 2) {
                    velocityX = -RUN_SPEED / 2;
                }
            } else if (velocityX > 0 && context.hud.left) {
                skiddingRight = true;
                if (velocityX > RUN_SPEED / 2) {
                    velocityX = RUN_SPEED / 2;
                }
            } else if (velocityX > RUN_SPEED / 4 * 3) {
                velocityX = RUN_SPEED / 4 * 3;
            } else if (velocityX < -RUN_SPEED / 4 * 3) {
                velocityX = -RUN_SPEED / 4 * 3;
            }
            // Facing follows motion, except during a skid. A rightward skid (moving right,
            // pressing left) faces left, and a leftward skid faces right.
            if (velocityX > 0) {
                flipX = skiddingRight;
            } else if (velocityX < 0) {
                flipX = !skiddingLeft;
            }
            // A skid flag clears once velocity reaches zero or reverses.
            if (velocityX >= 0) {
                skiddingLeft = false;
            }
            if (velocityX <= 0) {
                skiddingRight = false;
            }
        } else if (context.hud.left && !context.hud.right) {
            flipX = true;
        } else if (!context.hud.left && context.hud.right) {
            flipX = false;
        }
        worldX += velocityX * dt / 1000;
    }

    private void walkHorizontal(double dt) {
        if (isWalkingAnim()) {
            animTimer += dt;
        }
        if (pinnedToEdge && context.hud.right) {
            velocityX = Level.autoScrollSpeed;
            pinnedToEdge = false;
        }
        // Ground control applies unless the player is crouched (frame 11, or big with down held).
        // When onGround is false this branch always runs, so crouch deceleration never applies
        // in the air.
        if (frameCount != 11 && (!big || !context.hud.down) || !onGround) {
            if (onGround) {
                if (context.hud.fire) {
                    // With the fire key held on the ground: releasing the direction brakes at
                    // GROUND_DECEL, and pressing a direction accelerates at ACCEL with no cap but
                    // MAX_SPEED. Pressing against any motion skids at SKID_DECEL.
                    if (context.hud.left && context.hud.right || !context.hud.left && !context.hud.right) {
                        if (velocityX < 0) {
                            if (!skiddingLeft) {
                                flipX = true;
                            }
                            velocityX += GROUND_DECEL * dt / 1000;
                            if (velocityX > 0) {
                                velocityX = 0;
                            }
                        } else if (velocityX > 0) {
                            if (!skiddingRight) {
                                flipX = false;
                            }
                            velocityX -= GROUND_DECEL * dt / 1000;
                            if (velocityX < 0) {
                                velocityX = 0;
                            }
                        }
                    } else if (context.hud.left && !context.hud.right) {
                        flipX = true;
                        if (velocityX <= 0) {
                            velocityX -= ACCEL * dt / 1000;
                        } else if (velocityX > 0) {
                            skiddingRight = true;
                            velocityX -= SKID_DECEL * dt / 1000;
                            if (velocityX < 0) {
                                velocityX = 0;
                            }
                        }
                    } else if (!context.hud.left && context.hud.right) {
                        flipX = false;
                        if (velocityX >= 0) {
                            velocityX += ACCEL * dt / 1000;
                        } else if (velocityX < 0) {
                            skiddingLeft = true;
                            velocityX += SKID_DECEL * dt / 1000;
                            if (velocityX > 0) {
                                velocityX = 0;
                            }
                        }
                    }
                } else if (!context.hud.fire) {
                    if (context.hud.left && context.hud.right || !context.hud.left && !context.hud.right) {
                        if (velocityX < 0) {
                            if (!skiddingLeft) {
                                flipX = true;
                            }
                            velocityX += GROUND_DECEL * dt / 1000;
                            if (velocityX > 0) {
                                velocityX = 0;
                            }
                        } else if (velocityX > 0) {
                            if (!skiddingRight) {
                                flipX = false;
                            }
                            velocityX -= GROUND_DECEL * dt / 1000;
                            if (velocityX < 0) {
                                velocityX = 0;
                            }
                        }
                    } else if (context.hud.left && !context.hud.right) {
                        flipX = true;
                        // Without the fire key, a speed up to 48 px/s in the other direction is
                        // simply accelerated through without a skid. Above RUN_SPEED the player is
                        // braked back toward it, so walking settles near 96 px/s.
                        if (velocityX <= 48) {
                            if (-velocityX > RUN_SPEED) {
                                velocityX += GROUND_DECEL * dt / 1000;
                            } else {
                                velocityX -= ACCEL * dt / 1000;
                            }
                        } else if (velocityX > 48) {
                            skiddingRight = true;
                            velocityX -= SKID_DECEL * dt / 1000;
                            if (velocityX < 0) {
                                velocityX = 0;
                            }
                        }
                    } else if (!context.hud.left && context.hud.right) {
                        flipX = false;
                        if (velocityX >= -48) {
                            if (velocityX > RUN_SPEED) {
                                velocityX -= GROUND_DECEL * dt / 1000;
                            } else {
                                velocityX += ACCEL * dt / 1000;
                            }
                        } else if (velocityX < -48) {
                            skiddingLeft = true;
                            velocityX += SKID_DECEL * dt / 1000;
                            if (velocityX > 0) {
                                velocityX = 0;
                            }
                        }
                    } else if (!context.hud.left && !context.hud.right) {}
                }
            } else if (!onGround && !swimming) {
                // Air control only adds speed below RUN_SPEED in the pressed direction. Pushing
                // the way the player faces uses 240 px/s², about 3.84 px/s per 16 ms frame, and
                // turning against the facing uses ACCEL. flipX is not changed in the air.
                if (context.hud.left && velocityX > -RUN_SPEED) {
                    if (flipX) {
                        velocityX -= 240.0 * dt / 1000;
                    } else {
                        velocityX -= ACCEL * dt / 1000;
                    }
                } else if (context.hud.right && velocityX < RUN_SPEED) {
                    if (!flipX) {
                        velocityX += 240.0 * dt / 1000;
                    } else {
                        velocityX += ACCEL * dt / 1000;
                    }
                }
            }
        } else if (velocityX < 0) {
            if (frameCount != 11) {
                flipX = true;
            }
            velocityX += CROUCH_DECEL * dt / 1000;
            if (velocityX > 0) {
                velocityX = 0;
            }
        } else if (velocityX > 0) {
            if (frameCount != 11) {
                flipX = false;
            }
            velocityX -= CROUCH_DECEL * dt / 1000;
            if (velocityX < 0) {
                velocityX = 0;
            }
        } else {
            velocityX = 0;
        }
        if (velocityX > MAX_SPEED) {
            velocityX = MAX_SPEED;
        } else if (-velocityX > MAX_SPEED) {
            velocityX = -MAX_SPEED;
        }
        // A crouched ground speed under 1 px/s is zeroed, so the slide ends instead of creeping.
        if (onGround && frameCount == 11 && Math.abs(velocityX) < 1) {
            velocityX = 0;
        }
        worldX += velocityX * dt / 1000;
        // A rightward skid ends when right is pressed, when speed has dropped to zero or below, on
        // crouch, or when onGround is false. The left skid mirrors this.
        if (context.hud.right || skiddingRight && velocityX <= 0 || frameCount == 11 || !onGround) {
            skiddingRight = false;
        }
        if (context.hud.left || skiddingLeft && velocityX >= 0 || frameCount == 11 || !onGround) {
            skiddingLeft = false;
        }
    }

    /**
     * Two jump phases. While jumpArcActive, worldY is set directly from an eased curve: worldY =
     * jumpStartY − jumpHeight·sin(π/2·t/500), where t is jumpTimer in ms, clamped to 500. With
     * jumpHeight 65, at t = 250 the player is 65·0.707 ≈ 46 px above the start, and at t = 500 the
     * full 65 px. Outside the arc, ordinary gravity applies.
     */
    private void updateJump(double dt) {
        if (jumpArcActive) {
            // Eased rise over 500 ms to jumpHeight above the start point.
            jumpTimer += dt;
            double over = jumpTimer - 500;
            if (over >= 0) {
                jumpTimer = 500;
            }
            double progress = jumpTimer / 500;
            worldY = jumpStartY - jumpHeight * Math.sin(Math.PI / 2 * progress);
            // At the top of the arc endJumpArc(true) hands over to gravity with jumpHeight 0
            // and pendingRelease set, so the next landing clears jumping.
            if (over >= 0) {
                endJumpArc(true);
            } else {
                // velocityY stays between −1 and 0 while rising. It does not move the player,
                // since worldY is set directly, but keeps it negative so the launched check below
                // does not clear launched mid-arc.
                velocityY = -Math.cos(Math.PI / 2 * progress);
            }
        } else {
            accelerateY(dt, Level.GRAVITY);
        }
        // launched is cleared once the player stops rising, whether through the arc's end or
        // gravity.
        if (launched && velocityY >= 0) {
            launched = false;
        }
    }

    @Override
    protected boolean isSizeFixed(){
        return true;
    }

    @Override
    protected int defaultWidth(){
        return 16;
    }

    @Override
    protected int defaultHeight(){
        return 32;
    }

    public void gainLife(){
        lives++;
        // Lives never go above 99; any further gains are lost.
        if (lives > 99) {
            lives = 99;
        }
    }

    /**
     * Truncated toward zero; handleFlagScore uses it for the flag height and score type.
     */
    public int timeRemaining(){
        // Example: timeLimit 400 and levelClock 123.7 give 276.
        return (int) (timeLimit - levelClock);
    }

    /**
     * A second star only restarts the 12 s timer. The music choice depends on
     * context.player.timeLimited and hurryStarted.
     */
    public void startStarPower(){
        if(!starPower){
            // Star power stops any blink and makes the player visible before the star track
            // starts.
            stopBlink();
            if (isLevelMusicPlaying()) {
                context.musicController.stopCurrentTrack(false);
            }
            starPower = true;
            if(context.player.timeLimited&&hurryStarted){
                context.musicController.playTrack(11,false);
            }
            else context.musicController.playTrack(4,false);
        }
        else{
            starTimer = 0;
        }
    }

    public boolean isDying(){
        // Frame 14 is set by die and held by the death state, so it marks a death in progress.
        return frameCount==14;
    }

    public boolean isWalkingAnim(){
        // True for the sixteen walk-cycle frames of both sizes. Only these frames let
        // swimHorizontal and walkHorizontal add time to animTimer.
        return frameCount == 7 || frameCount == 8 || frameCount == 9 || frameCount == 55 || frameCount == 56 || frameCount == 57 || frameCount == 58 || frameCount == 59 || frameCount == 1 || frameCount == 2 || frameCount == 3 || frameCount == 50 || frameCount == 51 || frameCount == 52 || frameCount == 53 || frameCount == 54;
    }

    /**
     * Acts only when isTouchingSolid() is false. It undoes canBumpFrom: supportTile and up to two
     * tiles above it lose active, and supportTile is released.
     */
    public void clearLedgeOffset(){
        if (!isTouchingSolid()) {
            ledgeOffset = 0;
            if (supportTile != null) {
                supportTile.active = false;
                if (supportTile.gridY > 0) {
                    context.currentLevel.tiles[supportTile.gridY - 1][supportTile.gridX].active = false;
                }
                if (supportTile.gridY > 1) {
                    context.currentLevel.tiles[supportTile.gridY - 2][supportTile.gridX].active = false;
                }
                supportTile = null;
            }
        }
    }

    /**
     * Call before checking enemy overlaps and pair it with endOverlapScan. bounceOffEnemy edits
     * the snapshot taken here, and endOverlapScan makes those edits live.
     */
    public void beginOverlapScan(){
        savedY=worldY;
        savedVelY=velocityY;
    }

    public void endOverlapScan(){
        // pixelY is rounded from the restored worldY, so the drawn position matches the possibly
        // raised savedY.
        worldY=savedY;
        pixelY=(int)Math.round(worldY);
        velocityY=savedVelY;
    }

    public boolean isBig(){
        return big;
    }

    public boolean isFireMode(){
        return fireMode;
    }

    public boolean hasStarPower(){
        return starPower;
    }

    @Override
    public Actor2 createInstance() {
        return null;
    }

    @Override
    public void update(double dt){
        // The previous position is saved before any movement this tick, including scripted
        // movement in updateSpecialState.
        savePreviousPosition(dt);
        updateBlink(dt);
        updateStarPower(dt);

        // Every 100 coins give an extra life.
        if (coinCount >= 100) {
            gainLife();
            coinCount = coinCount - 100;
            context.musicController.playSound(0);
        }
        if (transitioning)
            updateSpecialState(dt);
        else {
            // The throw pose counts down only outside transitions.
            if (throwingFire) {
                throwTimer += dt;
                if (throwTimer > 70) throwingFire = false;
            }

            // A crushed player dies at once and the rest of the update is skipped, including the
            // onGround refresh.
            if (isStuckInWall()) {
                die(false, false);
                return;
            }
            if (swimming) {
                pendulumTimer += dt;
                if (pendulumTimer >= pendulumInterval) {
                    context.currentLevel.effects.add(new Pendulum(context));
                    resetPendulumTimer();
                }
                handleSwimInput();
                updateSwimMovement(dt);
                // Swimming gravity is Level.SWIM_GRAVITY when onGround or when solid lies below
                // any of the three probes, and four times that when all three columns are open.
                if (!isClearBelow()) {
                    accelerateY(dt,Level.SWIM_GRAVITY);
                } else {
                    accelerateY(dt,Level.SWIM_GRAVITY*4);
                }
                // Within 8 px of the top the swimmer is pushed down at 16 px/s, overriding any
                // stroke.
                if (worldY<8){
                    velocityY=16;
                }
                // die clears active, so a dying player gets no collision resolution from
                // updatePhysics.
                if (active) {
                    updatePhysics();
                }
                updateFireball();
            } else {
                // On the wall the player only slides or climbs. Otherwise a head contact skips
                // movement, jump and physics for the tick, and updateHeadBlock then shrinks a big
                // player.
                onWall = checkWallSlide();
                if (!onWall) {
                    headBlocked = isTouchingCeiling();
                    if (!headBlocked) {
                        // Horizontal movement runs before jump input, so a jump begun this tick
                        // starts its arc from a worldY that has not moved vertically yet.
                        updateAirMovement(dt);
                        handleJumpInput();
                        updateJump(dt);
                        if (active) {
                            updatePhysics();
                        }
                        updateFireball();
                        // Moving can push the player under a ceiling tile.
                        headBlocked = isTouchingCeiling();
                    }
                }
                else {
                    updateLedgeWalk(dt);
                    if (!checkWallSlide()) {
                        headBlocked = isTouchingCeiling();
                    }
                }
            }
            // Animation
            updateAnimState();
            updateSprite(true);
            updateHeadBlock();
            // Clamping runs after updateHeadBlock has synced pixelX, and its edge branches then
            // set pixelX again themselves.
            clampToBounds();
            // onGround is refreshed last, so the next update's jump, skid and swim logic sees
            // the result of this update's physics.
            onGround= this.hasGroundBelow();
            if(onGround){
                stompChain=0;
            }
        }
    }

    public void bounceOffEnemy(Interactive actor){
        // stompChain counts contacts since onGround was last true, because update resets it
        // there. From the eighth contact on, every further contact awards a life.
        stompChain++;
        // Example: the eighth contact in one airborne chain gives a life, a falling icon and sound
        // 0, and so does each one after it.
        if (stompChain> 7) {
            gainLife();
            context.currentLevel.pendingEffects.add(new FallingIcon(context,getCenterX(),pixelY, 10));
            context.musicController.playSound(0);
        }

        // savedY and savedVelY are the values endOverlapScan writes back; this method edits
        // that copy, not the live position. The stored y is raised so the bottom of the player
        // sits at the enemy body's top. The stored speed becomes at least a fixed upward bounce,
        // and a stronger upward speed is kept. Example: savedVelY −200 stays −200 for a Goomba,
        // while −50 becomes −176.
        if (savedY>actor.getBody().y- height) savedY=actor.getBody().y- height;
        if (actor instanceof Goomba||actor instanceof Bee||actor instanceof Spitter||actor instanceof Fish) {
            if(savedVelY>-176) savedVelY=-176;
        }
        else if (actor instanceof BodyState) {
            if (savedVelY > -240) savedVelY = (-240);
        }
        else if (actor instanceof Bullet) {
            if (savedVelY > -120) savedVelY = (-120);
        }
        else if (actor instanceof Crab &&context.currentLevel.levelType!=3) {
            savedVelY=-176;
        }
    }


    public void die(boolean timeUp,boolean fellOffScreen){
        diedFromTimeUp=timeUp;
        this.fellOffScreen=fellOffScreen;
        // frameCount 14 marks a death already under way (see isDying). A repeated call only
        // overwrites diedFromTimeUp and fellOffScreen and refreshes the platform, so a life is lost at most
        // once per death.
        if(frameCount!=14){
            // A first death stops the music and plays track 7 once, ends blink and star power,
            // takes a life unless noLifeLoss, and starts death state 3.
            context.musicController.stopCurrentTrack(false);
            context.musicController.playTrackOnce(7);
            stopBlink();
            starPower = false;
            if (!noLifeLoss) lives--;
            state = 3;
            frameCount = 14;
            transitioning = true;
            elapsedTime = 0;
            active=false;
        }
        // refresh runs on every call, including repeats during the same death.
        context.app.refresh();
    }

    /**
     * zone is taken from the banner's block only for a CoinBlock or SpecialBlock; otherwise state
     * 15 leaves through the previous zone. The side of the banner is chosen by where
     * context.player's centre lies, with a 5 px shift left either way.
     */
    public void handleBanner(Banner banner1){
        banner=banner1;
        Actor2 block=banner1.sourceBlock;
        if(block instanceof CoinBlock){
            zone=((CoinBlock)block).zone;
        }
        else if(block instanceof SpecialBlock){
            zone=((SpecialBlock)block).zone;
        }
        int bannerX=banner1.getCenterX();
        if(context.player.getCenterX()>bannerX){
            this.flipX=true;
            // Example: bannerX 200 and insetX 2 place the player at 193 facing left on the right
            // side, or at 200 − 16 + 2 − 5 = 181 facing right on the left side.
            this.worldX=bannerX-insetX-5;
        }
        //if hero on the left side
        else {
            this.flipX=false;
            this.worldX=bannerX-width+insetX-5;
        }
        // worldY is snapped to the integer pixelY so the climb starts on a whole pixel.
        worldY=pixelY;
        transitioning=true;
        state=15;
        animTimer=0;
        if(big) {
            // The climb starts on the first climb frame, 17 for big and 15 for small, which state
            // 15 then cycles.
            frameCount=17;
        }else frameCount=15;
        updateSprite(true);
        throwingFire =false;
        stopBlink();
    }

    /**
     * Clearing fireballs and pending entities removes any fireballs and queued spawns before the
     * scene starts; state 14 then runs the scene.
     */
    public void handleCastle(CastleScene scene){
        castleScene=scene;
        castleScene.inCastle=true;
        // Star power ends without resuming level music, since the castle sequence starts its own
        // tracks.
        stopStarPower(false);
        transitioning=true;
        state=14;
        throwingFire =false;
        stopBlink();
        context.currentLevel.fireballs.clear();
        context.currentLevel.pendingEntities.clear();
        context.currentLevel.retireEntities();
        elapsedTime=0;
    }

    public void handleFlagScore(FlagScore flag){
        flagScore=flag;
        flag.awardHeightScore();
        // The same remaining time is passed to the flag as its target distance and its score type.
        // Step 5 of state 13 later tests the target distance.
        int distance=timeRemaining();
        flag.setTargetDistance(distance);
        flag.chooseScoreType(distance);
        stopStarPower(false);
        flag.started=true;
        // The player is placed 1 px left of the flag's pixelX: insetX 2 plus 5 minus 8.
        worldX=flag.pixelX+insetX+5-8;
        // Keep the player from starting above the top of the screen.
        if(worldY<0-height+insetBottom+offsetY){
            worldY=0-height+insetBottom+offsetY;
        }
        syncPixelPosition();
        flipX=false;
        transitioning=true;
        state=13;
        throwingFire =false;
        stopBlink();
        animTimer=0;
        if(big) {
            // The slide starts on the first climb frame, 17 for big and 15 for small, which state
            // 13 then cycles.
            frameCount=17;updateSprite(true);}else {frameCount=15;updateSprite(true);}
        context.currentLevel.fireballs.clear();
        context.currentLevel.pendingEntities.clear();
        context.currentLevel.retireEntities();
        elapsedTime=0;
        context.app.refresh();
    }

    public boolean isSolidAt(PlacedEntity tile) {
        // True when not crouching, the tile is not in row 0, and one of the up to four tiles
        // directly above it is solid and not an unrevealed hidden block. The tile itself is not
        // examined. Example: gridY 10 with row 8 solid gives true.
        if (!crouching&&tile.gridY != 0 && (tile.gridY != 1 || (context.currentLevel.tiles[tile.gridY - 1][tile.gridX].solid || context.currentLevel.tiles[tile.gridY - 1][tile.gridX].isUnrevealedHiddenBlock())) && (tile.gridY != 2 || (context.currentLevel.tiles[tile.gridY - 1][tile.gridX].solid || context.currentLevel.tiles[tile.gridY - 1][tile.gridX].isUnrevealedHiddenBlock() || context.currentLevel.tiles[tile.gridY - 2][tile.gridX].solid || context.currentLevel.tiles[tile.gridY - 2][tile.gridX].isUnrevealedHiddenBlock())) && (tile.gridY != 3 || (context.currentLevel.tiles[tile.gridY - 1][tile.gridX].solid || context.currentLevel.tiles[tile.gridY - 1][tile.gridX].isUnrevealedHiddenBlock() || context.currentLevel.tiles[tile.gridY - 2][tile.gridX].solid || context.currentLevel.tiles[tile.gridY - 2][tile.gridX].isUnrevealedHiddenBlock() || context.currentLevel.tiles[tile.gridY - 3][tile.gridX].solid || context.currentLevel.tiles[tile.gridY - 3][tile.gridX].isUnrevealedHiddenBlock())) && ((context.currentLevel.tiles[tile.gridY - 1][tile.gridX].solid && !context.currentLevel.tiles[tile.gridY - 1][tile.gridX].isUnrevealedHiddenBlock()) || (tile.gridY > 1 && context.currentLevel.tiles[tile.gridY - 2][tile.gridX].solid && !context.currentLevel.tiles[tile.gridY - 2][tile.gridX].isUnrevealedHiddenBlock()) || (tile.gridY > 2 && context.currentLevel.tiles[tile.gridY - 3][tile.gridX].solid && !context.currentLevel.tiles[tile.gridY - 3][tile.gridX].isUnrevealedHiddenBlock()) || (tile.gridY > 3 && context.currentLevel.tiles[tile.gridY - 4][tile.gridX].solid && !context.currentLevel.tiles[tile.gridY - 4][tile.gridX].isUnrevealedHiddenBlock()))) {
            return true;
        }
        return false;
    }

    public boolean takeHit(boolean forced, Interactive actor){
        // A hit goes ahead when the player is not blinking and either noLifeLoss is off or forced
        // is set. It also goes ahead when headBlocked, whatever the other flags.
        if((!blinking&&(!noLifeLoss||forced))||headBlocked){
            // Walking enemies of these types are turned to face away from the player. One on the
            // left that faces right is turned to face left, and the mirror case likewise.
            if(actor!=null&&(actor instanceof Goomba||actor instanceof BodyState||actor instanceof Swooper||actor instanceof Spitter)){
                int actorCenterX=((Actor2)actor).pixelX+((Actor2)actor).width/2;
                int heroCenterX=pixelX+width/2;
                if(actorCenterX<heroCenterX&&!((Actor2)actor).flipX){
                    actor.turnAround();
                    ((Actor2)actor).flipX=true;
                }
                else if(actorCenterX>heroCenterX&&((Actor2)actor).flipX){
                    actor.turnAround();
                    ((Actor2)actor).flipX=false;
                }
            }
            // A big player shrinks, a small one dies.
            if(big){
                // A big player loses fire mode, becomes small and crouching, starts a 2000 ms
                // blink and enters shrink state 2.
                context.musicController.cue(2);
                context.musicController.playSound(5);
                throwingFire =false;
                fireMode=false;
                big=false;
                crouching=true;
                blinking =true;
                elapsedTime=0;
                blinkTimer=0;
                //Transition
                transitioning=true;
                state=2;
                // Frame to show once the shrink animation ends.
                if(frameCount==11||frameCount==6) transitionAnim=0;
                else if (frameCount==12) transitionAnim=13;
                else if(frameCount==7||frameCount==8||frameCount==9||frameCount==55||frameCount==56||frameCount==57||frameCount==58||frameCount==59) transitionAnim=1;
                else if (frameCount == 10) transitionAnim = 5;
                else if (frameCount == 19 || frameCount == 20 || frameCount == 21) transitionAnim = 22;
                }else{
                    die(false, false);
                }
                   // Returns true whenever the hit was applied, including a hit that killed a
                   // small player.
                   return true;
        }
        else return false;
    }

    public void resetState(boolean reset){
        // A full reset also restores the form from the HUD selection once context is loaded (fire,
        // big or small), clears star power and the clock, and faces right.
        if(reset){
            soundPlayed=true;
            starPower=false;
            if(context.loaded&&context.hud.selectFire){
                fireMode =true;big=true;crouching=false;
            }
            else if(context.loaded&&context.hud.selectBig){
                fireMode =false;big=true;crouching=false;
            }
            else{fireMode =false;big=false;crouching=true;}
            flipX=false;
            transitioning=false;
            state=-1;
            levelClock=0;
            starTimer=0;
            starFlash=0;
            starPhase=0;
            hurryStarted=false;
            hurryJingleDone=false;
            if(big) {
                frameCount=6;
            }
            else frameCount=0;
        }
        // These fields are cleared on every call, so scene references, the ledge support tile,
        // jump state and speed never carry over into a new life or level.
        launched =false;
        stompChain=0;
        starPhase=0;
        flagScore=null;
        castleScene=null;
        banner=null;
        flagpole=null;
        supportTile=null;
        active =true;
        jumping=false;
        pendingRelease=false;
        jumpTimer=0;
        // jumpStartY uses the integer pixelY, so an arc started before any movement begins on a
        // whole pixel.
        jumpStartY=pixelY;
        jumpHeight=0;
        throwingFire=false;
        visible=true;
        jumpArcActive=false;
        elapsedTime=0;
        stopBlink();
        // A fire key held from before must be released before the first throw.
        if(context.hud.fire){
            fireReady = false;
        }
        else {
            fireReady = true;}
        jumpHeld=false;
        velocityX=0;
        velocityY=0;
    }

    /**
     * Works only while swimming, mid-arc (jumpTimer ≠ 0) or launched, below y 1, and not while
     * swimming with onGround set. A side qualifies when the two columns next to tile have no
     * stopped tile across 3 rows (crouching) or 5, and the move stays inside the view or level.
     */
    public boolean canBumpFrom(PlacedEntity tile){
        boolean result=false;
        if(((swimming||jumpTimer!=0||launched)&&worldY>=1)&&!(swimming&&onGround)){
           // Room for the player two columns to the left?
           boolean canMoveLeft=true;
           // The left check needs columns gridX−1 and gridX−2 free of solid tiles across 3 rows
           // when crouching, or 5 otherwise. The shifted player must also stay right of scrollX.
           if (tile.gridX < 2) canMoveLeft=false;
           else {
            int height=crouching?3:5;
            for (int k=1;k<=2;k++){
                for (int h=0;h<height;h++){
                    if (context.currentLevel.tiles[tile.gridY+h][tile.gridX- k].solid) {canMoveLeft=false;}
                }
            }
               if((tile.gridX*8-width+ insetX)<context.currentLevel.scrollX){
                   canMoveLeft=false;}
           }
           // Room for the player two columns to the right?
           boolean canMoveRight=true;
           // The right check mirrors this on columns gridX+1 and gridX+2, and the shifted player
           // must end inside columnCount·8.
           if (tile.gridX>=context.currentLevel.columnCount-2) canMoveRight=false;
           else {
            int height=crouching?3:5;
             for (int k=1;k<=2;k++){
                 for (int h=0;h<height;h++){
                     if (context.currentLevel.tiles[tile.gridY+h][tile.gridX+ k].solid) {canMoveRight=false;}
                 }
             }
             if(((tile.gridX)*8)+8+width- insetX>context.currentLevel.columnCount*8) canMoveRight=false;
           }
            if(canMoveLeft||canMoveRight){
                Bounds bounds=getBounds();
                ledgeOffset=0;
                boolean nudgeLeft=false;
                boolean nudgeRight=false;
                if(canMoveLeft){
                    nudgeLeft=true;
                    // Probes the row just above the bounds: offsets 0 to 6 must be clear to nudge
                    // left, and offsets 7 to 11 to nudge right. Left wins when both qualify.
                    for(int i=6;i>=0;i--){
                        if(context.currentLevel.getTileAtPixel(bounds.x+i, bounds.y-1).solid) nudgeLeft=false;
                    }}
                if(canMoveRight){
                    nudgeRight=true;
                    for(int i=7;i<12;i++){
                        if(context.currentLevel.getTileAtPixel(bounds.x+i, bounds.y-1).solid) nudgeRight=false;
                    }}
                if(nudgeLeft){
                    // The offset counts solid pixels from offset 11 down toward 5. Example: 11, 10
                    // and 9 solid with 8 clear give ledgeOffset −3, which driftOffLedge then moves
                    // 3 px left.
                    for(int i=11;i>=5;i--){
                        if(context.currentLevel.getTileAtPixel(bounds.x+i, bounds.y - 1).solid)  ledgeOffset= ledgeOffset-1;
                        else{break;}
                    }
                }
                else if(nudgeRight){
                    // The rightward nudge counts solid pixels from offset 0 upward, so a positive
                    // offset shifts the player right.
                    for(int i=0;i<=6;i++){
                        if(context.currentLevel.getTileAtPixel(bounds.x+i, bounds.y - 1).solid) ledgeOffset= ledgeOffset+1;
                        else {break;}
                    }
                }
                if(nudgeLeft||nudgeRight){
                    // tile and up to two tiles above it are marked active while the shift lasts;
                    // clearLedgeOffset later clears them and releases supportTile.
                    supportTile = tile;
                    tile.active = true;
                    if (tile.gridY > 0) context.currentLevel.tiles[tile.gridY - 1][tile.gridX].active = true;
                    if (tile.gridY > 1) context.currentLevel.tiles[tile.gridY - 2][tile.gridX].active = true;
                  result=true;
                }
            }
        }
        return result;
    }

    // Returns the tile with the longest solid run along the top of the bounds.
    public PlacedEntity getBumpTarget(PlacedEntity tile) {
        // Follows the row at the top of the bounds from the left inner edge, counting consecutive
        // pixels of one solid tile. A run must exceed the best so far, so on a tie the earlier
        // tile is kept. The scan stops when a run reaches half the inner width, 6 px for width 16
        // and insetX 2, or after bounds.width pixels.
        int half = (width - insetX * 2) / 2;
        int x = insetX + pixelX;
        int y = getBounds().y;
        PlacedEntity best = context.currentLevel.getTileAtPixel(x, y);
        int bestRun = 0;
        int scanned = 0;
        int run = 0;
        PlacedEntity current = best;
        while (run < half && scanned < getBounds().width) {
            if (context.currentLevel.getTileAtPixel(x, y) == current && current.solid) {
                if (++run > bestRun) {
                    best = current;
                    bestRun = run;
                }
                x++;
                scanned++;
                continue;
            }
            x++;
            current = context.currentLevel.getTileAtPixel(x, y);
            scanned++;
            run = 0;
        }
        return best;
    }

    /**
     * resetState(true) runs after lives and score are set and before coinCount is cleared.
     * returnLevel is where a death without checkpoint restarts.
     */
    public void reset(int startLives,int returnTarget){
        lives=startLives;
        checkpoint =null;
        score=0;
        resetState(true);
        coinCount=0;
        returnLevel=returnTarget;
    }

    /**
     * resumeMusic true stops the controller and restarts the level track through
     * stopCurrentTrack(true). False stops the star track without resuming.
     */
    public void stopStarPower(boolean resumeMusic){
        if(starPower){
            starPower=false;
            if(resumeMusic){
                context.musicController.stop();
                context.musicController.stopCurrentTrack(true);
            }else{
                context.musicController.stopCurrentTrack(false);
            }
            starTimer=0;
            starFlash=0;
            starPhase=0;
            // The sprite is rebuilt so the last star flash step does not stay on screen.
            updateSprite(true);
        }
    }

    @Override
    public Bounds getBounds(){
        if(big&&frameCount!=11){
            // A standing big player gets the full inner box. If tileHeight·8 is 32, it is 12 wide
            // and 32 − 3 − 1 = 28 tall.
            return new Bounds(pixelX+ insetX,pixelY+ insetBottom,tileWidth*8- insetX*2,tileHeight*8- insetBottom - offsetY);
        }
        else if(big&&frameCount!=11) return null;
        else return new Bounds(pixelX+ insetX,pixelY+(tileHeight*8)/2,tileWidth*8- insetX*2,(tileHeight*8)/2- offsetY);
    }

    public void applyPowerUp(boolean fire){
        // Only a small player who is not crouched grows. The grow flicker runs in state 1, and
        // transitionAnim keeps the matching big version of the current frame.
        if(!big&&frameCount!=11){
            big=true;
            crouching=false;
            elapsedTime=0;
            transitioning=true;
            state=1;
            if(frameCount==0){
                transitionAnim=6;
            }
            else if (frameCount==13){
                transitionAnim=12;
            }
            else if(frameCount==1||frameCount==2||frameCount==3||frameCount==50||frameCount==51||frameCount==52||frameCount==53||frameCount==54) transitionAnim=7;
            else if (frameCount == 22 || frameCount == 23 || frameCount == 24) transitionAnim = 19;
            else if (frameCount == 5) transitionAnim = 10;
            else if (frameCount == 22) transitionAnim = 19;
            else if (frameCount == 23) transitionAnim = 20;
            else if (frameCount == 24) transitionAnim = 21;
        }
        else if (big&&!fire){
        }
        else if (big&&fire&&!fireMode){
            // A big player gains fire through the state 4 flicker. fireReady is cleared, so the
            // fire key must be released before the first throw.
            elapsedTime=0;
            updateSprite(false);
            savedSprite= frameIndex;
            transitioning =true;
            fireMode=true;
            fireReady=false;
            state=4;
        }
    }
    public void endJumpArc(boolean force) {
        // A forced end at the top of the arc hands over to gravity with no upward speed.
        if(force){
            jumpTimer = 0;
            jumpArcActive = false;
            pendingRelease = true;
            jumpHeight = 0;
        }
        else if(jumpTimer>=90&&jumpTimer<=400) {
            jumpArcActive = false;
            pendingRelease = true;
            velocityY = -120;
            jumpTimer = 0;
            jumpHeight = 0;
        }
    }

    @Override
    public void draw(Batch batch, float offsetX, float offsetY, float bottomY, float topY) {
        // The alternate set is used only for indices it holds, and frames is set back to
        // normalFrames after drawing, so other code always sees the normal set.
        if(useAltFrames&&frameIndex<alternateFrames.length){
            frames=alternateFrames;
        }
        else frames=normalFrames;
        super.draw(batch, offsetX, offsetY, bottomY, topY);
        frames=normalFrames;
        if(starPower){
            // The star marker is centred on the sprite, and its y is flipped against topY for
            // drawing. A small player's marker sits 8 px lower, matching the lower-half box.
            float markerX = pixelX + width/2 +offsetX - markerRegion.getRegionWidth()/2;
            float markerY = pixelY + height/2 + offsetY + markerRegion.getRegionHeight()/2 + (big?0:8);
            batch.draw(markerRegion, markerX, topY - markerY);
        }
    }
}
