/*
 * Coin that jumps from a block, a Goomba or an actor and falls back, spinning through four frames.
 * When it has dropped back to within 8 of its start, it queues a FallingIcon with index 1 at its
 * centre. Only the Collidable constructor lets the caller silence sound 12.
 */
package app.level.effect;

import app.player.item.Goomba;
import app.render.contract.Collidable;
import app.render.contract.Effect;
import app.sprite.Actor2;
import app.sprite.Game;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class BounceCoin implements Effect {

    private double xPos;
    private double yPos;
    private Game game;
    private double startY;
    private int frameTick;

    private double velocity;
    private final int GRAVITY = 1200;
    private final int LAUNCH_VELOCITY = -320;

    private int frameIndex;
    private TextureRegion[] frames;

    public BounceCoin(Game game, Collidable creator, boolean audible) {
        this.game = game;

        loadFrames();

        // The creator must be an Actor2 or the cast fails; the coin starts 16 above it.
        this.xPos = ((Actor2) creator).pixelX;
        this.yPos = ((Actor2) creator).pixelY - 16;
        this.startY = yPos;

        this.velocity = LAUNCH_VELOCITY;

        if (audible) {
            game.musicController.playSound(12);
        }
    }

    public BounceCoin(Game game, Goomba goomba) {
        this.game = game;

        loadFrames();

        // Starts at the Goomba's own position and always plays the sound.
        this.xPos = goomba.pixelX;
        this.yPos = goomba.pixelY;
        this.startY = yPos;

        velocity = LAUNCH_VELOCITY;

        game.musicController.playSound(12);
    }

    public BounceCoin(Game game, Actor2 actor) {
        this.game = game;

        loadFrames();

        // Centred on the actor, assuming a coin 16 px wide.
        this.xPos = actor.pixelX + actor.width / 2 - 8;
        this.yPos = actor.pixelY - 16;
        this.startY = yPos;

        velocity = LAUNCH_VELOCITY;

        game.musicController.playSound(12);
    }

    private void loadFrames() {
        frames = new TextureRegion[4];
        frames[0] = game.assets.coinSpinFrame0;
        frames[1] = game.assets.coinSpinFrame1;
        frames[2] = game.assets.coinSpinFrame2;
        frames[3] = game.assets.coinSpinFrame3;
    }

    @Override
    public void update(double delta) {
        // Frames advance once per 50 of delta, so a full turn of four frames takes about 200.
        frameTick += Math.round(delta);

        if (frameTick > 50) {
            frameIndex = (frameIndex + 1) % frames.length;
            frameTick -= 50;
        }

        // Launched at -320 with gravity 1200 per 1000 of delta, the coin stops rising after about
        // 267 and peaks about 43 above its start (320 * 320 / 2400).
        velocity = velocity + ((GRAVITY * delta) / 1000);
        yPos = yPos + ((velocity * delta) / 1000);
    }

    @Override
    public void draw(Batch batch, float viewOffsetX, float viewOffsetY, float viewWidth, float viewHeight) {
        batch.draw(frames[frameIndex],
                (int) Math.round(xPos) + viewOffsetX,
                viewHeight - viewOffsetY - frames[frameIndex].getRegionHeight() - (int) Math.round(yPos));
    }

    @Override
    public boolean isFinished() {
        // Finished once falling and back within 8 of the start; each call that returns true adds
        // another FallingIcon, so the effect should be dropped after the first true.
        if (yPos > startY - 8 && velocity > 0) {
            game.currentLevel.pendingEffects.add(new FallingIcon(game,
                    xPos + frames[0].getRegionWidth() / 2, yPos, 1));
            return true;
        } else {
            return false;
        }
    }
}
