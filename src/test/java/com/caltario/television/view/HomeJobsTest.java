/*
 * Robolectric tests that drive HomeActivity against the server supplied by ServerTest, whose
 * failStatus, online flag and waitFor polling they use. Most tests wait in loaded() until the five
 * home lists reach their expected sizes and then act on the screen. Time moves only when idle()
 * advances the main looper, so the slider, toast and connectivity timings can be stepped in exact
 * milliseconds. Started screens are read back one at a time through next(), which consumes the
 * intent it checks.
 */
package com.caltario.television.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.caltario.television.R;
import com.caltario.television.ServerTest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class HomeJobsTest extends ServerTest {

    private static RecyclerView list(Activity a, int id) {
        return a.findViewById(id);
    }

    /**
     * An adapter that is not yet set counts as 0, so waitFor conditions can poll before the lists
     * are bound instead of throwing.
     */
    private static int count(Activity a, int id) {
        RecyclerView.Adapter<?> adapter = list(a, id).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /**
     * Blocks until all five lists show the sizes the served data produces: 7 top, 5 Bangladesh, 6
     * international, 5 sports and 4 health. It returns the same activity so it can wrap setup(),
     * and after a refresh it shows the content came back at full size.
     */
    private HomeActivity loaded(HomeActivity home) {
        waitFor(() -> count(home, R.id.rv_home_top) == 7 && count(home, R.id.rv_home_bangladesh) == 5
                && count(home, R.id.rv_home_international) == 6 && count(home, R.id.rv_home_sports) == 5
                && count(home, R.id.rv_home_health) == 4);
        return home;
    }

    /**
     * Advances the main looper's clock by ms and runs every task that becomes due, so posted
     * timers fire without real waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Changes the reported connectivity first and then sends CONNECTIVITY_ACTION, so receivers the
     * activity registered read the new state when they react.
     */
    private static void network(boolean up) {
        setOnline(up);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Pops the next started intent and fails if it names another class. Each call consumes one
     * intent, so calls must follow the order in which screens were started, and it throws if
     * nothing was started.
     */
    private static Intent next(Activity a, Class<?> screen) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String article(Activity a) {
        Intent i = next(a, NewsDetailsActivity.class);
        // Joins the three extras with spaces, e.g. NEWS_ID 102, CAT_NAME top, MENU_ID
        // international gives "102 top international".
        return i.getStringExtra("NEWS_ID") + " " + i.getStringExtra("CAT_NAME") + " " + i.getStringExtra("MENU_ID");
    }

    private static void swipeDown(ViewGroup view) throws Exception {
        long t = SystemClock.uptimeMillis();
        // One DOWN at y=10, twenty MOVEs in 30 px steps up to y=600, then UP at 700 ms: a slow
        // drag far longer than the refresh trigger distance.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        // Robolectric draws no frames: end the spinner's move to place as a drawn frame would
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // Every child gets the call because the spinner is one of the layout's children and the
        // loop does not single it out.
        for (int i = 0; i < view.getChildCount(); i++) {
            end.invoke(view.getChildAt(i));
        }
    }

    @Test
    public void homeShowsSliderTopStripSectionsAndCategories() {
        HomeActivity home = loaded(Robolectric.buildActivity(HomeActivity.class).setup().get());
        ViewPager slider = home.findViewById(R.id.viewPager_home);
        // Five pages, with the slider starting on page 1 rather than 0.
        assertEquals(5, slider.getAdapter().getCount());
        assertEquals(1, slider.getCurrentItem());
        idle(3000);
        assertEquals(2, slider.getCurrentItem());
        // At one step per 3000 ms, nine more seconds go 2→3→4→0, so the slider wraps to the first
        // page after the last one.
        idle(9000);
        assertEquals(0, slider.getCurrentItem());
        assertEquals("Cyclone shelters readied along the coast", ((TextView) list(home, R.id.rv_home_top)
                .getChildAt(0).findViewById(R.id.tv_home_news_title)).getText());
        RecyclerView international = list(home, R.id.rv_home_international);
        // the stand-in serves no ad, so the ad row has no height: a taller list lays it out
        int size = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY);
        international.measure(size, size);
        international.layout(0, 0, 2000, 2000);
        // Child 5 is the sixth laid-out row and exists only after the 2000×2000 layout above. Its
        // first child must be an AdView.
        assertTrue(((ViewGroup) international.getChildAt(5)).getChildAt(0) instanceof AdView);
        assertEquals(8, count(home, R.id.rv_home_cat));
    }

    @Test
    public void tapsOpenCategoryAndArticles() {
        HomeActivity home = loaded(Robolectric.buildActivity(HomeActivity.class).setup().get());
        RecyclerView cats = list(home, R.id.rv_home_cat);
        View cat = cats.getChildAt(2);
        long t = SystemClock.uptimeMillis();
        // Taps the centre of the third category cell: a DOWN and an UP at the same point 50 ms
        // apart make RecyclerView treat it as a click.
        float x = cat.getLeft() + cat.getWidth() / 2f, y = cat.getTop() + cat.getHeight() / 2f;
        cats.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        cats.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent byCat = next(home, NewsByCatActivity.class);
        assertEquals(home.getString(R.string.cat_sports_bn), byCat.getStringExtra("CAT_NAME"));
        NewsByCatActivity page = Robolectric.buildActivity(NewsByCatActivity.class, byCat).setup().get();
        // The category's position, 2, is carried over as the page the category screen opens on.
        assertEquals(2, ((ViewPager) page.findViewById(R.id.viewpager)).getCurrentItem());

        // Slider pages are found by the tag built from a fixed prefix and the page index, here
        // page 1, the one shown at start.
        home.findViewById(R.id.viewPager_home).findViewWithTag("ENCHANTED_VIEWPAGER_POSITION1").performClick();
        assertEquals("102 top international", article(home));
        list(home, R.id.rv_home_top).getChildAt(1).performClick();
        assertEquals("107 top international", article(home));
        list(home, R.id.rv_home_health).getChildAt(1).performClick();
        assertEquals("109 health health", article(home));
    }

    @Test
    public void pullToRefreshReloadsInPlaceAndKeepsContentOnServerError() throws Exception {
        HomeActivity home = loaded(Robolectric.buildActivity(HomeActivity.class).setup().get());
        SwipeRefreshLayout refresh = home.findViewById(R.id.pullHomeRefresh);
        RecyclerView.Adapter<?> before = list(home, R.id.rv_home_sports).getAdapter();
        swipeDown(refresh);
        // A refresh is detected by the adapter's identity, because the reload installs a new
        // adapter rather than updating the old one.
        waitFor(() -> list(home, R.id.rv_home_sports).getAdapter() != before);
        loaded(home);
        assertFalse(refresh.isRefreshing());

        // A failing reload must still end the spinner, and loaded() then proves the earlier lists
        // were kept at full size.
        server.failStatus = 500;
        swipeDown(refresh);
        waitFor(() -> !refresh.isRefreshing());
        loaded(home);
    }

    @Test
    public void sliderWaitsWhileHomeIsPausedAndGoesOnAfter() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        ViewPager slider = loaded(controller.get()).findViewById(R.id.viewPager_home);
        controller.pause();
        idle(4000);
        // Four seconds paused, longer than one 3000 ms step, yet the slider stays put. After
        // resume, a single step is enough to move it.
        assertEquals(1, slider.getCurrentItem());
        controller.resume();
        idle(3000);
        assertEquals(2, slider.getCurrentItem());
    }

    @Test
    public void serverErrorAtStartShowsNotFoundInsteadOfTheSpinner() {
        server.failStatus = 500;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waiting for the spinner to go first means the error panel is checked only after the
        // failed request has been handled.
        waitFor(() -> home.findViewById(R.id.progressBar_news).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_internet).getVisibility());
        assertEquals(home.getString(R.string.not_found), ((TextView) home.findViewById(R.id.error_txt)).getText());
    }

    @Test
    public void offlineShowsNoInternetUntilConnectivityReturns() {
        // Offline is set before setup so the first load already sees no network. idle(100) lets
        // the startup posts run.
        network(false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle(100);
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_internet).getVisibility());
        assertEquals(home.getString(R.string.no_internet), ((TextView) home.findViewById(R.id.error_txt)).getText());

        // Only the broadcast brings the network back here, so loaded() shows the screen reloads on
        // its own when connectivity returns.
        network(true);
        loaded(home);
        assertEquals(View.GONE, home.findViewById(R.id.no_internet).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.news_content).getVisibility());
        // Once content is shown, losing the network again leaves the no-internet panel hidden.
        network(false);
        idle(100);
        assertEquals(View.GONE, home.findViewById(R.id.no_internet).getVisibility());
    }

    @Test
    public void drawerScreensFillTheFrameAndSetTheTitle() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Two parallel arrays. The fragment class expected for each item is its screen name plus
        // "Fragment", and nav_home comes last so the loop ends on the home screen.
        int[] ids = {R.id.nav_video, R.id.nav_archive, R.id.nav_settings, R.id.nav_about_us, R.id.nav_home};
        String[] screens = {"YTCategory", "Archive", "Settings", "AboutUs", "Home"};
        for (int i = 0; i < ids.length; i++) {
            nav.getMenu().performIdentifierAction(ids[i], 0);
            // Lets the fragment transaction commit before frame_nav is read.
            idle(100);
            assertEquals(screens[i] + "Fragment",
                    home.getSupportFragmentManager().findFragmentById(R.id.frame_nav).getClass().getSimpleName());
            assertEquals(nav.getMenu().findItem(ids[i]).getTitle(), home.getSupportActionBar().getTitle());
        }
    }

    @Test
    public void drawerActionsAndMenuStartTheirScreens() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // Home is started from the intent the splash screen produced rather than a bare one, and
        // the drawer actions below run on that instance.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next(splash, HomeActivity.class)).setup().get();
        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_share, 0);
        // The share intent is an ACTION_SEND with no component class, so it is read directly
        // rather than through next().
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(home.getString(R.string.share_app_text), share.getStringExtra(Intent.EXTRA_TEXT));
        nav.getMenu().performIdentifierAction(R.id.nav_terms, 0);
        assertEquals("http://media.example/privacy", shadowOf(home).getNextStartedActivity().getDataString());
        nav.getMenu().performIdentifierAction(R.id.nav_rating, 0);
        assertEquals(home.getString(R.string.rate_app_link), shadowOf(home).getNextStartedActivity().getDataString());

        shadowOf(home).clickMenuItem(R.id.live);
        next(home, LiveTVActivity.class);
        shadowOf(home).clickMenuItem(R.id.search);
        next(home, SearchActivity.class);
        nav.getMenu().performIdentifierAction(R.id.nav_exit, 0);
        assertTrue(home.isFinishing());
    }

    @Test
    public void backTwiceWithinFiveSecondsExits() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The first press only warns. At exactly 5000 ms later the second press does not exit, so
        // that press opens a new window; the third press 4000 ms after it finishes the activity.
        home.onBackPressed();
        assertEquals("Press one more time to Exit.", ShadowToast.getTextOfLatestToast());
        idle(5000);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        idle(4000);
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
