/*
 * The view that SearchPresenter gives to SearchLoader; it takes a VideoItem notice or an error
 * message.
 */
package app.news.presenter.view;

import com.caltario.television.controller.utils.VideoItem;

public interface NoticeView {
        void showError(String msg);
        void showNotice(VideoItem notice);
}
