/*
 * Draws the first frame at a transparency picked from the display mode, restoring the batch colour
 * afterwards.
 */
package app.level.block;

import app.Display;
import app.sprite.Actor2;
import app.sprite.Bounds;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;

public class FadingLabel extends Actor2 {

    private float alpha;

    protected FadingLabel() {
        super(null, null);
    }

    @Override
    public Actor2 createInstance() {
        return null;
    }

    @Override
    public void update(double delta) {
        // Modes 2, 1 and 0 give alpha 0.5, 0.7 and 0.9; any other mode keeps the last alpha, which
        // starts at 0.
        int mode = Display.getMode();

        if (mode == 2)
            alpha = 0.5f;
        else if (mode == 1)
            alpha = 0.7f;
        else if (mode == 0)
            alpha = 0.9f;
    }

    @Override
    public void draw(Batch batch, float viewOffsetX, float viewOffsetY, float viewWidth, float viewHeight) {
        // The copy keeps the original colour so it can be put back after drawing.
        Color tint = batch.getColor().cpy();
        batch.setColor(tint.r, tint.g, tint.b, alpha);
        batch.draw(frames[0], pixelX + viewOffsetX, viewHeight - frames[0].getRegionHeight() - (pixelY + viewOffsetY));
        batch.setColor(tint);
    }

    @Override
    public Bounds getBounds() {
        return null;
    }
}
