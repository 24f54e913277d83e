/*
 * Names RegistrationIntentService as the class the token refresh base service targets.
 */
package platform.adventure.world.gcm;

import onebi.sdk.backend.android.push.TokenRefreshService;

public class MyInstanceIDListenerService extends TokenRefreshService {
    @Override
    public Class<?> getTargetClass() {
        return RegistrationIntentService.class;
    }
}
