// Stands in for the SDK's ad configuration: where the banner and the chart view go and how big the banner
// is; the ad unit ids, game id and secret are kept but no ad network is called.
package onebi.sdk.backend.android;

import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;

public class AdConfig {
    public String bannerAdUnitId;
    public String interstitialAdUnitId;
    public String gameId;
    public String appSecret;
    /** The push registration service, started when the activity is created. */
    public Class<?> targetClass;
    public RelativeLayout.LayoutParams adLayoutParams;
    public RelativeLayout.LayoutParams chartLayoutParams;
    public AdSize adSize;
}
