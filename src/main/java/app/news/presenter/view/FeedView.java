/*
 * Receives the video side of FeedPresenter: notices, errors, page counts and changes to the
 * refresh indicator.
 */
package app.news.presenter.view;

import com.caltario.television.controller.utils.VideoItem;

public interface FeedView {
    void hideRefresh();
    void showError(String msg);
    void showRefresh();
    void showPage(int page);
    void showNotice(VideoItem notice);
}
