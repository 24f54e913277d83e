// Stands in for the audio asset kinds of the maker's in-house SDK (onebi.sdk, served nowhere): a path
// loaded as a libGDX Sound or as a libGDX Music.
package onebi.sdk.gdx.audio;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;

import onebi.sdk.core.audio.AudioPlayer;

public final class AudioAssets {
    public static class SoundAsset extends AudioPlayer.Sound {
        public SoundAsset(String path) {
            super(path);
        }

        @Override
        protected void play(AssetManager assets, boolean loop) {
            com.badlogic.gdx.audio.Sound sound = assets.get(path, com.badlogic.gdx.audio.Sound.class);
            if (loop) sound.loop();
            else sound.play();
        }

        @Override
        protected void stop(AssetManager assets) {
            assets.get(path, com.badlogic.gdx.audio.Sound.class).stop();
        }
    }

    public static class MusicAsset extends AudioPlayer.Sound {
        public MusicAsset(String path) {
            super(path);
        }

        @Override
        protected void play(AssetManager assets, boolean loop) {
            Music music = assets.get(path, Music.class);
            music.setLooping(loop);
            music.play();
        }

        @Override
        protected void stop(AssetManager assets) {
            assets.get(path, Music.class).stop();
        }

        @Override
        protected boolean isMusic() {
            return true;
        }
    }
}
