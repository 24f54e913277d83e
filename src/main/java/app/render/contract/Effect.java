package app.render.contract;

import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * Локальный эффект, живущий на уровне.
 */
public interface Effect {

    void update(double delta);

    void draw(Batch batch, float width, float height, float realWidth, float realHeight);

    /**
     * Can have side effects: BounceCoin queues a FallingIcon each time it returns true.
     */
    boolean isFinished();
}
