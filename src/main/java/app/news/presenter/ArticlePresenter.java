/*
 * Connects a DetailView with a SearchFetcher that is given this presenter. loadArticle forwards
 * the query to searchNews, and showDetail and showError relay to the view. loadHeadlines starts no
 * request and only hides the loading indicator.
 */
package app.news.presenter;

import android.content.Context;

import app.network.loaders.SearchFetcher;
import app.news.presenter.view.DetailView;

public class ArticlePresenter {

    SearchFetcher loader;
    DetailView view;

    public ArticlePresenter(Context context, DetailView view) {
        this.view = view;
        loader = new SearchFetcher(context, this);
    }

    public void loadHeadlines() {
        view.hideLoading();
    }

    public void showDetail(NewsItem item) {
        this.view.showDetail(item);
    }

    public void loadArticle(String query) {
        loader.searchNews(query);
    }

    public void showError(String msg) { view.showError(msg); }

}
