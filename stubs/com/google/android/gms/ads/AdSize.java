// Stands in for the ad network's banner size (Google Mobile Ads AdSize): only SMART_BANNER, a banner as
// wide as the screen. Sizes are in dp; FULL_WIDTH means the width of the parent.
package com.google.android.gms.ads;

public final class AdSize {
    public static final int FULL_WIDTH = -1;
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, 50);

    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
