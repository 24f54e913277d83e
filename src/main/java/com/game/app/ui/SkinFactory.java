package com.game.app.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/** Hands the game's skin to the SDK's UI (GameApp: ui.init(skin, new SkinFactory(skin))). */
public class SkinFactory {
    public final Skin skin;

    public SkinFactory(Skin skin) {
        this.skin = skin;
    }
}
