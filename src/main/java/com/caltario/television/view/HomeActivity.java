/*
 * Main screen with a navigation drawer whose top-level fragments are swapped into R.id.frame_nav.
 * onCreate sets up the toolbar and drawer toggle, then loads HomeFragment. A drawer choice either
 * replaces the fragment through showFragment, starts an outside intent (share, privacy page from
 * preferences, rating link) or finishes the activity. The toolbar menu opens the live TV or search
 * activity. Back needs two presses within five seconds to finish, and onDestroy clears the image
 * cache.
 */
package com.caltario.television.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.caltario.television.R;
import com.caltario.television.controller.utils.AppUtils;
import com.caltario.television.controller.utils.PreferenceHelper;
import com.caltario.television.view.fragment.AboutUsFragment;
import com.caltario.television.view.fragment.ArchiveFragment;
import com.caltario.television.view.fragment.HomeFragment;
import com.caltario.television.view.fragment.SettingsFragment;
import com.caltario.television.view.fragment.YTCategoryFragment;
import com.google.android.material.navigation.NavigationView;

public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    private ActionBarDrawerToggle drawerToggle;
    /**
     * Set back to 0 five seconds after the first back press.
     */
    private int backPressCount = 0;
    /**
     * Set in onCreate; drawer selections pass it to showFragment.
     */
    private FragmentManager fragmentManager;


    /**
     * For a VIEW intent with data, takes the last path segment as the news id and builds a content
     * URI with it appended.
     */
    private void handleDeepLink(Intent intent)
    {

        String action = intent.getAction();
        Uri data = intent.getData();

        if (Intent.ACTION_VIEW.equals(action) && data != null)
        {
            String newsId = data.getLastPathSegment();
            data = Uri.parse("content://news.example/news/").buildUpon()
                    .appendPath(newsId)
                    .build();
        }
    }
    /**
     * Pops back down to and including the entry named "root_fragment", then adds the new one under
     * that same name, so repeated drawer choices keep at most one such entry instead of stacking
     * them.
     */
    public void showFragment(Fragment fragment, String title, FragmentManager fragmentManager) {
        fragmentManager.popBackStack("root_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_nav, fragment);
        fragmentTransaction.addToBackStack("root_fragment");
        fragmentTransaction.commit();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Stays null for share, terms, rating, exit and any other id, so no fragment is swapped;
        // the drawer closes in every case and returning true marks the item as selected.
        Fragment mFragment = null;
        int id = item.getItemId();
        String titleToolbar = "";

        switch (id) {
            case R.id.nav_home:
                mFragment = new HomeFragment();
                titleToolbar = getString(R.string.nav_home);
                break;
            case R.id.nav_video:
                mFragment = new YTCategoryFragment();
                titleToolbar = getString(R.string.nav_video);
                break;
            case R.id.nav_archive:
                mFragment = new ArchiveFragment();
                titleToolbar = getString(R.string.nav_archive);
                break;
            case R.id.nav_settings:
                mFragment = new SettingsFragment();
                titleToolbar = getString(R.string.nav_settings);
                break;
            case R.id.nav_about_us:
                mFragment = new AboutUsFragment();
                titleToolbar = getString(R.string.nav_about_us);
                break;
            case R.id.nav_share:
                Intent shareIntent = AppUtils.createShareIntent(getResources().getString(R.string.share_app_text));
                startActivity(shareIntent);
                break;
            case R.id.nav_terms:
                // The URL comes from the "privacy_policy" preference and may be null.
                String privacyPolicyUrl = new PreferenceHelper(this).getStringOrNull("privacy_policy");
                Intent browseIntent = AppUtils.createViewIntent(privacyPolicyUrl);
                startActivity(browseIntent);
                break;
            case R.id.nav_rating:
                Intent ratingIntent = AppUtils.createBrowseIntent(getResources().getString(R.string.rate_app_link));
                startActivity(ratingIntent);
                break;
            case R.id.nav_exit:
                finish();
                break;
        }

        if (mFragment != null) showFragment(mFragment,titleToolbar,fragmentManager);
        drawerLayout.closeDrawer(GravityCompat.START);

        return true;

    }

    @Override
    public void onBackPressed() {
        // A press that closes the drawer still counts toward exiting, and super.onBackPressed is
        // never called, so back does not pop fragments. First press: toast plus a reset posted for
        // 5000 ms later; a second press before that finishes; after the reset the next press
        // counts as the first again.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        backPressCount = backPressCount + 1;
        if (backPressCount == 1) {
            Toast.makeText(this, "Press one more time to Exit.", Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressCount = 0;
                }
            }, 5000);
        }
        if (backPressCount == 2) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        fragmentManager = getSupportFragmentManager();

        drawerLayout = findViewById(R.id.drawer_layout);
        // Ties the toolbar's drawer icon to the drawer; syncState sets the icon to match the
        // drawer's current state.
        drawerToggle = new ActionBarDrawerToggle(this,drawerLayout,toolbar,R.string.navigation_drawer_open,R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);

        drawerToggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        if(savedInstanceState == null){
            navigationView.setCheckedItem(R.id.nav_home);
        }

        // Added to the back stack with no name, so showFragment's pop by "root_fragment" leaves
        // this entry in place.
        HomeFragment currentFragment  = new HomeFragment();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_nav, currentFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        navigationView.setCheckedItem(R.id.nav_home);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Clears the image cache before the activity is torn down.
        AppUtils.clearImageCache(getApplicationContext());
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);

        // Only intents delivered to a running instance reach handleDeepLink; onCreate does not
        // call it.
        handleDeepLink(intent);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        Intent intent;

        // Live and search each open their activity and consume the event; other ids go to the
        // default handling.
        switch (id){
            case R.id.live:
                intent = new Intent(this,LiveTVActivity.class);
                startActivity(intent);
                return true;
            case R.id.search:
                intent = new Intent(this,SearchActivity.class);
                startActivity(intent);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
