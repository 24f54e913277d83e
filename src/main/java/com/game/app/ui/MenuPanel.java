/*
 * Wraps a PLAY button in a ButtonHolder so the press listener scales it about its centre, and
 * layoutScreen sizes the panel to the screen and centres the button.
 */
package com.game.app.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.c.a.screen.BaseScreen;
import com.game.app.GameApp;

/** The main menu: the play button in the middle of the screen. */
public class MenuPanel extends Group {
    public final ButtonHolder<TextButton> playButton;

    public MenuPanel() {
        // Needs the GameApp instance to exist first, for its skin.
        playButton = new ButtonHolder<TextButton>(new TextButton("PLAY", ((GameApp) GameApp.getInstance()).skin));
        playButton.addListener(ButtonListeners.create());
        addActor(playButton);
    }

    public void layoutScreen(BaseScreen screen) {
        setSize(screen.getWidth(), screen.getHeight());
        screen.place(playButton).center().apply();
    }
}
