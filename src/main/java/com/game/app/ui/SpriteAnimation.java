/*
 * Plays a looping frame animation as a scene2d actor. act adds each delta to a running clock, and
 * draw picks the sprite for that clock, places it over the actor's bounds and draws it faded by
 * the actor and parent alpha.
 */
package com.game.app.ui;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

/** An actor that loops through sprite frames, each shown for frameTime seconds. */
public class SpriteAnimation extends Actor {
    private final Animation<Sprite> animation;
    private float time;

    public SpriteAnimation(Array<Sprite> frames, float frameTime) {
        animation = new Animation<Sprite>(frameTime, frames, Animation.PlayMode.LOOP);
        // An empty frames array fails here, because first() needs an element.
        setSize(frames.first().getWidth(), frames.first().getHeight());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        time += delta;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Sprite frame = animation.getKeyFrame(time);
        frame.setBounds(getX(), getY(), getWidth(), getHeight());
        frame.draw(batch, getColor().a * parentAlpha);
    }
}
