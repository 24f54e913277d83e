/*
 * showOn adds the menu to a screen at zero alpha, lays it out and fades it in; hide fades it or
 * pulls it off at once; layoutOn stretches the dimming image over the screen and centres the
 * button table, and can be called again when the screen's size changes.
 */
package com.game.app.ui;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.c.a.screen.BaseScreen;

/** A dimmed full-screen layer with RESUME and EXIT; it is open while it is on a stage. */
public class PauseMenu extends Group {
    public final ButtonHolder<TextButton> resumeButton;
    public final ButtonHolder<TextButton> exitButton;
    private final Image background;
    private final Table buttons;

    public PauseMenu(Skin skin) {
        background = new Image(skin, "black");
        background.getColor().a = 0.6f;
        addActor(background);
        resumeButton = new ButtonHolder<TextButton>(new TextButton("RESUME", skin));
        exitButton = new ButtonHolder<TextButton>(new TextButton("EXIT", skin));
        resumeButton.addListener(ButtonListeners.create());
        exitButton.addListener(ButtonListeners.create());
        buttons = new Table();
        buttons.add(resumeButton).row();
        buttons.add(exitButton).padTop(20);
        buttons.pack();
        addActor(buttons);
    }

    public void showOn(BaseScreen screen) {
        // Drops a fade-out and removal still queued by an animated hide, which would otherwise
        // take the menu off again right after showing it.
        clearActions();
        getColor().a = 0;
        screen.addActor(this);
        layoutOn(screen);
        addAction(Actions.fadeIn(0.2f));
    }

    /** Takes the menu off its stage, fading it out first when animated, then runs then (may be null). */
    public void hide(boolean animated, Runnable then) {
        clearActions();
        if (animated) {
            // then runs between the fade and the removal; with no callback a zero delay takes its
            // place in the sequence.
            Action done = then != null ? Actions.run(then) : Actions.delay(0);
            addAction(Actions.sequence(Actions.fadeOut(0.2f), done, Actions.removeActor()));
        } else {
            remove();
            if (then != null)
                then.run();
        }
    }

    public void layoutOn(BaseScreen screen) {
        setSize(screen.getWidth(), screen.getHeight());
        background.setSize(getWidth(), getHeight());
        // Centres using the table size fixed by pack in the constructor.
        buttons.setPosition((getWidth() - buttons.getWidth()) / 2, (getHeight() - buttons.getHeight()) / 2);
    }
}
