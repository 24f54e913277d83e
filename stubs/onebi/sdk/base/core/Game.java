// Stands in for the game base of the maker's in-house SDK (onebi.sdk, served nowhere): a libGDX
// ApplicationListener holding the assets, the batch, the audio player, the stored data, the screens and
// their back navigation.
package onebi.sdk.base.core;

import java.util.UUID;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.badlogic.gdx.utils.GdxRuntimeException;

import onebi.sdk.base.storage.DataRegistry;
import onebi.sdk.base.storage.SoundSettings;
import onebi.sdk.base.storage.Storage;
import onebi.sdk.core.audio.AudioPlayer;
import onebi.sdk.core.progress.ProgressTracker;

public abstract class Game implements ApplicationListener {
    private static Game instance;

    public AssetManager assets;
    public Batch batch;
    public AudioPlayer audioPlayer;
    public final Navigation navigation = new Navigation(this);
    public final Ui ui = new Ui();
    /** What setMenuMode was last told; the SDK's ad layer showed its banner by it. */
    public boolean menuMode;

    private Preferences preferences;
    private Storage storage;
    private Screen screen;
    private final ObjectMap<Class<?>, Screen> screens = new ObjectMap<Class<?>, Screen>();

    protected Game() {
        instance = this;
    }

    /** The running game (the one made last). */
    public static Game getInstance() {
        return instance;
    }

    public abstract GameConfig createConfig();

    protected Batch createBatch() {
        return new SpriteBatch();
    }

    /** Loads what is stored for the keys registered with DataRegistry (register them before this runs). */
    @Override
    public void create() {
        GameConfig config = createConfig();
        DataRegistry.register("sound", SoundSettings.class);
        DataRegistry.register("progress", ProgressTracker.class);
        preferences = Gdx.app.getPreferences("onebi-sdk-" + config.appId);
        storage = new Storage(preferences);
        batch = createBatch();
        assets = new AssetManager();
        audioPlayer = new AudioPlayer(assets, storage.get(SoundSettings.class));
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
    }

    public void assetsLoaded() {
        onAssetsLoaded();
    }

    public void onAssetsLoaded() {
    }

    public Storage getStorage() {
        return storage;
    }

    /** Made on the first call and kept, so it stays the same across restarts. */
    public String getClientId() {
        String id = preferences.getString("clientId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.putString("clientId", id);
            preferences.flush();
        }
        return id;
    }

    public Screen getScreen() {
        return screen;
    }

    /** Shows the screen of this class, made on the first call and kept until it is disposed, and returns it. */
    @SuppressWarnings("unchecked")
    public <T extends Screen> T changeScreen(Class<T> type) {
        Screen next = screens.get(type);
        if (next == null) {
            try {
                next = ClassReflection.newInstance(type);
            } catch (ReflectionException e) {
                throw new GdxRuntimeException(e);
            }
            screens.put(type, next);
        }
        navigation.moveTo(next);
        show(next);
        return (T) next;
    }

    void show(Screen next) {
        if (screen != null) screen.hide();
        screen = next;
        Gdx.app.log("Game", "screen " + next.getClass().getSimpleName());
        next.show();
        next.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    /** Called by a screen that disposes itself: it is made anew when shown again and is not gone back to. */
    public void forgetScreen(Screen disposed) {
        screens.remove(disposed.getClass());
        navigation.remove(disposed);
    }

    public void setMenuMode(boolean menuMode) {
        this.menuMode = menuMode;
    }

    /** The SDK showed an interstitial ad here; there are no ads in this stand-in. */
    public void onGamePaused() {
    }

    /** The SDK refreshed its ad banner here (the game calls it at a death and at the flag); no ads here. */
    public void refresh() {
    }

    @Override
    public void resize(int width, int height) {
        if (screen != null) screen.resize(width, height);
    }

    @Override
    public void render() {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        float delta = Gdx.graphics.getDeltaTime();
        if (screen != null) screen.render(delta);
    }

    @Override
    public void pause() {
        if (screen != null) screen.pause();
    }

    @Override
    public void resume() {
        if (screen != null) screen.resume();
    }

    @Override
    public void dispose() {
        if (screen != null) screen.hide();
        for (Screen s : new Array<Screen>(screens.values().toArray())) s.dispose();
        assets.dispose();
        batch.dispose();
    }
}
