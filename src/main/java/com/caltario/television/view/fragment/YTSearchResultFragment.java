/*
 * Shows a channel's videos as a paged list with an auto-advancing slider, requested through
 * FeedPresenter.loadChannelVideos for the channel in YTChannelActivity.sharedChannel. showNotice
 * appends each video to the list and copies "yt_list" videos into the slider list, up to the count
 * that showPage reports. The first hideRefresh of a load builds the slider and starts a Handler
 * loop that moves one slide every 3 seconds. Pull-to-refresh starts over at page 1, and scrolling
 * to the bottom asks for the next page until showRefresh marks the end. Presenter errors show the
 * not-found message while nothing has loaded.
 */
package com.caltario.television.view.fragment;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.caltario.television.R;
import com.caltario.television.controller.utils.AppUtils;
import com.caltario.television.controller.utils.ConnectivityReceiver;
import com.caltario.television.controller.utils.VideoItem;
import com.caltario.television.view.YTChannelActivity;
import com.caltario.television.view.adapter.HomeSliderAdapter2;
import com.caltario.television.view.adapter.YtVideoAdapter;
import com.tiagosantos.enchantedviewpager.EnchantedViewPager;

import app.news.presenter.FeedPresenter;
import app.news.presenter.view.FeedView;
import app.news.presenter.view.LoadingView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class YTSearchResultFragment extends Fragment implements LoadingView {

    private ConnectivityReceiver connectivityReceiver;
    private RelativeLayout latestLayout;
    private LinearLayout noInternetLayout;
    private SwipeRefreshLayout swipeRefresh;
    private EnchantedViewPager viewPager;
    private FeedPresenter feedPresenter;
    private RecyclerView resultsList;
    private YtVideoAdapter resultAdapter = null;
    /**
     * Backs the list adapter. Refresh swaps in a new list, which the adapter picks up only when
     * showPage rebuilds it for page 1.
     */
    private ArrayList<VideoItem> results = new ArrayList<>();
    /**
     * Slider items, drawn from "yt_list" videos and capped at totalResults; the cap stays 0 until
     * showPage runs.
     */
    private ArrayList<VideoItem> ytResults = new ArrayList<>();
    private HomeSliderAdapter2 pagerAdapter;
    private TextView errorText;
    private CircularProgressBar progressBar;
    private final Handler handler = new Handler();
    private Runnable slideRunnable;
    private IntentFilter connectivityFilter;
    private NestedScrollView scrollView;

    private int resultCount = 0;
    private int totalResults = 0;

    /**
     * Page number sent with each loadChannelVideos call; it starts at 1, grows on each scroll to
     * the bottom and returns to 1 on refresh.
     */
    private int page = 1;
    private boolean reachedEnd = false;
    /**
     * Lets hideRefresh build the slider once per load; refresh clears it to allow a rebuild.
     */
    private boolean pagerShown = false;
    private Boolean autoSlide = false;
    /**
     * Set once showPager runs; after that showError no longer shows the error box and setLoading
     * stops reloading.
     */
    private Boolean dataLoaded = false;


    /**
     * Pending slides are removed only once autoSlide is true, which showPager sets when it starts
     * the slides.
     */
    private void stopSlideshow() {
        if (autoSlide) {
            try {
                handler.removeCallbacks(slideRunnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void showPager() {
        dataLoaded = true;
        latestLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        pagerAdapter = null;
        viewPager.setAdapter(pagerAdapter);
        // dataLoaded is always true at this point, because it is set at the top of this method.
        pagerAdapter = new HomeSliderAdapter2(getActivity(), ytResults, dataLoaded);
        viewPager.setAdapter(pagerAdapter);
        // Three or more slides open on index 1; with exactly two the pager stays at index 0 and
        // still auto-slides.
        if (pagerAdapter.getCount() > 2) {
            viewPager.setCurrentItem(1);
        }
        // A lone slide gets no loop. Pending steps are removed before posting, so one step is
        // queued at a time.
        if (pagerAdapter.getCount() > 1) {
            autoSlide = true;
            handler.removeCallbacks(slideRunnable);
            handler.postDelayed(slideRunnable, 3000);
        }
        pagerShown = true;

    }

    @Override
    public void onDestroy() {
        stopSlideshow();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Paired with registerReceiver in onResume. Both are skipped when getActivity() is null.
        if (getActivity() != null)
            getActivity().unregisterReceiver(connectivityReceiver);
        stopSlideshow();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Resumes sliding only once autoSlide is true. Before showPager starts the slides, nothing
        // is reposted here.
        if (autoSlide) {
            try {
                handler.removeCallbacks(slideRunnable);
                handler.postDelayed(slideRunnable, 3000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (getActivity() != null)
            getActivity().registerReceiver(connectivityReceiver, connectivityFilter);
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_channel_yt, container, false);
        latestLayout = v.findViewById(R.id.ll_latest);
        progressBar = v.findViewById(R.id.progressBar_yt);
        swipeRefresh = v.findViewById(R.id.pullToRefresh);
        scrollView = v.findViewById(R.id.scrollView);
        noInternetLayout = v.findViewById(R.id.no_internet);
        errorText = v.findViewById(R.id.error_txt);

        viewPager = v.findViewById(R.id.viewPager_home);
        viewPager.useScale();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every page change, whether swiped or made by the loop, pushes the next step a
                // full 3 seconds away.
                handler.removeCallbacks(slideRunnable);
                handler.postDelayed(slideRunnable, 3000);
            }
        });
        slideRunnable = new Runnable() {
            public void run() {
                try {
                    // From the first slide on, stopSlideshow and onResume act on the slide runnable.
                    autoSlide = true;
                    // Wraps from the last slide to the first: with 3 slides, index 2 goes to 0 and
                    // index 0 goes to 1.
                    if (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
                        viewPager.setCurrentItem(0, true);
                    } else {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                    }
                    // Each step queues the next, so the loop runs until stopSlideshow removes it.
                    handler.removeCallbacks(slideRunnable);
                    handler.postDelayed(slideRunnable, 3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        resultsList = v.findViewById(R.id.mList_videos);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        resultsList.setLayoutManager(mLayoutManager);
        resultsList.setItemAnimator(new DefaultItemAnimator());
        resultAdapter = new YtVideoAdapter(getActivity(), results);
        resultsList.setAdapter(resultAdapter);

        feedPresenter = new FeedPresenter(getActivity(), new FeedView() {
            @Override
            public void showNotice(VideoItem video) {
                resultAdapter.addVideo(video);
                resultCount += 1;
                // Every video goes to the list, but only "yt_list" videos enter the slider, and
                // only while it holds fewer than totalResults; e.g. with a total of 6, a seventh
                // such video is left out.
                if (ytResults.size() < totalResults && video.getType().equals("yt_list")) {
                    ytResults.add(video);
                }

            }

            @Override
            public void showRefresh() {
                // getActivity() is read once into a local, so the null check and runOnUiThread use
                // the same value.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Once set, the scroll listener no longer requests further pages.
                            reachedEnd = true;
                        }
                    });
                }
            }

            @Override
            public void showPage(int items) {
                // Set before the UI post, so the cap in showNotice sees the new total immediately.
                totalResults = items;
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only page 1 replaces the adapter, binding it to the current results
                            // list; after a refresh that is the fresh empty list, so old rows
                            // disappear. Later pages append to the existing adapter.
                            if (page == 1) {
                                resultAdapter = new YtVideoAdapter(getActivity(), results);
                                resultsList.setAdapter(resultAdapter);
                            }
                        }
                    });
                }
            }


            @Override
            public void hideRefresh() {
                // Stops the refresh spinner and, on the first call of a load, builds the slider
                // from the videos collected so far.
                swipeRefresh.setRefreshing(false);
                if (!pagerShown) {
                    showPager();
                }
            }

            @Override
            public void showError(String msg) {
                // Presenter failures use the not-found text rather than the no-internet text, and
                // only while nothing has loaded.
                YTSearchResultFragment.this.showError(false);
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets paging to page 1 and gives the slider a new empty list. pagerShown false
                // lets the next hideRefresh rebuild the slider.
                resultCount = 0;
                page = 1;
                reachedEnd = false;
                results = new ArrayList<>();
                ytResults = new ArrayList<>();
                totalResults = 0;
                pagerShown = false;
                // Requests page 1 again for the shared channel; with none set, only the spinner is
                // switched on.
                if (YTChannelActivity.sharedChannel != null)
                    feedPresenter.loadChannelVideos(YTChannelActivity.sharedChannel.getId(), page, "");
                swipeRefresh.setRefreshing(true);
            }

        });
        if (scrollView != null)
            scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // on scroll change we are checking when users scroll as bottom.
                    if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                        // Fires each time the view rests exactly at the bottom, e.g. content 1500
                        // px tall in a 600 px view at scrollY 900, and each hit raises page by
                        // one.
                        if (!reachedEnd) {
                            swipeRefresh.setRefreshing(true);
                            page += 1;
                            if (YTChannelActivity.sharedChannel != null)
                                feedPresenter.loadChannelVideos(YTChannelActivity.sharedChannel.getId(), page, "");
                        }

                    }
                }
            });
        // Tied to this fragment, so network changes reach setLoading.
        connectivityReceiver = new ConnectivityReceiver(this);
        connectivityFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");

        if (getActivity() != null) {
            if (AppUtils.isNetworkConnected(getActivity())) {
                // Without a connection the no-internet text is shown and no request is made.
                loadResults();
            } else {
                showError(true);
            }
        }
        return v;
    }

    private void loadResults() {
        // Sends the current page; with no shared channel nothing is requested.
        if (YTChannelActivity.sharedChannel != null) {
            feedPresenter.loadChannelVideos(YTChannelActivity.sharedChannel.getId(), page, "");
        }
    }

    private void showError(boolean internet) {
        progressBar.setVisibility(View.GONE);
        if (!dataLoaded) {
            noInternetLayout.setVisibility(View.VISIBLE);
            if (!internet) errorText.setText(R.string.not_found);
            else errorText.setText(R.string.no_internet);
        }
    }

    @Override
    public void setLoading(boolean state) {
        // A reconnect reloads the current page only while dataLoaded is false. Every other call
        // falls through to showError(true), which only hides the spinner once data has loaded.
        if (state && !dataLoaded) {
            loadResults();
        } else {
            showError(true);
        }
    }
}
