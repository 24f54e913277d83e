/*
 * Hands BaseAdActivity the game and the ad setup it asks for: createGame returns a fresh GameApp,
 * and createConfig fills one AdConfig with ad unit, game and secret identifiers, the push
 * registration service class, a banner size and layout rules for the banner and a chart view.
 */
package platform.adventure.world;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.game.app.GameApp;
import com.google.android.gms.ads.AdSize;

import onebi.sdk.base.core.Game;
import onebi.sdk.backend.android.AdConfig;
import onebi.sdk.backend.android.BaseAdActivity;

import platform.adventure.world.gcm.RegistrationIntentService;

public class AndroidLauncher extends BaseAdActivity {
    @Override
    public Game createGame() {
        return newGameApp();
    }

    @Override
    public AdConfig createConfig() {
        AdConfig cfg = new AdConfig();
        cfg.bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID";
        cfg.interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
        cfg.gameId = "YOUR_GAME_ID";
        cfg.appSecret = "YOUR_APP_SECRET";
        // This is the same service class that MyInstanceIDListenerService targets, so both lead to
        // one sender id lookup.
        cfg.targetClass = RegistrationIntentService.class;

        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cfg.adLayoutParams = adParams;


        RelativeLayout.LayoutParams chartParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int id = 4389;
        // Places the chart directly above the sibling view whose id is 4389.
        chartParams.addRule(RelativeLayout.ABOVE, id);
        // RelativeLayout.TRUE turns this right-edge alignment rule on.
        chartParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // These margins are in pixels, not density-independent units.
        chartParams.bottomMargin = 10;
        chartParams.rightMargin = 10;
        cfg.chartLayoutParams = chartParams;

        cfg.adSize = AdSize.SMART_BANNER;


        return cfg;
    }

    /**
     * Each call returns a new GameApp.
     */
    public GameApp newGameApp() {
        return new GameApp();
    }
}
