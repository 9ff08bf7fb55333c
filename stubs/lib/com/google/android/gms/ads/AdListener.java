// Stand-in for the Google Mobile Ads SDK's AdListener: the callbacks an AdView reports to, each
// empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
