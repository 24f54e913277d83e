// Stands in for the SDK's push registration service: no push network is called; on an intent it makes a
// token of its own for getSenderId() and keeps both in the shared preferences "push" ("senderId", "token").
package onebi.sdk.backend.android.push;

import java.util.UUID;

import android.app.IntentService;
import android.content.Intent;

public abstract class RegistrationIntentService2 extends IntentService {
    public RegistrationIntentService2(String name) {
        super(name);
    }

    public abstract String getSenderId();

    @Override
    protected void onHandleIntent(Intent intent) {
        String senderId = getSenderId();
        getSharedPreferences("push", MODE_PRIVATE).edit()
                .putString("senderId", senderId)
                .putString("token", senderId + ":" + UUID.randomUUID())
                .apply();
    }
}
