/*
 * Lists news search results. Each call to search clears the list and the count, then asks
 * ArticlePresenter for matches. Results arrive through DetailView callbacks. showDetail appends
 * each item and counts it. hideLoading and showError both end in updateEmptyState, which hides the
 * spinner and shows the not-found layout when nothing arrived. Queries come from the launch
 * intent, from new ACTION_SEARCH intents, and from every text change in the toolbar SearchView.
 */
package com.caltario.television.view;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltario.television.R;
import com.caltario.television.view.adapter.NewsAdapter;

import app.news.presenter.ArticlePresenter;
import app.news.presenter.NewsItem;
import app.news.presenter.view.DetailView;

import java.util.ArrayList;

public class SearchActivity extends AppCompatActivity {
    private ArticlePresenter searcher;
    private LinearLayout notFoundLayout;
    private Toolbar toolbar;
    private RecyclerView resultsRecycler;
    private ProgressBar progressBar;
    private NewsAdapter resultsAdapter;

    /**
     * Counts items delivered for the current query only. search resets it to 0.
     */
    private int resultCount = 0;

    /**
     * Replaces the adapter and layout manager with new ones so the results of an earlier query do
     * not mix with the new ones.
     */
    private void search(String key) {
        progressBar.setVisibility(View.VISIBLE);
        notFoundLayout.setVisibility(View.GONE);
        resultCount = 0;
        resultsAdapter = null;
        resultsRecycler.setLayoutManager(null);
        resultsRecycler.setAdapter(null);
        resultsAdapter = new NewsAdapter(this, new ArrayList<NewsItem>());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        resultsRecycler.setLayoutManager(linearLayoutManager);
        resultsRecycler.setAdapter(resultsAdapter);
        // The results arrive later through the DetailView callbacks set up in onCreate.
        searcher.loadArticle(key);
    }

    /**
     * Only ACTION_SEARCH intents start a search, and other actions are ignored.
     */
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String key = intent.getStringExtra(SearchManager.QUERY);
            search(key);
        }
    }

    /**
     * For example, a query that ends with no showDetail calls leaves resultCount at 0, so the
     * not-found layout appears.
     */
    private void updateEmptyState() {
        progressBar.setVisibility(View.GONE);
        notFoundLayout.setVisibility((resultCount != 0) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = findViewById(R.id.progressBar_news);
        notFoundLayout = findViewById(R.id.notfound);
        // Stays hidden until a search reports its end through updateEmptyState.
        notFoundLayout.setVisibility(View.GONE);

        resultsRecycler = findViewById(R.id.rv_search);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        resultsRecycler.setLayoutManager(linearLayoutManager);
        resultsRecycler.setItemAnimator(new DefaultItemAnimator());
        resultsAdapter = new NewsAdapter(this, new ArrayList<NewsItem>());
        resultsRecycler.setAdapter(resultsAdapter);

        searcher = new ArticlePresenter(this, new DetailView() {
            @Override
            public void hideLoading() {
                updateEmptyState();
            }

            @Override
            public void showError(String message) {
                // An error is shown the same way as a finished search, so a failure with no
                // results also shows not-found.
                updateEmptyState();
            }

            @Override
            public void showDetail(NewsItem item) {
                resultCount++;
                resultsAdapter.addItem(item);
            }
        });

        if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            String key = getIntent().getStringExtra(SearchManager.QUERY);
            search(key);
        } else {
            // Otherwise the empty query lists every article.
            search("");
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The search item's action view is the SearchView, wired to this activity's searchable
        // configuration.
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSubmitButtonEnabled(true);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to the SearchView, which sends a search intent
                // built from the searchable info.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Each keystroke starts a new search, which resets the list and the count.
                search(query);
                return false;
            }
        });
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A search submitted while this screen is open arrives here rather than in onCreate.
        handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.live) {
            Intent liveTvIntent = new Intent(this, LiveTVActivity.class);
            startActivity(liveTvIntent);
            return true;
        }

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
