/*
 * The playlist-side view for FeedPresenter: playlists, page count, empty state, errors and hiding
 * the refresh indicator.
 */
package app.news.presenter.view;

import com.caltario.television.controller.utils.PlaylistItem;

public interface PagedView {
    void showEmpty();
    void showError(String msg);
    void hideRefresh();
    void showPageCount(int pageCounts);
    void showFeed(PlaylistItem feed);
}
