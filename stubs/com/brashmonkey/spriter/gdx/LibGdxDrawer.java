// Stands in for the Spriter runtime's libGDX glue, served nowhere: a drawer that draws a
// Spriter Player's sprites (from a Loader of Sprites) to a libGDX Batch; the debug shapes go to
// the given ShapeRenderer.
package com.brashmonkey.spriter.gdx;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.brashmonkey.spriter.Drawer;
import com.brashmonkey.spriter.Loader;
import com.brashmonkey.spriter.Player;
import com.brashmonkey.spriter.Timeline;

public class LibGdxDrawer extends Drawer<Sprite> {
    private final ShapeRenderer renderer;
    private Batch batch;

    public LibGdxDrawer(Loader<Sprite> loader, ShapeRenderer renderer) {
        super(loader);
        this.renderer = renderer;
    }

    public void draw(Batch batch, Player player) {
        this.batch = batch;
        draw(player);
    }

    @Override
    public void draw(Timeline.Key.Object object) {
        Sprite sprite = loader.get(object.ref);
        float originX = sprite.getWidth() * object.pivot.x;
        float originY = sprite.getHeight() * object.pivot.y;
        sprite.setOrigin(originX, originY);
        sprite.setPosition(object.position.x - originX, object.position.y - originY);
        sprite.setRotation(object.angle);
        sprite.setScale(object.scale.x, object.scale.y);
        sprite.setAlpha(object.alpha);
        sprite.draw(batch);
    }

    @Override
    public void setColor(float r, float g, float b, float a) {
        renderer.setColor(r, g, b, a);
    }

    @Override
    public void line(float x1, float y1, float x2, float y2) {
        renderer.line(x1, y1, x2, y2);
    }

    @Override
    public void rectangle(float x, float y, float width, float height) {
        renderer.rect(x, y, width, height);
    }

    @Override
    public void circle(float x, float y, float radius) {
        renderer.circle(x, y, radius);
    }
}
