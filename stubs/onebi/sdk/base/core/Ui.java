// Stands in for the UI kit of the maker's in-house SDK (onebi.sdk, served nowhere), which drew its own
// widgets with the game's skin and widget factory; nothing here draws with them, the skin is kept.
package onebi.sdk.base.core;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public final class Ui {
    public Skin skin;

    public void init(Skin skin, Object factory) {
        this.skin = skin;
    }
}
