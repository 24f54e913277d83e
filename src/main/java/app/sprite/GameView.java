/*
 * Adapts Game to a scene2d Actor. Each act runs one fixed 16.67 ms game step. Each draw scales the
 * 256×224 logical screen to the stage height and centres it. Each position change passes the
 * actor's x and y to Game as the draw offset. The batch given to draw must be a ScaledBatch.
 */
package app.sprite;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;

import com.game.app.HintStep;

public class GameView extends Actor
{
	public static float scale = 1.0f;
	private final Game game;

	public GameView(Game game)
	{
		this.game = game;
		setSize(256.0f, 224.0f);
	}

	public void requestPause()
	{
		if (game.currentLevel != null)
		{
			// Both flags are set only when a level exists; otherwise the request is dropped.
			game.hud.pausePressed = true;
			game.currentLevel.pauseKeyReleased = true;
		}
	}

	public void openLevelFromFile(int levelIndex, HintStep step)
	{
		game.openLevel(levelIndex, step);
	}

	@Override
	public void act(float delta)
	{
		super.act(delta);
		// fixed step of one 60 Hz frame, in milliseconds
		game.update(16.66666603088379);
	}

	public void unpauseLevel()
	{
		if (game.currentLevel != null)
		{
			game.currentLevel.resume(false);
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		ScaledBatch scaledBatch = (ScaledBatch) batch;
		// The scale fits the height: a stage 448 high gives scale 2.
		float viewScale = getStage().getHeight() / 224.0f;
		scaledBatch.applyTransform(getStage().getWidth() / 2.0f, getStage().getHeight() / 2.0f, getWidth() / 2.0f, getHeight() / 2.0f, viewScale);
		game.render(batch);
		scaledBatch.resetTransform();
	}

	@Override
	protected void drawDebugBounds(ShapeRenderer shapeRenderer)
	{
		if (!getDebug())
		{
			return;
		}

		shapeRenderer.set(ShapeRenderer.ShapeType.Line);
		shapeRenderer.setColor(getStage().getDebugColor());

		float height = getStage().getHeight();
		// The width keeps the 256:224 ratio: a 448-high stage gives a 512-wide box.
		float width = 256.0f * height / 224.0f;
		shapeRenderer.rect(getX() + 128.0f - width / 2.0f, getY() + 112.0f - height / 2.0f, width / 2.0f,
				height / 2.0f, width, height, 1.0f, 1.0f, 0.0f);
	}

	@Override
	protected void positionChanged()
	{
		super.positionChanged();
		game.setOffset(getX(), getY());
	}
}
