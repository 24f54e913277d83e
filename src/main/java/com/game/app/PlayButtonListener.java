package com.game.app;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import onebi.sdk.base.core.Game;

public class PlayButtonListener extends ClickListener {
    private GameApp game;

    public PlayButtonListener() {
        super();
        this.game = (GameApp) GameApp.getInstance((Game) null);
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        super.clicked(event, x, y);
        game.sounds.play(GameResources.click);
    }
}
