/*
 * The view that FilteredNewsPresenter gives to NewsFetcher; it takes list clearing and additions,
 * a headline and errors.
 */
package app.news.presenter.view;

import app.news.presenter.NewsItem;

public interface HeadlineView {

    void showError(String msg);
    void clearItems();
    void addItem(NewsItem item);
    void showHeadline(NewsItem item);

}
