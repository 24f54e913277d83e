package com.game.app.ui;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import onebi.sdk.gdx.screen.StageScreen;

/** Shows a text in a dark box in the middle of a screen for a few seconds. */
public class Messages {

    public static void show(StageScreen<?> screen, String text, Skin skin) {
        Label label = new Label(text, skin);
        label.setAlignment(Align.center);
        Table box = new Table();
        box.setBackground(skin.getDrawable("black"));
        box.add(label).pad(20);
        box.pack();
        box.addAction(Actions.sequence(Actions.delay(3), Actions.fadeOut(0.5f), Actions.removeActor()));
        screen.addActor(box);
        screen.place(box).center().apply();
    }
}
