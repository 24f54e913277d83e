package app.sprite;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A region of the atlas art, which is drawn at four times the level's pixel size. Its width and
 * height are given in level pixels; setRegion still takes texture pixels.
 */
public class ScaledRegion extends TextureRegion {
    public static final int SCALE = 4;

    public ScaledRegion(TextureRegion region) {
        super(region);
    }

    @Override
    public int getRegionWidth() {
        return super.getRegionWidth() / SCALE;
    }

    @Override
    public int getRegionHeight() {
        return super.getRegionHeight() / SCALE;
    }
}
