// Stand-in for the EnchantedViewPager library's EnchantedViewPager: a ViewPager whose useScale()
// shrinks the pages that are not centred, growing each back to full size as it reaches the
// centre.
package com.tiagosantos.enchantedviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class EnchantedViewPager extends ViewPager {

    /**
     * Scale of a page one whole page or more away from the centre.
     */
    private static final float SMALL_SCALE = 0.9f;

    public EnchantedViewPager(Context context) {
        super(context);
    }

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void useScale() {
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // position is 0 for the centred page and -1 or 1 for its neighbours.
                float distance = Math.min(1f, Math.abs(position));
                float scale = 1f - (1f - SMALL_SCALE) * distance;
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });
    }
}
