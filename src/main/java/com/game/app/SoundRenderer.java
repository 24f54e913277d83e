package com.game.app;

import com.b.a.c;
import com.b.a.l;
import com.b.a.n;
import com.b.a.p;
import com.badlogic.gdx.graphics.g2d.Batch;

public class SoundRenderer {
    private com.b.a.b_2 stage;
    private l renderer;
    private p effects = new p();

    public com.b.a.b_2 getDirector() {
        return stage;
    }

    private c tracker;

    public void update(float dt) {
        if (stage != null) {
            stage.a(1f * dt);
        }
    }

    public void init(n model) {
        renderer = new l(model);
        tracker = new c(model);
        stage = new com.b.a.b_2(tracker);
    }

    public void render(Batch batch, float scaleX, float scaleY, boolean flipX, boolean flipY) {
        if (stage != null && renderer != null) {
            stage.a(renderer);

            com.b.a.d controller = renderer.c();
            boolean isFlipX = controller.f();
            boolean isFlipY = controller.g();
            if (flipX != isFlipX) controller.a(flipX);
            if (flipY != isFlipY) controller.b(flipY);

            renderer.a(scaleX,scaleY);
            renderer.b();
            effects.a(batch, renderer);
            // restore the original flip state after drawing
            if (flipX != isFlipX) controller.a(isFlipX);
            if (flipY != isFlipY) controller.b(isFlipY);
        }
    }
}
