// Stands in for the sound setting of the maker's in-house SDK (onebi.sdk, served nowhere): on by
// default; a change fires ENABLED; the SDK's audio player plays nothing while it is off.
package onebi.sdk.base.storage;

public class SoundSettings extends ObservableModel {
    public static final String ENABLED = "enabled";

    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        changed(ENABLED, !enabled, enabled);
    }
}
