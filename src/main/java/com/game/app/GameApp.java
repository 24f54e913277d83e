/*
 * Configures and starts the game with a 1024×768 extend viewport, a scaled batch, two registered
 * storage types and loaders for tiled maps, Spriter projects and Spine skeletons, then picks up
 * the UI skin once assets load. create() also fires the two SoundNetwork backend requests, which
 * answer asynchronously while the splash screen is shown.
 */
package com.game.app;

import app.sprite.ScaledBatch;

import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.utils.SkeletonDataLoader;
import com.brashmonkey.spriter.Data;
import com.brashmonkey.spriter.gdx.ScmlProjectLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.game.app.data.DataEntry;
import com.c.a.loader.FixedMapLoader;
import com.c.a.screen.SplashScreen;
import com.game.app.ui.Messages;
import com.game.app.ui.SkinFactory;

import onebi.sdk.base.core.Game;
import onebi.sdk.base.core.GameConfig;
import onebi.sdk.base.core.Log;
import onebi.sdk.gdx.screen.StageScreen;
import onebi.sdk.base.storage.DataRegistry;
import onebi.sdk.base.storage.LockData;
import onebi.sdk.display.layout.Corner;

public class GameApp extends Game {
    public Skin skin;

    @Override
    public GameConfig createConfig() {
        GameConfig config = new GameConfig();
        config.googlePlayUrl = "https://play.google.com/store/apps/details?id=YOUR_APP_ID";
        config.appId = 368;
        config.version = 2;
        config.enabled = true;
        config.corner = Corner.TopLeft;
        config.appStoreUrl = "https://itunes.apple.com/us/app/YOUR_APP_NAME/idYOUR_APP_ID?ls=1&mt=8";
        config.bundleId = "YOUR_BUNDLE_ID";
        config.viewport = new ExtendViewport(1024, 768);
        return config;
    }

    @Override
    protected Batch createBatch() {
        return new ScaledBatch();
    }

    @Override
    public void onAssetsLoaded() {
        super.onAssetsLoaded();
        // Until this runs skin is null, and showMessage passes it straight to Messages.
        skin = assets.get("data/graphics/ui.json", Skin.class);
        ui.init(skin, new SkinFactory(skin));
        ((LockData) getStorage().get("lock")).setLocked(0, false);
    }

    public void showMessage(String text) {
        // Messages are dropped when the current screen is not a StageScreen.
        if(getScreen() instanceof StageScreen) {
            Messages.show((StageScreen) getScreen(), text.toUpperCase(), skin);
        }
    }

    @Override
    public void create() {
        Log.enabled = false;
        // Registered before super.create(); onAssetsLoaded reads the "lock" entry back by key and
        // casts it to LockData.
        DataRegistry.register("lock", LockData.class);
        DataRegistry.register("other", GameData.class);
        super.create();
        assets.setLoader(TiledMap.class, new FixedMapLoader(new InternalFileHandleResolver() {
            @Override
            public FileHandle resolve(String fileName) {
                return super.resolve(fileName);
            }
        }));
        assets.setLoader(Data.class, new ScmlProjectLoader(new InternalFileHandleResolver()));
        assets.setLoader(SkeletonData.class, new SkeletonDataLoader(new InternalFileHandleResolver()));
        GameData.registerType(DataEntry.class);
        SoundNetwork.fetchPackList(this);
        SoundNetwork.fetchSoundSetting(this);
        changeScreen(SplashScreen.class);
    }
}
