/*
 * Shows a progress bar while the game's assets load in the background, then switches to the menu.
 * The constructor loads only the splash atlas, and blocks while doing so, to build the bar. show()
 * queues every other asset, and act() advances the asset manager one step per frame. When act()
 * finds everything loaded, it notifies the game, disposes this screen and opens MenuScreen.
 */
package com.c.a.screen;

import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.utils.SkeletonDataLoader.SkeletonDataParameter;
import com.brashmonkey.spriter.Data;
import com.brashmonkey.spriter.gdx.ScmlProjectLoader.SpriterProjectParameter;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.game.app.GameResources;
import com.game.app.ui.ProgressBar;

import app.sprite.GameView;

import onebi.sdk.gdx.audio.AudioAssets;

public class SplashScreen extends BaseScreen {

    private Table rootTable;
    private Image loadingImage;
    private ProgressBar progressBar;

    public SplashScreen() {
        game.assets.load("data/graphics/splash.atlas", TextureAtlas.class);
        // finishLoading blocks until the splash atlas is ready; without it the get below would
        // fail because the atlas is only queued.
        game.assets.finishLoading();

        TextureAtlas atlas = game.assets.get("data/graphics/splash.atlas");

        rootTable = new Table();
        rootTable.setBackground(new NinePatchDrawable(atlas.createPatch("bg_time")));

        progressBar = new ProgressBar(atlas.findRegion("bar_time"));
        // The cell takes the bar's own size so that pack() fits the table tightly around it.
        rootTable.add(progressBar).size(progressBar.getWidth(), progressBar.getHeight());
        rootTable.pack();

        loadingImage = new Image(atlas.findRegion("loading"));

        addActor(loadingImage);
        addActor(rootTable);
        progressBar.setProgress(0f);
        // Positions the actors once before the first frame is drawn.
        layout();
    }

    @Override
    public void layout() {
        super.layout();
        place(rootTable).center().apply();
        // The table is placed first because the loading image is positioned relative to it.
        place(loadingImage).above(rootTable, -10.0f).centerX().apply();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Progress is read before update(), so the bar shows the fraction loaded up to the
        // previous step, from 0 to 1.
        progressBar.setProgress(game.assets.getProgress());
        // update() loads part of the queue and returns true once nothing is left; the game is
        // notified before this screen is disposed and replaced.
        if (game.assets.update()) {
            game.assetsLoaded();
            dispose();
            game.changeScreen(MenuScreen.class);
        }
    }

    @Override
    public void show() {
        super.show();

        // Sounds and music come from the shared resource lists, so adding an entry there adds it
        // to the load.
        for (AudioAssets.SoundAsset sound : GameResources.SOUNDS)
            game.assets.load(sound.path, Sound.class);
        for (AudioAssets.MusicAsset item : GameResources.MUSIC)
            game.assets.load(item.path, Music.class);

        // These linear filters are passed only to the four background textures below, not to the
        // atlases or skins.
        TextureLoader.TextureParameter param = new TextureLoader.TextureParameter();
        param.magFilter = Texture.TextureFilter.Linear;
        param.minFilter = Texture.TextureFilter.Linear;

        AssetManager assetManager = game.assets;

        assetManager.load("data/graphics/images.json", Skin.class);

        assetManager.load("data/graphics/img.atlas", TextureAtlas.class);
        assetManager.load("data/graphics/mario.atlas", TextureAtlas.class);

        // Each Spine skeleton scale is multiplied by GameView.scale, so changing the view scale
        // resizes all of them.
        assetManager.load("data/graphics/spriter/goomba.json", SkeletonData.class, new SkeletonDataParameter("data/graphics/images.atlas", 0.214f * GameView.scale));
        assetManager.load("data/graphics/spriter/turtle.json", SkeletonData.class, new SkeletonDataParameter("data/graphics/images.atlas", 0.643f * GameView.scale));
        assetManager.load("data/graphics/spriter/black-turtle.json", SkeletonData.class, new SkeletonDataParameter("data/graphics/images.atlas", 0.32f * GameView.scale));
        assetManager.load("data/graphics/spriter/fish.json", SkeletonData.class, new SkeletonDataParameter("data/graphics/images.atlas", 0.236f * GameView.scale));
        assetManager.load("data/graphics/spriter/bee.json", SkeletonData.class, new SkeletonDataParameter("data/graphics/images.atlas", 0.257f * GameView.scale));

        assetManager.load("data/graphics/menu.tmx", TiledMap.class);
        // The Spriter project is scaled the same way, at 0.18 times the view scale.
        assetManager.load("data/graphics/spriter/animations.scml", Data.class, new SpriterProjectParameter(0.18f * GameView.scale));

        assetManager.load("data/graphics/bg1.jpg", Texture.class, param);
        assetManager.load("data/graphics/bg3.jpg", Texture.class, param);
        assetManager.load("data/graphics/para1.png", Texture.class, param);
        assetManager.load("data/graphics/para3.png", Texture.class, param);
        assetManager.load("data/graphics/ui.json", Skin.class);
    }
}
