/*
 * Loads the settings page through StaticPageLoader and shows the raw response text through
 * MessageView.showMessage. The loader calls showContent only on success.
 */
package app.news.presenter;

import android.content.Context;

import app.network.loaders.StaticPageLoader;
import app.news.presenter.view.MessageView;

public class StaticPagePresenter {

    StaticPageLoader loader;
    MessageView view;

    public StaticPagePresenter(Context context, MessageView messageView) {
        this.loader = new StaticPageLoader(context, this);
        this.view = messageView;
    }

    public void loadPage() { loader.loadPage(); }

    public void showContent(String content) { view.showMessage(content); }
}
