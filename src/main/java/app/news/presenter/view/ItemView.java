package app.news.presenter.view;

import com.caltario.television.controller.utils.NewsItem;

/**
 * Takes the controller.utils NewsItem, a different type from app.news.presenter.NewsItem.
 */
public interface ItemView {
    void showEmpty();
    void showError(String msg);
    void showItemInfo(NewsItem item);
}
