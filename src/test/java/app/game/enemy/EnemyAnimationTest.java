package app.game.enemy;

import static org.junit.Assert.assertEquals;

import app.level.entity.CastleScene;
import app.player.Player;
import app.sprite.Game;
import app.sprite.Level;
import app.sprite.PlacedEntity;

import com.badlogic.gdx.assets.AssetManager;
import com.c.a.screen.OnScreenControls;
import com.game.app.GameApp;
import com.game.app.SoundRenderer;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.Random;

import onebi.sdk.backend.android.HeadlessHost;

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
        // the game another test in this JVM already runs, else a new one
        GameApp app = null;
        try {
            HeadlessHost.runAndWait(() -> {
            });
            if (GameApp.getInstance() instanceof GameApp) app = (GameApp) GameApp.getInstance();
        } catch (RuntimeException noHostOrStopped) {
            // start one
        }
        if (app == null) {
            app = new GameApp();
            HeadlessHost.start(app, 1024, 768);
        }
        GameApp game = app;
        for (int i = 0; i < 400 && !on(() -> game.assets.isLoaded("data/graphics/spriter/animations.scml")); i++)
            Thread.sleep(50);
        assets = game.assets;
    }

    /** Other tests in this JVM may use the real play screen. */
    @After
    public void restorePlayScreen() {
        OnScreenControls.instance = playScreen;
    }

    private interface Call<T> {
        T call() throws Exception;
    }

    private static <T> T on(Call<T> c) {
        Object[] result = new Object[1];
        HeadlessHost.runAndWait(() -> {
            try {
                result[0] = c.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    private static <T> T bare(Class<T> type) throws Exception {
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Object unsafe = f.get(null);
        return type.cast(unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type));
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /** A game on a bare level (scrolled far away, so nothing is on screen) with the play screen's assets. */
    private static Game bareGame() throws Exception {
        OnScreenControls.instance = bare(OnScreenControls.class);
        OnScreenControls.instance.assets = assets;
        Game game = bare(Game.class);
        Level level = bare(Level.class);
        game.currentLevel = level;
        game.screen = bare(Player.class);
        game.random = new Random() {
            @Override
            public int nextInt(int bound) {
                return 0;
            }
        };
        level.columnCount = 40;
        level.scrollX = 4000;
        level.enemies = new LinkedList();
        level.tiles = new PlacedEntity[28][40];
        for (int row = 0; row < 28; row++) {
            for (int col = 0; col < 40; col++) {
                level.tiles[row][col] = new PlacedEntity(game, row, col);
                level.tiles[row][col].stopped = row >= 20;
            }
        }
        return game;
    }

    private static String playing(SoundRenderer animator) {
        return animator.getDirector().getCurrent(0).getAnimation().getName();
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

            goomba.onRelease(game.screen);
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
}
