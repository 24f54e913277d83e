/*
 * Runs a boss actor whose update takes one of four paths. While the castle countdown runs it stays
 * still, and only a knocked-out boss falls. While active it walks, jumps, fires shells and throws
 * Podoboos. Once knocked out it falls, at double gravity unless onHit set defeated. A single
 * attackTimer cycle drives the attack frames, the attacking flag, the Podoboo throw and when
 * facing may change. A Spriter player draws the boss in screen space and, through the listener
 * callbacks, returns it from the attack animation to walking.
 */
package app.game.enemy;

import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.Game;
import app.sprite.Level;
import app.sprite.ScaledBatch;
import app.render.contract.Interactive;
import app.player.Player;
import app.level.entity.CastleScene;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.brashmonkey.spriter.gdx.LibGdxAtlasLoader;
import com.brashmonkey.spriter.gdx.LibGdxDrawer;
import com.c.a.screen.OnScreenControls;

/**
 * Boss that paces within 72 of homeX, jumps, throws Podoboo and, if canShoot, fires Shell
 * volleys. It is knocked out by a powered player in onHit or by the eighth takeHit call.
 */
public class BowserBoss extends Actor2 implements Interactive, com.brashmonkey.spriter.Player.PlayerListener {

    /**
     * Centre of the pacing range. The constructor leaves it at 0; copyActor is the only shown code
     * that sets it.
     */
    public double homeX;
    /**
     * Milliseconds since the last shell or volley reset. It is compared against 150 while shells
     * remain and against spawnInterval once the volley is spent.
     */
    public double spawnTimer;
    public double spawnInterval;

    /**
     * Accumulates delta and keeps the leftover after each 500 ms toggle, so toggles do not drift.
     */
    private double frameToggleTimer;
    /**
     * One attack cycle runs from 0 to attackDelay, which is 1000 to 3500 ms; throwFireball
     * restarts it.
     */
    private double attackTimer;
    private double attackDelay;
    private double jumpTimer;
    private double jumpInterval;
    /**
     * walkDuration is always 2000 because nextInt(1) returns 0.
     */
    private double walkTimer;
    private double walkDuration;

    /**
     * Counts takeHit calls; the eighth knocks the boss out.
     */
    private int hitCount;
    /**
     * Shells still to fire in the current volley, 3 to 7.
     */
    private int fireballsLeft;

    /**
     * Makes the switch to an attack frame happen only once per cycle.
     */
    private boolean fireballPrepared;
    private boolean defeated;
    private boolean canShoot;
    /**
     * Set once the knock-out switches to Idle; draw then stops lowering the sprite by
     * defaultHeight.
     */
    private boolean shownIdle;
    /**
     * Set 220 ms before the throw and cleared only when an Attack animation finishes, so Attack-2
     * plays to its end.
     */
    private boolean attacking;

    private CastleScene levelState;

    private final com.brashmonkey.spriter.Data animData;
    private final LibGdxAtlasLoader animLoader;

    private LibGdxDrawer animDrawer;
    private com.brashmonkey.spriter.Player animState;

    /**
     * Name of the animation last given to animState, kept so setAnimation runs only when the name
     * changes.
     */
    private String currentAnim;

    /**
     * Counts draw calls; the Spriter player advances only on every fourth one.
     */
    private int drawCount = 0;

    public BowserBoss(Game context, TextureRegion[] bowserWalkRegions, CastleScene castleScene, boolean canShoot) {
        super(context, bowserWalkRegions);

        this.levelState = castleScene;
        this.canShoot = canShoot;

        shownIdle = false;
        attacking = false;

        insetX = 0;
        offsetY = 1;
        insetBottom = 0;

        resetSpawnTimer();
        resetAttackTimer();

        // Starts pacing rightward at 16 units per second, since update scales velocity by delta /
        // 1000.
        velocityX = 16;

        // Load the Spriter animation data.
        animData = OnScreenControls.instance.assets.get("data/graphics/spriter/animations.scml", com.brashmonkey.spriter.Data.class);

        // Setup renderer and current animation
        {
            TextureAtlas atlas = OnScreenControls.instance.assets.get("data/graphics/images.atlas", TextureAtlas.class);
            animLoader = new LibGdxAtlasLoader(animData, atlas, "sprites/bowser/b1-");
            animLoader.load("");

            animDrawer = new LibGdxDrawer(animLoader, null);

            animState = new com.brashmonkey.spriter.Player(animData.getEntity(0));
            animState.speed = 1;
            animState.setTime(0);
            // Registering the listener is what makes animationFinished reset the attack state.
            animState.addListener(this);
            animState.setAnimation("Idle");

            currentAnim = "Idle";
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
        // Saves the previous position before any movement this frame.
        savePreviousPosition(delta);

        // While the castle countdown runs, the boss neither moves nor attacks, and only a
        // knocked-out boss falls.
        if (levelState.inCastle && !levelState.countdownDone) {
            if (knockedOut)
                accelerateY(delta, Level.GRAVITY);
        } else if (!knockedOut && active) {
            // Gravity is 0.15 of Level.GRAVITY while active.
            accelerateY(delta, Level.GRAVITY / 10d * 1.5);

            // The walk cycle moves for 2000 ms and stands for the next 1000 ms. Past 3000 ms
            // resetWalkTimer restarts it and reverses direction half the time.
            walkTimer += delta;

            if (walkTimer < walkDuration) {
                worldX += velocityX * delta / 1000;
            } else if (walkTimer > walkDuration + 1000) {
                resetWalkTimer();
            }

            // worldX is kept within 72 of homeX: with homeX 1000, reaching 927 clamps it to
            // 928 and reverses.
            if (velocityX < 0 && worldX < homeX - 72) {
                worldX = homeX - 72;
                velocityX = -velocityX;
            } else if (velocityX > 0 && worldX > homeX + 72) {
                worldX = homeX + 72;
                velocityX = -velocityX;
            }

            updatePhysics();

            // Shooting, attacking, jumping and animation changes all pause while the player is
            // dying.
            if (!context.player.isDying()) {
                if (canShoot) {
                    spawnTimer += delta;

                    // Within a volley a shell leaves every 150 ms. For example, 3 shells leave at
                    // 150, 300 and 450 ms. Once none are left, spawnTimer runs past spawnInterval
                    // (500 to 1500 ms) and resetSpawnTimer draws a new volley.
                    if (spawnTimer > 2 * 75 && fireballsLeft > 0) {
                        spawnTimer = 0;

                        Shell shell = new Shell(context, new TextureRegion[] { context.assets.shellRegion }, this);
                        context.currentLevel.pendingEntities.add(shell);
                        shell.worldX = pixelX;
                        // When flipX is set, the shell's right edge lines up with the boss's right
                        // edge instead of its left.
                        if (this.flipX)
                            shell.worldX += width - shell.width;
                        shell.worldY = pixelY;
                        // Called only after the shell's position is set.
                        shell.launch();

                        fireballsLeft--;
                    } else if (fireballsLeft == 0 && spawnTimer > spawnInterval) {
                        resetSpawnTimer();
                    }
                }

                attackTimer += delta;

                // With attackDelay 2000, the frame switches to its attack counterpart at 1500 ms,
                // attacking is set at 1780 ms, and the throw comes at 2000 ms.
                if (attackTimer > attackDelay - 500) {
                    if (!fireballPrepared) {
                        fireballPrepared = true;

                        // Frames 2 and 3 are the attack counterparts of 0 and 1. toggleFrame keeps
                        // the boss within the current pair and throwFireball maps it back.
                        if (this.frameIndex == 0) {
                            this.frameIndex = 2;
                        } else if (this.frameIndex == 1) {
                            this.frameIndex = 3;
                        }
                    }
                }

                if (attackTimer >= attackDelay - 220) {
                    attacking = true;
                }

                // throwFireball resets attackTimer, so this fires once per cycle.
                if (attackTimer >= attackDelay) {
                    throwFireball();
                }

                // jumpTimer only advances while onGround is true; resetJumpTimer also starts
                // the jump.
                if (onGround) {
                    jumpTimer += delta;

                    // resetJumpTimer also sets the upward velocity, so reaching the interval is
                    // what triggers a jump.
                    if (jumpTimer >= jumpInterval)
                        resetJumpTimer();
                }

                String targetAnimation;
                if (attacking) {
                    targetAnimation = "Attack-2";
                } else {
                    targetAnimation = "Walk";
                }

                if (!currentAnim.equalsIgnoreCase(targetAnimation)) {
                    currentAnim = targetAnimation;
                    animState.setAnimation(currentAnim);
                }
            }
        } else if (knockedOut && !defeated) {
            // A knock-out from takeHit leaves defeated false and takes this double-gravity fall; a
            // star-power hit falls at normal gravity through the last branch.
            accelerateY(delta, Level.GRAVITY * 2.0);
        } else {
            accelerateY(delta, Level.GRAVITY);
        }

        // Syncs pixelX and pixelY after every worldX and worldY change, because the facing check
        // and hasGroundBelow read them.
        syncPixelPosition();

        onGround = hasGroundBelow();

        // Turns to face context.player only after 300 into the attack cycle and while onGround.
        // flipX clears when the player lies wholly left of worldX and sets when it lies wholly
        // right of worldX + width.
        if (!levelState.inCastle && attackTimer >= 300) {
            // insetX is 0 from the constructor, so the inset terms add nothing. With worldX 1000
            // and width 32, a player whose right edge is below 1000 turns the boss left, and one
            // whose left edge is past 1032 turns it right.
            if (flipX && context.player.pixelX + context.player.width - insetX * 2 < worldX && onGround) {
                flipX = false;
                animState.flipX();
            } else if (!flipX && context.player.pixelX + insetX > worldX + width && onGround) {
                flipX = true;
                animState.flipX();
            }
        }

        frameToggleTimer += delta;

        if (frameToggleTimer > 500 && !levelState.inCastle) {
            toggleFrame();
            // Subtracting keeps the overshoot: 520 leaves 20.
            frameToggleTimer = frameToggleTimer - 500;
        }

        onGround = hasGroundBelow();

        // The Idle switch runs once, after which currentAnim equals Idle. A boss knocked out while
        // still on its initial Idle skips this block, so it is not flipped and shownIdle stays
        // false.
        if (knockedOut) {
            frameIndex = 4;
            if (!currentAnim.equalsIgnoreCase("Idle")) {
                currentAnim = "Idle";
                shownIdle = true;

                animState.flipY();
                animState.update();

                animState.setAnimation(currentAnim);
            }
        }
    }

    /**
     * Restores the frame from the matching non-attack pair. A Podoboo spawns only outside the
     * castle, but the cycle resets either way.
     */
    private void throwFireball() {
        if (this.frameIndex == 2) {
            this.frameIndex = 0;
        } else if (this.frameIndex == 3) {
            this.frameIndex = 1;
        }

        if (!levelState.inCastle) {
            context.musicController.playSound(16);
            context.currentLevel.pendingEntities.add(new Podoboo(context, new TextureRegion[] { context.assets.podoboRegion }, this));
        }

        fireballPrepared = false;
        resetAttackTimer();
    }

    private void resetAttackTimer() {
        attackTimer = 0;
        // nextInt(2501) gives 0 to 2500, so the delay is 1000 to 3500 ms.
        attackDelay = 1000 + context.random.nextInt(2501);
    }

    private void resetWalkTimer() {
        walkTimer = 0;
        walkDuration = 2000 + context.random.nextInt(1);

        if (context.random.nextInt(2) == 0)
            velocityX = -velocityX;
    }

    private void resetSpawnTimer() {
        spawnTimer = 0;
        spawnInterval = 500 + context.random.nextInt(1001);
        // nextInt(5) gives 0 to 4, so a volley has 3 to 7 shells.
        fireballsLeft = 3 + context.random.nextInt(5);
    }

    private void resetJumpTimer() {
        jumpTimer = 0;
        jumpInterval = 1000 + context.random.nextInt(1501);

        // Negative velocityY moves the boss up, because draw subtracts pixelY from the viewport
        // height.
        velocityY = -136;
    }

    // -----------------------------------------------------------------------------
    // Collision methods
    // -----------------------------------------------------------------------------

    @Override
    public void onHit(Actor2 hitEntity) {
        // Only a powered player counts. defeated true selects normal gravity for the fall, while a
        // takeHit knock-out falls at double gravity.
        if (hitEntity instanceof Player) {
            // Contact with a player who has no star power does nothing here.
            if (context.player.hasStarPower()) {
                defeated = true;
                knockedOut = true;
                active = false;

                context.musicController.playSound(17);

                velocityY = -120;
            }
        }
    }

    @Override
    public void animationFinished(com.brashmonkey.spriter.Animation animation) {
        // Only Attack animations hand back to Walk, and clearing attacking lets the next cycle set
        // it again.
        if (currentAnim.startsWith("Attack")) {
            currentAnim = "Walk";
            attacking = false;
            animState.setAnimation(currentAnim);
        }
    }

    @Override
    public void animationChanged(com.brashmonkey.spriter.Animation oldAnim, com.brashmonkey.spriter.Animation newAnim) {
        // Do nothing
    }

    @Override
    public void preProcess(com.brashmonkey.spriter.Player entity) {
        // Do nothing
    }

    @Override
    public void mainlineKeyChanged(com.brashmonkey.spriter.Mainline.Key oldTag, com.brashmonkey.spriter.Mainline.Key newTag) {
        // Do nothing
    }

    @Override
    public void postProcess(com.brashmonkey.spriter.Player entity) {
        // Do nothing
    }

    @Override
    public void draw(Batch spriteBatch, float worldOffsetX, float worldOffsetY, float viewportWidth, float viewportHeight) {
        // The batch must be a ScaledBatch; any other Batch makes this cast throw.
        ScaledBatch sb = (ScaledBatch)spriteBatch;

        sb.beginScreen();

        drawCount++;

        float x = pixelX + worldOffsetX + (flipX ? 6 : 24);
        // Converts the top-down pixelY into a bottom-up screen y.
        float y = viewportHeight - worldOffsetY - pixelY - 2;

        if (!shownIdle) {
            y -= defaultHeight();
        }

        // Scales the 224-unit-tall view about the screen centre. With an 800 by 448 screen, the
        // scale is 2 and x 100 becomes 2 * (100 - 400) + 400 = -200.
        float scale = OnScreenControls.instance.getHeight() / 224f;

        x = scale * (x - OnScreenControls.instance.getWidth() / 2f);
        y = scale * (y - OnScreenControls.instance.getHeight() / 2f);

        x += OnScreenControls.instance.getWidth() / 2f;
        y += OnScreenControls.instance.getHeight() / 2f;

        animState.setPosition(x, y);

        // Animation speed therefore follows the draw rate, not delta.
        if (drawCount % 4 == 0) {
            animState.update();
        }

        animDrawer.draw(spriteBatch, animState);

        sb.endScreen();
    }

    /**
     * Tests three boxes stepping inward from the front edge, mirrored when flipX is set. With
     * width 32 and flipX set, innerArea starts at pixelX + 18.
     */
    public boolean overlapsStompArea(Bounds stompRect) {
        Bounds innerArea;

        Bounds centerArea;
        Bounds centerArea2;

        if (!flipX) {
            innerArea = new Bounds(pixelX, pixelY + 2, 14, 9);

            centerArea = new Bounds(pixelX + 8, pixelY + 8, 16, 16);
            centerArea2 = new Bounds(pixelX + 16, pixelY + 12, 20, 20);
        } else {
            innerArea = new Bounds(pixelX + width - 14, pixelY + 2, 14, 9);

            centerArea = new Bounds(pixelX + width - 8 - 16, pixelY + 8, 16, 16);
            centerArea2 = new Bounds(pixelX + width - 16 - 20, pixelY + 12, 20, 20);
        }

        return stompRect.overlaps(innerArea) || stompRect.overlaps(centerArea) || stompRect.overlaps(centerArea2);
    }

    @Override
    public void onStomp(Actor2 hero) {
    }

    // -----------------------------------------------------------------------------
    // Utility methods
    // -----------------------------------------------------------------------------

    @Override
    public Actor2 copyActor() {
        // Only homeX carries over; timers and direction start fresh.
        BowserBoss bowser = new BowserBoss(context, frames, levelState, canShoot);
        bowser.homeX = homeX;

        return bowser;
    }

    @Override
    public Bounds getBody() {
        // Trims offsetY, which is 1, from the bottom of the bounds.
        return new Bounds(pixelX, pixelY, width, height - offsetY);
    }

    @Override
    public void turnAround() {
    }

    @Override
    public Object clone() {
        return copyActor();
    }

    @Override
    protected boolean isSizeFixed() {
        return true;
    }

    @Override
    protected int defaultWidth() {
        return 32;
    }

    @Override
    protected int defaultHeight() {
        return 32;
    }

    @Override
    public Bounds getBounds() {
        return new Bounds(pixelX, pixelY, width, height);
    }

    /**
     * Swaps frames only within the pair 0/1 or 2/3; any other frame, such as the knocked-out 4, is
     * left unchanged.
     */
    public void toggleFrame() {
        if (frameIndex == 0) {
            frameIndex = 1;
        } else if (frameIndex == 1) {
            frameIndex = 0;
        } else if (frameIndex == 2) {
            frameIndex = 3;
        } else if (frameIndex == 3) {
            frameIndex = 2;
        }
    }

    public void takeHit() {
        hitCount++;

        // Nothing guards against repeats, so every call from the eighth on plays the sound and
        // sets the upward velocity again.
        if (hitCount >= 8) {
            defeated = false;
            knockedOut = true;
            active = false;

            context.musicController.playSound(17);

            velocityY = -120;
        }
    }
}
