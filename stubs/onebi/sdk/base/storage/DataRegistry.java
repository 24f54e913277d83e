// Stands in for the data registry of the maker's in-house SDK (onebi.sdk, served nowhere): which model
// class is stored under which key.
package onebi.sdk.base.storage;

import com.badlogic.gdx.utils.OrderedMap;

public final class DataRegistry {
    static final OrderedMap<String, Class<? extends ObservableModel>> types = new OrderedMap<String, Class<? extends ObservableModel>>();

    public static void register(String key, Class<? extends ObservableModel> type) {
        types.put(key, type);
    }
}
