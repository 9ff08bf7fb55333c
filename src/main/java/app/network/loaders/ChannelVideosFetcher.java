/*
 * Loads one page of videos for a channel playlist and streams them into a FeedPresenter.
 * loadChannelVideos posts the channel name, page number and playlist id, and VideoParseTask parses
 * the reply in the background. The task passes slider_limit to setPage. It then either calls
 * refreshFeed when page_limit is 1 or publishes each video to showNotice, with an ad entry after
 * every ninth. hideRefresh ends each parse, and network errors go to reportError.
 */
package app.network.loaders;

import android.content.Context;
import android.os.AsyncTask;

import app.news.presenter.FeedPresenter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.caltario.television.controller.utils.API;
import com.caltario.television.controller.utils.AdConfig;
import com.caltario.television.controller.utils.AppUtils;
import com.caltario.television.controller.utils.RequestManager;
import com.caltario.television.controller.utils.VideoItem;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelVideosFetcher {
    private Context context;
    private FeedPresenter listener;

    public ChannelVideosFetcher(Context context, FeedPresenter listener) {
        this.context = context;
        this.listener = listener;
    }

    public void loadChannelVideos(final String chTitle, final int pageNo, final String chId){
        Map<String, String> params_chlist = new HashMap<>();
        params_chlist.put("channel_name_en", chTitle);
        params_chlist.put("page", ""+pageNo);
        // The chId argument is sent under the key playlist_id.
        params_chlist.put("playlist_id", chId);

        final String request_url = API.YOUTUBE_BASE_URL;
        final String requestData = new AppUtils(context).buildRequestData("channel_videos", params_chlist);

        Request<String> stringRequest = new StringRequest(
                Request.Method.POST, request_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        VideoParseTask bgTask = new VideoParseTask(context, listener);
                        bgTask.execute(new String[]{response});

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.reportError(error.getMessage());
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
     * Holds the listener and a weak reference to the context, which is used only for time
     * formatting.
     */
    private static class VideoParseTask extends AsyncTask<String, VideoItem, String> {
        private int adCount = 0;
        private WeakReference<Context> contextRef;
        private FeedPresenter listener;

        VideoParseTask(Context context, FeedPresenter listener) {
            super();
            contextRef = new WeakReference<>(context);
            this.listener = listener;
        }

        protected String doInBackground(String... args) {
            String json = args[0];
            try {
                JSONObject objData = new JSONObject(json);
                JSONObject jsonMainNode = objData.getJSONObject("CALTARIO_NEWS");

                JSONArray jVArray = jsonMainNode.getJSONArray("VIDEOS");

                JSONObject jPagePosition = jsonMainNode.getJSONObject("PAGE_DETAILS");
                int slider_limit = jPagePosition.getInt("slider_limit");

                // Unlike the playlist loader, setPage and refreshFeed are called directly from
                // doInBackground on the worker thread, not posted to the main thread, and setPage
                // runs before any video is published.
                listener.setPage(slider_limit);

                int page_limit = jPagePosition.getInt("page_limit");

                // A page_limit of exactly 1 means refreshFeed is called and no video is published,
                // even if VIDEOS has entries.
                if (page_limit == 1) {
                    listener.refreshFeed();
                } else {
                    // Same ad cadence as the playlist feed: vItr runs 1 to 9, an ad follows the
                    // ninth video, and the reset to 0 plus the increment below restores 1, so ads
                    // follow videos 9, 18 and 27.
                    int vItr = 1;
                    for (int i = 0; i < jVArray.length(); i++) {
                        VideoItem videoItem = new VideoItem();

                        JSONObject vObj = jVArray.getJSONObject(i);
                        String video_title = vObj.getString("title");
                        String video_des = vObj.getString("description");
                        String published_at = vObj.getString("publishedAt");
                        published_at = AppUtils.formatUtcTime(published_at, contextRef.get());
                        String thumb_url = vObj.getString("thumbnail");
                        String video_id = vObj.getString("video_id");

                        videoItem.setTitle(video_title);
                        videoItem.setDescription(video_des);
                        videoItem.setPublishedAt(published_at);
                        videoItem.setThumbnail(thumb_url);
                        videoItem.setVideoId(video_id);
                        // Videos are tagged "yt_list" like playlists; the ad entry is tagged
                        // "yt_ad" and uses AdConfig.AD_UNIT_ID as its video id.
                        videoItem.setItemType("yt_list");

                        publishProgress(videoItem);

                        // an ad entry follows every ninth video
                        if (vItr == 9) {
                            vItr = 0;
                            VideoItem vItemAd = new VideoItem();

                            adCount = AppUtils.nextAdUnit(adCount);

                            vItemAd.setVideoId(AdConfig.AD_UNIT_ID);
                            vItemAd.setDescription("");
                            vItemAd.setItemType("yt_ad");
                            publishProgress(vItemAd);

                        }

                        vItr++;
                    }
                }

            } catch (JSONException ex) {
            }
            // A JSONException ends parsing silently; videos published before it stay, and
            // hideRefresh still runs.
            return null;
        }

        protected void onProgressUpdate(VideoItem... videoItem) {

            // showNotice receives both real videos and ad entries, in their published order.
            listener.showNotice(videoItem[0]);
        }

        protected void onPostExecute(String result) {

            // Runs after all queued showNotice calls.
            listener.hideRefresh();

        }
    }
}
