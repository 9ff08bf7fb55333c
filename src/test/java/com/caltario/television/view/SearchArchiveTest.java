/*
 * Robolectric tests for the search screen, the archive date picker and the per-day archive grid,
 * all served by ServerTest's server. open() builds a screen and waits until its spinner is gone,
 * and kinds() turns an adapter into a digit string so header, list and ad rows can be checked in
 * one assertion. Filtering is driven through the toolbar SearchView, and failures are forced
 * through server.failStatus and server.malformed.
 */
package com.caltario.television.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CalendarView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltario.television.R;
import com.caltario.television.ServerTest;
import com.google.android.material.navigation.NavigationView;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

public class SearchArchiveTest extends ServerTest {

    private static RecyclerView.Adapter<?> rows(Activity a, int id) {
        return ((RecyclerView) a.findViewById(id)).getAdapter();
    }

    /** Row kinds as digits: 0 header, 1 list, 2 ad. */
    private static String kinds(RecyclerView.Adapter<?> rows) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows.getItemCount(); i++) {
            // Each position adds one digit, so a header followed by two list rows reads "011".
            s.append(rows.getItemViewType(i));
        }
        return s.toString();
    }

    private static void type(Activity a, String text) {
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery(text, false);
    }

    /** Opens the screen and waits until its spinner is gone. */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Every screen opened here uses progressBar_news as its spinner id, so one wait serves all
        // of them.
        waitFor(() -> activity.findViewById(R.id.progressBar_news).getVisibility() == View.GONE);
        return activity;
    }

    private static HomeActivity homeAtArchive() {
        HomeActivity home = open(HomeActivity.class, null);
        NavigationView drawer = home.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_archive, 0);
        // The drawer swaps in the archive fragment asynchronously, so the calendar is polled for
        // rather than read at once.
        waitFor(() -> home.findViewById(R.id.calendarView) != null);
        return home;
    }

    /**
     * Builds an intent carrying only news_date in year-month-day form, as the archive screen reads
     * it.
     */
    private static Intent day(String date) {
        return new Intent().putExtra("news_date", date);
    }

    @Test
    public void toolbarSearchListsMatchesOrNotFound() {
        HomeActivity home = open(HomeActivity.class, null);
        shadowOf(home).clickMenuItem(R.id.search);
        SearchActivity search = open(SearchActivity.class, shadowOf(home).getNextStartedActivity());
        // 24 articles in groups of five, each opened by a header, with an ad before groups 2 to 5
        assertEquals("0111120111120111120111120111", kinds(rows(search, R.id.rv_search)));
        type(search, "heat");
        // Filtering completes later, so the wait is on the row count before the kinds are read.
        waitFor(() -> rows(search, R.id.rv_search).getItemCount() == 3);
        assertEquals("011", kinds(rows(search, R.id.rv_search)));
        type(search, "zzqx");
        // A query with no matches must show notfound and leave the adapter empty rather than keep
        // the earlier rows.
        waitFor(() -> search.findViewById(R.id.notfound).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(search, R.id.rv_search).getItemCount());
    }

    @Test
    public void searchIntentListsOnlyItsMatches() {
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "heat");
        // The controller is kept so a second search intent can be delivered to the same running
        // screen.
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        SearchActivity search = controller.get();
        waitFor(() -> search.findViewById(R.id.progressBar_news).getVisibility() == View.GONE);
        assertEquals("011", kinds(rows(search, R.id.rv_search)));
        assertEquals(View.GONE, search.findViewById(R.id.notfound).getVisibility());
        // a new search intent to the open screen replaces the results
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zzqx"));
        waitFor(() -> search.findViewById(R.id.notfound).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(search, R.id.rv_search).getItemCount());
    }

    @Test
    public void failedOrUnreadableSearchHidesSpinner() {
        // Two failure kinds are tried: an HTTP 500, then a readable status with a malformed body.
        // failStatus is reset to 0 so only the body fails in the second case, and open() also
        // proves the spinner hides in both.
        server.failStatus = 500;
        SearchActivity failed = open(SearchActivity.class, new Intent());
        assertEquals(View.VISIBLE, failed.findViewById(R.id.notfound).getVisibility());
        server.failStatus = 0;
        server.malformed = true;
        SearchActivity unreadable = open(SearchActivity.class, new Intent());
        assertEquals(View.VISIBLE, unreadable.findViewById(R.id.notfound).getVisibility());
    }

    @Test
    public void pickedDayListsItsArticlesInGridAndFiltersByTitle() {
        HomeActivity home = homeAtArchive();
        CalendarView calendar = home.findViewById(R.id.calendarView);
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.MAY, 10, 12, 0);
        // The calendar jumps to the date, and idle lets it lay out before the day cell's bounds
        // are read.
        calendar.setDate(day.getTimeInMillis(), false, true);
        shadowOf(Looper.getMainLooper()).idle();
        Rect r = new Rect();
        calendar.getBoundsForDate(day.getTimeInMillis(), r);
        int x = r.centerX(), y = r.centerY();
        // A DOWN and an UP at the centre of the day cell make a real tap, and the screen's
        // day-change handling is then expected to record the date.
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        home.findViewById(R.id.btn_search_archive).performClick();

        Intent intent = shadowOf(home).getNextStartedActivity();
        // Month MAY is index 4 in Calendar and appears as 05, so the month is stored one-based and
        // zero-padded.
        assertEquals("2024-05-10", intent.getStringExtra("news_date"));
        ArchiveNewsActivity archive = open(ArchiveNewsActivity.class, intent);
        assertEquals("2024-05-10", ((Toolbar) archive.findViewById(R.id.toolbar)).getTitle());
        RecyclerView grid = archive.findViewById(R.id.rv_archive_news);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(6, grid.getAdapter().getItemCount());
        // Upper-case "HEAT" still narrows six items to two, so the title filter ignores case.
        type(archive, "HEAT");
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
    }

    @Test
    @Config(qualifiers = "bn-rBD")
    public void searchWithoutPickAsksForTodayAsPickedDayForm() {
        HomeActivity home = homeAtArchive();
        home.findViewById(R.id.btn_search_archive).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        Calendar now = Calendar.getInstance();
        String today = String.format(Locale.US, "%d-%02d-%02d", now.get(Calendar.YEAR),
                now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        assertEquals(today, intent.getStringExtra("news_date"));
        ArchiveNewsActivity archive = open(ArchiveNewsActivity.class, intent);
        assertEquals(View.VISIBLE, archive.findViewById(R.id.notfound).getVisibility());
    }

    @Test
    public void archiveKeepsAnEvenCountAndShowsNotFoundOnFailure() {
        // 2024-05-12 has five articles: the grid drops the last to keep its rows full
        ArchiveNewsActivity odd = open(ArchiveNewsActivity.class, day("2024-05-12"));
        assertEquals(4, rows(odd, R.id.rv_archive_news).getItemCount());
        // A failing day request must end on notfound rather than an empty grid.
        server.failStatus = 500;
        ArchiveNewsActivity failed = open(ArchiveNewsActivity.class, day("2024-05-10"));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.notfound).getVisibility());
    }
}
