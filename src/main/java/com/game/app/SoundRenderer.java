package com.game.app;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import app.sprite.ScaledBatch;
import com.badlogic.gdx.graphics.g2d.Batch;

public class SoundRenderer {
    private AnimationState stage;
    private Skeleton renderer;
    private SkeletonRenderer effects = new SkeletonRenderer();

    public AnimationState getDirector() {
        return stage;
    }

    private AnimationStateData tracker;

    public void update(float dt) {
        if (stage != null) {
            stage.update(1f * dt);
        }
    }

    public void init(SkeletonData model) {
        renderer = new Skeleton(model);
        tracker = new AnimationStateData(model);
        stage = new AnimationState(tracker);
    }

    public void render(Batch batch, float scaleX, float scaleY, boolean flipX, boolean flipY) {
        if (stage != null && renderer != null) {
            stage.apply(renderer);

            // a negative skeleton scale flips it
            boolean isFlipX = renderer.getScaleX() < 0;
            boolean isFlipY = renderer.getScaleY() < 0;
            if (flipX != isFlipX) renderer.setScaleX(-renderer.getScaleX());
            if (flipY != isFlipY) renderer.setScaleY(-renderer.getScaleY());

            renderer.setPosition(scaleX,scaleY);
            renderer.updateWorldTransform();
            // the callers work out screen positions themselves, so the skeleton is drawn unscaled
            ((ScaledBatch) batch).beginScreen();
            effects.draw(batch, renderer);
            ((ScaledBatch) batch).endScreen();
            // restore the original flip state after drawing
            if (flipX != isFlipX) renderer.setScaleX(-renderer.getScaleX());
            if (flipY != isFlipY) renderer.setScaleY(-renderer.getScaleY());
        }
    }
}
