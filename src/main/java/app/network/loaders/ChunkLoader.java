/*
 * Fetches one page of a menu's news and turns it into NewsItems for a PageView. loadChunk posts a
 * "chunk_cat_news" request through the shared RequestManager queue. On success the body goes to a
 * ChunkParseTask, which parses it in the background, sends each item to showItem as it is built
 * and finally hands the whole list to showItems. Request errors go to showError, while parse
 * errors only cut the list short.
 */
package app.network.loaders;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.caltario.television.controller.utils.AdConfig;
import com.caltario.television.controller.utils.API;
import com.caltario.television.controller.utils.AppUtils;
import com.caltario.television.controller.utils.RequestManager;

import app.news.presenter.NewsItem;
import app.news.presenter.view.PageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChunkLoader {

    private Context context;
    private PageView view;

    public ChunkLoader(Context context, PageView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Builds the request payload from the menu, the fixed type "news" and the page number as text.
     * For example, menu "sports" and chunk 3 give menu=sports, type=news and page=3, which
     * AppUtils.buildRequestData wraps under the action "chunk_cat_news".
     */
    public void loadChunk(final String menu, int chunk) {

        Map<String, String> keys = new HashMap<>();
        keys.put("menu", menu); keys.put("type", "news");
        keys.put("page", "" + chunk);
        final String url = API.BASE_URL;
        final String data = new AppUtils(context).buildRequestData("chunk_cat_news", keys);

        Request<String> strRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The menu is passed along with the body, so every parsed article carries
                        // the requested menu as its category.
                        new ChunkParseTask(context, view).execute(response, menu);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // getMessage() can return null when the error carries no message, so
                        // showError has to accept null.
                        view.showError(error.getMessage());
                    }
                })
        {
            // The whole payload travels as a single form field named "data" in the POST body.
            @Override
            protected Map<String, String> getParams(){
                Map<String, String>  params = new HashMap<>();
                params.put("data", data);
                return params;
            }
        };
        // Each attempt waits up to RequestManager.requestTimeoutMs, and one retry is allowed
        // before the error listener runs.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(
                RequestManager.requestTimeoutMs, 1, 1.0f));
        RequestManager.getInstance(context).addToRequestQueue(strRequest);
    }


    private static class ChunkParseTask extends AsyncTask<String, NewsItem, String> {

        /**
         * Collects every ad and article in the same order as they are sent one by one through
         * publishProgress, for the final showItems call.
         */
        final ArrayList<NewsItem> items = new ArrayList<>();

        /**
         * The context is held weakly, so a running task does not keep it reachable. get() returns
         * null once the context has been collected.
         */
        private WeakReference<Context> contextRef;
        private PageView view;

        /**
         * Advanced by AppUtils.nextAdUnit at each inserted ad, starting from zero for every task.
         */
        private int adCount = 0;
        ChunkParseTask(Context context, PageView view) {
            this.contextRef = new WeakReference<Context>(context);
            this.view = view;
        }

        @Override
        protected String doInBackground(String... strings) {

            // strings[0] is the raw response body and strings[1] is the menu, matching the execute
            // call in loadChunk.
            String res = strings[0]; String menu = strings[1];
            try {
                // A missing key or wrong type here throws JSONException and skips to the catch.
                // onPostExecute then shows an empty list, and showEmpty is not posted.
                JSONObject jsonRes = new JSONObject(res).getJSONObject("CALTARIO_NEWS");
                int pagelimit = jsonRes.getJSONObject("PAGE_DETAILS")
                        .getInt("page_limit_crossed");
                JSONArray resArray = jsonRes.getJSONArray("ARTICLES");
                // When the page limit is flagged as crossed, no articles are read and showItems
                // later gets an empty list. showEmpty is posted to the main thread, ahead of it.
                if(pagelimit == 1) new Handler(Looper.getMainLooper()).post(view::showEmpty);
                else {
                    // artCtr is the position within a block: 1 marks the header article and 2 to 7
                    // mark list articles. With 15 articles, article 1 is a header and 2 to 7 are
                    // list items. An ad then precedes article 8, which becomes a header, 9 to 14
                    // are list items, and another ad precedes article 15.
                    int artCtr = 1;
                    for (int i = 0; i < resArray.length(); i++) {
                        JSONObject newsObject = resArray.getJSONObject(i);
                        String
                                id = newsObject.getString("newsid"),
                                menuId = newsObject.getString("menuid"),
                                categoryName = menu,
                                kindName = "header_news",
                                newsTitle = newsObject.getString("newstitle"),
                                newsDetails = AppUtils.stripHtml(newsObject.getString("newsdetails")),
                                newsImageUrl = newsObject.getString("news_image"),
                                newsCreateTime = newsObject.getString("newscreatetime"),
                                categoryImageUrl = "500";
                        // If the context has been collected, null is what gets passed to the
                        // formatter.
                        String formattedTime = AppUtils.formatDhakaTime(newsCreateTime, contextRef.get());
                        if (artCtr != 1) {
                            // after seven articles an ad is inserted and the next article opens a new header block
                            if(artCtr == 8) {
                                adCount = AppUtils.nextAdUnit(adCount);
                                kindName = "ad_news"; artCtr = 1; NewsItem ad =
                                        new NewsItem(AdConfig.AD_UNIT_ID,
                                                "",
                                                "",
                                                kindName,
                                                "", "", "", "",
                                                "", "");
                                items.add(ad);
                                publishProgress(ad);
                                kindName = "header_news";
                            }
                            else kindName = "list_news";
                        }
                        // The item sent to showItem and the one kept for showItems are separate
                        // instances with equal fields, so a later setDetails on one does not
                        // change the other.
                        NewsItem newsItem = new NewsItem(id,
                                menuId,
                                categoryName,
                                kindName,
                                newsTitle,
                                newsDetails,
                                formattedTime,
                                newsImageUrl,
                                newsImageUrl,
                                categoryImageUrl);
                        publishProgress(newsItem);
                        items.add(new NewsItem(id,
                                menuId,
                                categoryName,
                                kindName,
                                newsTitle,
                                newsDetails,
                                formattedTime,
                                newsImageUrl,
                                newsImageUrl,
                                categoryImageUrl));
                        artCtr++;
                    }
                }
            }
            catch (JSONException j) {
                // a malformed response ends parsing
            }
            // The result is never read; onPostExecute uses the items field instead.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Also runs after a parse failure, so the view gets the items that were built before
            // the failure.
            view.showItems(items);
        }

        @Override
        protected void onProgressUpdate(NewsItem... values) {
            // Each publishProgress call sends exactly one item, so only values[0] is read.
            view.showItem(values[0]);
        }
    }
}
