/*
 * Image that starts beside the player and rises at a pulsing speed until its drawn y is 28 or
 * less.
 */
package app.level.effect;

import app.render.contract.Effect;
import app.sprite.Game;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Pendulum implements Effect {

    private double yPos;
    private Game game;
    private double speed;
    private int drawY;
    private double phase;
    private double angle;

    private int drawX;

    private TextureRegion image;

    public Pendulum(Game game) {
        this.game = game;
        this.image = game.assets.pendulumRegion;
        // Starts 8 below the player's pixelY, and 8 more when not big or when frameCount is 11.
        this.yPos = game.player.pixelY + 8;

        // When flipped it sits 2 right of the player's left edge; otherwise 4 left of the right
        // edge.
        if (game.player.flipX) {
            drawX = game.player.pixelX + 2;
        } else {
            drawX = game.player.pixelX + game.player.width - 4;
        }

        if (!game.player.isBig() || game.player.frameCount == 11) {
            this.yPos += 8;
        }

        drawY = (int) Math.round(yPos);
    }

    @Override
    public void update(double delta) {
        // Speed is 40 times the cosine over a cycle of 1000: 0 at the ends, 40 at phase 500, with
        // a floor of 16. Phase 100 gives about 12.4, so 16 is used.
        phase = (phase + delta) % 1000;
        angle = (phase / 1000) * Math.PI - Math.PI / 2;
        speed = 40 * Math.cos(angle);
        if (speed < 16) {
            speed = 16;
        }
        yPos = yPos - speed * delta / 1000;
        drawY = (int) Math.round(yPos);
    }

    @Override
    public void draw(Batch batch, float viewOffsetX, float viewOffsetY, float viewWidth, float viewHeight) {
        batch.draw(image, drawX + viewOffsetX, viewHeight - image.getRegionHeight() - drawY - viewOffsetY);
    }

    @Override
    public boolean isFinished() {
        return drawY <= 28;
    }
}
