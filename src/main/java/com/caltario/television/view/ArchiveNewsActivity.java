/*
 * Shows the news for one date in a two-column grid, with full-width ad entries mixed in. onCreate
 * reads the date from the "news_date" extra and, only when that extra is present, posts a request
 * through the shared Volley queue. The reply string goes to NewsLoadTask, which parses it in the
 * background into the activity's newsItems list. On the main thread the task then hides the
 * progress bar and attaches a SimilarNewsAdapter, which the toolbar search box filters once it
 * exists. Request errors show a toast and, if nothing was loaded, the not-found view.
 */
package com.caltario.television.view;

import android.app.SearchManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltario.television.R;
import com.caltario.television.controller.utils.API;
import com.caltario.television.controller.utils.AdConfig;
import com.caltario.television.controller.utils.AppUtils;
import com.caltario.television.controller.utils.RequestManager;
import com.caltario.television.view.adapter.SimilarNewsAdapter;

import app.news.presenter.NewsItem;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchiveNewsActivity extends AppCompatActivity {
    /**
     * Shared list: NewsLoadTask fills it, the span lookup reads it by position, and the adapter is
     * built over it.
     */
    private ArrayList<NewsItem> newsItems = new ArrayList<>();

    private RecyclerView recyclerView;

    private LinearLayout notFoundView;
    private SimilarNewsAdapter adapter;
    /**
     * Starts as today's date and is replaced by the "news_date" extra when one is given.
     */
    private String searchDate;
    private SearchView searchView;
    private CircularProgressBar progressBar;
    private Toolbar toolbar;
    /**
     * Counts news entries only, never ad entries; onPostExecute checks whether it is odd.
     */
    private int newsCount = 0;
    /**
     * The toast always shows, but the not-found view replaces the progress bar only when the list
     * is still empty, so an error after items exist keeps them on screen.
     */
    private void showError(String error){
        Toast.makeText(this,error,Toast.LENGTH_SHORT).show();
        if (newsItems.size() ==0){
            progressBar.setVisibility(View.GONE);
            notFoundView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Wraps "search_date" and "type" through AppUtils.buildRequestData under the "archive_news"
     * action, then sends the result as the single "data" form field of a POST to API.BASE_URL.
     */
    private void loadArchiveNews(){
        final Map<String, String> requestParams = new HashMap<>();
        requestParams.put("search_date",searchDate);
        requestParams.put("type","news");

        String url  = API.BASE_URL;
        final String requestData = new AppUtils(this).buildRequestData("archive_news",requestParams);

        Request<String> request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Hands the raw body to NewsLoadTask so the JSON parsing runs off the main thread.
                new NewsLoadTask(ArchiveNewsActivity.this).execute(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showError(error.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> map = new HashMap<String,String>();
                map.put("data",requestData);
                return map;
            }
        };
        // Uses RequestManager's shared timeout and allows one retry after the first attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(RequestManager.requestTimeoutMs, 1, 1f));
        RequestManager.getInstance(this).addToRequestQueue(request);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive_news);
        // Without the extra the date stays today's date and no request is sent.
        searchDate = AppUtils.getTodayDate();
        if(getIntent().hasExtra("news_date")){
            searchDate = getIntent().getStringExtra("news_date");
            loadArchiveNews();
        }
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(searchDate);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        progressBar = findViewById(R.id.progressBar_news);
        notFoundView = findViewById(R.id.notfound);
        recyclerView = findViewById(R.id.rv_archive_news);


        // Two columns, which matches the span sizes returned below: a row holds two news entries
        // or one ad entry.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(ArchiveNewsActivity.this, 2);
        // ad entries span both columns, news entries take one
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (newsItems.get(position).getKind().equals("ad_news")) {
                    return 2;
                } else {
                    return 1;
                }
            }
        };
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setSubmitButtonEnabled(true);

        // A failure here is ignored, so the search view still works as a local filter of the
        // adapter.
        try {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        } catch (Exception e) {
        }
        // Submitting and every text change both filter the adapter; before the task has built it,
        // adapter is null and the query is dropped. Returning false leaves the SearchView's
        // default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (adapter != null) {
                    adapter.getFilter().filter(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                if (adapter != null) {
                    adapter.getFilter().filter(query);
                }
                return false;
            }
        });

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public class NewsLoadTask extends AsyncTask<String, NewsItem,String> {
        /**
         * Context is used only to format each item's time; get() returns null once the activity
         * has been collected.
         */
        WeakReference<Context> contextRef;
        /**
         * Advanced through AppUtils.nextAdUnit each time an ad entry is inserted.
         */
        private int adCounter = 0;
        NewsLoadTask(Context context){
            contextRef = new WeakReference<>(context);
        }
        @Override
        protected String doInBackground(String... strings) {
            try {
                String response = strings[0];
                // The response must be an object with a "CALTARIO_NEWS" array. A missing key or
                // bad JSON ends the loop, and entries already added are kept.
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("CALTARIO_NEWS");

                // Counts news entries since the last ad, starting at 1. After eight news entries
                // it reaches 9, so an ad goes in before the ninth, counter resets to 1 and that
                // ninth entry makes it 2. The next ad comes before the seventeenth entry, then the
                // twenty-fifth. With exactly eight entries no ad is added.
                int counter = 1;
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject current = jsonArray.getJSONObject(i);

                    // Every field is read with getString, so an entry missing any of them throws
                    // and stops parsing there; no ad is added for that entry, and earlier entries
                    // stay.
                    String id = current.getString("newsid");
                    String cat_id = current.getString("menuid");
                    String title = current.getString("newstitle");
                    String details = AppUtils.stripHtml(current.getString("newsdetails"));
                    String imgUrl = current.getString("news_image");

                    final String ndate = current.getString("newscreatetime");
                    final String time = AppUtils.formatDhakaTime(ndate, contextRef.get());
                    // an ad entry goes in after every eight news items
                    if(counter!=1 && counter==9){
                        adCounter = AppUtils.nextAdUnit(adCounter);
                        NewsItem n = new NewsItem(AdConfig.AD_UNIT_ID,"","","ad_news","","","","","","");
                        newsItems.add(n);
                        counter =1;
                    }
                    // Kind "list_news" marks a regular entry, while ad entries use "ad_news",
                    // which the span lookup checks; the image URL is passed in two positions.
                    NewsItem tempNews = new NewsItem(id,cat_id,"archive","list_news",
                            title,details,time,imgUrl,imgUrl,"500");
                    newsItems.add(tempNews);
                    // Only news entries increase newsCount, so with ten list entries (eight news,
                    // one ad, one news) it is 9.
                    newsCount++;
                    counter++;
                }

            } catch (JSONException e) {

            }

            // The result is not used; onPostExecute reads the shared list instead.
            return null;
        }

        @Override
        protected void onProgressUpdate(NewsItem... values) {
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the main thread after doInBackground, so views can be touched here.
            progressBar.setVisibility(View.GONE);
            int newsListSize = newsItems.size();
            if(newsListSize == 0){
                notFoundView.setVisibility(View.VISIBLE);
            }else{
                // drop the last entry when the news count is odd
                if (newsCount%2!=0){
                    // The removed entry is always a news entry, because ads are only added right
                    // before a news entry. Example: nine news entries give newsCount 9, so the
                    // ninth is removed, leaving eight news entries and one trailing ad.
                    newsItems.remove(newsListSize-1);
                }
            }

            // Screen width in pixels, passed on to the adapter.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;

            // Built only after parsing, so search queries typed earlier had no adapter to filter.
            adapter = new SimilarNewsAdapter(ArchiveNewsActivity.this,newsItems,width);
            recyclerView.setAdapter(adapter);
        }
    }
}
