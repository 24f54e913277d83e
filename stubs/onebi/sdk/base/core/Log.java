// Stands in for the debug log of the maker's in-house SDK (onebi.sdk, served nowhere).
package onebi.sdk.base.core;

import com.badlogic.gdx.Gdx;

public final class Log {
    public static boolean enabled = true;

    public static void debug(String message) {
        if (enabled) Gdx.app.log("Debug", message);
    }
}
