/*
 * Shows a horizontal strip of categories above a ViewPager that holds one page per category, and
 * keeps the two in step both ways. A tap on a strip item moves the pager. A page change moves the
 * strip's highlight and scrolls the strip to that item. The starting index comes from the
 * CAT_POSITION extra. The strip adapter and the pager adapter both read the one categories list,
 * so their indices always match. The options menu opens search or live TV, or goes back.
 */
package com.caltario.television.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.caltario.television.R;
import com.caltario.television.controller.utils.Category;
import com.caltario.television.controller.utils.RecyclerItemClickListener;
import com.caltario.television.view.adapter.CategoryAdapter;
import com.caltario.television.view.fragment.NewsByCatFragment;
import com.caltario.television.view.fragment.YTCategoryFragment;

import app.network.loaders.CategoryProvider;

import java.util.ArrayList;

public class NewsByCatActivity extends AppCompatActivity {

    /**
     * Loaded once in onCreate. Index i in the strip and page i in the pager both refer to
     * categories.get(i).
     */
    ArrayList<Category> categories;
    RecyclerView recyclerView;
    CategoryAdapter adapter;
    Toolbar toolbar;
    private ViewPager viewPager;
    /**
     * Index of the shown category. It starts from the intent extra and follows every page
     * selection.
     */
    int selectedPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_by_cat);

        // Falls back to the first category, 0, when the extra is absent.
        selectedPosition = getIntent().getIntExtra("CAT_POSITION", 0);
        String selectedCategory = getIntent().getStringExtra("CAT_NAME");

        toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //show categories in recyclerview
        CategoryProvider categoryProvider = new CategoryProvider(getApplicationContext());
        // The list must be filled before either adapter is built, since getCount and the strip
        // both read its size.
        categories = categoryProvider.getCategories();

        recyclerView = findViewById(R.id.rv_cat_newsby);
        recyclerView.setNestedScrollingEnabled(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new CategoryAdapter(this, categories);
        recyclerView.setAdapter(adapter);
        // Highlights the starting category before any page event fires.
        adapter.setSelectedPosition(selectedPosition);

        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // viewPager is only assigned further down, but this runs on a user tap
                        // after onCreate has finished, so it is set by then.
                        viewPager.setCurrentItem(position);
                    }
                })
        );

        viewPager = findViewById(R.id.viewpager);
        CategoryPagerAdapter categoryPagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
        // Keeping size minus one pages offscreen holds every category page alive. For example, 6
        // categories keep 5 offscreen pages, so each fragment is built once and kept. With fewer
        // than 2 categories the value is below 1, and ViewPager falls back to its default of 1.
        viewPager.setOffscreenPageLimit(categories.size() - 1);
        viewPager.setAdapter(categoryPagerAdapter);
        // The page listener is added only after this call, so the starting page raises no
        // onPageSelected. The strip is highlighted above and scrolled on the next line by hand
        // instead.
        viewPager.setCurrentItem(selectedPosition);
        recyclerView.scrollToPosition(selectedPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Mirrors the pager back onto the strip so the highlight and scroll follow swipes
                // as well as taps.
                selectedPosition = position;
                adapter.setSelectedPosition(position);
                recyclerView.scrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.search) {
            Intent searchIntent = new Intent(this, SearchActivity.class);
            startActivity(searchIntent);
            // Plays a slide-in animation for the new screen in place of the default transition.
            overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
            return true;
        }

        if (id == R.id.live) {
            Intent liveTvIntent = new Intent(this, LiveTVActivity.class);
            startActivity(liveTvIntent);
            overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
            return true;
        }

        // The toolbar's up arrow acts as back, with the animations swapped to slide the other way.
        if (id == android.R.id.home) {
            onBackPressed();
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Supplies one fragment per category, reading the enclosing activity's categories list.
     */
    class CategoryPagerAdapter extends FragmentPagerAdapter {

        CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Fragment getItem(int position) {
            // A category whose type is "video" gets the video fragment, and any other type gets
            // the news fragment. Both receive the page index and the type.
            if (categories.get(position).getType().equals("video")) {
                return new YTCategoryFragment().newInstance(position, categories.get(position).getType());
            } else {
                return new NewsByCatFragment().newInstance(position, categories.get(position).getType());
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Gives the category title as the page's title.
            return categories.get(position).getTitle();
        }
    }
}
