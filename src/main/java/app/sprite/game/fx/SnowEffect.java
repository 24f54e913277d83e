package app.sprite.game.fx;

import app.sprite.Game;

/**
 * Weather of a level with snow: every FLAKE_INTERVAL ms a flake of the level's tile theme (the
 * theme indexes assets.snowFlakes) starts above a random column of the view and drifts down.
 */
public final class SnowEffect
{
	public static final double FLAKE_INTERVAL = 150.0, FALL_SPEED = 40.0, DRIFT_SPEED = -12.0;

	private final Game game;
	private final int themeId;
	private double timer;

	public SnowEffect(Game game, int themeId)
	{
		this.game = game;
		this.themeId = themeId;
	}

	public void update(double dt)
	{
		timer += dt;
		while (timer >= FLAKE_INTERVAL)
		{
			timer -= FLAKE_INTERVAL;
			float x = game.currentLevel.scrollX + game.random.nextInt(256 + 32);
			game.currentLevel.pendingEffects.add(new RainEffect.Drop(game.assets.snowFlakes[themeId], x, -8.0f, DRIFT_SPEED, FALL_SPEED));
		}
	}
}
