/*
 * Supplies the home pager's fragments: position 0 gets a new YTSearchResultFragment and position 1
 * a new YTChannelFragment, while the number of pages is the count given by the caller.
 */
package com.caltario.television.view.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.caltario.television.view.fragment.YTChannelFragment;
import com.caltario.television.view.fragment.YTSearchResultFragment;

public class HomeTabsAdapter extends FragmentPagerAdapter {

    private int tabCount;

    public HomeTabsAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount =tabCount;
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions above 1 return null, so the count passed to the constructor must be at most 2.
        switch (position){
            case 0: return new YTSearchResultFragment();
            case 1: return new YTChannelFragment();
            default:return null;
        }
    }
}
