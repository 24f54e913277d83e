/*
 * Gives the registration base service its name and sender id, read from the gcm_defaultSenderId
 * string resource on each call.
 */
package platform.adventure.world.gcm;

import onebi.sdk.backend.android.push.RegistrationIntentService2;

import platform.adventure.world.R;

public class RegistrationIntentService extends RegistrationIntentService2 {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    public String getSenderId() {
        return getResources().getString(R.string.gcm_defaultSenderId);
    }
}
