/*
 * Requests the app's settings from the main API endpoint and hands the result to an
 * ItemDetailPresenter. fetchAppSettings builds the encoded payload and posts it as the form field
 * "data". Volley's listeners then either parse the reply or report the error. A successful parse
 * stores three values in preferences, builds an AppUpdateInfo from the stream and update fields,
 * and passes it to showVersionedItem; a JSON or network failure ends in showError instead.
 */
package app.network.loaders;

import android.content.Context;

import app.news.presenter.ItemDetailPresenter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.caltario.television.controller.utils.API;
import com.caltario.television.controller.utils.AppUpdateInfo;
import com.caltario.television.controller.utils.AppUtils;
import com.caltario.television.controller.utils.PreferenceHelper;
import com.caltario.television.controller.utils.RequestManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the context used for the payload, the request queue and preferences; each fetchAppSettings
 * call sends its own independent request.
 */
public class AppSettingsFetcher {

    ItemDetailPresenter listener;
    Context context;

    public AppSettingsFetcher(Context context, ItemDetailPresenter listener) {
        this.context = context;
        this.listener = listener;
    }

    public void fetchAppSettings() {

        final Map<String, String> params_subitem = new HashMap<>();

        String request_url = API.BASE_URL;
        // The action is "app_settings" with an empty parameter map; the payload is built once here
        // and captured by getParams below.
        final String requestData = new AppUtils(context).buildRequestData("app_settings", params_subitem);

        Request<String> stringRequest = new StringRequest(Request.Method.POST, request_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        JSONObject newsObject;
                        try {
                            JSONObject obj = new JSONObject(response);
                            JSONArray jArray = obj.getJSONArray("CALTARIO_NEWS");
                            // Only the first entry is used. An empty array is reported through
                            // showError like any other parse error.
                            newsObject = jArray.getJSONObject(0);

                            // Every field is read before anything is written, so a missing or
                            // mistyped field throws before preferences are touched and no partial
                            // settings are saved.
                            String stream_url = newsObject.getString("stream_url");
                            String update_code = newsObject.getString("update_number");
                            String update_info = newsObject.getString("update_des");
                            String update_url = newsObject.getString("update_url");
                            String privacy_url = newsObject.getString("privacy_policy");
                            int force_update = newsObject.getInt("force_update");

                            // Only stream_url, privacy_policy and force_update are persisted; the
                            // update number, description and URL travel only inside the
                            // AppUpdateInfo.
                            PreferenceHelper preferenceHelper = new PreferenceHelper(context);
                            preferenceHelper.putString("stream_url", stream_url);
                            preferenceHelper.putString("privacy_policy", privacy_url);
                            preferenceHelper.putInt("force_update", force_update);

                            AppUpdateInfo updateInfo = new AppUpdateInfo(stream_url, update_code, update_info, update_url);

                            listener.showVersionedItem(updateInfo);


                        } catch (JSONException ex) {

                            // Parse errors and network errors both end in showError with the
                            // exception message.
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
            // Volley calls this when encoding the POST body, so the request carries a single form
            // field, data, holding the prebuilt payload.
            @Override
            protected Map<String, String> getParams() {
                final Map<String, String> params = new HashMap<>();
                params.put("data", requestData);
                return params;
            }
        };

        // Allows one retry; with a backoff multiplier of 1.0 Volley doubles the timeout for that
        // retry, so with requestTimeoutMs T the two attempts time out after T and 2T before the
        // error listener fires.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(RequestManager.requestTimeoutMs, 1, 1.0F));
        RequestManager.getInstance(context).addToRequestQueue(stringRequest);

    }
}
