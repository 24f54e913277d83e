package app.sprite.game.fx;

import app.render.contract.Effect;
import app.sprite.Game;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Weather of a level with rain: every DROP_INTERVAL ms a drop starts above a random column of the
 * view and falls across it as a level effect, until it passes the bottom of the 224 px view.
 */
public final class RainEffect
{
	public static final double DROP_INTERVAL = 40.0, FALL_SPEED = 320.0, DRIFT_SPEED = -80.0;

	private final Game game;
	private double timer;

	public RainEffect(Game game)
	{
		this.game = game;
	}

	public void update(double dt)
	{
		timer += dt;
		while (timer >= DROP_INTERVAL)
		{
			timer -= DROP_INTERVAL;
			float x = game.currentLevel.scrollX + game.random.nextInt(256 + 64);
			game.currentLevel.pendingEffects.add(new Drop(game.assets.rainDrop, x, -8.0f, DRIFT_SPEED, FALL_SPEED));
		}
	}

	/**
	 * A region moving at a fixed speed (px/s, dt in ms) until its top passes y 224.
	 */
	static final class Drop implements Effect
	{
		private final TextureRegion region;
		private float x, y;
		private final double speedX, speedY;

		Drop(TextureRegion region, float x, float y, double speedX, double speedY)
		{
			this.region = region;
			this.x = x;
			this.y = y;
			this.speedX = speedX;
			this.speedY = speedY;
		}

		@Override
		public void update(double delta)
		{
			x += speedX * delta / 1000.0;
			y += speedY * delta / 1000.0;
		}

		@Override
		public void draw(Batch batch, float offsetX, float offsetY, float viewWidth, float viewHeight)
		{
			batch.draw(region, x + offsetX, viewHeight - region.getRegionHeight() - (y + offsetY));
		}

		@Override
		public boolean isFinished()
		{
			return y > 224.0f;
		}
	}
}
