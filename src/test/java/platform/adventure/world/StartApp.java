package platform.adventure.world;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.BackendStandIn;
import onebi.sdk.backend.android.HeadlessHost;

/**
 * The start command: the backend stand-in on localhost, then AndroidLauncher under Robolectric (the
 * Android host) for the seconds given as the first argument, or until stopped when none (or 0) is given.
 * The game logs each screen it shows ("[Game] screen ...").
 */
public class StartApp {
    static final int PORT = 8765;

    public static void main(String[] args) throws Exception {
        long seconds = args.length > 0 ? Long.parseLong(args[0]) : 0;
        BackendStandIn.start(PORT);
        System.setProperty("backend.url", "http://127.0.0.1:" + PORT + "/");
        System.out.println("[StartApp] backend stand-in on " + System.getProperty("backend.url"));
        System.setProperty("startapp.seconds", Long.toString(seconds));
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure f : result.getFailures()) System.out.println("[StartApp] failed: " + f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void run() throws Exception {
            long seconds = Long.getLong("startapp.seconds");
            ActivityController<AndroidLauncher> launcher = Robolectric.buildActivity(AndroidLauncher.class).setup();
            System.out.println("[StartApp] AndroidLauncher started" + (seconds > 0 ? " for " + seconds + " s" : " (until stopped)"));
            long end = seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : Long.MAX_VALUE;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                HeadlessHost.runAndWait(() -> { }); // throws once the render thread has stopped
                Thread.sleep(100);
            }
            launcher.pause().stop().destroy();
            System.out.println("[StartApp] stopped");
        }
    }
}
