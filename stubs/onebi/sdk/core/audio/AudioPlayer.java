// Stands in for the audio player of the maker's in-house SDK (onebi.sdk, served nowhere): plays loaded
// sounds and music once or looped, and stops them; plays nothing while the sound setting is off. One music
// plays at a time: playing a music stops the one that plays (sounds overlap).
package onebi.sdk.core.audio;

import com.badlogic.gdx.assets.AssetManager;

import onebi.sdk.base.storage.SoundSettings;

public class AudioPlayer {
    /** An audio file by its path, loaded through the game's AssetManager. */
    public abstract static class Sound {
        public final String path;

        protected Sound(String path) {
            this.path = path;
        }

        protected abstract void play(AssetManager assets, boolean loop);

        protected abstract void stop(AssetManager assets);

        protected boolean isMusic() {
            return false;
        }
    }

    private final AssetManager assets;
    private final SoundSettings settings;
    /** The music last played. */
    private Sound music;

    public AudioPlayer(AssetManager assets, SoundSettings settings) {
        this.assets = assets;
        this.settings = settings;
    }

    public void play(Sound sound) {
        play(sound, false);
    }

    public void play(Sound sound, boolean loop) {
        if (!settings.isEnabled()) return;
        if (sound.isMusic()) {
            if (music != null && music != sound) music.stop(assets);
            music = sound;
        }
        sound.play(assets, loop);
    }

    public void stop(Sound sound) {
        sound.stop(assets);
    }
}
