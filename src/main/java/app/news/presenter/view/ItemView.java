package app.news.presenter.view;

import com.caltario.television.controller.utils.ChannelInfo;

/**
 * Takes the ChannelInfo that ChannelInfoFetcher builds for each channel.
 */
public interface ItemView {
    void showEmpty();
    void showError(String msg);
    void showItemInfo(ChannelInfo item);
}
