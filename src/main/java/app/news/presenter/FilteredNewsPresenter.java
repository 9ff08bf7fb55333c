/*
 * Passes single-news and category-page requests for a HeadlineView to NewsFetcher, which gets the
 * view directly. Both methods forward the same three arguments, newsId, category and menuId,
 * unchanged, and differ only in the fetcher method they call.
 */
package app.news.presenter;

import android.content.Context;

import app.network.loaders.NewsFetcher;
import app.news.presenter.view.HeadlineView;

public class FilteredNewsPresenter {

    HeadlineView view;
    NewsFetcher loader;

    public FilteredNewsPresenter(Context context, HeadlineView headline) {
        this.view = headline;
        this.loader = new NewsFetcher(context, this.view);
    }
    public void loadFilteredNews(String newsId, String category, String menuId) {
        loader.loadSingleNews(newsId, category, menuId);
    }
    public void loadFilteredNewsPage(String newsId, String category, String menuId) {
        loader.loadCategoryNews(newsId, category, menuId);
    }
}
