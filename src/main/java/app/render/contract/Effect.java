/*
 * update advances by delta, draw renders with view offset and size, and isFinished reports
 * completion.
 */
package app.render.contract;

import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * Локальный эффект, живущий на уровне.
 */
public interface Effect {

    void update(double delta);

    void draw(Batch batch, float camX, float camY, float viewW, float viewH);

    boolean isFinished();
}
