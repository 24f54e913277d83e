package com.game.app.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;

/**
 * A group of the size of one actor holding it, so that the actor can be scaled and turned about
 * its centre as a whole.
 */
public class ButtonHolder<T extends Actor> extends Group {
    public final T actor;

    public ButtonHolder(T actor) {
        this.actor = actor;
        addActor(actor);
        setSize(actor.getWidth(), actor.getHeight());
        setOrigin(Align.center);
    }
}
