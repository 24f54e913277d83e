// Stands in for the SDK's push message receiver (a GCM/FCM listener service): a pushed message arrives as
// the extras of an intent (text under "message") and is posted as a notification titled
// getTitleResource(), with icon getSmallIcon(), whose tap opens getNotificationTarget().
package onebi.sdk.backend.android.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class PushMessageService extends Service {
    private static final String CHANNEL = "push";

    public abstract Class<?> getNotificationTarget();

    public abstract int getTitleResource();

    public abstract int getSmallIcon();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onMessageReceived(intent.getExtras());
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(Bundle data) {
        String title = getString(getTitleResource());
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, title, NotificationManager.IMPORTANCE_DEFAULT));
        Intent open = new Intent(this, getNotificationTarget()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Notification notification = new Notification.Builder(this, CHANNEL)
                .setContentTitle(title)
                .setContentText(data.getString("message"))
                .setSmallIcon(getSmallIcon())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        manager.notify(1, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
