// Stands in for the SDK's push token listener (an instance-id listener service): when the token is
// refreshed (the service is started) it starts getTargetClass(), the registration service.
package onebi.sdk.backend.android.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class TokenRefreshService extends Service {
    public abstract Class<?> getTargetClass();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onTokenRefresh() {
        startService(new Intent(this, getTargetClass()));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
