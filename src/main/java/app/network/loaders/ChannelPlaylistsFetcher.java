/*
 * Loads one page of a channel's playlists and streams them into a FeedPresenter.
 * loadChannelPlaylists posts the channel name and page number, and PlaylistParseTask parses the
 * reply in the background. The task first reports the page's slider_limit through showPage. It
 * then either signals showEmpty when page_limit is 1 or publishes each playlist to showFeed, with
 * an ad entry after every ninth. finishLoading closes each parse, while network errors go to
 * reportFailure.
 */
package app.network.loaders;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import app.news.presenter.FeedPresenter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.caltario.television.controller.utils.API;
import com.caltario.television.controller.utils.AdConfig;
import com.caltario.television.controller.utils.AppUtils;
import com.caltario.television.controller.utils.PlaylistItem;
import com.caltario.television.controller.utils.RequestManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelPlaylistsFetcher {
    private Context context;
    private FeedPresenter listener;

    public ChannelPlaylistsFetcher(Context context, FeedPresenter listener) {
        this.context = context;
        this.listener = listener;
    }

    public void loadChannelPlaylists(final String chTitle, final int pageNo){
        Map<String, String> params_chlist = new HashMap<>();
        params_chlist.put("channel_name_en", chTitle);
        // The page number is sent as its decimal string, so pageNo 2 becomes "2".
        params_chlist.put("page", ""+pageNo);

        final String request_url = API.YOUTUBE_BASE_URL;
        final String requestData = new AppUtils(context).buildRequestData("channel_lists", params_chlist);

        Request<String> stringRequest = new StringRequest(
                Request.Method.POST, request_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        PlaylistParseTask bgTask = new PlaylistParseTask(context, listener);
                        bgTask.execute(new String[]{response});

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        listener.reportFailure(error.getMessage());
                    }

                }) {
            @Override
            protected Map<String, String> getParams() {
                final Map<String, String> params = new HashMap<String, String>();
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

    /**
     * Parsing runs in doInBackground, while showFeed and finishLoading run on the main thread
     * through AsyncTask's callbacks.
     */
    private static class PlaylistParseTask extends AsyncTask<String, PlaylistItem, String> {
        private int adCount = 0;
        /**
         * Only a weak reference is stored, so the task does not by itself keep the context alive;
         * it is read solely for formatting publication times.
         */
        private WeakReference<Context> contextRef;
        private FeedPresenter listener;

        PlaylistParseTask(Context context, FeedPresenter listener) {
            super();
            contextRef = new WeakReference<>(context);
            this.listener = listener;
        }

        protected String doInBackground(String... args) {
            String json = args[0];
            try {
                JSONObject objData = new JSONObject(json);
                JSONObject jsonMainNode = objData.getJSONObject("CALTARIO_NEWS");

                // PLAYLISTS is read before PAGE_DETAILS, so a missing playlist array means neither
                // showPage nor any item is sent; only finishLoading runs.
                JSONArray jvArray = jsonMainNode.getJSONArray("PLAYLISTS");

                JSONObject jPagePosition = jsonMainNode.getJSONObject("PAGE_DETAILS");
                int slider_limit = jPagePosition.getInt("slider_limit");

                // showPage and showEmpty are posted to the main thread, where showFeed runs too,
                // ahead of the playlists.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(() -> listener.showPage(slider_limit));

                // page_limit is read after showPage is posted, so showPage still fires when
                // page_limit is absent.
                int page_limit = jPagePosition.getInt("page_limit");

                // A page_limit of exactly 1 skips the playlist array entirely, even if it holds
                // entries.
                if (page_limit == 1) {
                    mainHandler.post(listener::showEmpty);
                } else {
                    // Ad counter, reset to 0 and then incremented back to 1 after each ad. Trace:
                    // playlists 1 to 8 leave viItr at 2 to 9, the ninth sees 9 and gets an ad
                    // after it, and the count restarts, so ads follow playlists 9, 18 and 27,
                    // including when the ninth is the last.
                    int viItr = 1;
                    for (int i = 0; i < jvArray.length(); i++) {
                        PlaylistItem playlistItem = new PlaylistItem();

                        JSONObject vObj = jvArray.getJSONObject(i);
                        String playlist_title = vObj.getString("playlist_title");
                        String playlist_description = vObj.getString("description");
                        String published_at = vObj.getString("publishedAt");
                        published_at = AppUtils.formatUtcTime(published_at, contextRef.get());
                        String thumb_url = vObj.getString("thumbnail");
                        String playlist_id = vObj.getString("playlist_id");
                        String item_count = vObj.getString("itemCount");
                        String channel_id = vObj.getString("channel_id");
                        String channel_title = vObj.getString("channel_title");

                        playlistItem.setTitle(playlist_title);
                        playlistItem.setDescription(playlist_description);
                        playlistItem.setPublishedAt(published_at);
                        playlistItem.setThumbnail(thumb_url);
                        playlistItem.setPlaylistId(playlist_id);
                        playlistItem.setItemCount(item_count);
                        playlistItem.setChannelId(channel_id);
                        playlistItem.setChannelTitle(channel_title);
                        // Real playlists are tagged "yt_list" and ad entries "yt_ad"; an ad entry
                        // carries AdConfig.AD_UNIT_ID in its playlist id field and has no title.
                        playlistItem.setItemType("yt_list");


                        publishProgress(playlistItem);

                        // an ad entry follows every ninth playlist
                        if (viItr == 9) {
                            viItr = 0;
                            PlaylistItem playItemAd = new PlaylistItem();

                            adCount = AppUtils.nextAdUnit(adCount);
                            playItemAd.setPlaylistId(AdConfig.AD_UNIT_ID);
                            playItemAd.setDescription("");
                            playItemAd.setItemType("yt_ad");

                            publishProgress(playItemAd);
                        }

                        viItr++;
                    }
                }

            } catch (JSONException ex) {
            }
            // A JSONException stops the loop silently: items already published stay, and
            // onPostExecute still calls finishLoading.
            return null;
        }

        protected void onProgressUpdate(PlaylistItem... playlistItem) {

            listener.showFeed(playlistItem[0]);
        }

        protected void onPostExecute(String result) {

            // Delivered after every queued showFeed call, and also when page_limit was 1.
            listener.finishLoading();

        }
    }
}
