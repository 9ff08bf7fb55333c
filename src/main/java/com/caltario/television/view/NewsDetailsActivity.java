/*
 * Shows one news article together with a two-column grid of related items. The article id,
 * category and menu id come from the intent. loadNews runs from both onCreate and onNewIntent, so
 * the same screen can switch to a new article. It resets the view state and the per-article data,
 * builds a fresh adapter and presenter, and then fetchNews asks the presenter for the article and
 * the related page. The presenter answers through HeadlineView callbacks. addItem fills the
 * article views on the UI thread, showHeadline appends related items, and clearItems finishes the
 * related list. shareUrl is built during the load and is read by the three share handlers.
 */
package com.caltario.television.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltario.television.R;
import com.caltario.television.controller.utils.AdBannerLoader;
import com.caltario.television.controller.utils.AppUtils;
import com.caltario.television.view.adapter.MixedNewsAdapter;
import com.bumptech.glide.Glide;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import app.news.presenter.FilteredNewsPresenter;
import app.news.presenter.NewsItem;
import app.news.presenter.view.HeadlineView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NewsDetailsActivity extends AppCompatActivity {

    private String newsId;
    private String catName;
    private String menuId;
    /**
     * Mirrors the related adapter's items in the same order. The span lookup reads it by adapter
     * position, so it must grow in step with relatedAdapter.addItem.
     */
    private ArrayList<NewsItem> newsList = new ArrayList<>();

    private Toolbar toolbar;

    int screenWidth;
    DisplayMetrics displayMetrics;
    private NestedScrollView scrollView;
    private RecyclerView archiveRecycler;
    private LinearLayout topAdLayout;
    private LinearLayout middleAdLayout;
    private ImageView bannerImage;
    private CardView moreNewsCard;
    Animation fadeInAnimation;

    /**
     * Counts related items of kind "list_news" for the current article. Its parity decides in
     * clearItems whether the last grid cell is dropped.
     */
    private int listNewsCount = 0;

    private TextView titleView;
    private TextView pubTimeView;
    private TextView firstHalfView;
    private TextView nextHalfView;
    private CircularProgressBar progressBar;
    private MixedNewsAdapter relatedAdapter;

    private FilteredNewsPresenter newsLoader;

    ShareDialog shareDialog;

    /**
     * Becomes site url + news id in loadNews, then showNews appends "/" and the title. For
     * example, id "42" and title "Rain" give the site url followed by "42/Rain".
     */
    String shareUrl = "";

    /**
     * Fills the article views. The body text is taken from the HTML details, split into the first
     * <p> paragraph and all paragraphs after it.
     */
    private void showNews(NewsItem news) {
        // Appends to whatever loadNews set, so loadNews must reset shareUrl before each article or
        // titles would pile up.
        shareUrl += "/";
        shareUrl += news.getTitle();
        titleView.setText(news.getTitle());
        pubTimeView.setText(news.getTime());
        // The image is sized to the screen width minus 10 pixels by 150 pixels.
        Glide.with(this.getApplicationContext())
                .load(news.getImage())
                .override(screenWidth - 10, 150)
                .into(bannerImage);

        String htmlContent = news.getDetails();

        try {
            // Only <p> elements count, and element.text() drops their inner markup.
            Elements elements = Jsoup.parse(htmlContent).select("p");
            int i = 0;
            String firstHalfNews = "";
            StringBuilder nextHalfNews = new StringBuilder();

            for (Element element : elements) {
                String text = element.text();
                // Paragraph 0 goes to the top view and the rest are joined with blank lines. With
                // 3 paragraphs, i ends at 3, so the second view shows paragraphs two and three and
                // the middle ad loads.
                if (i == 0) {
                    firstHalfNews = text;
                } else {
                    nextHalfNews.append(text).append("\n\n");
                }
                i = i + 1;
            }

            firstHalfView.setText(firstHalfNews);
            // The second half shows every paragraph after the first, and is hidden when there is
            // none.
            nextHalfView.setText(nextHalfNews.toString());
            nextHalfView.setVisibility(i > 1 ? View.VISIBLE : View.GONE);

            // With three or more paragraphs, the middle ad is loaded. With exactly two, it is
            // hidden. With zero or one, it is not touched.
            if (i > 2) {
                String middleAdId = "YOUR_MIDDLE_AD_UNIT_ID";
                AdBannerLoader.loadBannerAd(NewsDetailsActivity.this, middleAdLayout, fadeInAnimation, middleAdId);
            } else if (i==2) {
                middleAdLayout.setVisibility(View.GONE);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Resets the screen to a loading state and loads the article named by the intent's extras.
     */
    private void loadNews(Intent intent) {
        scrollView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        moreNewsCard.setVisibility(View.GONE);
        archiveRecycler.setVisibility(View.GONE);

        newsId = intent.getStringExtra("NEWS_ID");
        catName = intent.getStringExtra("CAT_NAME");
        menuId = intent.getStringExtra("MENU_ID");

        // each loaded article starts from a fresh share url and related list
        shareUrl = getString(R.string.news_site_url) + newsId;
        // Empties the mirror list together with the new adapter below, so span lookups never index
        // items from the previous article.
        newsList.clear();
        listNewsCount = 0;

        // Returns to the top when the screen is reused for another article through onNewIntent.
        scrollView.scrollTo(0, 0);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;

        // A new, empty adapter replaces the old one, so related items from the previous article
        // disappear.
        relatedAdapter = new MixedNewsAdapter(this, new ArrayList<NewsItem>(), screenWidth);
        archiveRecycler.setAdapter(relatedAdapter);

        newsLoader = new FilteredNewsPresenter(getApplicationContext(),
                new HeadlineView() {
                    @Override
                    public void clearItems() {
                        // When the related list has "list_news" items and their count is odd, such
                        // as 5, the last adapter item is removed and the "more news" card is
                        // shown. The grid itself is shown in every case.
                        if (listNewsCount > 0) {
                            if (listNewsCount % 2 != 0) {
                                relatedAdapter.removeLastItem();
                            }
                            moreNewsCard.setVisibility(View.VISIBLE);
                        }
                        archiveRecycler.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void showError(String msg) {

                    }

                    @Override
                    public void showHeadline(NewsItem item) {
                        if (item.getKind().equals("list_news")) {
                            listNewsCount++;
                        }
                        newsList.add(item);
                        relatedAdapter.addItem(item);
                    }

                    @Override
                    public void addItem(final NewsItem item) {
                        // The callback may arrive off the main thread, and view changes must run
                        // on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showNews(item);
                                scrollView.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                // The top banner is requested only once an article has been shown.
                                String topAdId = "YOUR_TOP_AD_UNIT_ID";
                                AdBannerLoader.loadBannerAd(NewsDetailsActivity.this, topAdLayout, fadeInAnimation, topAdId);
                            }
                        });
                    }
                }
        );
        fetchNews();
    }

    /**
     * Sends two requests with the same id, category and menu id: one for the article itself and
     * one for the related page.
     */
    private void fetchNews() {
        newsLoader.loadFilteredNews(newsId, catName, menuId);
        newsLoader.loadFilteredNewsPage(newsId, catName, menuId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);

        shareDialog = new ShareDialog(NewsDetailsActivity.this);
        // This value is replaced in loadNews, which builds the url from the news id.
        shareUrl = getString(R.string.news_site_url);
        scrollView = findViewById(R.id.single_news_main);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.categories));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The second setup leaves the title empty in place of the categories title set just above.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;

        titleView = findViewById(R.id.tv_title_single);
        pubTimeView = findViewById(R.id.tv_pubtime_single);

        firstHalfView = findViewById(R.id.tv_first_half_single);
        nextHalfView = findViewById(R.id.tv_next_half_single);

        moreNewsCard = findViewById(R.id.more_news);
        bannerImage = findViewById(R.id.banner_single_news);
        progressBar = findViewById(R.id.pb_details);

        topAdLayout = findViewById(R.id.ba_single_news_top);
        middleAdLayout = findViewById(R.id.ad_middle_single);

        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);

        archiveRecycler = findViewById(R.id.rv_archive_news);
        archiveRecycler.setHasFixedSize(true);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(NewsDetailsActivity.this, 2);
        // Ad items of kind "ad_news" span both columns, and every other item takes one. The
        // position indexes newsList, which must hold as many items as the adapter.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (newsList.get(position).getKind().equals("ad_news")) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });

        archiveRecycler.setLayoutManager(gridLayoutManager);
        archiveRecycler.setItemAnimator(new DefaultItemAnimator());
        // Runs last because loadNews touches the views and the layout manager set up above.
        loadNews(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads the screen for the new intent's article instead of opening another screen.
        loadNews(intent);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.search) {
            Intent searchIntent = new Intent(this, SearchActivity.class);
            startActivity(searchIntent);
            overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
            return true;
        }

        if (id == R.id.live) {
            Intent liveTvIntent = new Intent(this, LiveTVActivity.class);
            startActivity(liveTvIntent);
            overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
            return true;
        }

        if (id == android.R.id.home) {
            onBackPressed();
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void shareEmail(View v) {
        // The share text is the current shareUrl, so it reflects the article most recently shown.
        Intent intent = AppUtils.createShareIntent(shareUrl);

        startActivity(intent);
    }

    public void shareFB(View v) {
        ShareLinkContent.Builder shareBuilder = new ShareLinkContent.Builder();
        shareBuilder.setQuote(getString(R.string.app_name));
        shareBuilder.setContentUrl(Uri.parse(shareUrl));
        ShareLinkContent content = shareBuilder.build();

        // The dialog is shown only when the share dialog reports that it can show this link
        // content.
        if (shareDialog.canShow(content)) {
            shareDialog.show(content);
        }
    }

    public void shareTwitter(View v) {
        String tweetUrl = "http://www.twitter.com/intent/tweet?url=" + shareUrl + "&text=" + getString(R.string.app_name);
        // ACTION_VIEW on the tweet url opens it in whatever app handles the link.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(tweetUrl));
        startActivity(intent);
    }

}
