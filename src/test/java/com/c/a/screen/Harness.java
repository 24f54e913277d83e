package com.c.a.screen;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.concurrent.Callable;

import app.sprite.Game;
import app.sprite.Level;
import app.sprite.PlacedEntity;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.headless.mock.audio.MockMusic;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.game.app.GameApp;

import onebi.sdk.backend.android.HeadlessHost;
import onebi.sdk.core.audio.AudioPlayer;
import onebi.sdk.gdx.screen.StageScreen;

/**
 * The tests' GameApp on the headless host, code run on its render thread, and pokes at its screens.
 * The screen tests run a game of their own (game(), stop()); the other tests share whichever runs (running()).
 */
public final class Harness {
    private static GameApp game;
    private static Application host;

    /** The screen tests' game, started (and shown the splash, then the menu) on the first call. */
    static GameApp game() throws Exception {
        if (game == null || Gdx.app != host) {
            game = new GameApp();
            host = HeadlessHost.start(game, 1024, 768);
            await(() -> game.getScreen() instanceof MenuScreen);
        }
        return game;
    }

    /** The GameApp an earlier test class left running, else a new one; either way past its splash (all assets loaded). */
    public static GameApp running() throws InterruptedException {
        GameApp app;
        try {
            run(() -> {
            });
            app = GameApp.getInstance() instanceof GameApp ? (GameApp) GameApp.getInstance() : null;
        } catch (RuntimeException noHostOrStopped) {
            app = null;
        }
        if (app == null) {
            app = new GameApp();
            HeadlessHost.start(app, 1024, 768);
        }
        GameApp result = app;
        await(() -> result.getScreen() != null && !(result.getScreen() instanceof SplashScreen));
        return app;
    }

    /** Waits (up to 30 s) until the condition holds on the render thread. */
    private static void await(Callable<Boolean> condition) throws InterruptedException {
        for (int i = 0; i < 600 && !on(condition); i++)
            Thread.sleep(50);
    }

    /** Puts the music in the game's assets as one that tells whether it plays (headless music can't): [0] is true while it plays. */
    static boolean[] tracked(GameApp game, AudioPlayer.Sound music) throws Exception {
        boolean[] playing = new boolean[1];
        Method addAsset = AssetManager.class.getDeclaredMethod("addAsset", String.class, Class.class, Object.class);
        addAsset.setAccessible(true);
        on(() -> {
            game.assets.unload(music.path);
            return addAsset.invoke(game.assets, music.path, Music.class, new MockMusic() {
                @Override
                public void play() {
                    playing[0] = true;
                }

                @Override
                public void stop() {
                    playing[0] = false;
                }
            });
        });
        return playing;
    }

    /** The game has left (Gdx.app.exit): the next game() starts a new one. */
    static void left() {
        game = null;
    }

    /** Leaves the game, if it runs, and waits until its loop has ended. */
    static void stop() throws InterruptedException {
        if (game == null || Gdx.app != host)
            return;
        Gdx.app.exit();
        left();
        for (int i = 0; i < 100; i++) {
            try {
                run(() -> {
                });
            } catch (GdxRuntimeException e) {
                return;
            }
            Thread.sleep(20);
        }
    }

    /** Runs c on the render thread and gives its result. */
    public static <T> T on(Callable<T> c) {
        Object[] result = new Object[1];
        HeadlessHost.runAndWait(() -> {
            try {
                result[0] = c.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    static void run(Runnable r) {
        HeadlessHost.runAndWait(r);
    }

    /** Lets the game run for a while (animations, scrolling). */
    static void frames(long millis) throws InterruptedException {
        Thread.sleep(millis);
        run(() -> {
        });
    }

    /** The actor a finger on a's centre would touch. */
    static Actor hit(Actor a) {
        return on(() -> {
            Vector2 p = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
            return a.getStage().hit(p.x, p.y, true);
        });
    }

    /** Screen coordinates of the actor's centre. */
    static Vector2 centre(Actor a) {
        return a.localToScreenCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
    }

    /** A finger down and up on the actor's centre, through the screen's input. */
    static void tap(StageScreen<?> screen, Actor a) {
        run(() -> {
            Vector2 p = centre(a);
            screen.touchDown((int) p.x, (int) p.y, 0, 0);
            screen.touchUp((int) p.x, (int) p.y, 0, 0);
        });
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** An instance made without running a constructor (the game's classes want a running game in theirs). */
    public static <T> T bare(Class<T> type) throws Exception {
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Object unsafe = f.get(null);
        return type.cast(unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type));
    }

    /** A bare Game on a bare 40-column, 28-row level, solid from row 20 down. */
    public static Game bareGameOnGround() throws Exception {
        Game game = bare(Game.class);
        Level level = bare(Level.class);
        game.currentLevel = level;
        level.columnCount = 40;
        level.enemies = new LinkedList();
        level.tiles = new PlacedEntity[28][40];
        for (int row = 0; row < 28; row++) {
            for (int col = 0; col < 40; col++) {
                level.tiles[row][col] = new PlacedEntity(game, row, col);
                level.tiles[row][col].solid = row >= 20;
            }
        }
        return game;
    }
}
