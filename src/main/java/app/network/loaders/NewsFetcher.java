/*
 * Fetches news for a HeadlineView in two ways. loadSingleNews asks for one article by id, parses
 * the reply directly in the Volley listener and passes a single "news" item to addItem.
 * loadCategoryNews asks for a category's list and hands the reply to NewsParseTask. The task
 * parses it in the background, drops the article whose id equals subId, interleaves ad entries,
 * sends each item to showHeadline and then calls clearItems. Network errors from both, and parse
 * errors of the single article, go to showError.
 */
package app.network.loaders;

import android.content.Context;
import android.os.AsyncTask;

import app.news.presenter.NewsItem;
import app.news.presenter.view.HeadlineView;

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

public class NewsFetcher {
    private Context context;
    HeadlineView listener;

    public NewsFetcher(Context context, HeadlineView listener) {
        this.context = context;
        this.listener = listener;

    }

    /**
     * id goes out as news_id and itemType as MENU_ID; catId is not sent but is copied into the
     * resulting NewsItem.
     */
    public void loadSingleNews(String id, final String catId, final String itemType) {

        final Map<String, String> params_item = new HashMap<>();
        params_item.put("news_id", id);
        params_item.put("MENU_ID", itemType);
        params_item.put("type", "single_news");

        String request_url = API.BASE_URL;
        final String requestData = new AppUtils(context).buildRequestData("get_single_news", params_item);

        Request<String> stringRequest = new StringRequest(Request.Method.POST, request_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONArray jArray = obj.getJSONArray("CALTARIO_NEWS");
                            // Only the first entry is read. An empty array throws JSONException,
                            // and so does any missing field below; either goes to showError.
                            JSONObject newsObject = jArray.getJSONObject(0);
                            String newsId = newsObject.getString("newsid");
                            String menuId = newsObject.getString("menuid");
                            String newsTitle = newsObject.getString("newstitle");
                            String newsDetails = newsObject.getString("newsdetails");
                            String imageUrl = newsObject.getString("news_image");
                            // Unlike the list task, this uses the fetcher's own context rather
                            // than a weak reference.
                            String newsTime = AppUtils.formatDhakaTime(newsObject.getString("newscreatetime"), context);

                            // The image URL fills two NewsItem arguments and the last one is
                            // empty; the type "news" sets this item apart from the "list_news" and
                            // "ad_news" entries the category task produces.
                            NewsItem item = new NewsItem(
                                    newsId,
                                    menuId,
                                    catId,
                                    "news",
                                    newsTitle,
                                    newsDetails,
                                    newsTime,
                                    imageUrl,
                                    imageUrl,""
                            );

                            listener.addItem(item);
                        } catch (JSONException ex) {
                            listener.showError(ex.getMessage());
                        }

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
                final Map<String, String> params = new HashMap<String, String>();
                params.put("data", requestData);
                return params;
            }
        };

        // Both requests allow one retry; Volley doubles the timeout for it because of the 1.0
        // multiplier.
        stringRequest.setRetryPolicy((new DefaultRetryPolicy(
                RequestManager.requestTimeoutMs,
                1,
                1.0F)));
        RequestManager.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Only catId and itemType are sent; subId stays local and is used by NewsParseTask to leave
     * one article out of the list.
     */
    public void loadCategoryNews(final String subId, final String catId, String itemType) {

        final Map<String, String> params_subitem = new HashMap<>();
        params_subitem.put("menu", catId);
        params_subitem.put("type", "news");
        params_subitem.put("MENU_ID", itemType);

        String request_url = API.BASE_URL;
        final String requestData = new AppUtils(context).buildRequestData("cat_news", params_subitem);

        Request<String> stringRequest = new StringRequest(Request.Method.POST, request_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        NewsParseTask bgTask = new NewsParseTask(context, listener);
                        // doInBackground reads these back by index, so the order must stay
                        // response, subId, catId.
                        bgTask.execute(new String[]{response, subId, catId});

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
                final Map<String, String> params = new HashMap<String, String>();
                params.put("data", requestData);
                return params;
            }
        };

        stringRequest.setRetryPolicy((new DefaultRetryPolicy(
                RequestManager.requestTimeoutMs,
                1,
                1.0F)));
        RequestManager.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Public and static, but its constructor is package-private, so only code in this package can
     * create it.
     */
    public static class NewsParseTask extends AsyncTask<String, NewsItem, String> {
        private int adCount = 0;

        /**
         * Weak so a pending parse does not itself hold the context; formatDhakaTime gets whatever
         * get() returns.
         */
        private WeakReference<Context> contextRef;
        private HeadlineView listener;

        NewsParseTask(Context context, HeadlineView listener) {
            contextRef = new WeakReference<>(context);
            this.listener = listener;
        }

        protected String doInBackground(String... args) {
            String json = args[0];
            String subId = args[1];
            String catId = args[2];

            try {
                JSONObject objData = new JSONObject(json);
                JSONArray jsonMainNode = objData.getJSONArray("CALTARIO_NEWS");

                // Counts kept articles since the last ad, starting at 1; it reaches 7 after six
                // articles.
                int newsItr = 1;
                for (int i = 0; i < jsonMainNode.length(); i++) {
                    JSONObject newsObject = jsonMainNode.getJSONObject(i);
                    String newsId = newsObject.getString("newsid");
                    String menuId = newsObject.getString("menuid");
                    String newsTitle = newsObject.getString("newstitle");
                    String newsDetail = newsObject.getString("newsdetails");
                    String imageUrl = newsObject.getString("news_image");
                    // Every field, time included, is read before the subId check, so the skipped
                    // article must also be complete or its JSONException ends the loop.
                    String newsTime = AppUtils.formatDhakaTime(newsObject.getString("newscreatetime"), contextRef.get());

                    // the news item that is already shown is skipped
                    if (!subId.equals(newsId)) {

                        // an ad entry goes in before every sixth news item
                        if (newsItr==7) {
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
                            // Trace: kept articles 1 to 6 raise newsItr to 7, so an ad goes before
                            // the 7th; newsItr restarts at 1 and the 7th article pushes it to 2,
                            // so ads precede the 7th, 13th and 19th kept articles. An ad is only
                            // emitted when another article follows, so a list of exactly six gets
                            // none.
                            newsItr=1;
                        }

                        // List entries carry catId from the caller and type "list_news"; ad
                        // entries carry AdConfig.AD_UNIT_ID in the id slot and empty strings
                        // elsewhere.
                        NewsItem item = new NewsItem(
                                newsId,
                                menuId,
                                catId,
                                "list_news",
                                newsTitle,
                                newsDetail,
                                newsTime,
                                imageUrl,
                                imageUrl,""
                        );
                        publishProgress(item);
                        newsItr++;
                    }
                }

            } catch (JSONException ex) {
            }
            // A JSONException ends the loop silently, so items published so far stay and
            // onPostExecute still runs; nothing from this task reaches showError.
            return null;
        }

        protected void onProgressUpdate(NewsItem... item) {
            listener.showHeadline(item[0]);
        }

        protected void onPostExecute(String result) {

            // Called once, after every queued showHeadline.
            listener.clearItems();
            super.onPostExecute(result);

        }
    }

}
