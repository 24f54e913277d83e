/*
 * Draws a texture repeated horizontally across a width, starting from a horizontal offset that
 * moves at 0.6 of the scroll.
 */
package com.c.a.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class TiledBackground extends Actor {

    private Texture texture;
    private Rectangle bounds;

    private float scrollSpeed = 0.6f;

    public TiledBackground() {
        super();
        bounds = new Rectangle();
    }

    public void setScrollRect(float x, float y, float width, float height, float intialX, float intialY) {
        // For example, x 500 and initial x 100 give bounds.x (500 − 100) × 0.6 = 240.
        bounds.set((x - intialX) * scrollSpeed, y, width, height);
    }

    public void setTexture(Texture texture) {
        this.texture = texture;
        setHeight(texture.getHeight());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        int width = texture.getWidth();
        // With width 256, bounds.x 240 gives first 0 and start −240; bounds.x −100 floors to first
        // −1, giving start −156.
        int first = MathUtils.floor(bounds.x / width);
        // offset of the first tile so the texture repeats seamlessly while scrolling
        float x = -(bounds.x - first * width);
        // The batch color is copied and restored afterwards so that later draws are not tinted.
        Color batchColor = batch.getColor().cpy();
        Color actorColor = getColor();
        batch.setColor(actorColor.r, actorColor.g, actorColor.b, actorColor.a * parentAlpha);
        while (x < bounds.width) {
            batch.draw(texture, getX() + x, getY());
            x += width;
        }
        batch.setColor(batchColor);
    }
}
