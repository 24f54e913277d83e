package com.game.app.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/** Listeners that make a pressed actor shrink a little and grow back on release. */
public class ButtonListeners {

    /** For buttons: shrinks while pressed and the pointer is over it. */
    public static ClickListener create() {
        return new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (!super.touchDown(event, x, y, pointer, button))
                    return false;
                press(event, true);
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);
                press(event, isPressed() && isOver());
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                press(event, false);
            }
        };
    }

    /** For the game controls: shrinks from touch down to touch up, whatever other pointers do. */
    public static InputListener pressEffect() {
        return new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                press(event, true);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                press(event, false);
            }
        };
    }

    private static void press(InputEvent event, boolean pressed) {
        float scale = pressed ? 0.9f : 1f;
        if (event.getListenerActor().getScaleX() != scale) {
            event.getListenerActor().clearActions();
            event.getListenerActor().addAction(Actions.scaleTo(scale, scale, 0.1f));
        }
    }
}
