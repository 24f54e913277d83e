package app.sprite;

import static com.c.a.screen.Harness.field;
import static com.c.a.screen.Harness.on;
import static com.c.a.screen.Harness.running;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.game.enemy.Fish;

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

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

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
    }

    @AfterClass
    public static void clean() {
        on(() -> app.changeScreen(MenuScreen.class)); // an open play screen draws through OnScreenControls.instance, which later test classes swap
        for (String name : new String[] { "pack1.txt", "pack2.txt", "pack3.txt", "broken.txt", "faulty.txt" })
            Gdx.files.local("target/packtest/" + name).delete();
    }

    /** Opens the pack file at this local path the way a tap on its card does; gives the play screen. */
    private static OnScreenControls open(String path) {
        HintStep step = new HintStep();
        step.path = path;
        step.slot = 3;
        return on(() -> {
            app.getStorage().get(GameData.class).saveLevel(0, 0);
            return app.changeScreen(OnScreenControls.class).openLevelPack(0, step);
        });
    }

    /** True when the screen (the one the player sees) shows a message with this text. */
    private static boolean shows(Object screen, String text) throws Exception {
        Stage stage = field(screen, "stage");
        for (Actor a : stage.getRoot().getChildren()) {
            if (a instanceof Group) {
                for (Actor c : ((Group) a).getChildren())
                    if (c instanceof Label && ((Label) c).getText().toString().contains(text)) return true;
            }
        }
        return false;
    }

    /** The actor's legend kind: its class and superclasses (a FadingLabel is placed as an anonymous subclass). */
    private static void addKinds(Set<String> kinds, Actor2 actor) {
        for (Class<?> c = actor.getClass(); c != Actor2.class; c = c.getSuperclass())
            kinds.add(c == app.player.item.Goomba.class ? "item.Goomba" : c.getSimpleName());
        if (actor instanceof Fish && ((Fish) actor).inWater) kinds.add("Fish in water");
    }

    @Test
    public void everyLevelLoadsAndEveryKindIsPlaced() throws Exception {
        Set<String> kinds = new HashSet<String>();
        for (String resource : new String[] { "levels/pack1.txt", "backend/pack2.txt", "backend/pack3.txt" }) {
            String path = "target/packtest/" + resource.substring(resource.indexOf('/') + 1);
            Gdx.files.classpath(resource).copyTo(Gdx.files.local(path));
            Game game = field(open(path), "game");
            assertEquals(2, on(() -> game.getState()).intValue());
            for (int id = 0; id < game.levelList.levelCount(); id++) {
                final int level = id;
                int result = on(() -> {
                    game.player.reset(3, level); // as a new game does: no state left from the last level
                    game.currentLevel = null; // and opened at this level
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
            "Goomba", "Turtle", "ShellTurtle", "CheepCheep", "Fish", "Crab", "Spitter", "Swooper",
            "Bullet2", "item.Goomba", "Fish in water")));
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
