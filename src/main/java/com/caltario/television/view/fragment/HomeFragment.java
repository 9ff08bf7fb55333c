/*
 * Builds the home screen from one CategoryPresenter: an auto-advancing slider pager, a horizontal
 * top-news row, a category strip and four category sections. loadSliders zeroes the per-section
 * counters and fires the presenter's requests. Its CategoryView callbacks build each section's
 * adapter on that section's first item and append the later ones. A Handler posts sliderRunnable
 * every 3000 ms to move the pager; the tick is cancelled in onPause and onDestroy and posted again
 * in onResume. A ConnectivityReceiver, registered in onResume and removed in onPause, calls
 * setLoading, which retries the load when the network returns before anything has loaded.
 */
package com.caltario.television.view.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.news.presenter.CategoryPresenter;
import app.news.presenter.NewsItem;
import app.news.presenter.view.CategoryView;
import app.news.presenter.view.LoadingView;

import com.caltario.television.R;
import com.caltario.television.controller.utils.AdBannerLoader;
import com.caltario.television.controller.utils.AppUtils;
import com.caltario.television.controller.utils.Category;
import com.caltario.television.controller.utils.ConnectivityReceiver;
import com.caltario.television.controller.utils.RecyclerItemClickListener;
import com.caltario.television.view.NewsByCatActivity;
import com.caltario.television.view.adapter.HomeSliderAdapter;
import com.caltario.television.view.adapter.LatestNewsAdapter;
import com.caltario.television.view.adapter.LatestNewsAdapter2;
import com.caltario.television.view.adapter.SimpleCategoryAdapter;
import com.tiagosantos.enchantedviewpager.EnchantedViewPager;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class HomeFragment extends Fragment implements LoadingView {

    private CircularProgressBar progressBar;
    private LinearLayout newsContent, noInternetView, adContainer;

    private Animation fadeInAnimation;

    /**
     * Every post of sliderRunnable goes through this one handler, so a single removeCallbacks on
     * it cancels the pending tick.
     */
    private final Handler sliderHandler = new Handler();
    /**
     * Assigned once in onCreateView and reused for every post, so removeCallbacks with it always
     * targets the tick that is waiting.
     */
    private Runnable sliderRunnable;

    /**
     * Set when showItems starts the slider ticks and never cleared afterwards. It gates the stop in
     * stopSlider and the restart in onResume().
     */
    private Boolean sliderRunning = false;

    private EnchantedViewPager sliderPager;
    private HomeSliderAdapter sliderAdapter;
    private LatestNewsAdapter2 topAdapter;
    /**
     * At the start of each load round, showCategory replaces these adapters rather than clearing
     * them; items are only ever appended through addItem.
     */
    private LatestNewsAdapter bangladeshAdapter,
            internationalAdapter, sportsAdapter,
            healthAdapter;

    private ConnectivityReceiver networkReceiver;
    private IntentFilter connectivityFilter;

    /**
     * Created once in onCreateView and reused by every loadSliders call, whether from startup,
     * pull-to-refresh or a connectivity retry.
     */
    private CategoryPresenter sliderLoader;
    /**
     * Set by showItems and never reset. After the first successful slider load, a later error
     * leaves the old content on screen, and setLoading no longer reloads when the network returns.
     */
    private boolean loaded = false;

    private SwipeRefreshLayout refreshLayout;
    private TextView errorText;

    private RecyclerView topNewsList, bangladeshList, internationalList, sportsList, healthList;
    private LinearLayout bangladeshContainer, internationalContainer, sportsContainer, healthContainer;
    private RecyclerView categoryList;
    /**
     * Kept so a category click can read the name at the tapped position; it is set in the same
     * callback that installs the strip's adapter, so positions in the two match.
     */
    private ArrayList<Category> categories;
    /**
     * Counts the items received per section in the current round. loadSliders zeroes them, and a
     * zero tells the callbacks that the next item is the round's first, so the section is rebuilt
     * before the item is appended.
     */
    private int topCount = 0, bangladeshCount = 0, internationalCount = 0, sportsCount = 0, healthCount = 0;

    /**
     * Swaps in a fresh empty adapter and a new layout manager for the named section and makes its
     * container visible, so a refresh drops the previous round's items. A name outside the four
     * cases falls through the switch with no effect.
     */
    private void showCategory(String menuName){

        switch (menuName){

            case "bangladesh":
                bangladeshAdapter = null;
                bangladeshList.setLayoutManager(null);
                bangladeshList.setAdapter(null);
                bangladeshList.setLayoutManager(new LinearLayoutManager(getActivity()));
                bangladeshAdapter = new LatestNewsAdapter(getActivity(), new ArrayList<NewsItem>());
                bangladeshList.setAdapter(bangladeshAdapter);

                // Section containers are only made visible here, so a section that gets no items
                // in a round keeps its earlier visibility.
                bangladeshContainer.setVisibility(View.VISIBLE);
            break;

            case "international":

                internationalAdapter = null;
                internationalList.setLayoutManager(null);
                internationalList.setAdapter(null);
                internationalList.setLayoutManager(new LinearLayoutManager(getActivity()));
                internationalAdapter = new LatestNewsAdapter(getActivity(), new ArrayList<NewsItem>());
                internationalList.setAdapter(internationalAdapter);

                internationalContainer.setVisibility(View.VISIBLE);
            break;

            case "sports":

                sportsAdapter = null;
                sportsList.setLayoutManager(null);
                sportsList.setAdapter(null);
                sportsList.setLayoutManager(new LinearLayoutManager(getActivity()));
                sportsAdapter = new LatestNewsAdapter(getActivity(), new ArrayList<NewsItem>());
                sportsList.setAdapter(sportsAdapter);

                sportsContainer.setVisibility(View.VISIBLE);
            break;

            case "health":

                healthAdapter = null;
                healthList.setLayoutManager(null);
                healthList.setAdapter(null);
                healthList.setLayoutManager(new LinearLayoutManager(getActivity()));
                healthAdapter = new LatestNewsAdapter(getActivity(), new ArrayList<NewsItem>());
                healthList.setAdapter(healthAdapter);

                healthContainer.setVisibility(View.VISIBLE);
            break;
        }

    }

    /**
     * Always hides the progress bar, but shows the error panel only while nothing has loaded. With
     * loaded true, a lost connection leaves the slider and sections visible. With loaded false, it
     * shows no_internet when noInternet is true and not_found otherwise.
     */
    private void showError(boolean noInternet){

        progressBar.setVisibility(View.GONE);

        if (!loaded){

            noInternetView.setVisibility(View.VISIBLE);

            if (!noInternet){
                errorText.setText(R.string.not_found);
            }else {
                errorText.setText(R.string.no_internet);
            }
        }
    }

    /**
     * The counters are zeroed before any request goes out, so the first item of each section in
     * this round rebuilds its adapter. Six requests follow: the category strip, the top news and
     * four category feeds, and their results come back through the CategoryView callbacks.
     */
    private void loadSliders(){

        topCount = 0;
        bangladeshCount = 0;
        internationalCount = 0;
        sportsCount = 0;
        healthCount = 0;
        sliderLoader.loadCategories();
        sliderLoader.loadTopNews();
        sliderLoader.loadCategoryNews("bangladesh", "slider");
        sliderLoader.loadCategoryNews("international", "slider");
        sliderLoader.loadCategoryNews("sports", "slider");
        sliderLoader.loadCategoryNews("health", "slider");
    }

    /**
     * Does the same rebuild as showCategory, but with a horizontal layout and a default item
     * animator; it runs on the first top-news item of each round.
     */
    private void setupTopNews(){

        topAdapter = null;
        topNewsList.setLayoutManager(null);
        topNewsList.setAdapter(null);
        topNewsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        topNewsList.setItemAnimator(new DefaultItemAnimator());
        topAdapter = new LatestNewsAdapter2(getActivity(), new ArrayList<NewsItem>());
        topNewsList.setAdapter(topAdapter);
    }

    /**
     * Removes the pending tick but leaves sliderRunning set, so onResume() restarts the slider.
     */
    private void stopSlider(){
        // Guarded by sliderRunning, so nothing is removed before the slider has started for the
        // first time.
        if (sliderRunning){
            try {
                sliderHandler.removeCallbacks(sliderRunnable);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void loadAd(){

        AdBannerLoader.loadBannerAdWithCopyright(getActivity(), adContainer, fadeInAnimation, "ca-app-pub-0000000000000000/0000000000");
    }

    /**
     * Cancels any pending tick, so the handler does not keep a slider post queued after the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {


        stopSlider();

        super.onDestroy();
    }

    @Override
    public void onPause() {

        // Unregisters the receiver that onResume() registers; the two calls must stay paired.
        if (getActivity() != null)
            getActivity().unregisterReceiver(networkReceiver);

        stopSlider();

        super.onPause();
    }

    @Override
    public void onResume() {

        // If the slider was started before, one tick is posted 3000 ms out; removing first keeps
        // at most one tick pending.
        if (sliderRunning){

            try {
                sliderHandler.removeCallbacks(sliderRunnable);
                sliderHandler.postDelayed(sliderRunnable, 3000);
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        if (getActivity() != null){
            // Registered here and unregistered in onPause(), so each registration is matched by one
            // removal.
            getActivity().registerReceiver(networkReceiver, connectivityFilter);
        }


        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        newsContent = view.findViewById(R.id.news_content);

        refreshLayout = view.findViewById(R.id.pullHomeRefresh);
        progressBar = view.findViewById(R.id.progressBar_news);
        noInternetView = view.findViewById(R.id.no_internet);
        errorText = view.findViewById(R.id.error_txt);

        adContainer = view.findViewById(R.id.home_bottom_ad);

        // The animation must be loaded before loadAd, because the banner loader takes it as an
        // argument.
        fadeInAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fade_in);

        loadAd();

        categoryList = view.findViewById(R.id.rv_home_cat);
        categoryList.setNestedScrollingEnabled(false);

        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        categoryList.setLayoutManager(horizontalLayoutManager);
        categoryList.setItemAnimator(new DefaultItemAnimator());
        // Opens NewsByCatActivity with the tapped position and the name at that position in the
        // list stored by showCategories.
        categoryList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Intent intentCat = new Intent(getActivity(), NewsByCatActivity.class);
                intentCat.putExtra("CAT_POSITION", position);
                intentCat.putExtra("CAT_NAME", categories.get(position).getName());
                startActivity(intentCat);
            }
        }));

        sliderPager = view.findViewById(R.id.viewPager_home);
        sliderPager.useScale();

        topNewsList = view.findViewById(R.id.rv_home_top);
        bangladeshList = view.findViewById(R.id.rv_home_bangladesh);
        internationalList = view.findViewById(R.id.rv_home_international);
        sportsList = view.findViewById(R.id.rv_home_sports);
        healthList = view.findViewById(R.id.rv_home_health);

        bangladeshContainer = view.findViewById(R.id.ll_bangladesh);
        internationalContainer = view.findViewById(R.id.ll_international);
        sportsContainer = view.findViewById(R.id.ll_sports);
        healthContainer = view.findViewById(R.id.ll_health);

        // In onPageSelected(int) the pending tick is pushed back to 3000 ms from now, so each page change
        // restarts the countdown.
        sliderPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                sliderHandler.removeCallbacks(sliderRunnable);
                sliderHandler.postDelayed(sliderRunnable, 3000);

            }
        });

        // Advances the slider every three seconds, wrapping back to the first page
        sliderRunnable = new Runnable() {
            @Override
            public void run() {

                try {
                    // Marks the slider as started so that stopSlider and onResume() act on it.
                    sliderRunning = true;
                    // Wraps at the last page. With 5 pages, page 4 equals getCount() - 1 and goes
                    // back to 0; any other page moves forward by one.
                    if (sliderPager.getCurrentItem() == sliderAdapter.getCount() - 1) {
                        sliderPager.setCurrentItem(0, true);
                    } else {
                        sliderPager.setCurrentItem(sliderPager.getCurrentItem() + 1, true);
                    }

                    // setCurrentItem can fire onPageSelected, which posts its own tick, so
                    // removing first leaves exactly one tick pending after the re-post.
                    sliderHandler.removeCallbacks(sliderRunnable);
                    sliderHandler.postDelayed(sliderRunnable, 3000);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        };

        sliderLoader = new CategoryPresenter(getActivity(), new CategoryView() {
            @Override
            public void showCategories(ArrayList<Category> categories) {

                HomeFragment.this.categories = categories;
                SimpleCategoryAdapter simpleCategoryAdapter = new SimpleCategoryAdapter(categories);
                categoryList.setAdapter(simpleCategoryAdapter);
            }

            @Override
            public void showStatus(String status) {

            }

            // Routes a section item by name. On a section's first item of the round (count 0),
            // showCategory rebuilds that adapter and shows its container; then the count rises and
            // the item is appended. For example, after a refresh the first sports item finds
            // sportsCount 0, gets a fresh adapter and sets the count to 1, while the next sports
            // item is only appended.
            @Override
            public void showItemForMenu(String menuName, NewsItem item) {

                switch (menuName){

                    case "bangladesh":

                        if (bangladeshCount == 0){

                            showCategory(menuName);

                        }
                        bangladeshCount += 1;

                        bangladeshAdapter.addItem(item);
                    break;

                    case "international":

                        if (internationalCount == 0){

                            showCategory(menuName);
                        }
                        internationalCount += 1;
                        internationalAdapter.addItem(item);
                    break;

                    case "sports":

                        if (sportsCount == 0){

                            showCategory(menuName);
                        }
                        sportsCount += 1;

                        sportsAdapter.addItem(item);


                    break;

                    case "health":

                        if (healthCount == 0){

                            showCategory(menuName);
                        }
                        healthCount += 1;
                        healthAdapter.addItem(item);

                    break;
                }
            }

            // Marks the page as loaded, hides the progress and error views, stops the refresh
            // spinner and reveals the content before setting up the slider.
            @Override
            public void showItems(ArrayList<NewsItem> news) {

                progressBar.setVisibility(View.GONE);
                noInternetView.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
                loaded = true;
                newsContent.setVisibility(View.VISIBLE);

                // Cancelling here means a round with one slide or none leaves no tick from the
                // previous round pending.
                stopSlider();
                sliderAdapter = new HomeSliderAdapter(getActivity(), news);
                sliderPager.setAdapter(sliderAdapter);

                // With more than two slides the pager opens on index 1; with two or fewer it stays
                // on index 0.
                if (sliderAdapter.getCount() > 2){
                    sliderPager.setCurrentItem(1);
                }

                // Auto-advance starts only with at least two slides. For example, 3 slides open on
                // index 1, move to 2 after 3000 ms, then wrap to 0.
                if (sliderAdapter.getCount() > 1){

                    sliderRunning = true;
                    sliderHandler.removeCallbacks(sliderRunnable);
                    sliderHandler.postDelayed(sliderRunnable, 3000);
                }
            }

            @Override
            public void showError(String err_msg) {

                // The refresh spinner stops, and until something has loaded the progress bar gives
                // way to the not-found message.
                refreshLayout.setRefreshing(false);
                HomeFragment.this.showError(false);
            }

            // Handles top-news items: the first of each round rebuilds the horizontal row through
            // setupTopNews, and later ones are appended.
            @Override
            public void showItem(NewsItem item) {

                if (topCount == 0){
                    setupTopNews();
                }
                topCount += 1;
                topAdapter.addItem(item);
            }
        });

        // At startup the load runs only when online. Offline, loaded is still false, so
        // showError(true) shows the no-internet panel.
        if (AppUtils.isNetworkConnected(getActivity())){

            loadSliders();
        }else {

            showError(true);
        }

        // Pull-to-refresh reruns every request; showItems or the presenter's showError callback
        // clears the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadSliders();
                refreshLayout.setRefreshing(true);
            }
        });

        // The receiver reports to setLoading on this fragment; it is registered only in onResume().
        networkReceiver = new ConnectivityReceiver(this);
        // Matches the system connectivity-change broadcast that the receiver listens to.
        connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        return view;
    }

    /**
     * Reloads only when connected and nothing has loaded yet. Every other case goes to
     * showError(true), which hides the progress bar. While loaded is false it also shows the
     * no-internet panel; once loaded is true it changes nothing else.
     */
    @Override
    public void setLoading(boolean connected) {

        if (connected && !loaded){

            loadSliders();
        }else {
            showError(true);
        }

    }
}
