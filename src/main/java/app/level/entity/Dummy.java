/*
 * A placeholder actor that can receive an EdgeZone through the StateListener contract. It takes
 * part in the actor list without moving, drawing or colliding, and createInstance carries the zone
 * over to the new instance.
 */
package app.level.entity;

import app.sprite.Actor2;
import app.sprite.Bounds;
import app.sprite.EdgeZone;
import app.sprite.Game;
import app.render.contract.StateListener;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Only keeps the target from setZone. It has no update, draws nothing and has null bounds.
 */
public class Dummy extends Actor2 implements StateListener {
	public EdgeZone target;

	public Dummy(Game game, TextureRegion[] frames) {
		super(game, frames);
	}

	@Override
	public Actor2 createInstance() {
		Dummy copy = new Dummy(this.context, this.frames);
		// The copy refers to the same EdgeZone object rather than a new one.
		copy.target = this.target;
		return copy;
	}

	@Override
	public void update(double delta) {
	}

	@Override
	public void setZone(EdgeZone zone) {
		this.target = zone;
	}

	@Override
	public void draw(Batch batch, float offsetX, float offsetY,
			float viewWidth, float viewHeight) {
	}

	@Override
	public Bounds getBounds() {
		return null;
	}
}
