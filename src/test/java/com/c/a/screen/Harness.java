package com.c.a.screen;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.game.app.GameApp;

import onebi.sdk.backend.android.HeadlessHost;
import onebi.sdk.gdx.screen.StageScreen;

/** Runs one GameApp on the headless host for the screen tests and pokes at its screens. */
final class Harness {
    private static GameApp game;
    private static Application host;

    /** The running game, started (and shown the splash, then the menu) on the first call. */
    static GameApp game() throws Exception {
        if (game == null || Gdx.app != host) {
            game = new GameApp();
            host = HeadlessHost.start(game, 1024, 768);
            for (int i = 0; i < 400 && !(on(() -> game.getScreen()) instanceof MenuScreen); i++)
                Thread.sleep(50);
        }
        return game;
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

    static <T> T on(Callable<T> c) {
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
    static <T> T field(Object o, String name) throws Exception {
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
}
