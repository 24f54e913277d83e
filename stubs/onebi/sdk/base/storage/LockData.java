// Stands in for the level locks of the maker's in-house SDK (onebi.sdk, served nowhere): every index is
// locked until unlocked; a change fires LOCKED with the index as its new value.
package onebi.sdk.base.storage;

import com.badlogic.gdx.utils.Array;

public class LockData extends ObservableModel {
    public static final String LOCKED = "locked";

    private Array<Integer> unlocked = new Array<Integer>();

    public boolean isLocked(int index) {
        return !unlocked.contains(index, false);
    }

    public void setLocked(int index, boolean locked) {
        if (locked == isLocked(index)) return;
        if (locked) unlocked.removeValue(index, false);
        else unlocked.add(index);
        changed(LOCKED, null, index);
    }
}
