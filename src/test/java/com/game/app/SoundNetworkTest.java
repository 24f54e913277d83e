package com.game.app;

import static com.c.a.screen.Harness.on;
import static com.c.a.screen.Harness.running;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import onebi.sdk.base.storage.LockData;
import onebi.sdk.base.storage.SoundSettings;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import backend.BackendStandIn;

/**
 * The backend sync against the stand-in on a free localhost port: downloadPack's branches and
 * what the check.php and sound.php answers change. Files go to local storage (the working
 * directory) under levels/ and target/packtest/, and are removed afterwards.
 */
public class SoundNetworkTest {
    private static HttpServer server;
    private static String base;
    private static GameApp game;

    @BeforeClass
    public static void start() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = BackendStandIn.start(port);
        base = "http://127.0.0.1:" + port + "/";
        game = running();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
        System.clearProperty("backend.url");
        System.clearProperty("backend.sound");
        for (String path : new String[] { "levels/pack1.txt", "levels/pack2.txt", "levels/pack3.txt", "target/packtest/p.txt" })
            new File(path).delete();
        new File("levels").delete();
        new File("target/packtest").delete();
    }

    private static HintStep step(String path, String url, String sha1) {
        HintStep step = new HintStep();
        step.path = path;
        step.url = url;
        step.sha1 = sha1;
        return step;
    }

    /** Runs downloadPack; waits for a callback when it starts a download; gives "true", "ok" or "failed". */
    private static String download(HintStep step) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String> outcome = new AtomicReference<String>("none");
        boolean ready = on(() -> SoundNetwork.downloadPack(step, () -> {
            outcome.set("ok");
            done.countDown();
        }, () -> {
            outcome.set("failed");
            done.countDown();
        }));
        if (ready) return "true";
        assertTrue("a callback runs", done.await(10, TimeUnit.SECONDS));
        return outcome.get();
    }

    @Test
    public void downloadBranches() throws Exception {
        String sha1 = BackendStandIn.sha1(BackendStandIn.resource("backend/pack2.txt"));
        // The path check refuses a file outside local storage.
        assertEquals("failed", download(step("../outside.txt", base + "levels/pack2.txt", sha1)));
        // A bundled copy is copied to local storage; its checksum matches, so it is ready at once.
        String bundled = BackendStandIn.sha1(BackendStandIn.resource("levels/pack1.txt"));
        new File("levels/pack1.txt").delete();
        assertEquals("true", download(step("levels/pack1.txt", base + "levels/pack1.txt", bundled)));
        assertTrue(Gdx.files.local("levels/pack1.txt").exists());
        // No local or bundled copy: downloaded, checked, then the success callback.
        new File("target/packtest/p.txt").delete();
        assertEquals("ok", download(step("target/packtest/p.txt", base + "levels/pack2.txt", sha1)));
        assertEquals(sha1, FileHasher.computeSha1(Gdx.files.local("target/packtest/p.txt")));
        assertEquals("true", download(step("target/packtest/p.txt", base + "levels/pack2.txt", sha1)));
        // A listed checksum the file doesn't have: downloaded again, and the failure callback.
        assertEquals("failed", download(step("target/packtest/p.txt", base + "levels/pack2.txt", "0000")));
        // The server is not there: the failure callback.
        assertEquals("failed", download(step("target/packtest/p.txt", "http://127.0.0.1:1/x", "0000")));
    }

    @Test
    public void answersChangeStoredData() throws Exception {
        System.setProperty("backend.url", base);
        System.setProperty("backend.sound", "false");
        GameData data = on(() -> game.getStorage().get(GameData.class));
        LockData locks = on(() -> game.getStorage().get(LockData.class));
        SoundSettings sound = on(() -> game.getStorage().get(SoundSettings.class));
        on(() -> {
            data.setLevels(new Array<HintStep>());
            locks.setLocked(1, true);
            locks.setLocked(2, true);
            sound.setEnabled(true);
            SoundNetwork.fetchPackList(game);
            SoundNetwork.fetchSoundSetting(game);
            return null;
        });
        for (int i = 0; i < 200 && (on(() -> data.levels.size) < 3 || on(() -> sound.isEnabled())
            || !new File("levels/pack3.txt").exists()); i++)
            Thread.sleep(50);
        HintStep second = on(() -> data.levels.get(1));
        assertEquals(3, on(() -> data.levels.size).intValue());
        assertEquals("levels/pack2.txt", second.path);
        assertEquals(base + "levels/pack2.txt", second.url);
        assertFalse(on(() -> locks.isLocked(1)));
        assertTrue(on(() -> locks.isLocked(2)));
        assertFalse(on(() -> sound.isEnabled()));
        assertTrue(on(() -> data.hasSoundSetting()));
        // Each listed file is fetched: pack3 has no bundled copy, so it was downloaded.
        assertEquals(on(() -> data.levels.get(2)).sha1, FileHasher.computeSha1(Gdx.files.local("levels/pack3.txt")));
    }
}
