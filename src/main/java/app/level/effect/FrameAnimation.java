/*
 * Explosion that plays the explosion frames once at a fixed spot, then reports finished while
 * holding its last frame. One constructor centres it on a fireball's world centre without sound.
 * The other centres it on a point and plays sound 13.
 */
package app.level.effect;

import app.player.item.Fireball;
import app.render.contract.Effect;
import app.sprite.Game;
import app.sprite.Point;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class FrameAnimation implements Effect {

    private int frameIndex;
    private Game game;
    private int drawX;
    private int drawY;
    private double timer;
    private double frameWidth;
    private double frameHeight;

    private boolean finished;

    private TextureRegion[] frames;

    public FrameAnimation(Game game, Fireball fireball) {
        this.game = game;

        loadFrames();

        this.drawX = (int) Math.round((fireball.worldX + fireball.width / 2) - frameWidth / 2);
        this.drawY = (int) Math.round((fireball.worldY + fireball.height / 2) - frameHeight / 2);
    }

    public FrameAnimation(Game game, Point point) {
        this.game = game;

        loadFrames();

        this.drawX = (int) Math.round(point.x - frameWidth / 2);
        this.drawY = (int) Math.round(point.y - frameHeight / 2);

        game.musicController.playSound(13);
    }

    private void loadFrames() {
        frames = game.assets.explosionFrames();

        // Frame size comes from the first frame, so centring assumes every frame has that size.
        frameWidth = frames[0].getRegionWidth();
        frameHeight = frames[0].getRegionHeight();

        frameIndex = 0;
        finished = false;
    }

    @Override
    public void update(double delta) {
        timer += delta;

        // One step per 70 of delta. With 5 frames, steps 1 to 4 show frames 1 to 4, and step 5
        // reaches the end, keeps frame 4 and sets finished, so each frame shows for about 70.
        if (timer > 70) {
            timer -= 70;

            frameIndex++;
            if (frameIndex == frames.length) {
                frameIndex = frames.length - 1;
                finished = true;
            }
        }
    }

    @Override
    public void draw(Batch batch, float viewOffsetX, float viewOffsetY, float viewWidth, float viewHeight) {
        batch.draw(frames[frameIndex], drawX + viewOffsetX,
                viewHeight - viewOffsetY - frames[frameIndex].getRegionHeight() - drawY);
    }

    @Override
    public boolean isFinished() {
        return finished;
    }
}
