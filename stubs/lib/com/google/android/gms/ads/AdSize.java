// Stand-in for the Google Mobile Ads SDK's AdSize: names the banner size the app asks for; the
// stand-in AdView draws nothing, so a size carries no dimensions.
package com.google.android.gms.ads;

public final class AdSize {

    /**
     * A banner as wide as the screen, with a height that depends on the screen.
     */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
