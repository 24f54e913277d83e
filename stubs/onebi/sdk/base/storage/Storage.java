// Stands in for the stored data of the maker's in-house SDK (onebi.sdk, served nowhere): one model per
// registered key, kept as libGDX Json in the app's Preferences, so it survives a restart.
package onebi.sdk.base.storage;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;

public final class Storage {
    private final Preferences preferences;
    private final Json json = new Json();
    private final OrderedMap<String, ObservableModel> models = new OrderedMap<String, ObservableModel>();

    /** Loads a model for every key registered so far; a key with nothing stored gets a new one. */
    public Storage(Preferences preferences) {
        this.preferences = preferences;
        json.setIgnoreUnknownFields(true);
        for (ObjectMap.Entry<String, Class<? extends ObservableModel>> e : DataRegistry.types) {
            String stored = preferences.getString(e.key, null);
            ObservableModel model;
            try {
                model = stored == null ? ClassReflection.newInstance(e.value) : json.fromJson(e.value, stored);
            } catch (ReflectionException ex) {
                throw new GdxRuntimeException(ex);
            }
            model.storage = this;
            model.key = e.key;
            models.put(e.key, model);
        }
    }

    public Object get(String key) {
        return models.get(key);
    }

    public <T> T get(Class<T> type) {
        for (ObservableModel model : models.values())
            if (type.isInstance(model)) return type.cast(model);
        return null;
    }

    void save(String key, ObservableModel model) {
        preferences.putString(key, json.toJson(model));
        preferences.flush();
    }
}
