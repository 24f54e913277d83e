/*
 * Follows a game through level switches, camera scrolling, the level clock, music choice and the
 * intro scene, each test starting from a fresh Game built on the render thread. play switches to a
 * level and runs frames past the card; place sets the player's tile and gives the camera two
 * frames; savedLevel reads the progress stored under the pack index levelIndex. State 2 shows
 * while a card or end screen runs, and state 1 once play resumes.
 */
package app.sprite;

import static com.c.a.screen.Harness.on;
import static com.c.a.screen.Harness.running;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.player.Player;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.game.app.GameApp;
import com.game.app.GameData;
import com.game.app.GameResources;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Game, Level and Renderer on the running game's render thread, frame by frame (16 ms), on a pack
 * of two flat 80-column levels (ground from row 26, the player enters at column 2), saved as pack 7.
 */
public class LevelFlowTest {
    private static final double DT = 16;
    private static File pack;
    private Game game;
    private Player player;

    @BeforeClass
    public static void startGame() throws Exception {
        // Starts or reuses the running game; its result is not kept.
        running();
        StringBuilder text = new StringBuilder("pack FLOW\n");
        for (int level = 1; level <= 2; level++) {
            // Both levels share the same header and a start zone at column 2, row 22.
            text.append("level ").append(level).append("\nname FLAT\nsubtitle 1-").append(level)
                .append("\ntype 0\ntime 300\nzone start 0 2 22 id 0\nkey # tile lightGround solid\nmap\n");
            for (int row = 0; row < 28; row++) {
                // 28 rows of 80 cells: dots above row 26, ground below.
                text.append(new String(new char[80]).replace('\0', row < 26 ? '.' : '#')).append('\n');
            }
        }
        pack = File.createTempFile("flow", ".txt");
        pack.deleteOnExit();
        Files.write(pack.toPath(), text.toString().getBytes("UTF-8"));
    }

    @Before
    public void openPack() {
        game = on(() -> {
            Game g = new Game();
            g.levelList = new LevelList(pack);
            // savedLevel looks up stored progress under this index.
            g.levelIndex = 7;
            g.player.reset(3, 0);
            return g;
        });
        player = game.player;
    }

    private void frames(int n) {
        on(() -> {
            for (int i = 0; i < n; i++) game.update(DT);
            return null;
        });
    }

    private int savedLevel() {
        return on(() -> GameApp.getInstance().getStorage().get(GameData.class).getSavedLevel(game.levelIndex));
    }

    /** The level switched to, with the card over (state 1). */
    private Level play(int levelId) {
        on(() -> {
            game.switchLevel(levelId, 0, true, false);
            return null;
        });
        // Enough frames for the card to end: CARD_TIME / DT, plus one.
        frames((int) (Renderer.CARD_TIME / DT) + 1);
        assertEquals(1, game.getState());
        return game.currentLevel;
    }

    private void place(int column) {
        on(() -> {
            // Row 22, as in the start zone; the two frames after it let the camera follow.
            player.setTilePosition(column, 22);
            return null;
        });
        frames(2);
    }

    @Test
    public void rendererShowsTheCardThenRestartsIntoTheLevelAndTheEndAfterTheLast() {
        // a finished level (Player.enterZoneLevel) saves the pack's progress
        on(() -> {
            // Loading level 1 with the card starts in state 2, with the intro not running.
            game.loadLevel(1, 0, true, true, true);
            return null;
        });
        assertEquals(2, game.getState());
        assertFalse(game.renderer.introRunning);
        // One frame short of CARD_TIME the card still shows; two more frames end it.
        frames((int) (Renderer.CARD_TIME / DT) - 1);
        assertEquals(2, game.getState());
        frames(2);
        assertEquals(1, game.getState());
        // Level 1 was reached, so 1 is stored for index 7.
        assertEquals(1, savedLevel());

        // into another area without the card: the level starts on the next frame
        on(() -> {
            game.switchLevel(0, 0, false, false);
            return null;
        });
        assertEquals(2, game.getState());
        frames(1);
        assertEquals(1, game.getState());
        // pipes, deaths and bonus rooms don't
        assertEquals(1, savedLevel());

        // past the last level: the end screen stays until END_TIME
        on(() -> {
            // Index 2 is past the pack's two levels (0 and 1), so the end screen shows.
            game.switchLevel(2, 0, true, false);
            return null;
        });
        // One frame before END_TIME the state is still 2.
        frames((int) (Renderer.END_TIME / DT) - 1);
        assertEquals(2, game.getState());
    }

    @Test
    public void cameraFollowsThePlayerRightwardOnlyAndStopsAtTheLastColumn() {
        Level level = play(0);
        assertEquals(0, level.scrollX);

        place(40);
        // The camera keeps the player's centre 128 px, half of the 256 px view, from the left
        // edge.
        assertEquals(player.getCenterX() - 128, level.scrollX);
        int scrolled = level.scrollX;

        place(25);
        // Moving back left leaves the scroll where it was.
        assertEquals(scrolled, level.scrollX);

        place(76);
        // At column 76 scrolling clamps at 80 × 8 − 256 = 384, the last full view.
        assertEquals(80 * 8 - 256, level.scrollX);
        assertTrue(level.isAtEnd());
    }

    @Test
    public void theClockWarnsThirtySecondsBeforeTheLimitAndThenCostsALife() {
        play(0);
        assertEquals(300.0, player.timeLimit, 0.0);
        // 269 s is 31 s before the 300 s limit, one second short of the warning.
        player.levelClock = 269.0;
        frames(1);
        assertFalse(player.hurryStarted);
        // Past 270, thirty seconds before the limit, the hurry starts.
        player.levelClock = 270.5;
        frames(1);
        assertTrue(player.hurryStarted);
        assertFalse(player.hurryJingleDone);
        // By 273 the hurry jingle counts as done.
        player.levelClock = 273.0;
        frames(1);
        assertTrue(player.hurryJingleDone);

        // Past the limit the clock costs a life, taking lives from 3 to 2.
        player.levelClock = 300.5;
        frames(1);
        assertTrue(player.isDying());
        assertEquals(2, player.lives);
        double stopped = player.levelClock;
        // The clock stays frozen while the player dies.
        frames(10);
        assertEquals(stopped, player.levelClock, 0.0);
    }

    @Test
    public void musicFollowsTheLevelTypeAndItsHurryVersionAfterTheWarning() throws Exception {
        Level level = play(0);
        on(() -> {
            // Sound is turned on in the stored settings before any music is chosen.
            GameApp.getInstance().getStorage().get(GameData.class).setSound(true);
            return null;
        });
        // currentTrack is private to MusicController, so reflection reads which track the
        // controller last took.
        Field current = MusicController.class.getDeclaredField("currentTrack");
        current.setAccessible(true);
        // The index is the level type, 0 to 6; assertSame checks for the very same track constant,
        // not just an equal one.
        Object[] normal = { GameResources.TRACK_6, GameResources.TRACK_8, GameResources.TRACK_9, GameResources.TRACK_5,
            GameResources.TRACK_6, GameResources.TRACK_4, GameResources.TRACK_4 };
        Object[] hurry = { GameResources.TRACK_12, GameResources.TRACK_13, GameResources.TRACK_14, GameResources.TRACK_15,
            GameResources.TRACK_12, GameResources.TRACK_11, GameResources.TRACK_11 };
        for (int type = 0; type < 7; type++) {
            level.levelType = type;
            // With both hurry flags cleared playMusic picks the normal track; with both set, the
            // hurry track.
            player.hurryStarted = player.hurryJingleDone = false;
            on(() -> {
                level.playMusic();
                return null;
            });
            assertSame("type " + type, normal[type], current.get(game.musicController));
            player.hurryStarted = player.hurryJingleDone = true;
            on(() -> {
                level.playMusic();
                return null;
            });
            assertSame("hurry type " + type, hurry[type], current.get(game.musicController));
        }
    }

    @Test
    public void theIntroSceneAfterTheCardShowsTheAlternateSceneryWhenAskedTo() {
        play(0);
        List<TextureRegion> drawn = on(() -> {
            // Starts the renderer's card sequence with these flags; the loop then steps it until i
            // × 16 passes CARD_TIME, so the intro follows the card.
            game.renderer.start(false, true, false, true, 0);
            for (int i = 0; i * DT <= Renderer.CARD_TIME; i++) game.renderer.update(DT);
            List<TextureRegion> regions = new ArrayList<>();
            // Only the draw(TextureRegion, x, y) overload is captured; regions drawn through other
            // overloads are not recorded.
            SpriteBatch batch = new SpriteBatch() {
                @Override
                public void draw(TextureRegion region, float x, float y) {
                    regions.add(region);
                }
            };
            batch.begin();
            // Draws into a 256 × 224 view at the origin.
            game.renderer.draw(batch, 0, 0, 256, 224);
            batch.end();
            batch.dispose();
            return regions;
        });
        assertTrue(game.renderer.introRunning);
        // The alternate scenery region is drawn and the normal one is not.
        assertTrue(drawn.contains(game.assets.sceneryAlternate));
        assertFalse(drawn.contains(game.assets.scenery));
    }
}
