/*
 * Shows a channel's playlists as a paged list with an auto-advancing slider above it, loaded
 * through FeedPresenter for the channel in YTChannelActivity.sharedChannel. showFeed appends each
 * item to the list, and "yt_list" items also fill the slider, capped by the total that
 * showPageCount reports. The first hideRefresh of a load builds the slider through showPager,
 * which starts a Handler loop moving one slide every 3 seconds; onPause and onDestroy cancel it
 * and onResume restarts it. Pull-to-refresh resets paging to page 1, and reaching the bottom of
 * the scroll view asks for the next page until showEmpty marks the end.
 */
package com.caltario.television.view.fragment;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.caltario.television.controller.utils.PlaylistItem;
import com.caltario.television.view.YTChannelActivity;
import com.caltario.television.view.adapter.PlaylistSliderAdapter;
import com.caltario.television.view.adapter.YtPlaylistAdapter;
import com.tiagosantos.enchantedviewpager.EnchantedViewPager;

import app.news.presenter.FeedPresenter;
import app.news.presenter.view.LoadingView;
import app.news.presenter.view.PagedView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class YTChannelFragment extends Fragment implements LoadingView {

    private ConnectivityReceiver connectivityReceiver;
    private RelativeLayout latestLayout;
    private LinearLayout noInternetLayout;
    private SwipeRefreshLayout swipeRefresh;
    private EnchantedViewPager viewPager;
    private FeedPresenter feedPresenter;
    private RecyclerView videosList;
    private YtPlaylistAdapter videoAdapter = null;
    /**
     * Backs the list adapter; refresh swaps in a new list, and the adapter only uses it once
     * showPageCount rebuilds the adapter for page 1.
     */
    private ArrayList<PlaylistItem> videos = new ArrayList<>();
    /**
     * The slider's items: "yt_list" entries from the feed, at most totalVideos of them.
     */
    private ArrayList<PlaylistItem> ytVideos = new ArrayList<>();
    private PlaylistSliderAdapter pagerAdapter;
    private TextView errorText;
    private CircularProgressBar progressBar;
    /**
     * Bound to the looper of the thread that constructs the fragment; every slide step runs there.
     */
    private final Handler handler = new Handler();
    private Runnable slideRunnable;
    private IntentFilter connectivityFilter;
    private NestedScrollView scrollView;

    private int videoCount = 0;
    /**
     * Cap on slider items, set by showPageCount; it is 0 before then, so no item enters the slider
     * until a count arrives.
     */
    private int totalVideos = 0;

    /**
     * Page number sent to loadChannelPlaylists; the scroll listener raises it and refresh puts it
     * back to 1.
     */
    private int page = 1;
    /**
     * Set by showEmpty; once true the scroll listener stops asking for more pages.
     */
    private boolean reachedEnd = false;
    /**
     * Lets hideRefresh build the slider once per load; refresh clears it so the next load rebuilds
     * it.
     */
    private boolean pagerShown = false;
    private Boolean autoSlide = false;
    private Boolean dataLoaded = false;


    /**
     * Pending slides are removed only while autoSlide is true, which showPager sets when it starts
     * them.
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
        // Later showError calls then leave the loaded content without the message box.
        dataLoaded = true;
        latestLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        pagerAdapter = null;
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter = new PlaylistSliderAdapter(getActivity(), ytVideos);
        viewPager.setAdapter(pagerAdapter);
        // With three or more slides the pager opens on the second; e.g. 5 slides start at index 1,
        // while 2 slides stay at index 0.
        if (pagerAdapter.getCount() > 2) {
            viewPager.setCurrentItem(1);
        }
        // Auto sliding needs at least two slides, so a single slide gets no loop. Any pending step
        // is removed before posting, so only one step is queued.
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
        // After a pause the loop restarts with a full 3-second delay, but only if showPager had
        // started it.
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
                // Any page change, by swipe or by the loop itself, restarts the countdown, so the
                // next step comes 3 seconds after the latest change.
                handler.removeCallbacks(slideRunnable);
                handler.postDelayed(slideRunnable, 3000);
            }
        });
        slideRunnable = new Runnable() {
            public void run() {
                try {
                    // Wraps from the last slide to the first; e.g. with 4 slides, index 3 goes to
                    // 0 and index 1 goes to 2.
                    if (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
                        viewPager.setCurrentItem(0, true);
                    } else {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                    }
                    // Each step queues the next, which keeps the loop going until stopSlideshow
                    // removes it.
                    handler.removeCallbacks(slideRunnable);
                    handler.postDelayed(slideRunnable, 3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        videosList = v.findViewById(R.id.mList_videos);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        videosList.setLayoutManager(mLayoutManager);
        videosList.setItemAnimator(new DefaultItemAnimator());
        videoAdapter = new YtPlaylistAdapter(getActivity(), videos);
        videosList.setAdapter(videoAdapter);

        // showEmpty and showPageCount post their changes with runOnUiThread. The other callbacks
        // change views directly.
        feedPresenter = new FeedPresenter(getActivity(), new PagedView() {
            @Override
            public void showFeed(PlaylistItem item) {
                videoAdapter.addPlaylist(item);
                videoCount += 1;
                // Every item goes to the list. The slider only takes "yt_list" items while it
                // holds fewer than totalVideos; e.g. a total of 10 allows at most 10 slider items.
                // A slider already shown is told, since its adapter holds the same list.
                if (ytVideos.size() < totalVideos && item.getType().equals("yt_list")) {
                    ytVideos.add(item);
                    if (pagerAdapter != null) pagerAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void showEmpty() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Marks the last page; the scroll listener then stops raising page.
                            reachedEnd = true;
                        }
                    });
                }
            }

            @Override
            public void showPageCount(int items) {
                // Set before the UI post, so the cap in showFeed sees the new total at once.
                totalVideos = items;
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only page 1 rebuilds the adapter around the current videos list;
                            // after a refresh that is the new empty list, so earlier rows are
                            // dropped. Later pages keep appending to the same adapter.
                            if (page == 1) {
                                videoAdapter = new YtPlaylistAdapter(getActivity(), videos);
                                videosList.setAdapter(videoAdapter);
                            }
                        }
                    });
                }
            }

            @Override
            public void hideRefresh() {
                // Ends the refresh spinner, then builds the slider from the items collected so far
                // if it is not already shown.
                swipeRefresh.setRefreshing(false);
                if (!pagerShown) {
                    showPager();
                }
            }

            @Override
            public void showError(String msg) {
                // Presenter errors only show a toast; the error box from showError(boolean) is not
                // used here.
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets paging to page 1 and clears the slider data. pagerShown is set to false
                // so the next hideRefresh rebuilds the slider.
                videoCount = 0;
                page = 1;
                reachedEnd = false;
                videos = new ArrayList<>();
                ytVideos = new ArrayList<>();
                totalVideos = 0;
                pagerShown = false;
                if (YTChannelActivity.sharedChannel != null)
                    feedPresenter.loadChannelPlaylists(YTChannelActivity.sharedChannel.getId(), page);
                swipeRefresh.setRefreshing(true);
            }

        });
        if (scrollView != null)
            scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // on scroll change we are checking when users scroll as bottom.
                    if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                        // Fires each time the view rests exactly at the bottom, e.g. content 2000
                        // px tall in an 800 px view at scrollY 1200, and each such hit raises page
                        // by one.
                        if (!reachedEnd) {
                            swipeRefresh.setRefreshing(true);
                            page += 1;
                            if (YTChannelActivity.sharedChannel != null)
                                feedPresenter.loadChannelPlaylists(YTChannelActivity.sharedChannel.getId(), page);
                        }

                    }
                }
            });
        // Bound to this fragment, so connectivity changes come back through setLoading.
        connectivityReceiver = new ConnectivityReceiver(this);
        // The connectivity broadcast filter. The receiver is registered in onResume and
        // unregistered in onPause.
        connectivityFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");

        if (getActivity() != null) {
            if (AppUtils.isNetworkConnected(getActivity())) {
                // Without a connection the no-internet text is shown and nothing is requested.
                loadVideos();
            } else {
                showError(true);
            }
        }
        return v;
    }

    private void loadVideos() {
        if (YTChannelActivity.sharedChannel != null) {
            // Requests the page currently held in page; with no shared channel nothing is
            // requested.
            feedPresenter.loadChannelPlaylists(YTChannelActivity.sharedChannel.getId(), page);
        }
    }

    private void showError(boolean internet) {
        progressBar.setVisibility(View.GONE);
        if (!dataLoaded) {
            noInternetLayout.setVisibility(View.VISIBLE);
            // internet false picks the not-found text and true the no-internet text; both are
            // skipped once dataLoaded is true.
            if (!internet) errorText.setText(R.string.not_found);
            else errorText.setText(R.string.no_internet);
        }
    }

    @Override
    public void setLoading(boolean state) {
        // A reconnect loads again only while the slider is not shown. Every other call goes to
        // showError(true); after loading, that call only hides the spinner.
        if (state && !pagerShown) {
            loadVideos();
        } else {
            showError(true);
        }
    }
}
