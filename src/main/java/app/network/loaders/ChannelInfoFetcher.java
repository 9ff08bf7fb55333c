/*
 * Loads the channel list and the video API key from the channel endpoint and feeds them to an
 * ItemView. loadChannelInfo posts the "channel_info" payload, and a reply is handed to
 * ChannelInfoParseTask, which parses it off the main thread. The task stores the API key in the
 * static YTDetailsActivity.apiKey and publishes one ChannelInfo per channel to showItemInfo.
 * showEmpty is called when parsing ends, and a network failure goes to showError instead.
 */
package app.network.loaders;

import android.content.Context;
import android.os.AsyncTask;

import app.news.presenter.view.ItemView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.caltario.television.controller.utils.API;
import com.caltario.television.controller.utils.AppUtils;
import com.caltario.television.controller.utils.ChannelInfo;
import com.caltario.television.controller.utils.RequestManager;
import com.caltario.television.view.YTDetailsActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelInfoFetcher {

    private Context context;
    private ItemView listener;

    public ChannelInfoFetcher(Context context, ItemView listener) {
        this.context = context;
        this.listener = listener;
    }

    public void loadChannelInfo() {
        final Map<String, String> params_item = new HashMap<>();

        // Unlike the news loaders this request goes to API.YOUTUBE_BASE_URL, with an empty
        // parameter map.
        String request_url = API.YOUTUBE_BASE_URL;
        final String requestData = new AppUtils(context).buildRequestData("channel_info", params_item);

        Request<String> stringRequest = new StringRequest(
                Request.Method.POST, request_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A new task is made for each response because an AsyncTask instance can
                        // be executed only once.
                        ChannelInfoParseTask bgTask = new ChannelInfoParseTask(listener);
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
                final Map<String, String> params = new HashMap<String, String>();
                params.put("data", requestData);
                return params;
            }
        };
        // Same retry setup as the other loaders: one retry, and the multiplier of 1.0 makes Volley
        // double the timeout for it.
        stringRequest.setRetryPolicy((new DefaultRetryPolicy(
                RequestManager.requestTimeoutMs,
                1,
                1.0F)));
        RequestManager.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Static, so it keeps no reference to the fetcher; it holds only the listener, whose callbacks
     * run on the main thread.
     */
    private static class ChannelInfoParseTask extends AsyncTask<String, ChannelInfo, String> {

        private ItemView listener;

        ChannelInfoParseTask(ItemView listener) {
            super();
            this.listener = listener;
        }

        protected String doInBackground(String... args) {
            String json = args[0];

            try {
                JSONObject objData = new JSONObject(json);
                // Here CALTARIO_NEWS is an object holding API and CHANNELS, not an array as in
                // the news responses.
                JSONObject jsonMainNode = objData.getJSONObject("CALTARIO_NEWS");

                JSONObject api_info = jsonMainNode.getJSONObject("API");
                // The key is written before the channel array is read, so it is stored even when
                // CHANNELS is missing or malformed.
                YTDetailsActivity.apiKey = api_info.getString("yt_api");

                JSONArray jChArray = jsonMainNode.getJSONArray("CHANNELS");
                // Each channel is published as soon as it is parsed; if a later entry lacks a
                // field, the channels before it have already been sent and the rest are dropped.
                for (int i = 0; i < jChArray.length(); i++) {
                    JSONObject chObj = jChArray.getJSONObject(i);
                    String ch_title_en = chObj.getString("channel_title_en");
                    String ch_title_bn = chObj.getString("channel_title_bn");
                    String ch_id = chObj.getString("channel_id");
                    String ch_image = chObj.getString("image_url");
                    String ch_location = chObj.getString("updated_at");

                    ChannelInfo itemInfo = new ChannelInfo(
                            ch_title_en,
                            ch_title_bn,
                            ch_id,
                            ch_image,
                            ch_location
                    );

                    publishProgress(itemInfo);
                }


            } catch (JSONException ex) {
            }

            // The result is always null and onPostExecute ignores it; since a JSONException is
            // swallowed above, a parse failure reaches the listener only as a shorter list
            // followed by showEmpty.
            return null;
        }

        protected void onProgressUpdate(ChannelInfo... itemInfo) {

            listener.showItemInfo(itemInfo[0]);
        }

        protected void onPostExecute(String result) {

            // Called after every parse, whether it produced channels or not, and only after all
            // queued showItemInfo calls.
            listener.showEmpty();
        }

    }
}
