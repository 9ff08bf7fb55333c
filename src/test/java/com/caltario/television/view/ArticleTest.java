/*
 * Drives NewsDetailsActivity against the server that ServerTest starts for each test. An article
 * is opened either by tapping the first row of a Home list and reusing the Intent that tap
 * started, or by building an Intent with NEWS_ID, CAT_NAME and MENU_ID extras directly.
 * waitForArticle holds until both the article body and the related-news grid are visible, because
 * each is revealed by its own answer. The tests cover the title and split body, the grid's ad row
 * and even length, reloading through onNewIntent, the share actions, and the spinner staying up
 * when the article cannot be shown.
 */
package com.caltario.television.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.caltario.television.R;
import com.caltario.television.ServerTest;
import com.caltario.television.controller.utils.RequestManager;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ArticleTest extends ServerTest {

    private static final String SITE = "http://media.example/news/";
    private static final String CYCLONE = "Cyclone shelters readied along the coast";
    private static final String METRO = "Metro rail adds late evening trips in Dhaka";

    /**
     * Measures and lays out the list at a fixed 1080 by 8000 pixels so the rows get bound; without
     * a layout pass, findViewHolderForAdapterPosition returns null for rows never drawn.
     */
    private static RecyclerView.ViewHolder holder(RecyclerView list, int pos) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(pos);
    }

    private static Intent tap(Activity from, int listId, int pos) {
        RecyclerView list = from.findViewById(listId);
        // Waits until the adapter has more than pos rows, because the list fills only when the
        // server answers.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > pos);
        holder(list, pos).itemView.performClick();
        // Returns the Intent that the click started, which the caller opens as a new activity or
        // delivers as a new intent.
        return shadowOf(from).getNextStartedActivity();
    }

    private static void waitForArticle(NewsDetailsActivity a) {
        // Waiting on only one of the two views would race the request that reveals the other.
        waitFor(() -> a.findViewById(R.id.single_news_main).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.rv_archive_news).getVisibility() == View.VISIBLE);
    }

    private static ActivityController<NewsDetailsActivity> open(Intent intent) {
        ActivityController<NewsDetailsActivity> c = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup();
        waitForArticle(c.get());
        return c;
    }

    /** Taps the first item of one of Home's lists. */
    private static ActivityController<NewsDetailsActivity> openFromHome(int listId) {
        // A fresh Home is built on each call, so its lists load from the server again before the
        // tap.
        return open(tap(Robolectric.buildActivity(HomeActivity.class).setup().get(), listId, 0));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> gridTitles(NewsDetailsActivity a) {
        RecyclerView grid = a.findViewById(R.id.rv_archive_news);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            TextView title = holder(grid, i).itemView.findViewById(R.id.tv_home_news_title);
            // Rows without a title view are recorded as "ad", so ad rows keep their place in the
            // returned order.
            titles.add(title == null ? "ad" : title.getText().toString());
        }
        return titles;
    }

    private static Intent share(Activity a, int label) {
        ArrayList<View> found = new ArrayList<>();
        // Finds the share button by its visible label, so the label string, not a view id, ties
        // the test to the layout.
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(label), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void tappedArticleShowsItsTitleTimeAndParagraphs() {
        // The first row of the top list is the CYCLONE article, whose id 106 appears in the share
        // test.
        NewsDetailsActivity a = openFromHome(R.id.rv_home_top).get();
        assertEquals(CYCLONE, text(a, R.id.tv_title_single));
        // Only the year is checked, which leaves the rest of the time format free.
        assertTrue(text(a, R.id.tv_pubtime_single).contains("2024"));
        assertEquals("District officials in the coastal belt readied more than three thousand cyclone shelters"
                + " as a depression formed in the bay.", text(a, R.id.tv_first_half_single));
        // The first paragraph goes to the first half without a line break; every later paragraph
        // goes to the second half, each followed by a blank line.
        assertEquals("Local officials said the decision followed several weeks of meetings with residents and"
                + " traders.\n\nMore details will be published as they become available.\n\n",
                text(a, R.id.tv_next_half_single));
        assertEquals(View.GONE, a.findViewById(R.id.pb_details).getVisibility());
    }

    @Test
    public void secondHalfShowsFromTwoParagraphsOnAndForTheNextArticle() {
        // Article 124 is opened directly in the entertainment menu; its second half holds its one
        // remaining paragraph.
        Intent two = new Intent(RuntimeEnvironment.getApplication(), NewsDetailsActivity.class)
                .putExtra("NEWS_ID", "124").putExtra("CAT_NAME", "top").putExtra("MENU_ID", "entertainment");
        ActivityController<NewsDetailsActivity> c = open(two);
        NewsDetailsActivity a = c.get();
        assertEquals("Organisers said tickets were selling fast and more shows might be added.\n\n",
                text(a, R.id.tv_next_half_single));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_next_half_single).getVisibility());
        // The same extras with NEWS_ID 106 reach the running activity through onNewIntent; the
        // second half must still be visible for the new article.
        c.newIntent(new Intent(two).putExtra("NEWS_ID", "106"));
        waitFor(() -> text(a, R.id.tv_title_single).equals(CYCLONE));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_next_half_single).getVisibility());
    }

    @Test
    public void relatedArticlesFillTheGridEndingOnAFullRow() {
        NewsDetailsActivity a = openFromHome(R.id.rv_home_top).get();
        // 11 others in "top": six, an ad row, then four (the odd last one dropped)
        List<String> titles = gridTitles(a);
        assertEquals(11, titles.size());
        // The grid starts with the next article of top, and the open article is never listed among
        // its own related ones.
        assertEquals(METRO, titles.get(0));
        assertEquals("ad", titles.get(6));
        assertFalse(titles.contains(CYCLONE));
        // The "more news" heading shows because the grid has rows.
        assertEquals(View.VISIBLE, a.findViewById(R.id.more_news).getVisibility());
    }

    @Test
    public void newIntentLoadsTheOtherArticleAfresh() {
        ActivityController<NewsDetailsActivity> c = openFromHome(R.id.rv_home_top);
        NewsDetailsActivity a = c.get();
        // Tapping the first grid row delivers its Intent to the same activity, so the body and
        // grid must both reload for the METRO article (101).
        c.newIntent(tap(a, R.id.rv_archive_news, 0));
        waitFor(() -> text(a, R.id.tv_title_single).equals(METRO));
        // The title arrives with the article answer and the grid with a separate one, so both are
        // waited for.
        waitForArticle(a);
        List<String> titles = gridTitles(a);
        assertEquals(11, titles.size());
        assertTrue(titles.contains(CYCLONE));
        // The grid is recomputed around the new id: CYCLONE now appears and METRO is left out.
        assertFalse(titles.contains(METRO));
        // The shared text is SITE, then the article id, a slash and the title.
        assertEquals(SITE + "101/" + METRO, share(a, R.string.share_email).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharesTheArticleUrlAndLeavesBannerSlotsEmpty() {
        NewsDetailsActivity a = openFromHome(R.id.rv_home_top).get();
        String url = SITE + "106/" + CYCLONE;
        Intent mail = share(a, R.string.share_email);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(url, mail.getStringExtra(Intent.EXTRA_TEXT));
        // Cleared so the assertion sees only the dialog opened by this click.
        ShareDialog.lastShown = null;
        share(a, R.string.share_facebook);
        assertEquals(url, ShareDialog.lastShown.getContentUrl().toString());
        Intent tweet = share(a, R.string.share_twitter);
        // The tweet is a VIEW Intent whose data carries the article URL and the app's name as the
        // text.
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        assertEquals("http://www.twitter.com/intent/tweet?url=" + url + "&text=" + a.getString(R.string.app_name),
                tweet.getDataString());
        // Banner slots stay empty because AdBannerLoader adds a banner only from onAdLoaded.
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.ba_single_news_top)).getChildCount());
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.ad_middle_single)).getChildCount());
    }

    @Test
    public void relatedComeFromTheSectionMenuAndAnEvenCountIsKept() {
        // first Bangladesh item (101): the four other Bangladesh articles
        NewsDetailsActivity a = openFromHome(R.id.rv_home_bangladesh).get();
        // The first Bangladesh row is METRO, and its related grid comes from the bangladesh menu,
        // not from top.
        assertEquals(METRO, text(a, R.id.tv_title_single));
        List<String> titles = gridTitles(a);
        assertEquals(4, titles.size());
        assertEquals(CYCLONE, titles.get(0));
        // a menu with no other article: no "more news"
        Intent none = new Intent(RuntimeEnvironment.getApplication(), NewsDetailsActivity.class)
                .putExtra("NEWS_ID", "101").putExtra("CAT_NAME", "none").putExtra("MENU_ID", "bangladesh");
        NewsDetailsActivity empty = open(none).get();
        // CAT_NAME "none" yields no related rows, and the heading is hidden with them.
        assertEquals(0, gridTitles(empty).size());
        assertEquals(View.GONE, empty.findViewById(R.id.more_news).getVisibility());
    }

    @Test
    public void unknownArticleOrFailingServerKeepsTheSpinner() {
        // Each open issues two requests, the article and its related list, so counts of 2 and 4
        // mean both requests of the first and second opening have finished.
        AtomicInteger finished = new AtomicInteger();
        RequestManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue()
                .addRequestEventListener((request, event) -> {
                    if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                        finished.incrementAndGet();
                    }
                });
        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), NewsDetailsActivity.class)
                .putExtra("NEWS_ID", "999").putExtra("CAT_NAME", "top").putExtra("MENU_ID", "bangladesh");
        NewsDetailsActivity a = Robolectric.buildActivity(NewsDetailsActivity.class, unknown).setup().get();
        // The grid can show even though article 999 is unknown, so its visibility is part of the
        // wait.
        waitFor(() -> finished.get() == 2 && a.findViewById(R.id.rv_archive_news).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.single_news_main).getVisibility());
        // With no article to show, the body stays hidden and the spinner keeps turning.
        assertEquals(View.VISIBLE, a.findViewById(R.id.pb_details).getVisibility());
        // From here the server is set to answer with status 500.
        server.failStatus = 500;
        // putExtra changes the same Intent, so b opens 106 with the other extras unchanged.
        NewsDetailsActivity b = Robolectric.buildActivity(NewsDetailsActivity.class, unknown.putExtra("NEWS_ID", "106")).setup().get();
        // Only the request count is awaited, since no view is expected to change on failure.
        waitFor(() -> finished.get() == 4);
        assertEquals(View.GONE, b.findViewById(R.id.single_news_main).getVisibility());
        assertEquals(View.VISIBLE, b.findViewById(R.id.pb_details).getVisibility());
    }
}
