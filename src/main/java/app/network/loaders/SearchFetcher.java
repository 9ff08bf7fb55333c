/*
 * Runs a news search and streams the results into an ArticlePresenter. searchNews posts the query
 * text, and SearchParseTask parses the reply in the background. The task strips HTML from each
 * article body and groups articles in fives, with a header item first and an ad entry between
 * groups. Each item goes to showDetail, loadHeadlines is called when parsing ends, and only
 * network failures reach showError.
 */
package app.network.loaders;

import android.content.Context;
import android.os.AsyncTask;

import app.news.presenter.ArticlePresenter;
import app.news.presenter.NewsItem;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.caltario.television.controller.utils.API;
import com.caltario.television.controller.utils.AdConfig;
import com.caltario.television.controller.utils.AppUtils;
import com.caltario.television.controller.utils.RequestManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFetcher {

    private Context context;
    private ArticlePresenter listener;

    public SearchFetcher(Context context, ArticlePresenter listener) {
        this.context = context;
        this.listener = listener;
    }

    public void searchNews(final String query) {
        final Map<String, String> params_search = new HashMap<>();
        // The query is passed through as given; no trimming or empty check happens here.
        params_search.put("search_txt", query);
        params_search.put("type", "news");

        String request_url = API.BASE_URL;
        final String requestData = new AppUtils(context).buildRequestData("search_news", params_search);

        Request<String> stringRequest = new StringRequest(Request.Method.POST, request_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        SearchParseTask bgTask = new SearchParseTask(context, listener);
                        bgTask.execute(new String[]{response});
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.showError(error.getMessage());
                    }

                }) {
            @Override
            protected Map<String, String> getParams() {
                final Map<String, String> params = new HashMap<>();
                params.put("data", requestData);
                return params;
            }
        };
        // One retry, with Volley doubling the timeout for it because of the 1.0 multiplier.
        stringRequest.setRetryPolicy((new DefaultRetryPolicy(
                RequestManager.requestTimeoutMs,
                1,
                1.0F)));
        RequestManager.getInstance(context).addToRequestQueue(stringRequest);
    }

    private static class SearchParseTask extends AsyncTask<String, NewsItem, String> {

        private int adCount;
        private WeakReference<Context> contextRef;
        private ArticlePresenter listener;

        SearchParseTask(Context context, ArticlePresenter listener) {
            super();
            adCount = 0;
            contextRef = new WeakReference<>(context);
            this.listener = listener;
        }

        protected String doInBackground(String... args) {
            String json = args[0];

            try {
                JSONObject objData = new JSONObject(json);
                JSONArray jsonMainNode = objData.getJSONArray("CALTARIO_NEWS");

                // Position within the current group of five, from 1 to 6; 6 means a group has just
                // closed.
                int newsItr = 1;
                String newsType = "header_news";

                for (int i = 0; i < jsonMainNode.length(); i++) {

                    JSONObject newsObject = jsonMainNode.getJSONObject(i);
                    String newsId = newsObject.getString("newsid");
                    String menuId = newsObject.getString("menuid");
                    String newsTitle = newsObject.getString("newstitle");
                    // HTML is stripped only here; the news loader keeps newsdetails as sent.
                    String newsDetail = AppUtils.stripHtml(newsObject.getString("newsdetails"));
                    String imageUrl = newsObject.getString("news_image");
                    String newsTime = AppUtils.formatDhakaTime(newsObject.getString("newscreatetime"), contextRef.get());

                    // each group starts with a header item; an ad entry closes every group of five
                    newsType = "header_news";
                    if (newsItr!=1) {
                        newsType = "list_news";

                        // Trace: articles 1 to 5 see newsItr 1 to 5, so the 1st is a header and 2
                        // to 5 are list items; article 6 sees 6, an ad is published, the count
                        // restarts at 1 and article 6 becomes the next header. Ads thus come
                        // before articles 6, 11 and 16, and a result of exactly five has none.
                        if (newsItr==6) {
                            newsItr=1;
                            newsType = "header_news";
                            adCount = AppUtils.nextAdUnit(adCount);

                            NewsItem item = new NewsItem(
                                    AdConfig.AD_UNIT_ID,
                                    "",
                                    "",
                                    "ad_news",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "",
                                    "");
                            publishProgress(item);
                        }
                    }


                    // Every search result gets the fixed category "archive" and the fixed last
                    // argument "500", where the news loaders pass an empty string.
                    NewsItem item = new NewsItem(
                            newsId,
                            menuId,
                            "archive",
                            newsType,
                            newsTitle,
                            newsDetail,
                            newsTime,
                            imageUrl,
                            imageUrl,
                            "500"
                    );

                    publishProgress(item);
                    newsItr++;
                }


            } catch (JSONException ex) {
            }
            // A JSONException is swallowed; results already published stay and loadHeadlines still
            // runs.
            return null;
        }

        protected void onProgressUpdate(NewsItem... item) {
            // Receives header, list and ad entries in their published order.
            listener.showDetail(item[0]);
        }

        protected void onPostExecute(String result) {

            // Runs after all queued showDetail calls.
            listener.loadHeadlines();

        }

    }
}
