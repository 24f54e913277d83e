/*
 * Exercises the player's movement, jump, collision, enemy, damage, bonus-life and flagpole rules
 * inside a real level. startGame writes one temporary pack file once, and playLevel builds a fresh
 * Game from it before each test, so tests share the file but no game state. Game calls go through
 * on(), which runs them on the render thread and hands back their result. HUD flags are set
 * directly and take effect on the next frames call. Positions are in pixels, eight per tile, with
 * y growing downward.
 */
package app.player;

import static com.c.a.screen.Harness.bare;
import static com.c.a.screen.Harness.on;
import static com.c.a.screen.Harness.running;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.game.enemy.Bullet;
import app.game.enemy.Goomba;
import app.level.block.SpecialBlock;
import app.level.entity.BulletCannon;
import app.level.entity.FlagScore;
import app.sprite.Game;
import app.sprite.Hud;
import app.sprite.LevelList;
import app.sprite.PlacedEntity;
import app.sprite.Renderer;

import com.badlogic.gdx.assets.AssetManager;
import com.c.a.screen.OnScreenControls;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Player's rules in a flat level (ground from row 26, top at y 208; the player starts at
 * column 4; a block over columns 40-45 in row 18, underside at y 152), played frame by frame
 * (16 ms) through Game.update on the running game's render thread, with the game's own Game,
 * assets, sounds and level loading.
 */
public class PlayerRulesTest {
    /**
     * One frame in milliseconds, passed to each Game.update, so 60 frames is 960 ms.
     */
    private static final double DT = 16;
    private static File pack;
    private Game game;
    private Hud hud;
    private Player player;

    @BeforeClass
    public static void startGame() throws Exception {
        AssetManager assets = running().assets;
        // Enemies take their models from the play screen's assets, as in play (a new play screen if the last one's game has stopped).
        if (OnScreenControls.instance == null || OnScreenControls.instance.assets != assets) {
            on(() -> new OnScreenControls());
        }
        // The pack has one level, with a start zone at column 4, row 22, and # keyed to a solid
        // ground tile.
        StringBuilder text = new StringBuilder("pack RULES\nlevel 1\nname FLAT\nsubtitle 1-1\ntype 0\ntime 300\n"
            + "zone start 0 4 22 id 0\nkey # tile lightGround solid\nmap\n");
        for (int row = 0; row < 28; row++) {
            // 100 NUL characters become a 100-cell row: dots above row 26, ground in rows 26 and
            // 27.
            StringBuilder line = new StringBuilder(new String(new char[100]).replace('\0', row < 26 ? '.' : '#'));
            // replace takes an exclusive end, so 40..46 covers six cells, and the block's
            // underside lies at 19 × 8 = 152.
            if (row == 18) line.replace(40, 46, "######");
            text.append(line).append('\n');
        }
        // The file outlives each test and is removed when the JVM exits.
        pack = File.createTempFile("rules", ".txt");
        pack.deleteOnExit();
        Files.write(pack.toPath(), text.toString().getBytes("UTF-8"));
    }

    @Before
    public void playLevel() {
        game = on(() -> {
            Game g = new Game();
            g.levelList = new LevelList(pack);
            // This runs before the level loads; the tests later expect three lives before any
            // death.
            g.player.reset(3, 0);
            g.switchLevel(0, 0, true, false);
            return g;
        });
        hud = game.hud;
        player = game.player;
        // Runs CARD_TIME's worth of frames plus two, so the title card is over and the state reads
        // 1.
        frames((int) (Renderer.CARD_TIME / DT) + 2);
        assertEquals(1, game.getState());
    }

    /**
     * All n updates run in one trip to the render thread, and the fields asserted afterwards are
     * read once it returns.
     */
    private void frames(int n) {
        on(() -> {
            for (int i = 0; i < n; i++) game.update(DT);
            return null;
        });
    }

    /**
     * The player's foot line in pixels, top plus height less the draw offset; standing on the
     * ground it reads 208.
     */
    private int bottom() {
        return player.pixelY + player.height - player.offsetY;
    }

    /** Highest point (smallest y) of the player's bottom over the given frames. */
    private int apex(int n) {
        // This starts from the current value, so a jump that never rises returns the starting foot
        // line.
        int top = bottom();
        for (int i = 0; i < n; i++) {
            frames(1);
            top = Math.min(top, bottom());
        }
        return top;
    }

    /** Highest point (smallest y) of the top of the player's bounds over the given frames. */
    private int headApex(int n) {
        int top = player.getBounds().y;
        for (int i = 0; i < n; i++) {
            frames(1);
            top = Math.min(top, player.getBounds().y);
        }
        return top;
    }

    private Goomba goombaAt(int column, boolean startLeft) {
        return on(() -> {
            Goomba goomba = new Goomba(game, game.assets.goombaFrames(), 0, startLeft);
            // Row 26 minus the enemy's height in tiles puts its feet on the ground top.
            goomba.setTilePosition(column, 26 - goomba.tileHeight);
            // Added straight to the level's entity list, so the level's own update loop sees it
            // from the next frame.
            game.currentLevel.entities.add(goomba);
            return goomba;
        });
    }

    @Test
    public void walkingIsCappedAtRunSpeedRunningAtMaxSpeedAndReleasingStops() {
        assertEquals(208, bottom());
        int startX = player.pixelX;

        hud.right = true;
        frames(60);
        // Walking settles near RUN_SPEED; the window allows 1 below and 4 above.
        assertTrue(player.velocityX > Player.RUN_SPEED - 1 && player.velocityX < Player.RUN_SPEED + 4);

        hud.fire = true;
        frames(60);
        assertEquals(Player.MAX_SPEED, player.velocityX, 0.0);

        hud.right = false;
        hud.fire = false;
        frames(60);
        assertEquals(0.0, player.velocityX, 0.0);
        // Over 180 frames the player covers more than 200 px from column 4 and stays on the
        // ground.
        assertTrue(player.pixelX > startX + 200);
        assertEquals(208, bottom());
        assertTrue(player.onGround);
    }

    @Test
    public void heldJumpRisesBounceHeightAShortPressLessAndBothLand() {
        hud.jump = true;
        int fullApex = apex(50);
        // With jump held for 50 frames, the foot rises JUMP_HEIGHT above the ground top, within 1
        // px.
        assertEquals(208 - (int) Player.JUMP_HEIGHT, fullApex, 1.0);
        hud.jump = false;
        frames(80);
        assertEquals(208, bottom());
        assertFalse(player.jumping);

        hud.jump = true;
        frames(10);
        hud.jump = false;
        int shortApex = apex(60);
        // Released after 10 frames (160 ms), the jump tops out more than 10 px lower, which means
        // at a larger y.
        assertTrue(shortApex > fullApex + 10);
        frames(60);
        assertEquals(208, bottom());
    }

    @Test
    public void aBlockOverheadStopsTheJumpAtItsUndersideSmallOrBig() {
        on(() -> {
            // Column 42 lies under the block's six cells.
            player.setTilePosition(42, 22);
            return null;
        });
        frames(2);
        jumpIntoTheBlockAndLand();

        // Grows the player; 75 frames let the growth finish before the second jump.
        player.applyPowerUp(false);
        frames(75);
        jumpIntoTheBlockAndLand();
    }

    private void jumpIntoTheBlockAndLand() {
        hud.jump = true;
        // The head stops at 152, the block's underside, whether the player is small or big.
        assertEquals(152, headApex(40));
        hud.jump = false;
        frames(60);
        assertEquals(208, bottom());
    }

    @Test
    public void landingOnAGoombaStompsItAndBouncesButWalkingIntoOneKills() {
        Goomba below = goombaAt(13, true);
        on(() -> {
            // One column left of the Goomba at 13 and high above it, so the player drops onto it.
            player.setTilePosition(12, 14);
            return null;
        });
        // Waits up to 60 frames and stops as soon as the Goomba is marked dead.
        for (int i = 0; i < 60 && !below.dead; i++) frames(1);
        assertTrue(below.dead);
        // Negative velocity is upward: the stomp bounces the player.
        assertTrue(player.velocityY < -100);
        assertFalse(player.isDying());
        assertEquals(100, player.score);

        frames(60);
        // Five columns right of the player (pixelX / 8 gives his column), created with startLeft
        // set.
        Goomba walker = goombaAt(player.pixelX / 8 + 5, true);
        for (int i = 0; i < 150 && !player.isDying(); i++) frames(1);
        assertTrue(player.isDying());
        assertFalse(walker.dead);
        assertEquals(2, player.lives);
    }

    @Test
    public void aCannonsBulletFliesAtThePlayerAndHurtsHimWhileTheLevelRunsOn() {
        on(() -> {
            BulletCannon cannon = new BulletCannon(game, game.assets.cannonFrames(), 0, false);
            cannon.setTilePosition(20, 26 - cannon.tileHeight);
            game.currentLevel.entities.add(cannon);
            return null;
        });
        Bullet bullet = null;
        for (int i = 0; i < 300 && bullet == null; i++) {
            frames(1);
            // After each frame the entity list is scanned on the render thread for the first
            // Bullet; the loop gives up after 300 frames.
            bullet = on(() -> (Bullet) game.currentLevel.entities.stream().filter(e -> e instanceof Bullet).findFirst().orElse(null));
        }
        assertNotNull(bullet);
        int firedAt = bullet.pixelX;
        frames(10);
        // The bullet moves toward smaller x, toward the player at column 4.
        assertTrue(bullet.pixelX < firedAt);
        for (int i = 0; i < 150 && !player.isDying(); i++) frames(1);
        assertTrue(player.isDying());
        assertEquals(1, game.getState());
    }

    @Test
    public void aHitShrinksABigPlayerBlinkingIgnoresHitsThenAHitKills() {
        player.applyPowerUp(false);
        frames(75);
        assertTrue(player.isBig());
        assertFalse(player.transitioning);

        // The first hit makes the big player small without costing a life.
        on(() -> player.takeHit(false, null));
        assertFalse(player.isBig());
        // takeHit returns false while the player blinks after shrinking.
        assertFalse(on(() -> player.takeHit(false, null)));
        // 200 frames (3.2 s) outlast the blinking, and no life has been lost.
        frames(200);
        assertEquals(3, player.lives);

        assertTrue(on(() -> player.takeHit(false, null)));
        assertEquals(2, player.lives);
        assertTrue(player.isDying());
        frames(150);
        // The dying player falls to y 224 or below, the bottom of the 28-row level (28 × 8), and
        // is hidden.
        assertTrue(player.pixelY >= 224);
        assertFalse(player.visible);
    }

    @Test
    public void everyStompFromTheEighthInAChainGivesALifeAndSoDoHundredCoins() {
        Goomba goomba = goombaAt(12, true);
        on(() -> {
            for (int i = 1; i <= 8; i++) {
                player.beginOverlapScan();
                // Each bounce sits inside its own begin/end overlap scan, so the loop makes eight
                // separate stomps in a row.
                player.bounceOffEnemy(goomba);
                player.endOverlapScan();
            }
            return null;
        });
        // After the chain the bounce speed is -176, and the eighth stomp has raised lives from 3
        // to 4.
        assertEquals(-176.0, player.velocityY, 0.0);
        assertEquals(4, player.lives);

        player.coinCount = 103;
        frames(1);
        // 103 coins turn into one life on the next frame, leaving 3, so a hundred coins are traded
        // per life.
        assertEquals(5, player.lives);
        assertEquals(3, player.coinCount);
    }

    @Test
    public void onTheFlagpoleTheAltFlagKeepsItsScoreTypeAndTheViewScrollsOn() {
        int start = game.currentLevel.scrollX;
        FlagScore flag = on(() -> {
            FlagScore f = new FlagScore(game, true, 0);
            f.setTilePosition(20, 0);
            // 3 s left: the last digit picks the fireworks, but not for the alternate flag
            player.levelClock = player.timeLimit - 3.5;
            player.handleFlagScore(f);
            return f;
        });
        assertEquals(0, flag.scoreType);
        // 125 frames is 2000 ms, the 2 s over which the scroll check below is worked out.
        frames(125);
        // 40 px/s from the camera and 24 px/s from the flag sequence, over 2 s
        assertEquals(start + 128, game.currentLevel.scrollX);
    }

    @Test
    public void aHiddenBlockInTheTopRowIsNoCeilingForTheRowUnderIt() throws Exception {
        // only a big player (not crouching) has a head to hit
        player.applyPowerUp(false);
        frames(75);
        // A SpecialBlock built bare with only hidden set goes into row 0, column 10; tiles index
        // the row first.
        SpecialBlock hidden = bare(SpecialBlock.class);
        hidden.hidden = true;
        PlacedEntity[][] tiles = game.currentLevel.tiles;
        tiles[0][10].entity = hidden;
        // Columns 10 and 11 of row 0 are both solid, so the hidden entity is the only difference
        // between them.
        tiles[0][10].solid = tiles[0][11].solid = true;
        // Asked about the cells in row 1 under them, isSolidAt answers false under the hidden
        // block and true under the plain solid one.
        assertFalse(on(() -> player.isSolidAt(tiles[1][10])));
        assertTrue(on(() -> player.isSolidAt(tiles[1][11])));
    }
}
