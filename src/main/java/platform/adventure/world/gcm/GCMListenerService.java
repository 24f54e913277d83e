/*
 * Supplies the push message base service with AndroidLauncher as the notification's target
 * activity, the app name string as its title and the launcher drawable as its small icon.
 */
package platform.adventure.world.gcm;

import onebi.sdk.backend.android.push.PushMessageService;

import platform.adventure.world.AndroidLauncher;
import platform.adventure.world.R;

public class GCMListenerService extends PushMessageService {

    @Override
    public Class<?> getNotificationTarget() {
        return AndroidLauncher.class;
    }

    @Override
    public int getTitleResource() {
        return R.string.app_name;
    }

    @Override
    public int getSmallIcon() {
        return R.drawable.ic_launcher;
    }
}
