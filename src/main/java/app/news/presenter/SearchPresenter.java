/*
 * Starts video-detail lookups through SearchLoader. The NoticeView is given to the loader
 * directly, so results and errors reach the view without passing back through this presenter.
 */
package app.news.presenter;

import android.content.Context;

import app.news.mvp.loaders.SearchLoader;
import app.news.presenter.view.NoticeView;

public class SearchPresenter {

    private SearchLoader loader;
    private NoticeView view;

    public SearchPresenter(Context context, NoticeView view) {
        this.view = view;
        this.loader = new SearchLoader(context, this.view);
    }

    public void loadVideoDetails(String channelName, String videoId) {
        loader.loadVideoDetails(channelName, videoId);
    }
}
