package platform.adventure.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import android.view.View;

import com.badlogic.gdx.Gdx;
import com.game.app.GameApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import onebi.sdk.backend.android.BaseAdActivity;
import onebi.sdk.backend.android.HeadlessHost;
import platform.adventure.world.gcm.RegistrationIntentService;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
    @Test
    public void launcherRunsGameToSplashWithBannerAtBottom() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                log.write(b);
            }
        }, true));
        try {
            ActivityController<AndroidLauncher> launcher = Robolectric.buildActivity(AndroidLauncher.class).setup();

            View banner = launcher.get().findViewById(BaseAdActivity.AD_VIEW_ID);
            View layout = (View) banner.getParent();
            assertTrue(banner.getHeight() > 0);
            assertEquals(layout.getHeight(), banner.getBottom());
            assertEquals(layout.getWidth(), banner.getWidth());
            assertEquals(RegistrationIntentService.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

            assertTrue(Gdx.app.getApplicationListener() instanceof GameApp);
            HeadlessHost.runAndWait(() -> { }); // create() has run
            String shown = log.toString(); // the game logs each screen it shows: the first is the splash
            assertTrue(shown.indexOf("[Game] screen ") >= 0);
            assertEquals(shown.indexOf("[Game] screen "), shown.indexOf("[Game] screen SplashScreen"));
            launcher.destroy();
        } finally {
            System.setOut(out);
        }
    }
}
