// Stands in for the game configuration of the maker's in-house SDK (onebi.sdk, served nowhere): ids,
// version, store links, ad corner and the viewport the screens use.
package onebi.sdk.base.core;

import com.badlogic.gdx.utils.viewport.Viewport;

import onebi.sdk.display.layout.Corner;

public class GameConfig {
    public String googlePlayUrl;
    public String appStoreUrl;
    public String bundleId;
    public int appId;
    public int version;
    public boolean enabled;
    public Corner corner;
    public Viewport viewport;
}
