package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game.enemy.Crab;
import app.sprite.Game;
import app.sprite.Hud;
import app.sprite.Level;
import app.sprite.PlacedEntity;

import com.badlogic.gdx.Gdx;
import com.c.a.screen.MenuScreen;
import com.game.app.GameApp;

import java.lang.reflect.Field;
import java.util.LinkedList;

import onebi.sdk.backend.android.HeadlessHost;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Player's rules on a flat 100-column level (solid ground from row 26, top at y 208), run
 * frame by frame (16 ms) on the running game's render thread: the Game, its Player, sounds and
 * assets are the program's own (made once the menu is up); only the level is laid out here.
 */
public class PlayerRulesTest {
    private static final double DT = 16;
    private Game game;
    private Hud hud;
    private Player player;

    private static <T> T bare(Class<T> type) throws Exception {
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Object unsafe = f.get(null);
        return type.cast(unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type));
    }

    @BeforeClass
    public static void startGame() throws Exception {
        if (!(Gdx.app instanceof HeadlessHost) || !(GameApp.getInstance() instanceof GameApp)) {
            HeadlessHost.start(new GameApp(), 1024, 768);
        }
        for (int i = 0; i < 400; i++) {
            Object[] screen = new Object[1];
            HeadlessHost.runAndWait(() -> screen[0] = GameApp.getInstance().getScreen());
            if (screen[0] instanceof MenuScreen) return;
            Thread.sleep(50);
        }
    }

    @Before
    public void setUp() throws Exception {
        on(() -> game = new Game());
        hud = game.hud;
        Level level = bare(Level.class);
        game.currentLevel = level;
        level.columnCount = 100;
        level.linkedId = -1;
        level.enemies = new LinkedList();
        level.triggers = new LinkedList();
        level.effects = new LinkedList();
        level.pendingEffects = new LinkedList();
        level.tiles = new PlacedEntity[28][100];
        for (int row = 0; row < 28; row++) {
            for (int col = 0; col < 100; col++) {
                level.tiles[row][col] = new PlacedEntity(game, row, col);
                level.tiles[row][col].stopped = row >= 26;
            }
        }
        player = game.screen;
        on(() -> player.reset(3, 0));
        player.setTilePosition(4, 22);
        step(1);
    }

    private static void on(Runnable r) {
        HeadlessHost.runAndWait(r);
    }

    private void step(int frames) {
        on(() -> {
            for (int i = 0; i < frames; i++) player.update(DT);
        });
    }

    private int bottom() {
        return player.pixelY + player.height - player.offsetY;
    }

    /** Highest point (smallest y) of the player's bottom over the given frames. */
    private int apex(int frames) {
        int top = bottom();
        for (int i = 0; i < frames; i++) {
            step(1);
            top = Math.min(top, bottom());
        }
        return top;
    }

    @Test
    public void walkingIsCappedAtRunSpeedRunningAtMaxSpeedAndReleasingStops() {
        assertEquals(208, bottom());
        int startX = player.pixelX;

        hud.right = true;
        step(60);
        assertTrue(player.velocityX > Player.RUN_SPEED - 1 && player.velocityX < Player.RUN_SPEED + 4);

        hud.fire = true;
        step(60);
        assertEquals(Player.MAX_SPEED, player.velocityX, 0.0);

        hud.right = false;
        hud.fire = false;
        step(60);
        assertEquals(0.0, player.velocityX, 0.0);
        assertTrue(player.pixelX > startX + 200);
        assertEquals(208, bottom());
        assertTrue(player.isStompable);
    }

    @Test
    public void heldJumpRisesBounceHeightAShortPressLessAndBothLand() {
        hud.jump = true;
        int fullApex = apex(50);
        assertEquals(208 - (int) Player.BOUNCE_HEIGHT, fullApex, 1.0);
        hud.jump = false;
        step(80);
        assertEquals(208, bottom());
        assertFalse(player.jumping);

        hud.jump = true;
        step(10);
        hud.jump = false;
        int shortApex = apex(60);
        assertTrue(shortApex > fullApex + 10);
        step(60);
        assertEquals(208, bottom());
    }

    @Test
    public void aHitShrinksABigPlayerBlinkingIgnoresHitsThenAHitKills() {
        player.applyPowerUp(false);
        step(75);
        assertTrue(player.isBig());
        assertFalse(player.transitioning);

        on(() -> assertTrue(player.handleEntity(false, null)));
        assertFalse(player.isBig());
        on(() -> assertFalse(player.handleEntity(false, null)));
        step(200);
        assertEquals(3, player.lives);

        on(() -> assertTrue(player.handleEntity(false, null)));
        assertEquals(2, player.lives);
        assertTrue(player.isDying());
        step(150);
        assertTrue(player.pixelY >= 224);
        assertFalse(player.visible);
    }

    @Test
    public void stompBouncesOffTheEnemyAndEveryStompFromTheEighthInAChainGivesALife() throws Exception {
        Crab crab = new Crab(game, null);
        crab.setTilePosition(10, 24);
        player.worldY = crab.pixelY - 20;
        player.velocityY = 100;
        on(() -> {
            for (int i = 1; i <= 8; i++) {
                player.beginOverlapScan();
                player.handleContact(crab);
                player.endOverlapScan();
            }
        });
        assertEquals(-176.0, player.velocityY, 0.0);
        assertEquals(crab.getBody().y - player.height, player.worldY, 0.0);
        assertEquals(4, player.lives);

        player.coinCount = 103;
        step(1);
        assertEquals(5, player.lives);
        assertEquals(3, player.coinCount);
    }
}
