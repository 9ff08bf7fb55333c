package com.caltario.television.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.caltario.television.R;
import com.caltario.television.ServerTest;
import com.caltario.television.controller.utils.AppUtils;
import com.caltario.television.controller.utils.ChannelInfo;
import com.caltario.television.controller.utils.PreferenceHelper;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.youtube.player.StandInYouTubePlayer;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class VideoTest extends ServerTest {

    @Before
    public void setUp() {
        // as ChannelAdapter sets it; ICU's first relative date takes seconds
        YTChannelActivity.sharedChannel = new ChannelInfo("Daily Bulletin", "", "UC0000000000000000000001", "", "");
        // apiKey is static and outlives each test; it is reset here so the drawer test can see the
        // channel load fill it in.
        YTDetailsActivity.apiKey = "";
        AppUtils.formatUtcTime("2024-05-14T01:00:00.000Z", RuntimeEnvironment.getApplication());
    }

    @Test
    public void drawerVideoEntryListsChannelsAndOpensOne() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_video, 0);
        waitFor(() -> home.findViewById(R.id.rv_yt_channel) != null);
        RecyclerView channels = home.findViewById(R.id.rv_yt_channel);
        // The progress bar that sits next to the list going GONE is the sign that the channel
        // request finished.
        waitFor(() -> ((View) channels.getParent()).findViewById(R.id.progressBar_news).getVisibility() == View.GONE);
        assertEquals(3, rows(channels));
        // The channel load set the static key, which the details screen reads later.
        assertEquals("player-key-0001", YTDetailsActivity.apiKey);
        channels.findViewHolderForAdapterPosition(1).itemView.performClick();
        YTChannelActivity channel = next(home, YTChannelActivity.class);
        // The toolbar shows the name of the channel row that was clicked, not the one set in
        // setUp.
        assertEquals("খেলার ডেস্ক", ((Toolbar) channel.findViewById(R.id.toolbar)).getTitle());
        waitFor(() -> loaded(channel));
        // This channel has 2 videos, while the channel from setUp fills a first page of 10.
        assertEquals(2, rows(tab(channel, 0).findViewById(R.id.mList_videos)));
    }

    @Test
    public void videoCategoryOfflineLoadsChannelsWhenTheNetworkReturns() {
        setOnline(false);
        NewsByCatActivity cat = Robolectric.buildActivity(NewsByCatActivity.class,
                new Intent().putExtra("CAT_POSITION", 7).putExtra("CAT_NAME", "video")).setup().get();
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
        // finds page 7, the one CAT_POSITION selects.
        View page = cat.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":7").getView();
        RecyclerView channels = page.findViewById(R.id.rv_yt_channel);
        View noInternet = page.findViewById(R.id.no_internet);
        assertEquals(View.VISIBLE, noInternet.getVisibility());
        setOnline(true);
        // The system connectivity broadcast is sent straight to the category screen here.
        cat.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> rows(channels) == 3 && page.findViewById(R.id.progressBar_news).getVisibility() == View.GONE);
        assertEquals(View.GONE, noInternet.getVisibility());
    }

    @Test
    public void channelTabPagesVideosUntilTheEndAndRefreshStartsOver() throws Exception {
        View tab = tab(Robolectric.buildActivity(YTChannelActivity.class).setup().get(), 0);
        RecyclerView videos = tab.findViewById(R.id.mList_videos);
        waitFor(() -> rows(videos) == 10);
        // The tenth row, index 9, of the first page reports view type 1.
        assertEquals(1, videos.getAdapter().getItemViewType(9));
        assertEquals(5, ((ViewPager) tab.findViewById(R.id.viewPager_home)).getAdapter().getCount());
        scrollToEnd(tab);
        // Scrolling to the bottom asks for the next page, which adds one video: 10 becomes 11.
        waitFor(() -> rows(videos) == 11);
        SwipeRefreshLayout refresh = tab.findViewById(R.id.pullToRefresh);
        scrollToEnd(tab);
        // The second scroll's request finds nothing more and only ends the refresh indicator.
        waitFor(() -> !refresh.isRefreshing());
        scrollToEnd(tab);
        // Once the end is reached, a further scroll starts no request, so the indicator stays off.
        assertFalse(refresh.isRefreshing());
        refresh(refresh);
        waitFor(() -> !refresh.isRefreshing());
        // Refresh starts over from the first page of 10, and paging works again afterwards.
        assertEquals(10, rows(videos));
        scrollToEnd(tab);
        waitFor(() -> rows(videos) == 11 && !refresh.isRefreshing());
    }

    @Test
    public void playlistTabPagesPlaylistsAndOpensOneWithItsVideos() throws Exception {
        YTChannelActivity channel = Robolectric.buildActivity(YTChannelActivity.class).setup().get();
        ((TabLayout) channel.findViewById(R.id.tab_layout)).getTabAt(1).select();
        assertEquals(1, ((ViewPager) channel.findViewById(R.id.yt_viewpager)).getCurrentItem());
        View tab = tab(channel, 1);
        RecyclerView lists = tab.findViewById(R.id.mList_videos);
        // The playlists tab pages from 4 to 5 rows.
        waitFor(() -> rows(lists) == 4);
        scrollToEnd(tab);
        waitFor(() -> rows(lists) == 5);
        ViewPager slider = tab.findViewById(R.id.viewPager_home);
        // Moves the slider to its fifth page before refreshing.
        slider.setCurrentItem(4);
        assertEquals(4, slider.getCurrentItem());
        refresh(tab.findViewById(R.id.pullToRefresh));
        waitFor(() -> rows(lists) == 4);

        lists.findViewHolderForAdapterPosition(1).itemView.performClick();
        YTPlayListActivity playlist = next(channel, YTPlayListActivity.class);
        assertEquals("Evening report", ((Toolbar) playlist.findViewById(R.id.toolbar)).getTitle());
        RecyclerView videos = playlist.findViewById(R.id.mList_videos);
        waitFor(() -> rows(videos) == 3);
        // The playlist screen has no tab root, so the scroll view is found from the activity's
        // content view.
        scrollToEnd(playlist.findViewById(android.R.id.content));
        // Paging past the last playlist video shows this toast instead of adding rows.
        waitFor(() -> "Limit Crossed".equals(ShadowToast.getTextOfLatestToast()));
        SwipeRefreshLayout refresh = playlist.findViewById(R.id.pullToRefresh);
        refresh(refresh);
        waitFor(() -> !refresh.isRefreshing());
        // Refresh brings the list back to the same 3 videos.
        assertEquals(3, rows(videos));
    }

    @Test
    public void slidersWaitWhileTheirScreenIsPausedAndConnectivityKeepsLoadedTabs() {
        // The controller is kept so the screen can be paused and resumed.
        ActivityController<YTChannelActivity> channel = Robolectric.buildActivity(YTChannelActivity.class).setup();
        waitFor(() -> loaded(channel.get()));
        // A connectivity change once both tabs have loaded must not bring back the no-internet
        // view.
        connectivityChange();
        for (int position = 0; position < 2; position++) {
            View tab = tab(channel.get(), position);
            assertEquals(View.GONE, tab.findViewById(R.id.no_internet).getVisibility());
            assertSliderWaitsWhilePaused(channel, tab.findViewById(R.id.viewPager_home));
        }
        ((TabLayout) channel.get().findViewById(R.id.tab_layout)).getTabAt(1).select();
        RecyclerView lists = tab(channel.get(), 1).findViewById(R.id.mList_videos);
        lists.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Built through a controller from the intent the click started, so this screen can also be
        // paused.
        ActivityController<YTPlayListActivity> playlist = Robolectric.buildActivity(YTPlayListActivity.class,
                shadowOf(channel.get()).getNextStartedActivity()).setup();
        waitFor(() -> playlist.get().findViewById(R.id.ll_latest).getVisibility() == View.VISIBLE);
        assertSliderWaitsWhilePaused(playlist, playlist.get().findViewById(R.id.viewPager_home));
    }

    /** Paused for four seconds the slider stays put; three seconds after resuming it moves on. */
    private static void assertSliderWaitsWhilePaused(ActivityController<?> screen, ViewPager slider) {
        // A slider with one page could not move, so the check would prove nothing.
        assertTrue(slider.getAdapter().getCount() > 1);
        int at = slider.getCurrentItem();
        screen.pause();
        // idleFor moves the main looper's clock and runs whatever falls due: 4 paused seconds
        // leave the slider where it was, then 3 resumed seconds move it on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(at, slider.getCurrentItem());
        screen.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotEquals(at, slider.getCurrentItem());
    }

    @Test
    public void videoScreenCuesTheVideoAndShowsItsDescription() {
        YTChannelActivity channel = Robolectric.buildActivity(YTChannelActivity.class).setup().get();
        waitFor(() -> loaded(channel));
        RecyclerView videos = tab(channel, 0).findViewById(R.id.mList_videos);
        videos.findViewHolderForAdapterPosition(1).itemView.performClick();
        YTDetailsActivity details = next(channel, YTDetailsActivity.class);
        // The details screen fills the description only after its own request answers.
        waitFor(() -> text(details, R.id.tv_ytv_desc).length() > 0);
        assertEquals("Cyclone shelters, dengue and the league title.", text(details, R.id.tv_ytv_desc));
        assertEquals("Evening report, 13 May", text(details, R.id.tv_ytv_title));
        // The date is compared with formatUtcTime of the same instant, because the shown text
        // depends on that formatting rather than on a fixed string.
        assertEquals(AppUtils.formatUtcTime("2024-05-13T13:00:00.000Z", details), text(details, R.id.tv_ytv_date));
        assertEquals("vid002", player(details).cuedVideoId);
    }

    @Test
    public void liveMenuPlaysTheStreamThatAppSettingsStored() {
        server.settings.addProperty("stream_url", "http://media.example/live/second.m3u8");
        PreferenceHelper prefs = new PreferenceHelper(RuntimeEnvironment.getApplication());
        // Stops the splash from sending a token, so the only answer awaited is the settings one.
        prefs.putString("prev_token", "t0");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> prefs.getString("stream_url", null) != null);
        // Stops the blinking logo, which Robolectric would otherwise keep animating after leaving
        // the splash.
        splash.findViewById(R.id.welcome_logo).clearAnimation();
        YTChannelActivity channel = Robolectric.buildActivity(YTChannelActivity.class).setup().get();
        waitFor(() -> loaded(channel));
        shadowOf(channel).clickMenuItem(R.id.live);
        LiveTVActivity live = next(channel, LiveTVActivity.class);
        // The live screen plays the URL that the splash stored, not the first one the server
        // gives.
        assertEquals("http://media.example/live/second.m3u8", shadowOf((VideoView) live.findViewById(R.id.live_tv_video)).getVideoURIString());
    }

    /**
     * Does not wait, so callers use it only after a click that starts the activity synchronously;
     * it fails on a missing intent or on a different activity.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Indexes the fragment manager's list, so it relies on the two tab fragments being listed in
     * pager order.
     */
    private static View tab(YTChannelActivity channel, int position) {
        return channel.getSupportFragmentManager().getFragments().get(position).getView();
    }

    /**
     * Both tabs show their ll_latest block only once loaded; the tests use that as their ready
     * sign.
     */
    private static boolean loaded(YTChannelActivity channel) {
        return tab(channel, 0).findViewById(R.id.ll_latest).getVisibility() == View.VISIBLE
                && tab(channel, 1).findViewById(R.id.ll_latest).getVisibility() == View.VISIBLE;
    }

    private static int rows(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Scrolling to the top first makes the second scroll a real change even when already at the
     * bottom; the bottom offset is content height minus view height, for example 2000 - 800 =
     * 1200.
     */
    private static void scrollToEnd(View root) {
        NestedScrollView scroll = root.findViewById(R.id.scrollView);
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getHeight());
    }

    /**
     * SwipeRefreshLayout starts a pull only when its child cannot scroll further up, so the scroll
     * view is returned to the top first.
     */
    private static void refresh(SwipeRefreshLayout layout) throws Exception {
        layout.findViewById(R.id.scrollView).scrollTo(0, 0);
        pullToRefresh(layout);
    }

    private static StandInYouTubePlayer player(YTDetailsActivity details) {
        StandInYouTubePlayer[] player = {null};
        YouTubePlayerView view = details.findViewById(R.id.ytv_video);
        view.initialize("", new YouTubePlayer.OnInitializedListener() {
            public void onInitializationSuccess(YouTubePlayer.Provider p, YouTubePlayer y, boolean r) {
                player[0] = (StandInYouTubePlayer) y;
            }

            public void onInitializationFailure(YouTubePlayer.Provider p, YouTubeInitializationResult r) {
            }
        });
        return player[0];
    }
}
