/*
 * Fetches a single video's details. The video id and channel name are wrapped by
 * AppUtils.buildRequestData into one "get_single_video" payload, which is POSTed as the form field
 * "data" to API.YOUTUBE_BASE_URL through the shared RequestManager queue. When the answer parses,
 * it becomes a VideoItem holding only the description and goes to the NoticeView's showNotice.
 * Malformed JSON or a Volley error goes to showError with the exception's message.
 */
package app.news.mvp.loaders;

import android.content.Context;

import app.news.presenter.view.NoticeView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.caltario.television.controller.utils.API;
import com.caltario.television.controller.utils.AppUtils;
import com.caltario.television.controller.utils.RequestManager;
import com.caltario.television.controller.utils.VideoItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one video's details from API.YOUTUBE_BASE_URL and passes its description to a NoticeView.
 */
public class SearchLoader {

    private Context context;
    /**
     * Gets one call per answered request: showNotice on success, or showError otherwise.
     */
    private NoticeView listener;

    public SearchLoader(Context context, NoticeView listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * chTitle goes out as channel_name and videoId as video_id.
     */
    public void loadVideoDetails(final String chTitle, final String videoId) {
        Map<String, String> params_video = new HashMap<>();
        params_video.put("channel_name_en", chTitle);
        params_video.put("video_id", videoId);

        // Read on each call, so a URL reassigned at run time applies to later loads.
        String request_url = API.YOUTUBE_BASE_URL;
        // Built once before queuing, so every retry sends the same payload.
        final String requestData = new AppUtils(context).buildRequestData("get_single_video", params_video);

        Request<String> stringRequest = new StringRequest(Request.Method.POST, request_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONArray jArray = obj.getJSONArray("CALTARIO_NEWS");
                            // The answer holds the one video asked for.
                            JSONObject vObj = jArray.getJSONObject(0);

                            // Title, id, date and the other fields stay null; callers can rely
                            // only on the description.
                            VideoItem videoItem = new VideoItem();
                            videoItem.setDescription(vObj.getString("description"));

                            listener.showNotice(videoItem);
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
                final Map<String, String> params = new HashMap<>();
                params.put("data", requestData);
                return params;
            }
        };
        // Allows up to two attempts. The first waits requestTimeoutMs and the retry waits twice
        // that, because Volley grows the timeout by itself times the 1.0 multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(RequestManager.requestTimeoutMs, 1, 1.0F));
        RequestManager.getInstance(context).addToRequestQueue(stringRequest);
    }
}
