package com.caltario.television.controller.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Loads a banner ad and puts it into a layout once it has loaded, fading it in. Until then the
 * layout is left as it is.
 */
public class AdBannerLoader {

    /**
     * The banner replaces whatever the layout holds.
     */
    public static void loadBannerAd(Context context, ViewGroup layout, Animation animation, String adUnitId) {
        loadBanner(context, layout, animation, adUnitId, false);
    }

    /**
     * The banner goes above what the layout holds (its copyright line), which stays.
     */
    public static void loadBannerAdWithCopyright(Context context, ViewGroup layout, Animation animation, String adUnitId) {
        loadBanner(context, layout, animation, adUnitId, true);
    }

    private static void loadBanner(Context context, final ViewGroup layout, final Animation animation,
                                   String adUnitId, final boolean keepContent) {
        final AdView adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // A banner that refreshes reports a load again; it is added only the first time.
                if (adView.getParent() == null) {
                    if (!keepContent) {
                        layout.removeAllViews();
                    }
                    layout.addView(adView, 0);
                }
                layout.setVisibility(View.VISIBLE);
                adView.startAnimation(animation);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }
}
