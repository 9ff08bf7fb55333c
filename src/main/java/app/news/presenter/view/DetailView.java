/*
 * Receives ArticlePresenter's output: a news detail, an error message or a signal to hide loading.
 */
package app.news.presenter.view;

import app.news.presenter.NewsItem;

public interface DetailView {
    void hideLoading();
    void showDetail(NewsItem newsObject);
    void showError(String msg);
}
