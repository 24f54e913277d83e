package onebi.sdk.base.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import com.game.app.GameData;

import onebi.sdk.backend.android.HeadlessHost;
import onebi.sdk.base.storage.DataRegistry;
import onebi.sdk.base.storage.LockData;
import onebi.sdk.gdx.screen.StageScreen;

public class GameTest {
    public static class TestGame extends Game {
        final CountDownLatch disposed = new CountDownLatch(1);

        @Override
        public GameConfig createConfig() {
            GameConfig config = new GameConfig();
            config.appId = -2;
            config.viewport = new ExtendViewport(1024, 768);
            return config;
        }

        @Override
        public void create() {
            // as GameApp registers its data
            DataRegistry.register("lock", LockData.class);
            DataRegistry.register("other", GameData.class);
            super.create();
        }

        @Override
        public void dispose() {
            super.dispose();
            disposed.countDown();
        }
    }

    public static class Splash extends StageScreen<TestGame> {
    }

    public static class Menu extends StageScreen<TestGame> {
    }

    public static class Play extends StageScreen<TestGame> {
    }

    private static TestGame start() {
        TestGame game = new TestGame();
        HeadlessHost.start(game, 1024, 768);
        return game;
    }

    private static void awaitExit(TestGame game) throws InterruptedException {
        assertTrue("the app did not end", game.disposed.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void screensAreMadeOnceAndBackLeavesFromTheFirst() throws Exception {
        TestGame game = start();
        HeadlessHost.runAndWait(() -> {
            // the splash disposes itself before the menu shows, so back from the menu leaves
            game.changeScreen(Splash.class).dispose();
            Menu menu = game.changeScreen(Menu.class);
            Play play = game.changeScreen(Play.class);
            play.keyDown(Input.Keys.BACK);
            assertSame(menu, game.getScreen());
            assertSame(play, game.changeScreen(Play.class));
            game.navigation.goBack();
            assertSame(menu, game.getScreen());
            menu.keyDown(Input.Keys.BACK);
        });
        awaitExit(game);
    }

    @Test
    public void storedDataAndItsEventsSurviveARestart() throws Exception {
        new File(System.getProperty("user.home"), ".prefs/onebi-sdk--2").delete();
        List<String> events = new ArrayList<>();
        String[] clientId = new String[1];
        TestGame first = start();
        HeadlessHost.runAndWait(() -> {
            LockData locks = (LockData) first.getStorage().get("lock");
            locks.<Integer>addObserver(LockData.LOCKED, (source, key, oldValue, index) -> events.add(key + " " + index));
            locks.setLocked(2, false);
            locks.setLocked(2, false);
            GameData data = first.getStorage().get(GameData.class);
            data.<Integer>addObserver(GameData.CURRENT_STAGE, (source, key, oldValue, index) -> events.add(key + " " + index));
            data.setCurrentStage(1, "2-3");
            data.setSound(false);
            clientId[0] = first.getClientId();
        });
        Gdx.app.exit();
        awaitExit(first);

        TestGame second = start();
        HeadlessHost.runAndWait(() -> {
            LockData locks = second.getStorage().get(LockData.class);
            assertFalse(locks.isLocked(2));
            assertTrue(locks.isLocked(1));
            GameData data = second.getStorage().get(GameData.class);
            assertEquals("2-3", data.getCurrentStage(1));
            assertEquals("1-1", data.getCurrentStage(0));
            assertFalse(data.isSoundEnabled());
            assertEquals(clientId[0], second.getClientId());
            locks.<Integer>addObserver(LockData.LOCKED, (source, key, oldValue, index) -> events.add(key + " " + index));
            locks.setLocked(2, true);
        });
        assertEquals(List.of("locked 2", "currentStage 1", "locked 2"), events);
        Gdx.app.exit();
        awaitExit(second);
    }
}
