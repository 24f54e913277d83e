// Stands in for the stored, observable model of the maker's in-house SDK (onebi.sdk, served nowhere):
// observers per key hear of each change; the model's non-transient fields are what is stored.
package onebi.sdk.base.storage;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.SnapshotArray;

public class ObservableModel {
    public interface ChangeListener<T> {
        void onChanged(ObservableModel source, String key, T oldValue, T newValue);
    }

    private final transient ObjectMap<String, SnapshotArray<ChangeListener<Object>>> observers = new ObjectMap<String, SnapshotArray<ChangeListener<Object>>>();
    transient Storage storage;
    transient String key;

    @SuppressWarnings("unchecked")
    public <T> void addObserver(String key, ChangeListener<T> listener) {
        SnapshotArray<ChangeListener<Object>> list = observers.get(key);
        if (list == null) observers.put(key, list = new SnapshotArray<ChangeListener<Object>>(ChangeListener.class));
        list.add((ChangeListener<Object>) listener);
    }

    /** Stores the model, then tells the observers of key. */
    protected void changed(String key, Object oldValue, Object newValue) {
        save();
        SnapshotArray<ChangeListener<Object>> list = observers.get(key);
        if (list == null) return;
        ChangeListener<Object>[] items = list.begin();
        for (int i = 0, n = list.size; i < n; i++)
            items[i].onChanged(this, key, oldValue, newValue);
        list.end();
    }

    protected void save() {
        if (storage != null) storage.save(key, this);
    }
}
