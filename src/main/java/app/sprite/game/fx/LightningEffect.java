/*
 * Counts elapsed milliseconds toward a random pause; on reaching it, update queues a Flash on the
 * current level's pendingEffects and draws the next pause, and each Flash ends once its own time
 * reaches FLASH_TIME.
 */
package app.sprite.game.fx;

import app.render.contract.Effect;
import app.sprite.Game;

import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * Weather of a level with lightning: after a random pause of MIN_PAUSE to MIN_PAUSE + PAUSE_RANGE
 * ms the whole view flashes for FLASH_TIME ms.
 */
public final class LightningEffect
{
	public static final int MIN_PAUSE = 3000, PAUSE_RANGE = 5000;
	public static final double FLASH_TIME = 120.0;

	private final Game game;
	private double timer, pause;

	public LightningEffect(Game game)
	{
		this.game = game;
		// nextInt gives 0 to 4999, so the first pause is 3000 to 7999 ms.
		pause = MIN_PAUSE + game.random.nextInt(PAUSE_RANGE);
	}

	public void update(double dt)
	{
		timer += dt;
		if (timer >= pause)
		{
			// Reset to zero rather than reduced by pause, so any time past the pause is dropped.
			timer = 0.0;
			pause = MIN_PAUSE + game.random.nextInt(PAUSE_RANGE);
			game.currentLevel.pendingEffects.add(new Flash());
		}
	}

	private final class Flash implements Effect
	{
		private double time;

		@Override
		public void update(double delta)
		{
			time += delta;
		}

		@Override
		public void draw(Batch batch, float offsetX, float offsetY, float viewWidth, float viewHeight)
		{
			batch.draw(game.assets.lightningFlash, offsetX + game.currentLevel.scrollX, -offsetY, viewWidth, viewHeight);
		}

		@Override
		public boolean isFinished()
		{
			return time >= FLASH_TIME;
		}
	}
}
