/*
 * Loads the category list and the news for the category screen into a CategoryView. loadCategories
 * answers at once from CategoryProvider. loadCategoryNews and loadTopNews post a "cat_news"
 * request and hand the response to a parse task that builds NewsItems in the background. The
 * top-news task delivers the first five items as one list and streams the rest. The category task
 * streams every item tagged with its menu and then reports completion through showStatus.
 */
package app.network.loaders;

import android.content.Context;
import android.os.AsyncTask;

import com.caltario.television.controller.utils.API;
import com.caltario.television.controller.utils.AppUtils;
import com.caltario.television.controller.utils.RequestManager;

import app.news.presenter.NewsItem;
import app.news.presenter.view.CategoryView;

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

public class NewsLoader {

    private CategoryView view;
    private Context context;
    public NewsLoader(Context context, CategoryView view) {
        this.view = view;
        this.context = context;
    }

    /**
     * No network call is made; the view receives CategoryProvider's fixed list synchronously.
     */
    public void loadCategories() {
        view.showCategories(new CategoryProvider(context).getCategories());
    }

    /**
     * menu and newsType become the "menu" and "type" keys of the "cat_news" payload. For example,
     * ("sports", "news") sends menu=sports and type=news, with no page key.
     */
    public void loadCategoryNews(final String menu, final String newsType) {

        Map<String, String> keys = new HashMap<>();
        keys.put("menu", menu); keys.put("type", newsType);
        final String url = API.BASE_URL;
        final String data = new AppUtils(context).buildRequestData("cat_news", keys);

        Request<String> strRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // menu is handed to the task, so every streamed item and the final status
                        // are tagged with the requested menu.
                        new CategoryParseTask(context, view, menu).execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // getMessage() can be null when the error carries no message.
                        view.showError(error.getMessage());
                    }
                })
        {
            // The payload is sent as the single form field "data".
            @Override
            protected Map<String, String> getParams(){
                Map<String, String>  params = new HashMap<>();
                params.put("data", data);
                return params;
            }
        };
        // The timeout is RequestManager.requestTimeoutMs per attempt, with one retry.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(
                RequestManager.requestTimeoutMs, 1, 1.0f));
        RequestManager.getInstance(context).addToRequestQueue(strRequest);
    }

    // Latest News Loader
    public void loadTopNews() {

        // The request is the same as loadCategoryNews("top", "news"); only the parsing differs,
        // through TopNewsParseTask.
        Map<String, String> keys = new HashMap<>();
        keys.put("menu", "top"); keys.put("type", "news");
        final String url = API.BASE_URL;
        final String data = new AppUtils(context).buildRequestData("cat_news", keys);

        Request<String> strRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        new TopNewsParseTask(context, view).execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        view.showError(error.getMessage());
                    }
                })
        {
            @Override
            protected Map<String, String> getParams(){
                Map<String, String>  params = new HashMap<>();
                params.put("data", data);
                return params;
            }
        };
        strRequest.setRetryPolicy(new DefaultRetryPolicy(
                RequestManager.requestTimeoutMs, 1, 1.0f));
        RequestManager.getInstance(context).addToRequestQueue(strRequest);
    }


    // Latest News Parser
    public static class TopNewsParseTask extends AsyncTask<String, NewsItem, String> {

        /**
         * Held weakly and read only to format times; get() can return null once the context is
         * collected.
         */
        private WeakReference<Context> contextRef;
        private CategoryView view;

        /**
         * Only the first limit articles are kept here; later ones are published one by one.
         */
        private ArrayList<NewsItem> items = new ArrayList<>();
        /**
         * With limit 5 and 8 articles, indices 0 to 4 go to showItems and 5 to 7 go to showItem.
         * showItem is called during parsing, so those three reach the view before the batch of
         * five.
         */
        private int limit = 5;

        TopNewsParseTask(Context context, CategoryView view) {
            this.contextRef = new WeakReference<Context>(context);
            this.view = view;
        }

        @Override
        protected String doInBackground(String... params) {

            String resString = params[0];
            try {
                // The response is expected to have an array under the news key. A missing field
                // ends the loop, and the articles parsed so far are kept.
                JSONObject jsonRes = new JSONObject(resString);
                JSONArray NewsArray = jsonRes.getJSONArray("CALTARIO_NEWS");
                for (int i = 0; i < NewsArray.length(); i++) {

                    JSONObject newsObject = NewsArray.getJSONObject(i);
                    // Every item from this task gets category "top" and kind "news", whatever its
                    // menuid is.
                    String
                            id = newsObject.getString("newsid"),
                            menuId = newsObject.getString("menuid"),
                            categoryName = "top",
                            kindName = "news",
                            newsTitle = newsObject.getString("newstitle"),
                            newsDetails = AppUtils.stripHtml(newsObject.getString("newsdetails")),
                            newsImageUrl = newsObject.getString("news_image"),
                            newsCreateTime = newsObject.getString("newscreatetime"),
                            categoryImageUrl = "500";

                    String formattedTime = AppUtils.formatDhakaTime(newsCreateTime, contextRef.get());
                    NewsItem news = new NewsItem(
                            id,
                            menuId,
                            categoryName,
                            kindName,
                            newsTitle,
                            newsDetails,
                            formattedTime,
                            newsImageUrl,
                            newsImageUrl,
                            categoryImageUrl);

                    if(i < limit)
                        items.add(news);
                    else publishProgress(news);
                }
            } catch (JSONException j) {
                // a malformed response ends parsing
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // With zero articles, or a failure before the first one, showItems is skipped, so the
            // view gets no batch call.
            if(items.size() != 0) view.showItems(items);
            super.onPostExecute(s);
        }

        @Override
        protected void onProgressUpdate(NewsItem... values) {
            view.showItem(values[0]);
        }
    }

    // Category News Parser
    public static class CategoryParseTask extends AsyncTask<String, NewsItem, String> {

        private WeakReference<Context> contextRef;
        private CategoryView view;

        /**
         * The requested menu; every streamed item and the final showStatus carry it.
         */
        private String category;

        CategoryParseTask(Context context, CategoryView view, String category) {
            this.contextRef = new WeakReference<Context>(context);
            this.view = view;
            this.category = category;
        }

        @Override
        protected String doInBackground(String... params) {

            String resString = params[0];
            try {
                JSONObject jsonRes = new JSONObject(resString);
                JSONArray NewsArray = jsonRes.getJSONArray("CALTARIO_NEWS");
                // The length is read once, so the check for the last index before the extra ad
                // entry uses the same count as the loop.
                int length = NewsArray.length();
                for (int i = 0; i < length; i++) {

                    JSONObject newsObject = NewsArray.getJSONObject(i);
                    String
                            id = newsObject.getString("newsid"),
                            menuId = newsObject.getString("menuid"),
                            categoryName = category,
                            kindName = "list_news",
                            newsTitle = newsObject.getString("newstitle"),
                            newsDetails = AppUtils.stripHtml(newsObject.getString("newsdetails")),
                            newsImageUrl = newsObject.getString("news_image"),
                            newsCreateTime = newsObject.getString("newscreatetime"),
                            categoryImageUrl = "";

                    String formattedTime = AppUtils.formatDhakaTime(newsCreateTime, contextRef.get());
                    NewsItem news = new NewsItem(
                            id,
                            menuId,
                            categoryName,
                            kindName,
                            newsTitle,
                            newsDetails,
                            formattedTime,
                            newsImageUrl,
                            newsImageUrl,
                            categoryImageUrl);

                    // Every article is sent as soon as it is parsed; nothing is kept for a batch
                    // call.
                    publishProgress(news);
                    // For "international", one extra "ad_news" entry follows the last article and
                    // reuses that article's fields but empty details, which LatestNewsAdapter
                    // needs to build the ad; an empty array adds none.
                    if(category.equals("international") && i == (length - 1)) {
                        String adUnitId = "ca-app-pub-0000000000000000/0000000000";
                        publishProgress(new NewsItem(adUnitId,
                                menuId, categoryName, "ad_news", newsTitle,
                                "", formattedTime, newsImageUrl, newsImageUrl,
                                "")
                        );
                    }
                }
            } catch (JSONException j) {
                // a malformed response ends parsing
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Signals that parsing has finished for this menu, also after a parse failure or when
            // there were no articles.
            view.showStatus(category);
            super.onPostExecute(s);
        }

        @Override
        protected void onProgressUpdate(NewsItem... values) {
            // The requested menu is passed as the menuId argument of showItemForMenu.
            view.showItemForMenu(category, values[0]);
        }
    }
}
