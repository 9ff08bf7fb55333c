/*
 * Lists the videos of one playlist page by page and shows some of them in an auto-advancing
 * slider. The playlist comes from an intent extra keyed by PlaylistItem.class.toString(). Every
 * page load goes through FeedPresenter with the shared channel key, the page number and the
 * playlist id. The presenter's FeedView callbacks drive the state: showPage sets how many slider
 * items to keep, showNotice appends each video, and hideRefresh ends the spinner and, once per
 * load cycle, rebuilds both adapters and starts the slider timer. Scrolling to the bottom fetches
 * the next page, and a swipe refresh resets the counters and flags before reloading page one.
 */
package com.caltario.television.view;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.caltario.television.R;
import com.caltario.television.controller.utils.ConnectivityReceiver;
import com.caltario.television.controller.utils.PlaylistItem;
import com.caltario.television.controller.utils.VideoItem;
import com.caltario.television.view.adapter.HomeSliderAdapter2;
import com.caltario.television.view.adapter.YtVideoAdapter;
import com.tiagosantos.enchantedviewpager.EnchantedViewPager;

import app.news.presenter.FeedPresenter;
import app.news.presenter.view.FeedView;
import app.news.presenter.view.LoadingView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * LoadingView is met only by an empty setLoading; progress shows through the refresh spinner and
 * the progress bar instead.
 */
public class YTPlayListActivity extends AppCompatActivity implements LoadingView {
    private PlaylistItem playlist;
    private Toolbar toolbar;
    private RecyclerView videoList;
    private YtVideoAdapter videoAdapter = null;
    /**
     * Backs the video list; a refresh clears it and notifies the adapter before page one is
     * requested again.
     */
    private ArrayList<VideoItem> videos = new ArrayList();
    /**
     * Slider source, filled by showNotice up to totalCount; a refresh replaces it with a new empty
     * list.
     */
    private ArrayList<VideoItem> pagerItems = new ArrayList();
    private CircularProgressBar progressBar;
    private RelativeLayout latestLayout;
    private SwipeRefreshLayout refreshLayout;
    private FeedPresenter videoLoader;
    private ConnectivityReceiver networkReceiver;
    private IntentFilter intentFilter;
    private EnchantedViewPager viewPager;
    private HomeSliderAdapter2 pagerAdapter;
    /**
     * Becomes true once setupViews starts auto-scroll and is never reset. It gates the stopping
     * and restarting of the slider.
     */
    private Boolean autoScrolling;
    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the
     * activity, and the auto-scroll runnable runs there.
     */
    private final Handler handler;
    private Runnable autoScrollRunnable;
    /**
     * Page number sent to the presenter: it starts at 1, rises by one per bottom-of-scroll load
     * and returns to 1 on refresh.
     */
    int page;
    private int loadedCount;
    /**
     * Slider capacity reported by showPage; it stays zero until then, which keeps the slider
     * empty.
     */
    private int totalCount;
    /**
     * Once the presenter reports the limit, bottom-of-scroll loads stop until a refresh clears
     * this flag.
     */
    private boolean limitReached;
    /**
     * Makes setupViews run once per load cycle, on the first hideRefresh. A refresh clears it.
     */
    private boolean pagerReady;
    NestedScrollView scrollView;

    public YTPlayListActivity() {
        this.autoScrolling = false;
        this.handler = new Handler();
        this.page = 1;
        this.loadedCount = 0;
        this.totalCount = 0;
        this.limitReached = false;
        this.pagerReady = false;
    }

    /**
     * Only cancels a pending advance once auto-scroll has started; autoScrolling stays true, so
     * onResume can restart the timer later.
     */
    private void stopAutoScroll() {
        if (this.autoScrolling.booleanValue()) {
            try {
                this.handler.removeCallbacks(this.autoScrollRunnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setupViews() {
        this.latestLayout.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.GONE);
        // Each load cycle sets a fresh adapter over the same videos list.
        this.videoAdapter = new YtVideoAdapter(this, this.videos);
        this.videoList.setAdapter(this.videoAdapter);
        this.pagerAdapter = null;
        this.viewPager.setAdapter(this.pagerAdapter);
        this.pagerAdapter = new HomeSliderAdapter2(this, this.pagerItems, true);
        this.viewPager.setAdapter(this.pagerAdapter);
        // With three or more slides the pager is moved to index 1; with fewer, setCurrentItem is
        // not called here.
        if (this.pagerAdapter.getCount() > 2) {
            this.viewPager.setCurrentItem(1);
        }

        // Auto-scroll starts only with at least two slides; with zero or one, no advance is posted
        // here. Each postDelayed in this class comes right after a removeCallbacks, so at most one
        // advance is pending at a time.
        if (this.pagerAdapter.getCount() > 1) {
            this.autoScrolling = true;
            this.handler.removeCallbacks(this.autoScrollRunnable);
            this.handler.postDelayed(this.autoScrollRunnable, 3000L);
        }

        // Marks the cycle as done, so hideRefresh calls for later pages skip this rebuild.
        this.pagerReady = true;
    }

    public void setLoading(boolean loading) {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_ytplay_list);
        // The playlist must be in the intent, because its title and id are read below without a
        // null check.
        this.playlist = this.getIntent().getParcelableExtra(PlaylistItem.class.toString());
        this.toolbar = this.findViewById(R.id.toolbar);
        this.toolbar.setTitle(this.playlist.getTitle());
        this.setSupportActionBar(this.toolbar);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        this.latestLayout = this.findViewById(R.id.ll_latest);
        this.progressBar = this.findViewById(R.id.progressBar_yt);
        this.refreshLayout = this.findViewById(R.id.pullToRefresh);
        this.scrollView = this.findViewById(R.id.scrollView);
        this.viewPager = this.findViewById(R.id.viewPager_home);
        this.viewPager.useScale();
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Each onPageSelected callback pushes the next automatic advance back by a full three seconds.
            public void onPageSelected(int position) {
                YTPlayListActivity.this.handler.removeCallbacks(YTPlayListActivity.this.autoScrollRunnable);
                YTPlayListActivity.this.handler.postDelayed(YTPlayListActivity.this.autoScrollRunnable, 3000L);
            }
        });
        // Advances the slider every three seconds, wrapping to the first page after the last
        this.autoScrollRunnable = new Runnable() {
            public void run() {
                YTPlayListActivity.this.autoScrolling = true;
                try {
                    // Example with four slides: from index 3 the pager goes back to 0, and from
                    // index 1 it moves to 2.
                    if (YTPlayListActivity.this.viewPager.getCurrentItem() == YTPlayListActivity.this.pagerAdapter.getCount() - 1) {
                        YTPlayListActivity.this.viewPager.setCurrentItem(0, true);
                    } else {
                        YTPlayListActivity.this.viewPager.setCurrentItem(YTPlayListActivity.this.viewPager.getCurrentItem() + 1, true);
                    }

                    // Removing first keeps this repost from stacking on the one onPageSelected
                    // posts when the page changes.
                    YTPlayListActivity.this.handler.removeCallbacks(YTPlayListActivity.this.autoScrollRunnable);
                    YTPlayListActivity.this.handler.postDelayed(YTPlayListActivity.this.autoScrollRunnable, 3000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        this.videoList = this.findViewById(R.id.mList_videos);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        this.videoList.setLayoutManager(layoutManager);
        this.videoList.setItemAnimator(new DefaultItemAnimator());
        this.videoAdapter = new YtVideoAdapter(this, this.videos);
        this.videoList.setAdapter(this.videoAdapter);
        this.videoLoader = new FeedPresenter(this, new FeedView() {
            public void showRefresh() {
                // Runs on the UI thread so the toast can show there and the scroll listener, which
                // also runs there, sees the flag.
                YTPlayListActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(YTPlayListActivity.this, "Limit Crossed", Toast.LENGTH_SHORT).show();
                        YTPlayListActivity.this.limitReached = true;
                    }
                });
            }

            public void showError(String message) {
                Toast.makeText(YTPlayListActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            public void showPage(int count) {
                // Example: a count of 5 lets at most five "yt_list" videos into the slider,
                // however many pages load.
                YTPlayListActivity.this.totalCount = count;
            }

            public void showNotice(VideoItem video) {
                // Every video goes to the list adapter whatever its type; loadedCount counts them
                // and only a refresh resets it.
                YTPlayListActivity.this.videoAdapter.addVideo(video);
                ++YTPlayListActivity.this.loadedCount;
                // Only "yt_list" items enter the slider, and only while it holds fewer than
                // totalCount. Items arriving before showPage are therefore skipped.
                if (YTPlayListActivity.this.pagerItems.size() < YTPlayListActivity.this.totalCount && video.getType().equals("yt_list")) {
                    YTPlayListActivity.this.pagerItems.add(video);
                }
            }

            // Later page loads only stop the spinner, because showNotice already appended each
            // video to the adapter.
            public void hideRefresh() {
                YTPlayListActivity.this.refreshLayout.setRefreshing(false);
                if (!YTPlayListActivity.this.pagerReady) {
                    YTPlayListActivity.this.setupViews();
                }
            }
        });
        if(YTChannelActivity.sharedChannel != null){
            this.videoLoader.loadChannelVideos(YTChannelActivity.sharedChannel.getKey(), this.page, this.playlist.getPlaylistId());
        }

        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // Resets paging, limit and slider state so the next hideRefresh rebuilds both
                // adapters starting from page one.
                YTPlayListActivity.this.loadedCount = 0;
                YTPlayListActivity.this.page = 1;
                YTPlayListActivity.this.limitReached = false;
                YTPlayListActivity.this.videos.clear();
                YTPlayListActivity.this.videoAdapter.notifyDataSetChanged();
                YTPlayListActivity.this.pagerItems = new ArrayList();
                YTPlayListActivity.this.totalCount = 0;
                YTPlayListActivity.this.pagerReady = false;
                if(YTChannelActivity.sharedChannel != null){
                    YTPlayListActivity.this.videoLoader.loadChannelVideos(YTChannelActivity.sharedChannel.getKey(), YTPlayListActivity.this.page, YTPlayListActivity.this.playlist.getPlaylistId());
                }

                // The spinner is also turned on in code; hideRefresh turns it off when the
                // presenter finishes.
                YTPlayListActivity.this.refreshLayout.setRefreshing(true);
            }
        });
        if (this.scrollView != null) {
            this.scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Load the next page once scrolled to the bottom
                    if (scrollY == view.getChildAt(0).getMeasuredHeight() - view.getMeasuredHeight() && !YTPlayListActivity.this.limitReached) {
                        YTPlayListActivity.this.refreshLayout.setRefreshing(true);
                        ++YTPlayListActivity.this.page;
                        if(YTChannelActivity.sharedChannel != null){
                            YTPlayListActivity.this.videoLoader.loadChannelVideos(YTChannelActivity.sharedChannel.getKey(), YTPlayListActivity.this.page, YTPlayListActivity.this.playlist.getPlaylistId());
                        }
                    }
                }
            });
        }

        // Created once and reused by every registration in onResume.
        this.networkReceiver = new ConnectivityReceiver(this);
        this.intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    public void onDestroy() {
        // Cancels any pending advance so the runnable does not move the pager after the activity
        // is destroyed.
        this.stopAutoScroll();
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        Intent i;
        // Live opens LiveTVActivity, search opens SearchActivity, and the toolbar up arrow acts as
        // back; any other item goes to the superclass.
        switch (itemId) {
            case R.id.live: {
                i = new Intent(this, LiveTVActivity.class);
                this.startActivity(i);
                return true;
            }
            case R.id.search: {
                i = new Intent(this, SearchActivity.class);
                this.startActivity(i);
                return true;
            }
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onPause() {
        // Unregistering here is valid because the lifecycle always runs onResume, which registers
        // the receiver, before a pause.
        this.unregisterReceiver(this.networkReceiver);
        this.stopAutoScroll();
        super.onPause();
    }

    public void onResume() {
        // Restarts the slider with a full three-second delay only if it had been started; before
        // the first setupViews nothing is posted.
        if (this.autoScrolling.booleanValue()) {
            try {
                this.handler.removeCallbacks(this.autoScrollRunnable);
                this.handler.postDelayed(this.autoScrollRunnable, 3000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.registerReceiver(this.networkReceiver, this.intentFilter);
        super.onResume();
    }
}
