package platform.adventure.world.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.adventure.world.AndroidLauncher;
import platform.adventure.world.R;

@RunWith(RobolectricTestRunner.class)
public class PushServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushedMessageBecomesNotificationThatOpensLauncher() {
        Robolectric.buildService(GCMListenerService.class, new Intent().putExtra("message", "New levels")).create().startCommand(0, 1);

        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New levels", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_launcher, n.getSmallIcon().getResId());
        assertEquals(AndroidLauncher.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void tokenRefreshStartsRegistration() {
        Robolectric.buildService(MyInstanceIDListenerService.class, new Intent()).create().startCommand(0, 1);

        assertEquals(RegistrationIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void registrationUsesSenderIdFromResourcesAndKeepsToken() {
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent()).create().handleIntent();

        SharedPreferences prefs = app.getSharedPreferences("push", 0);
        String senderId = app.getString(R.string.gcm_defaultSenderId);
        assertEquals(senderId, prefs.getString("senderId", null));
        assertTrue(prefs.getString("token", "").startsWith(senderId + ":"));
    }
}
