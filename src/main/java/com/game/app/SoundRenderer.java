/*
 * Drives one Spine skeleton and its animation state; until init runs, update and render do nothing
 * and getAnimationState returns null. update advances time, while render applies the state, flips,
 * places and draws the skeleton on a ScaledBatch in screen mode.
 */
package com.game.app;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import app.sprite.ScaledBatch;
import com.badlogic.gdx.graphics.g2d.Batch;

public class SoundRenderer {
    private AnimationState state;
    private Skeleton skeleton;
    private SkeletonRenderer skeletonRenderer = new SkeletonRenderer();

    public AnimationState getAnimationState() {
        return state;
    }

    private AnimationStateData stateData;

    public void update(float dt) {
        if (state != null) {
            state.update(dt);
        }
    }

    public void init(SkeletonData model) {
        // Each call replaces the skeleton and state, dropping any animations set before.
        skeleton = new Skeleton(model);
        stateData = new AnimationStateData(model);
        state = new AnimationState(stateData);
    }

    public void render(Batch batch, float x, float y, boolean flipX, boolean flipY) {
        if (state != null && skeleton != null) {
            state.apply(skeleton);

            // a negative skeleton scale flips it
            boolean isFlipX = skeleton.getScaleX() < 0;
            boolean isFlipY = skeleton.getScaleY() < 0;
            // Example: scaleX 1 with flipX true becomes -1 for this draw and 1 again afterwards; a
            // skeleton already at -1 with flipX false is drawn at 1.
            if (flipX != isFlipX) skeleton.setScaleX(-skeleton.getScaleX());
            if (flipY != isFlipY) skeleton.setScaleY(-skeleton.getScaleY());

            skeleton.setPosition(x,y);
            skeleton.updateWorldTransform();
            // the callers work out screen positions themselves, so the skeleton is drawn unscaled
            ((ScaledBatch) batch).beginScreen();
            skeletonRenderer.draw(batch, skeleton);
            ((ScaledBatch) batch).endScreen();
            // restore the original flip state after drawing
            if (flipX != isFlipX) skeleton.setScaleX(-skeleton.getScaleX());
            if (flipY != isFlipY) skeleton.setScaleY(-skeleton.getScaleY());
        }
    }
}
