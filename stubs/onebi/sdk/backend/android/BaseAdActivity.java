// Stands in for the SDK's ad-showing Android activity: lays out a placeholder banner (no ad network) and a
// placeholder chart view in a RelativeLayout as createConfig() says, starts the push registration service
// and runs createGame() on libGDX's headless backend through HeadlessHost instead of a GL surface.
package onebi.sdk.backend.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Application;
import com.google.android.gms.ads.AdSize;

import onebi.sdk.base.core.Game;

public abstract class BaseAdActivity extends Activity {
    /** The id of the banner view; the chart view is laid out relative to it. */
    public static final int AD_VIEW_ID = 4389;

    private Application app;

    public abstract Game createGame();

    public abstract AdConfig createConfig();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdConfig config = createConfig();
        RelativeLayout layout = new RelativeLayout(this);

        View banner = new View(this);
        banner.setId(AD_VIEW_ID);
        banner.setBackgroundColor(Color.DKGRAY);
        float dp = getResources().getDisplayMetrics().density;
        AdSize size = config.adSize;
        config.adLayoutParams.width = size.width == AdSize.FULL_WIDTH ? ViewGroup.LayoutParams.MATCH_PARENT : Math.round(size.width * dp);
        config.adLayoutParams.height = Math.round(size.height * dp);
        layout.addView(banner, config.adLayoutParams);
        layout.addView(new View(this), config.chartLayoutParams);
        setContentView(layout);

        if (config.targetClass != null) startService(new Intent(this, config.targetClass));
        app = HeadlessHost.start(createGame(), 1024, 768);
    }

    @Override
    protected void onDestroy() {
        app.exit();
        super.onDestroy();
    }
}
