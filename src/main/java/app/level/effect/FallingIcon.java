/*
 * Icon that rises 48 from where it was made and then finishes; regionFor picks its image from an
 * index. Each update recomputes x from the current scrollX and lowers y, which moves the icon up
 * in the flipped draw.
 */
package app.level.effect;

import app.render.contract.Effect;
import app.sprite.Game;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class FallingIcon implements Effect {

    private Game game;
    private int drawX;
    private int drawY;
    private double originX;
    private double originY;
    private double x;
    private double y;

    private TextureRegion region;

    public FallingIcon(Game game, double x, double y, int index) {
        this.game = game;

        this.region = regionFor(index);

        // Centred on x, with its bottom at y (a null region, which draws nothing, counts as 0 x 0).
        // The scroll at creation is subtracted here and the current scroll is added back in update.
        this.originX = x - (region == null ? 0 : region.getRegionWidth() / 2) - game.currentLevel.scrollX;
        this.originY = y - (region == null ? 0 : region.getRegionHeight());

        this.x = originX;
        this.y = originY;

        this.drawX = (int) Math.round(this.x);
        this.drawY = (int) Math.round(this.y);
    }

    private TextureRegion regionFor(int index) {
        TextureRegion region = null;
        // Indices 0 to 8 and 10 map to regions. Index 9 and anything else give null.
        if (index == 0) {
            region = game.assets.iconRegion0;
        } else if (index == 1) {
            region = game.assets.iconRegion1;
        } else if (index == 2) {
            region = game.assets.iconRegion2;
        } else if (index == 3) {
            region = game.assets.iconRegion3;
        } else if (index == 4) {
            region = game.assets.iconRegion4;
        } else if (index == 5) {
            region = game.assets.iconRegion5;
        } else if (index == 6) {
            region = game.assets.iconRegion6;
        } else if (index == 7) {
            region = game.assets.iconRegion7;
        } else if (index == 8) {
            region = game.assets.iconRegion8;
        } else if (index == 9) {
            region = null;
        } else if (index == 10) {
            region = game.assets.iconRegion10;
        }
        return region;
    }

    @Override
    public void update(double delta) {
        this.x = game.currentLevel.scrollX + originX;
        // Rises 48 per 1000 of delta: at delta 16 it moves 0.768 per update and finishes on the
        // 63rd update, since 62 updates make only 47.616.
        y -= 48 * delta / 1000;

        drawX = (int) Math.round(x);
        drawY = (int) Math.round(y);
    }

    @Override
    public void draw(Batch batch, float viewOffsetX, float viewOffsetY, float viewWidth, float viewHeight) {
        // A null region, from index 9 or an unknown index, draws nothing, though the icon still
        // rises and finishes on time.
        if (region != null) {
            batch.draw(region, drawX + viewOffsetX, viewHeight - region.getRegionHeight() - drawY - viewOffsetY);
        }
    }

    @Override
    public boolean isFinished() {
        // Measured from originY, so it depends only on how far the icon has risen, not on scroll.
        return originY - y > 48;
    }
}
