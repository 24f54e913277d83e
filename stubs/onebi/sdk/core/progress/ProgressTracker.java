// Stands in for the score service of the maker's in-house SDK (onebi.sdk, served nowhere): it keeps the
// last value submitted, stored like the other models.
package onebi.sdk.core.progress;

import onebi.sdk.base.storage.ObservableModel;

public class ProgressTracker extends ObservableModel {
    public int value;
    public boolean flag;

    public void submit(int value, boolean flag) {
        this.value = value;
        this.flag = flag;
        save();
    }
}
