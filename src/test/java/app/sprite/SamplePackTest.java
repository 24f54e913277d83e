package app.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.c.a.screen.MenuScreen;
import com.c.a.screen.OnScreenControls;
import com.game.app.GameApp;
import com.game.app.GameData;
import com.game.app.HintStep;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import onebi.sdk.backend.android.HeadlessHost;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The sample packs opened as the play screen opens them (Game.openLevel): every level loads, every
 * actor kind is placed somewhere; a broken pack and a faulty level take Game's error path.
 */
public class SamplePackTest {
    private static GameApp app;

    @BeforeClass
    public static void start() throws Exception {
        app = running();
        if (app == null) {
            app = new GameApp();
            HeadlessHost.start(app, 1024, 768);
        }
        for (int i = 0; i < 600 && !(on(() -> app.getScreen()) instanceof MenuScreen); i++)
            Thread.sleep(50);
    }

    /** The game an earlier test class left running, or null when there is none or it has stopped. */
    private static GameApp running() {
        try {
            HeadlessHost.runAndWait(() -> {
            });
            onebi.sdk.base.core.Game current = onebi.sdk.base.core.Game.getInstance();
            return current instanceof GameApp ? (GameApp) current : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    @AfterClass
    public static void clean() {
        for (String name : new String[] { "pack1.txt", "pack2.txt", "pack3.txt", "broken.txt", "faulty.txt" })
            Gdx.files.local("target/packtest/" + name).delete();
    }

    private static <T> T on(Callable<T> c) {
        AtomicReference<T> result = new AtomicReference<T>();
        HeadlessHost.runAndWait(() -> {
            try {
                result.set(c.call());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return result.get();
    }

    private static Object field(Object o, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Opens the pack file at this local path the way a tap on its card does; gives the play screen. */
    private static OnScreenControls open(String path) {
        HintStep step = new HintStep();
        step.path = path;
        step.slot = 3;
        return on(() -> {
            app.getStorage().get(GameData.class).saveLevel(0, 0);
            return app.changeScreen(OnScreenControls.class).setHint(0, step);
        });
    }

    /** True when the screen (the one the player sees) shows a message with this text. */
    private static boolean shows(Object screen, String text) throws Exception {
        Stage stage = (Stage) field(screen, onebi.sdk.gdx.screen.StageScreen.class, "stage");
        for (Actor a : stage.getRoot().getChildren()) {
            if (a instanceof Group) {
                for (Actor c : ((Group) a).getChildren())
                    if (c instanceof Label && ((Label) c).getText().toString().contains(text)) return true;
            }
        }
        return false;
    }

    /** The actor's class and its superclasses (a FadingLabel is placed as an anonymous subclass). */
    private static void addKinds(Set<String> kinds, Actor2 actor) {
        for (Class<?> c = actor.getClass(); c != Actor2.class; c = c.getSuperclass())
            kinds.add(c.getSimpleName());
    }

    @Test
    public void everyLevelLoadsAndEveryKindIsPlaced() throws Exception {
        Set<String> kinds = new HashSet<String>();
        for (String resource : new String[] { "levels/pack1.txt", "backend/pack2.txt", "backend/pack3.txt" }) {
            String path = "target/packtest/" + resource.substring(resource.indexOf('/') + 1);
            Gdx.files.classpath(resource).copyTo(Gdx.files.local(path));
            Game game = (Game) field(open(path), OnScreenControls.class, "game");
            assertEquals(2, on(() -> game.getState()).intValue());
            for (int id = 0; id < game.levelList.levelCount(); id++) {
                final int level = id;
                int result = on(() -> {
                    game.screen.reset(3, level); // as a new game does: no state left from the last level
                    game.loadLevel(level, 0, false, false, false);
                    for (PlacedEntity[] row : game.currentLevel.tiles)
                        for (PlacedEntity cell : row)
                            if (cell.entity != null) addKinds(kinds, cell.entity);
                    if (game.currentLevel.overlayTile != null) addKinds(kinds, game.currentLevel.overlayTile.entity);
                    return game.currentLevel.getInitResult();
                });
                assertEquals(path + " level " + id, -1, result);
            }
        }
        assertTrue(kinds.toString(), kinds.containsAll(Arrays.asList("CoinBlock", "SpecialBlock", "BrickBlock", "RevealBlock",
            "FadingLabel", "BulletCannon", "Pusher", "Crusher", "Mover", "FadingSprite", "Flagpole", "FlagScore", "CastleScene", "Dummy",
            "Goomba", "Turtle", "ShellTurtle", "CheepCheep", "Fish", "Crab", "Spitter", "Swooper")));
    }

    @Test
    public void brokenPackAndFaultyLevelGoBackWithTheirMessage() throws Exception {
        Gdx.files.local("target/packtest/broken.txt").writeString("not a pack\n", false);
        open("target/packtest/broken.txt");
        assertTrue(on(() -> !(app.getScreen() instanceof OnScreenControls) && shows(app.getScreen(), "THE GAME COULD NOT BE LOADED SUCCESSFULLY.")));

        Gdx.files.local("target/packtest/faulty.txt").writeString("pack P\nlevel\nname W\nsubtitle 1-1\ntype 0\nmap\n", false);
        open("target/packtest/faulty.txt");
        assertTrue(on(() -> !(app.getScreen() instanceof OnScreenControls) && shows(app.getScreen(), "ERROR CODE: 3")));
    }
}
