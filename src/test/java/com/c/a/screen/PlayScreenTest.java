/*
 * Opens the play screen the way a player does, by storing a one-pack list, rebuilding the menu and
 * tapping the pack's card, then checks the play screen's hints, walk/run toggle and pause menu
 * through its private fields. The menu music is replaced with a tracked mock so the test can see
 * it stop when play starts and come back on exit. Waits poll the render thread through on, with
 * frames pauses for animations.
 */
package com.c.a.screen;

import static com.c.a.screen.Harness.field;
import static com.c.a.screen.Harness.frames;
import static com.c.a.screen.Harness.on;
import static com.c.a.screen.Harness.run;
import static com.c.a.screen.Harness.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.game.app.FileHasher;
import com.game.app.GameApp;
import com.game.app.GameData;
import com.game.app.GameResources;
import com.game.app.HintStep;
import com.game.app.ui.ButtonHolder;
import com.game.app.ui.MenuPanel;
import com.game.app.ui.PauseMenu;

import onebi.sdk.base.storage.LockData;

/** A tap on an unlocked card opens the play screen; there: hints, walk/run, pause menu. */
public class PlayScreenTest {

    @AfterClass
    public static void leave() throws InterruptedException {
        Harness.stop();
    }

    @Test
    public void cardOpensPlayScreenWithHintsModesAndPauseMenu() throws Exception {
        GameApp game = Harness.game();
        boolean[] menuMusic = Harness.tracked(game, GameResources.MENU_MUSIC);
        run(() -> {
            game.getStorage().get(GameData.class).setSound(true);
            game.getStorage().get(LockData.class).setLocked(0, false);
            HintStep step = new HintStep();
            step.path = "levels/pack1.txt";
            // The checksum of the bundled pack is stored with it, so the pack matches and opens at
            // once without a download.
            step.sha1 = FileHasher.computeSha1(Gdx.files.internal(step.path));
            step.worlds = 1;
            Array<HintStep> packs = new Array<HintStep>();
            packs.add(step);
            game.getStorage().get(GameData.class).setLevels(packs);
        });
        // the menu as made on a start with this list stored
        MenuScreen menu = on(() -> {
            game.getScreen().dispose();
            return game.changeScreen(MenuScreen.class);
        });
        tap(menu, ((MenuPanel) field(menu, "mainMenu")).playButton);
        Actor card = ((Table) field(field(menu, "levelSelect"), "levelTable")).getChildren().first();
        tap(menu, (Actor) field(card, "content"));
        frames(200);
        // The cast fails if the tap did not open the play screen.
        OnScreenControls play = on(() -> (OnScreenControls) game.getScreen());
        try {
            // one music at a time: the play screen's stops the menu's
            assertFalse(menuMusic[0]);
            // the level's banner first (game state 2), then the hints until the first touch
            app.sprite.Game level = field(play, "game");
            // Polls for up to 10 s while the game stays in state 2.
            for (int i = 0; i < 200 && on(() -> level.getState()) == 2; i++)
                Thread.sleep(50);
            frames(100);
            Actor hint = field(play, "hint1");
            ButtonHolder<ImageButton> stick = field(play, "leftStick");
            assertTrue(hint.isVisible());
            // A finger down and up on the left stick counts as the first touch, which hides the
            // hints.
            run(() -> {
                Vector2 p = Harness.centre(stick);
                play.touchDown((int) p.x, (int) p.y, 0, 0);
                play.touchUp((int) p.x, (int) p.y, 0, 0);
            });
            frames(100);
            assertFalse(hint.isVisible());

            // the walk/run box swaps the sticks' style
            CheckBox mode = field(play, "modeCheckBox");
            Object walk = field(play, "walkStyle"), runStyle = field(play, "runStyle");
            tap(play, mode);
            assertSame(runStyle, stick.actor.getStyle());
            assertEquals("RUNNING", mode.getText().toString());
            tap(play, mode);
            assertSame(walk, stick.actor.getStyle());

            // pause button and back key open the pause menu; resume and exit
            PauseMenu pause = field(play, "pauseMenu");
            tap(play, (Actor) field(play, "pauseButton"));
            assertNotNull(pause.getStage());
            tap(play, pause.resumeButton);
            // The pause menu leaves its stage only after it closes, so this polls for up to about
            // 5 s.
            for (int i = 0; i < 100 && on(() -> pause.getStage()) != null; i++)
                frames(50);
            assertNull(pause.getStage());
            run(() -> play.keyDown(Keys.BACK));
            assertNotNull(pause.getStage());
            // Lets the pause menu finish opening before its exit button is tapped.
            frames(300);
            tap(play, pause.exitButton);
            assertNull(pause.getStage());
            assertSame(menu, on(() -> game.getScreen()));
            assertTrue(menuMusic[0]);
        } finally {
            // Removes the levels directory from local storage even when an assertion fails, since
            // opening the pack leaves its copy there.
            Gdx.files.local("levels").deleteDirectory();
        }
    }
}
