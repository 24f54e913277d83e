/*
 * Click listener that plays the shared click sound after the base click handling; the game
 * instance is looked up once, when the listener is constructed.
 */
package com.game.app;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class PlayButtonListener extends ClickListener {
    private GameApp game;

    public PlayButtonListener() {
        super();
        this.game = (GameApp) GameApp.getInstance();
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        super.clicked(event, x, y);
        game.audioPlayer.play(GameResources.click);
    }
}
