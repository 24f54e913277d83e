package app.game.enemy;

import static com.c.a.screen.Harness.bare;
import static com.c.a.screen.Harness.bareGameOnGround;
import static com.c.a.screen.Harness.field;
import static com.c.a.screen.Harness.on;
import static com.c.a.screen.Harness.running;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.level.entity.CastleScene;
import app.player.Player;
import app.sprite.Game;

import com.badlogic.gdx.assets.AssetManager;
import com.c.a.screen.OnScreenControls;
import com.game.app.SoundRenderer;

import java.util.Random;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The enemies' animations follow their state, with the models the game's own splash screen loads
 * (the game runs on the headless host). The level around them is a bare 40-column level with
 * ground in row 20.
 */
public class EnemyAnimationTest {
    private static AssetManager assets;
    private final OnScreenControls playScreen = OnScreenControls.instance;

    @BeforeClass
    public static void loadGame() throws Exception {
        // the game another test in this JVM already runs, else a new one; past the splash its models are loaded
        assets = running().assets;
    }

    /** Other tests in this JVM may use the real play screen. */
    @After
    public void restorePlayScreen() {
        OnScreenControls.instance = playScreen;
    }

    /** A game on a bare level (scrolled far away, so nothing is on screen) with the play screen's assets. */
    private static Game bareGame() throws Exception {
        OnScreenControls.instance = bare(OnScreenControls.class);
        OnScreenControls.instance.assets = assets;
        Game game = bareGameOnGround();
        game.player = bare(Player.class);
        game.random = new Random() {
            @Override
            public int nextInt(int bound) {
                return 0;
            }
        };
        game.currentLevel.scrollX = 4000;
        return game;
    }

    private static String playing(SoundRenderer animator) {
        return animator.getAnimationState().getCurrent(0).getAnimation().getName();
    }

    @Test
    public void stompedGoombaTurnsFromWalkToDead() {
        on(() -> {
            Game game = bareGame();
            Goomba goomba = new Goomba(game, null, 0, true);
            goomba.setTilePosition(5, 18);
            SoundRenderer animator = field(goomba, "animator");

            goomba.update(16);
            assertEquals("walk", playing(animator));

            goomba.onStomp(game.player);
            goomba.update(16);
            assertEquals("dead", playing(animator));
            return null;
        });
    }

    @Test
    public void bossListenerTurnsAnEndedAttackBackToWalk() {
        on(() -> {
            Game game = bareGame();
            BowserBoss boss = new BowserBoss(game, null, bare(CastleScene.class), false);
            boss.setTilePosition(5, 16);
            com.brashmonkey.spriter.Player player = field(boss, "animState");

            // with every random draw 0 the attack comes at 1000 ms and Attack-2 is held from 780
            boss.update(800);
            assertEquals("Attack-2", player.getAnimation().name);

            // the runtime tells its listener when the animation has run through
            for (int i = 0; i <= player.getAnimation().length; i++)
                player.update();
            assertEquals("Walk", player.getAnimation().name);
            return null;
        });
    }

    @Test
    public void beeAttackPlaysThroughAndARespawnedBeeFliesUprightAgain() {
        on(() -> {
            Game game = bareGame();
            Bee bee = new Bee(game, null);
            SoundRenderer animator = field(bee, "animator");
            // it flies in to its sway point, and the 1000 ms cooldown is over by then
            for (int i = 0; i < 400 && !"attack".equals(playing(animator)); i++)
                bee.update(16);
            for (int i = 0; i < 10; i++)
                bee.update(16);
            assertEquals("attack", playing(animator));
            assertEquals(0.176f, animator.getAnimationState().getCurrent(0).getTrackTime(), 0.001f);

            bee.onHit(game.player);
            bee.update(16);
            assertEquals("dead", playing(animator));
            assertTrue(field(bee, "dying"));
            // back after 6000 ms
            for (int i = 0; i < 375; i++)
                bee.update(16);
            assertEquals("fly", playing(animator));
            assertFalse(field(bee, "dying"));
            return null;
        });
    }

    @Test
    public void aCopyOfABobbingFishBobsLikeIt() {
        on(() -> {
            Game game = bareGame();
            CheepCheep copy = (CheepCheep) new CheepCheep(game, null, true, false).createInstance();
            copy.setTilePosition(5, 10);
            copy.update(500);
            assertEquals(80 - 4, copy.worldY, 0.001);
            return null;
        });
    }
}
