// Stand-in for the Google Mobile Ads SDK's AdView: serves no ad. Every loadAd reports a failed
// load (no fill) to the AdListener set at that moment, posted on the main looper, and never
// calls onAdLoaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    /**
     * The SDK's AdRequest.ERROR_CODE_NO_FILL: the request went through but no ad was served.
     */
    private static final int ERROR_CODE_NO_FILL = 3;

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * No ad is requested, so the unit id is not kept.
     */
    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Nothing is drawn, so the size is not kept.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /**
     * The failure is posted, so a listener set right after this call still receives it.
     */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
