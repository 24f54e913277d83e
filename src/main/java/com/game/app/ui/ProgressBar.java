/*
 * Draws a fill bar. On each draw it cuts the left share of one texture region, as last passed to
 * setProgress, and draws that share over the same share of the actor's width, tinted by the
 * actor's color and faded by the parent alpha.
 */
package com.game.app.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/** A bar of the region's size that draws the left part of the region, progress (0..1) of its width. */
public class ProgressBar extends Actor {
    private final TextureRegion region;
    private final TextureRegion part = new TextureRegion();
    private float progress;

    public ProgressBar(TextureRegion region) {
        this.region = region;
        setSize(region.getRegionWidth(), region.getRegionHeight());
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Only whole texels are sampled: a 100-wide region at progress 0.255 samples 25, while the
        // drawn width below keeps the exact fraction.
        int width = (int) (region.getRegionWidth() * progress);
        part.setRegion(region, 0, 0, width, region.getRegionHeight());
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        batch.draw(part, getX(), getY(), getWidth() * progress, getHeight());
    }
}
