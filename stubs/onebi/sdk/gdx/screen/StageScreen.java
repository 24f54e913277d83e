// Stands in for the stage screen of the maker's in-house SDK (onebi.sdk, served nowhere): a scene2d
// Stage on the game's batch and viewport, laid out again on every resize, taking the input while shown;
// the back key goes back to the previous screen.
package onebi.sdk.gdx.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

import onebi.sdk.base.core.Game;

public abstract class StageScreen<T extends Game> implements Screen, InputProcessor {
    /** The running game. */
    @SuppressWarnings("unchecked")
    protected final T game = (T) Game.getInstance();
    private final Stage stage = new Stage(game.createConfig().viewport, game.batch);

    public void addActor(Actor actor) {
        stage.addActor(actor);
    }

    public float getWidth() {
        return stage.getWidth();
    }

    public float getHeight() {
        return stage.getHeight();
    }

    /** Starts placing an actor on this screen; apply() sets its size and position. */
    public Placement place(Actor actor) {
        return new Placement(actor, getWidth(), getHeight());
    }

    /** Places the actors; runs on every resize. */
    public void layout() {
    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, true);
        layout();
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(this);
    }

    @Override
    public void hide() {
        if (Gdx.input.getInputProcessor() == this) Gdx.input.setInputProcessor(null);
    }

    @Override
    public void render(float delta) {
        act(delta);
        draw();
    }

    public void act(float delta) {
        stage.act(delta);
    }

    public void draw() {
        stage.getViewport().apply();
        stage.draw();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    /** Drops the stage; the game forgets this screen, so it is made anew if shown again. */
    @Override
    public void dispose() {
        stage.dispose();
        game.forgetScreen(this);
    }

    /** What the back key does. */
    protected void handleBack() {
        goBack();
    }

    protected void goBack() {
        game.navigation.goBack();
    }

    @Override
    public boolean keyDown(int keycode) {
        if (keycode == Input.Keys.BACK) {
            handleBack();
            return true;
        }
        return stage.keyDown(keycode);
    }

    @Override
    public boolean keyUp(int keycode) {
        return stage.keyUp(keycode);
    }

    @Override
    public boolean keyTyped(char character) {
        return stage.keyTyped(character);
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return stage.touchDown(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return stage.touchDragged(screenX, screenY, pointer);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return stage.touchUp(screenX, screenY, pointer, button);
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return stage.touchCancelled(screenX, screenY, pointer, button);
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return stage.mouseMoved(screenX, screenY);
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return stage.scrolled(amountX, amountY);
    }
}
