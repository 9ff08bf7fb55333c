// Stand-in for the EnchantedViewPager library's EnchantedViewPagerAdapter: a PagerAdapter over
// the list it is given, with one page per item.
package com.tiagosantos.enchantedviewpager;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class EnchantedViewPagerAdapter extends PagerAdapter {

    private List<?> list;

    public EnchantedViewPagerAdapter(List<?> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
