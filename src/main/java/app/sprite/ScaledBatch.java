package app.sprite;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;

/**
 * The game's batch. The 256 x 224 game view is drawn at its place in the centred stage and scaled
 * about the stage centre by scale; between beginScreen and endScreen drawing is in unscaled stage
 * coordinates (backgrounds, skeletons), and scale stays readable for positions worked out by hand.
 */
public class ScaledBatch extends SpriteBatch
{
	public float scale = 1.0f;
	private final Matrix4 viewTransform = new Matrix4();
	private final Matrix4 screenTransform = new Matrix4();

	/**
	 * Runs before each frame: no transform is carried over from the last frame.
	 */
	public void update()
	{
		resetTransform();
	}

	/**
	 * Scales about the screen centre (centerX, centerY). The view is centred on the screen, so its
	 * half size (viewHalfWidth, viewHalfHeight) puts its centre there too.
	 */
	public void applyTransform(float centerX, float centerY, float viewHalfWidth, float viewHalfHeight, float scale)
	{
		this.scale = scale;
		viewTransform.idt().translate(centerX, centerY, 0.0f).scale(scale, scale, 1.0f).translate(-centerX, -centerY, 0.0f);
		setTransformMatrix(viewTransform);
	}

	public void resetTransform()
	{
		scale = 1.0f;
		viewTransform.idt();
		setTransformMatrix(screenTransform);
	}

	public void beginScreen()
	{
		setTransformMatrix(screenTransform);
	}

	public void endScreen()
	{
		setTransformMatrix(viewTransform);
	}
}
