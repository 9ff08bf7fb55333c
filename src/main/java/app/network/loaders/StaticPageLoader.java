/*
 * Fetches the settings page and passes the raw response text to a StaticPagePresenter. loadPage
 * posts to API.SETTINGS_PAGE_URL with no form fields, using the same timeout and single retry as
 * the other loaders. showContent receives the body unparsed, and a failed request produces no
 * callback at all.
 */
package app.network.loaders;

import android.content.Context;

import com.caltario.television.controller.utils.API;
import com.caltario.television.controller.utils.RequestManager;

import app.news.presenter.StaticPagePresenter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

public class StaticPageLoader {

    private Context context;
    private StaticPagePresenter presenter;

    public StaticPageLoader(Context context, StaticPagePresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    public void loadPage() {

        final String url = API.SETTINGS_PAGE_URL;

        Request<String> strRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The body is forwarded unchanged; the presenter hands it to
                        // MessageView.showMessage.
                        presenter.showContent(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // failures are ignored
                    }
                });
        strRequest.setRetryPolicy(new DefaultRetryPolicy(
                RequestManager.requestTimeoutMs, 1, 1.0f));
        RequestManager.getInstance(context).addToRequestQueue(strRequest);
    }
}
