/*
 * Runs the category screens against the per-test server: NewsByCatActivity opened at a given
 * CAT_POSITION, paging of the top list through EndlessScrollListener, refresh, the offline and
 * failure states, and the strip that tracks the ViewPager. Touch input goes through drag, which
 * replays a short gesture and then advances the main looper. Presenter callbacks are recorded with
 * a marker that shows whether each one ran on the main thread. A bare list with NewsAdapter checks
 * when the endless listener asks for pages.
 */
package com.caltario.television.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.caltario.television.R;
import com.caltario.television.ServerTest;
import com.caltario.television.controller.utils.AppUtils;
import com.caltario.television.controller.utils.EndlessScrollListener;
import com.caltario.television.controller.utils.PlaylistItem;
import com.caltario.television.view.adapter.NewsAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.news.presenter.ChunkPresenter;
import app.news.presenter.FeedPresenter;
import app.news.presenter.NewsItem;
import app.news.presenter.view.PageView;
import app.news.presenter.view.PagedView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CategoryPagesTest extends ServerTest {

    /**
     * Runs before each test, so the slow first formatting happens outside the 30-second waitFor
     * limit.
     */
    @Before
    public void loadDateFormats() {
        // the first relative date in a sandbox loads ICU's data for many seconds
        AppUtils.formatDhakaTime("2024-05-14 09:30:00", RuntimeEnvironment.getApplication());
    }

    /**
     * Looks up the page fragment by the tag that FragmentPagerAdapter gives it; the pager builds
     * only the current page and its neighbours, so position must be the one the activity opens at.
     */
    private static View page(int position) {
        Intent intent = new Intent().putExtra("CAT_POSITION", position);
        NewsByCatActivity activity = Robolectric.buildActivity(NewsByCatActivity.class, intent).setup().get();
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
    }

    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // Sends six events 10 ms apart: DOWN at the start, moves at a quarter, half, three
        // quarters and the end, then UP at the end.
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // f is clamped at 1, so for i = 5 the UP lands on the end point, the same place as the
            // last move.
            float f = Math.min(i, 4) / 4f;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0));
        }
        // One second of looper time lets page settling, click handling and any resulting loads
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void tap(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        // A drag of zero length five pixels inside the row acts as a tap through the real touch
        // path; row coordinates are relative to the list, as the events need.
        drag(list, row.getX() + 5, row.getY() + 5, row.getX() + 5, row.getY() + 5);
    }

    /** The one strip position shown in the accent colour. */
    private static int highlighted(RecyclerView strip) {
        int accent = ContextCompat.getColor(strip.getContext(), R.color.colorAccent), found = -1;
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (((CardView) strip.getChildAt(i)).getCardBackgroundColor().getDefaultColor() == accent) {
                // Fails if a second child also has the accent colour; -1 comes back when no
                // laid-out child has it.
                assertEquals(-1, found);
                found = strip.getChildAdapterPosition(strip.getChildAt(i));
            }
        }
        return found;
    }

    /** The "top" page (12 articles), under its own label, once both of its pages have loaded. */
    private static RecyclerView topWithBothPages() {
        View page = page(1);
        ViewPager pager = (ViewPager) page.getParent();
        // The pager's title for position 1 is the label from cat_top_bn.
        assertEquals(page.getContext().getString(R.string.cat_top_bn), pager.getAdapter().getPageTitle(1));
        RecyclerView list = page.findViewById(R.id.recyclerView_newsbycat);
        // The first page gives 11 rows.
        waitFor(() -> rows(list) >= 11);
        // Scrolling near the end makes the endless listener ask for page 2, which brings the list
        // to 13 rows.
        list.scrollToPosition(10);
        waitFor(() -> settled(list, 13));
        return list;
    }

    /** n rows, laid out, and no page on its way. */
    private static boolean settled(RecyclerView list, int n) {
        // Also requires no pending layout and no refresh spinner, so reads made afterwards see a
        // stable list.
        return rows(list) == n && !list.isLayoutRequested() && !((SwipeRefreshLayout) list.getParent()).isRefreshing();
    }

    private static int rows(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    private static String titleAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // findViewByPosition finds only attached rows, so the list is first scrolled to the
        // position and idled.
        View row = list.getLayoutManager().findViewByPosition(position);
        return ((TextView) row.findViewById(R.id.tv_home_news_title)).getText().toString();
    }


    @Test
    public void stripAndPagerMoveTogether() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView homeStrip = home.findViewById(R.id.rv_home_cat);
        // The strip fills from the server, so the test waits until at least three categories are
        // laid out before tapping the third.
        waitFor(() -> homeStrip.getChildCount() > 2);
        tap(homeStrip, 2);
        NewsByCatActivity activity = Robolectric.buildActivity(NewsByCatActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        RecyclerView strip = activity.findViewById(R.id.rv_cat_newsby);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        // The category screen opens at the tapped position, and the strip highlights that same
        // one.
        assertEquals(2, highlighted(strip));

        // A leftward swipe across the pager moves it to the next page, and the strip must follow.
        drag(pager, 300, 200, 40, 200);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(3, highlighted(strip));

        // Tapping strip item 5 moves the pager to that page directly.
        tap(strip, 5);
        assertEquals(5, pager.getCurrentItem());
        assertEquals(5, highlighted(strip));
    }

    @Test
    public void pagesLoadAsTheListScrollsUntilTheServerSaysEnd() {
        RecyclerView list = topWithBothPages();
        // View types expected row by row across both pages, with type 2 only at row 7.
        int[] kinds = {0, 1, 1, 1, 1, 1, 1, 2, 0, 1, 1, 0, 1};
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(kinds[i], list.getAdapter().getItemViewType(i));
        }
        // The last row is the twelfth article, so both pages are complete.
        assertEquals("Asian markets close higher", titleAt(list, 12));
        // The list must still hold 13 rows: reaching the end does not load a further page.
        waitFor(() -> settled(list, 13));

        list.scrollBy(0, -10);
        // A scroll that would otherwise call onLoadMore starts no refresh, because the server has
        // reported the end.
        assertFalse(((SwipeRefreshLayout) list.getParent()).isRefreshing());
    }

    @Test
    public void refreshStartsAgainFromPageOne() throws Exception {
        RecyclerView list = topWithBothPages();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        pullToRefresh(refresh);
        waitFor(() -> rows(list) >= 11 && !refresh.isRefreshing());
        // Page 1 again, and page 2 only if the list asked for it while page 1 came in.
        assertTrue(rows(list) == 11 || rows(list) == 13);
        // After a refresh the first row is again the first article of page 1.
        assertEquals("Metro rail adds late evening trips in Dhaka", titleAt(list, 0));
    }

    @Test
    public void offlineShowsTheMessageAndTryAgainLoadsPageOne() throws Exception {
        // Both networks are marked down before the page is built, so its first load sees no
        // connection.
        setOnline(false);
        View page = page(0);
        RecyclerView list = page.findViewById(R.id.recyclerView_newsbycat);
        TextView message = page.findViewById(R.id.textView_empty_msg);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_empty).getVisibility());
        assertEquals(page.getContext().getString(R.string.err_internet_not_conn), message.getText().toString());
        SwipeRefreshLayout refresh = page.findViewById(R.id.pullToRefresh);
        pullToRefresh(refresh);
        // A pull while offline must not leave the refresh spinner turning.
        assertFalse(refresh.isRefreshing());

        setOnline(true);
        // Back online, the try-again button loads page 1 of position 0, which gives 9 rows.
        page.findViewById(R.id.button_empty_try).performClick();
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(9, rows(list));
        assertEquals(View.GONE, page.findViewById(R.id.ll_empty).getVisibility());
    }

    @Test
    public void failedFirstPageShowsTheEmptyViewInsteadOfTheSpinner() {
        // Every request fails from here, including the page's first load.
        server.failStatus = 500;
        View page = page(0);
        waitFor(() -> page.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        // The empty view replaces the spinner and the list rather than adding to them.
        assertEquals(View.GONE, page.findViewById(R.id.progressBar_news).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.recyclerView_newsbycat).getVisibility());
    }

    @Test
    public void endOfPagesAndPlaylistCountsReachTheirViewsOnTheMainThread() {
        Context app = RuntimeEnvironment.getApplication();
        List<String> pageCalls = new ArrayList<>(), playlistCalls = new ArrayList<>();
        new ChunkPresenter(app, new PageView() {
            public void showEmpty() { pageCalls.add(onThread("showEmpty")); }
            public void showItem(NewsItem item) { }
            public void showItems(ArrayList<NewsItem> items) { pageCalls.add(onThread("showItems")); }
            public void showError(String msg) { }
        }).loadChunk("top", 3);
        new FeedPresenter(app, new PagedView() {
            public void showEmpty() { playlistCalls.add(onThread("showEmpty")); }
            public void showError(String msg) { }
            public void hideRefresh() { playlistCalls.add(onThread("hideRefresh")); }
            public void showPageCount(int pageCounts) { playlistCalls.add(onThread("showPageCount")); }
            public void showFeed(PlaylistItem feed) { }
        }).loadChannelPlaylists("UC0000000000000000000001", 9);
        // Waits for two page calls and three playlist calls, which are all the callbacks these
        // loads produce here.
        waitFor(() -> pageCalls.size() == 2 && playlistCalls.size() == 3);
        // The lists must match exactly; any call made off the main thread would carry a suffix and
        // fail the equality.
        assertEquals(Arrays.asList("showEmpty", "showItems"), pageCalls);
        assertEquals(Arrays.asList("showPageCount", "showEmpty", "hideRefresh"), playlistCalls);
    }

    private static String onThread(String call) {
        // Appends a marker when the caller is not on the main looper, so the recorded list shows
        // which thread each callback used.
        return Looper.myLooper() == Looper.getMainLooper() ? call : call + " off the main thread";
    }

    @Test
    public void videoCategoryShowsTheChannelList() {
        RecyclerView channels = page(7).findViewById(R.id.rv_yt_channel);
        // Position 7 shows a channel list in place of articles, with the server's three channels.
        waitFor(() -> rows(channels) == 3);
    }

    @Test
    public void endlessListAsksOncePerGrowthAndAgainAfterARestart() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        list.setLayoutManager(manager);
        ArrayList<Integer> pages = new ArrayList<>();
        // Records each page that the listener asks for.
        list.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                pages.add(page);
            }
        });
        activity.setContentView(list);
        // With 30 rows, scrolling to the end asks for page 2. The new adapter's 20 rows are fewer
        // than 30, which resets the listener to page 1, so its scroll to the end asks for page 2
        // again.
        for (int size : new int[]{30, 20}) {
            ArrayList<NewsItem> items = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                items.add(new NewsItem("" + i, "", "", "list_news", "title " + i, "", "", "", "", ""));
            }
            list.setAdapter(new NewsAdapter(activity, items));
            shadowOf(Looper.getMainLooper()).idle();
            list.scrollToPosition(size - 1);
            shadowOf(Looper.getMainLooper()).idle();
            // This upward nudge asks for nothing while the earlier request is still marked
            // loading.
            list.scrollBy(0, -10);
        }
        // One request for each list; a second one during either pass would add another entry.
        assertEquals(Arrays.asList(2, 2), pages);
    }
}
