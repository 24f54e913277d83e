/*
 * Screen base that refreshes the game's scaled batch each frame before the stage renders.
 */
package com.c.a.screen;

import app.sprite.ScaledBatch;

import com.game.app.GameApp;

import onebi.sdk.gdx.screen.StageScreen;

public class BaseScreen extends StageScreen<GameApp> {

    @Override
    public void render(float delta) {
        ((ScaledBatch) game.batch).update();
        super.render(delta);
    }
}
