package platform.adventure.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.c.a.screen.SplashScreen;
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
        ActivityController<AndroidLauncher> launcher = Robolectric.buildActivity(AndroidLauncher.class).setup();

        View banner = launcher.get().findViewById(BaseAdActivity.AD_VIEW_ID);
        View layout = (View) banner.getParent();
        assertTrue(banner.getHeight() > 0);
        assertEquals(layout.getHeight(), banner.getBottom());
        assertEquals(layout.getWidth(), banner.getWidth());
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        assertTrue(Gdx.app.getApplicationListener() instanceof GameApp);
        Screen[] shown = new Screen[1];
        for (int i = 0; i < 200 && shown[0] == null; i++) {
            HeadlessHost.runAndWait(() -> shown[0] = ((GameApp) Gdx.app.getApplicationListener()).getScreen());
        }
        assertTrue(shown[0] instanceof SplashScreen);
        launcher.destroy();
    }
}
