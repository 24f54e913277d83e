/*
 * Drives the screen tests' own GameApp through Harness: each test gets it from Harness.game(),
 * which starts it once and waits for the menu, acts on the render thread with run or on, and reads
 * private fields by name with field. Tests that change the stored GameData or LockData then
 * dispose the shown screen and change to a MenuScreen, so the menu they inspect reflects that
 * stored state. Input is fed straight into the screen's touchDown, touchDragged, touchUp and
 * keyDown, with frames pauses so animations and page snaps can finish before the next check.
 * pickerCardsLocksPagingResetAndBack ends the game with the back key and calls Harness.left(), so
 * a later game() starts a new one; leave() stops whatever game still runs.
 */
package com.c.a.screen;

import static com.c.a.screen.Harness.field;
import static com.c.a.screen.Harness.frames;
import static com.c.a.screen.Harness.on;
import static com.c.a.screen.Harness.run;
import static com.c.a.screen.Harness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapImageLayer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.game.app.GameApp;
import com.game.app.GameData;
import com.game.app.GameResources;
import com.game.app.HintStep;
import com.game.app.ui.ButtonHolder;
import com.game.app.ui.MenuPanel;
import com.game.app.ui.PageIndicator;

import onebi.sdk.base.storage.LockData;
import onebi.sdk.core.audio.AudioPlayer;

/** Splash to menu, the level picker (cards, locks, paging, reset, back), and showMessage. */
public class MenuFlowTest {

    @AfterClass
    public static void leave() throws InterruptedException {
        // Does nothing if the class's game has already left; otherwise it exits the game and waits
        // until runAndWait throws, so the next test class starts from a stopped host.
        Harness.stop();
    }

    @Test
    public void menuMusicFollowsTheSoundSetting() throws Exception {
        GameApp game = Harness.game();
        // playing[0] tells whether the game has asked the menu music to play, since the real
        // headless music cannot report it.
        boolean[] playing = Harness.tracked(game, GameResources.MENU_MUSIC);
        // Every setSound call is checked right after it inside one render-thread run, so the test
        // needs setSound to start or stop the music before it returns; the final setSound(true)
        // leaves sound on for the other tests.
        run(() -> {
            GameData data = game.getStorage().get(GameData.class);
            data.setSound(false);
            assertFalse(playing[0]);
            data.setSound(true);
            assertTrue(playing[0]);
            data.setSound(false);
            assertFalse(playing[0]);
            data.setSound(true);
        });
    }

    @Test
    public void splashLoadsEverythingThenShowsTheMenu() throws Exception {
        GameApp game = Harness.game();
        assertTrue(on(() -> game.getScreen()) instanceof MenuScreen);
        run(() -> {
            // No queued assets means the splash has worked through its whole load queue before
            // handing over to the menu.
            assertEquals(0, game.assets.getQueuedAssets());
            for (String f : new String[] { "splash.atlas", "img.atlas", "mario.atlas", "images.json", "ui.json", "menu.tmx",
                    "bg1.jpg", "bg3.jpg", "para1.png", "para3.png", "spriter/animations.scml" })
                assertTrue(f, game.assets.isLoaded("data/graphics/" + f));
            for (AudioPlayer.Sound s : GameResources.SOUNDS)
                assertTrue(s.path, game.assets.isLoaded(s.path));
            for (AudioPlayer.Sound s : GameResources.MUSIC)
                assertTrue(s.path, game.assets.isLoaded(s.path));
        });
    }

    @Test
    public void showMessageShowsItsTextOnTheScreen() throws Exception {
        GameApp game = Harness.game();
        MenuScreen menu = on(() -> game.changeScreen(MenuScreen.class));
        // The root of the stage that holds mainMenu is where the message's Table is expected to
        // appear.
        Group root = on(() -> ((Actor) field(menu, "mainMenu")).getStage().getRoot());
        run(() -> game.showMessage("Level is not found"));
        assertTrue(on(() -> {
            // The message is a Table whose first child is a Label holding the text in upper case,
            // so "Level is not found" must show as "LEVEL IS NOT FOUND".
            for (Actor a : root.getChildren())
                if (a instanceof Table && ((Table) a).getChildren().first() instanceof Label
                        && ((Label) ((Table) a).getChildren().first()).getText().toString().equals("LEVEL IS NOT FOUND"))
                    return true;
            return false;
        }));
    }

    @Test
    public void emptyPackListShowsNoArrowsAndSurvivesASwipe() throws Exception {
        GameApp game = Harness.game();
        // no pack listed yet, as on a first start without the backend
        run(() -> game.getStorage().get(GameData.class).setLevels(new Array<HintStep>()));
        MenuScreen menu = on(() -> {
            // The shown menu is disposed first so that the menu the picker belongs to is built
            // from the empty list just stored.
            game.getScreen().dispose();
            return game.changeScreen(MenuScreen.class);
        });
        LevelSelectPanel picker = field(menu, "levelSelect");
        tap(menu, ((MenuPanel) field(menu, "mainMenu")).playButton);
        // With no packs there is no second page, so the right arrow must stay hidden.
        assertFalse(((Actor) field(picker, "rightButton")).isVisible());
        swipe(menu, field(picker, "scrollPane"), -80);
        // A swipe of 80 px toward the next page must leave the picker on page 0 rather than move
        // past the end of an empty list.
        assertEquals(Integer.valueOf(0), field(picker, "currentPage"));
    }

    @Test
    public void backgroundTilesAndMapImageLayersFollowTheScroll() throws Exception {
        GameApp game = Harness.game();
        List<float[]> drawn = new ArrayList<float[]>();
        // The proxy Batch records each draw call: args[1] is either the x of a draw at a position
        // or the vertex array of a draw from vertices, which is cloned in case the caller reuses
        // it. getColor gives a new white Color for drawing code that reads the batch colour.
        Batch batch = (Batch) Proxy.newProxyInstance(Batch.class.getClassLoader(), new Class<?>[] { Batch.class }, (proxy, m, args) -> {
            if (m.getName().equals("draw"))
                drawn.add(args[1] instanceof float[] ? ((float[]) args[1]).clone() : new float[] { (Float) args[1] });
            return m.getName().equals("getColor") ? new Color(Color.WHITE) : null;
        });
        run(() -> {
            Texture texture = game.assets.get("data/graphics/para3.png", Texture.class);
            TiledBackground background = new TiledBackground();
            background.setTexture(texture);
            // scroll offsets 3000 and -600: the 128 px tiles cover 0..1024 and stop there
            for (float scroll : new float[] { 5000, -1000 }) {
                drawn.clear();
                background.setScrollRect(scroll, 0, 1024, 64, 0, 0);
                background.draw(batch, 1);
                // Each entry's [0] is the x of one tile in draw order; the check needs the first
                // tile to start at or left of 0 and the last to start before 1024 yet reach 1024,
                // e.g. a last tile at 896 ends exactly at 896 + 128 = 1024.
                float last = drawn.get(drawn.size() - 1)[0];
                assertTrue(scroll + ": " + last, drawn.get(0)[0] <= 0 && last < 1024 && last + 128 >= 1024);
            }
            TiledMap map = new TiledMap();
            map.getLayers().add(new TiledMapImageLayer(new TextureRegion(texture), 0, 0));
            TiledMapGroup group = new TiledMapGroup();
            group.setMap(map);
            group.setSize(1024, 768);
            group.setOffsetX(10);
            drawn.clear();
            group.draw(batch, 1);
            // The image layer sits at x 0, so with offsetX 10 its first vertex must be drawn at
            // -10.
            assertEquals(-10, drawn.get(0)[Batch.X1], 0);
        });
    }

    /** A finger down on the pane, moved to each dx from where it went down, then lifted; then the snap. */
    private static void swipe(MenuScreen menu, ScrollPane pane, int... dxs) throws InterruptedException {
        // Harness.centre reads actor positions, so it runs on the render thread through on.
        int x = 150, y = (int) on(() -> Harness.centre(pane)).y;
        run(() -> menu.touchDown(x, y, 0, 0));
        for (int dx : dxs) {
            // Each dx is measured from the point where the finger went down, not from the previous
            // move.
            run(() -> menu.touchDragged(x + dx, y, 0));
            frames(100);
        }
        run(() -> menu.touchUp(x + dxs[dxs.length - 1], y, 0, 0));
        // 500 ms lets the pane finish snapping to a page before currentPage is read.
        frames(500);
    }

    @Test
    public void pickerCardsLocksPagingResetAndBack() throws Exception {
        GameApp game = Harness.game();
        GameData data = on(() -> game.getStorage().get(GameData.class));
        run(() -> {
            LockData locks = game.getStorage().get(LockData.class);
            locks.setLocked(0, false);
            // Only the second pack is locked, so the second card is the one checked for its lock.
            locks.setLocked(1, true);
            locks.setLocked(2, false);
            Array<HintStep> packs = new Array<HintStep>();
            for (int i = 0; i < 3; i++) {
                HintStep step = new HintStep();
                step.path = "packs/missing" + i + ".txt";
                step.worlds = 8;
                packs.add(step);
            }
            data.setLevels(packs);
            // Stage 2-3 and saved level 5 give RESET something to put back.
            data.setCurrentStage(0, "2-3");
            data.saveLevel(0, 5);
        });
        // the menu as made on a start with this list stored
        MenuScreen menu = on(() -> {
            game.getScreen().dispose();
            return game.changeScreen(MenuScreen.class);
        });
        MenuPanel mainMenu = field(menu, "mainMenu");
        LevelSelectPanel picker = field(menu, "levelSelect");

        tap(menu, mainMenu.playButton);
        assertTrue(picker.isVisible());
        assertFalse(mainMenu.isVisible());
        Table table = field(picker, "levelTable");
        // One card per listed pack.
        assertEquals(3, table.getChildren().size);
        Actor locked = table.getChildren().get(1);
        assertTrue(((Actor) field(locked, "lockIcon")).isVisible());
        assertFalse(((Actor) field(locked, "levelButton")).isVisible());

        // arrows and the indicator
        ButtonGroup<Button> dots = field(field(picker, "pageIndicator"), "dots");
        tap(menu, (Actor) field(picker, "rightButton"));
        assertEquals(Integer.valueOf(1), field(picker, "currentPage"));
        assertEquals(1, dots.getCheckedIndex());
        // Waits for the scroll to page 1, where the locked card is, before the hit test.
        frames(1000);
        Actor content = field(locked, "content");
        // The tap at the card's centre must reach the card's own content, not an actor above it.
        assertTrue(Harness.hit(content).isDescendantOf(content));
        tap(menu, content);
        frames(500);
        // Tapping a locked card must not leave the menu.
        assertSame(menu, on(() -> game.getScreen()));
        ScrollPane pane = field(picker, "scrollPane");
        tap(menu, dots.getButtons().get(2));
        assertEquals(2, dots.getCheckedIndex());
        // Pages are one pane width apart, so page 2 sits at scrollX 2 × width.
        assertEquals(2 * pane.getWidth(), pane.getScrollX(), 0.5f);
        assertFalse(((Actor) field(picker, "rightButton")).isVisible());
        assertTrue(((Actor) field(picker, "leftButton")).isVisible());

        // a swipe back from the third page shows the second; one that ends where it began stays
        // there; a short swipe forward shows the third again
        frames(500);
        // A drag of 30 then 200 px to the right ends 200 px back, which snaps to page 1.
        swipe(menu, pane, 30, 200);
        assertEquals(Integer.valueOf(1), field(picker, "currentPage"));
        assertEquals(1, dots.getCheckedIndex());
        // A drag that ends where it began, 0 px from the touch point, keeps the page it started
        // on.
        swipe(menu, pane, 30, 0);
        assertEquals(Integer.valueOf(1), field(picker, "currentPage"));
        // A drag of only 30 px to the left is enough to move on to page 2.
        swipe(menu, pane, -30);
        assertEquals(Integer.valueOf(2), field(picker, "currentPage"));

        // RESET puts the first pack back to stage 1-1
        tap(menu, dots.getButtons().get(0));
        frames(1000);
        Actor first = table.getChildren().get(0);
        ButtonHolder<TextButton> levelButton = field(first, "levelButton");
        assertEquals("2-3", levelButton.actor.getText().toString());
        tap(menu, (Actor) field(first, "resetButton"));
        // RESET writes both the stage and the saved level to GameData, and the card's button shows
        // the new stage at once.
        assertEquals("1-1", data.getCurrentStage(0));
        assertEquals(0, data.getSavedLevel(0));
        assertEquals("1-1", levelButton.actor.getText().toString());

        // back: picker to menu, then out of the game
        run(() -> menu.keyDown(Keys.BACK));
        assertFalse(picker.isVisible());
        assertTrue(mainMenu.isVisible());
        assertSame(menu, on(() -> game.getScreen()));
        // The second back key exits the game, so the cached game is cleared and the loop is given
        // 300 ms to end.
        run(() -> menu.keyDown(Keys.BACK));
        Harness.left();
        Thread.sleep(300);
        try {
            // Once the host has stopped, runAndWait throws GdxRuntimeException, the same sign
            // Harness.stop waits for.
            run(() -> {
            });
            fail("the game should have left");
        } catch (GdxRuntimeException expected) {
        }
    }
}
