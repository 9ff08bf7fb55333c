/*
 * Relays between two fetchers and two views: ChannelPlaylistsFetcher with a PagedView, and
 * ChannelVideosFetcher with a FeedView. Each fetcher receives this presenter, and the methods
 * below forward its results to the matching view.
 */
package app.news.presenter;

import android.content.Context;

import com.caltario.television.controller.utils.PlaylistItem;
import com.caltario.television.controller.utils.VideoItem;

import app.network.loaders.ChannelPlaylistsFetcher;
import app.network.loaders.ChannelVideosFetcher;
import app.news.presenter.view.FeedView;
import app.news.presenter.view.PagedView;

public class FeedPresenter {

    private FeedView feedView;
    private PagedView pagedView;
    private ChannelVideosFetcher feedLoader;
    private ChannelPlaylistsFetcher pagedLoader;

    /**
     * Sets up only the video side. Methods that use the playlist side (loadChannelPlaylists,
     * showEmpty, showPage, showFeed, reportFailure and finishLoading) then find a null field and
     * throw NullPointerException.
     */
    public FeedPresenter(Context context, FeedView feedView) {
        this.feedLoader = new ChannelVideosFetcher(context, this);
        this.feedView = feedView;
    }
    /**
     * Sets up only the playlist side. loadChannelVideos, showNotice, reportError, refreshFeed,
     * setPage and hideRefresh need the other constructor.
     */
    public FeedPresenter(Context context, PagedView pagedView) {
        this.pagedLoader = new ChannelPlaylistsFetcher(context, this);
        this.pagedView = pagedView;
    }
    public void showEmpty() {
        this.pagedView.showEmpty();
    }
    public void showPage(int sliderLimit) {
        this.pagedView.showPageCount(sliderLimit);
    }
    public void showFeed(PlaylistItem playlist) {
        this.pagedView.showFeed(playlist);
    }
    public void showNotice(VideoItem notice) {
        this.feedView.showNotice(notice);
    }
    public void reportError(String msg) {
        this.feedView.showError(msg);
    }

    public void loadChannelPlaylists(String channelName, int page) {
        pagedLoader.loadChannelPlaylists(channelName, page);
    }
    public void loadChannelVideos(String channelName, int page, String playlistId) {
        feedLoader.loadChannelVideos(channelName, page, playlistId);
    }

    public void refreshFeed() {
        this.feedView.showRefresh();
    }
    public void setPage(int sliderLimit) {
        this.feedView.showPage(sliderLimit);
    }
    public void reportFailure(String error) {
        this.pagedView.showError(error);
    }
    public void finishLoading() {
        this.pagedView.hideRefresh();
    }
    public void hideRefresh() {
        this.feedView.hideRefresh();
    }
}
