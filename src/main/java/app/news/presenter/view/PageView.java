/*
 * Receives ChunkLoader's results: showEmpty when the page limit is crossed, showItem for each
 * parsed entry, showItems with the full list, and showError on request failure.
 */
package app.news.presenter.view;

import app.news.presenter.NewsItem;

import java.util.ArrayList;

public interface PageView {

    void showEmpty();
    void showItem(NewsItem item);
    void showItems(ArrayList<NewsItem> items);
    void showError(String msg);
}
