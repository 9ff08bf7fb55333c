/*
 * Shows a channel screen with two tabs, "Channel" and "PlayList", backed by HomeTabsAdapter pages
 * in a ViewPager, plus a banner ad. The toolbar title comes from the static sharedChannel, which
 * the caller sets before starting the screen. A null value leaves the default title. Listeners
 * keep the tabs and the pager in step in both directions. The options menu opens search or live
 * TV, or goes back.
 */
package com.caltario.television.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.caltario.television.R;
import com.caltario.television.controller.utils.AdBannerLoader;
import com.caltario.television.controller.utils.ChannelInfo;
import com.caltario.television.view.adapter.HomeTabsAdapter;
import com.google.android.material.tabs.TabLayout;

public class YTChannelActivity extends AppCompatActivity {

    Toolbar toolbar;
    LinearLayout adLayout;
    TabLayout tabLayout;
    ViewPager viewPager;

    /**
     * Static, so it is shared by every instance. Here it is only read for the toolbar title.
     */
    public static ChannelInfo sharedChannel;

    Animation fadeInAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ytchannel);
        toolbar = this.findViewById(R.id.toolbar);
        if (sharedChannel != null) {
            toolbar.setTitle(sharedChannel.getTitle());
        }
        setSupportActionBar(toolbar);

        // The action bar is checked for null before the up arrow is enabled.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        adLayout = findViewById(R.id.yt_channel_ad);
        tabLayout = findViewById(R.id.tab_layout);

        tabLayout.addTab(tabLayout.newTab().setText("Channel"));
        tabLayout.addTab(tabLayout.newTab().setText("PlayList"));

        viewPager = findViewById(R.id.yt_viewpager);

        // The adapter takes its page count from the tab count, so both tabs must be added first.
        // Here the count is 2.
        HomeTabsAdapter adapter = new HomeTabsAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swiping the pager moves the selected tab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab moves the pager to the page at that index.
                viewPager.setCurrentItem(tab.getPosition());
            }
        });

        //ad
        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        AdBannerLoader.loadBannerAdWithCopyright(this, adLayout, fadeInAnimation, "YOUR_TOP_AD_UNIT_ID");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.search) {
            Intent searchIntent = new Intent(this, SearchActivity.class);
            startActivity(searchIntent);
            return true;
        }

        if (id == R.id.live) {
            Intent liveTvIntent = new Intent(this, LiveTVActivity.class);
            startActivity(liveTvIntent);
            return true;
        }

        // The toolbar's up arrow acts as back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

}
