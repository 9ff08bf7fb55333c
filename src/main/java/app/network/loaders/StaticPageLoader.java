package app.network.loaders;

import android.content.Context;

import com.caltario.television.controller.utils.RequestManager;

import app.news.presenter.StaticPagePresenter;

import d.a.a.e_2;
import d.a.a.n;
import d.a.a.p;
import d.a.a.u;
import d.a.a.w.m;

public class StaticPageLoader {

    private Context context;
    private StaticPagePresenter presenter;

    public StaticPageLoader(Context context, StaticPagePresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    /**
     * Fetches the settings page and hands the raw response body, unparsed, to the presenter. No
     * "data" payload is attached, unlike the other loaders, and a failure leaves the view
     * untouched.
     */
    public void loadPage() {

        final String url = "http://media.example/stb/settings.php";

        n<String> strRequest = new m(
                1,
                url,
                new p.b_2<String>() {
                    @Override
                    public void a(String response) {
                        presenter.showContent(response);
                    }
                },
                new p.a_2() {
                    @Override
                    public void a(u error) {
                        // failures are ignored
                    }
                });
        strRequest.a(new e_2(
                RequestManager.requestTimeoutMs, 1, 1.0f));
        RequestManager.getInstance(context).addToRequestQueue(strRequest);
    }
}
