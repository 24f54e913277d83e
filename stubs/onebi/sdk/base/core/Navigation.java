// Stands in for the back navigation of the maker's in-house SDK (onebi.sdk, served nowhere): the screens
// shown, in order; going back shows the previous one and leaves the app from the first.
package onebi.sdk.base.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.Array;

public final class Navigation {
    private final Game game;
    private final Array<Screen> history = new Array<Screen>();

    Navigation(Game game) {
        this.game = game;
    }

    /** A screen already in the history drops the ones after it; a new one is added. */
    void moveTo(Screen screen) {
        int i = history.indexOf(screen, true);
        if (i >= 0) history.truncate(i + 1);
        else history.add(screen);
    }

    void remove(Screen screen) {
        history.removeValue(screen, true);
    }

    public void goBack() {
        if (history.size < 2) {
            Gdx.app.exit();
            return;
        }
        history.pop();
        game.show(history.peek());
    }
}
