/*
 * Receives ItemDetailPresenter's outcome: showVersionedItem for versions other than "1.1",
 * otherwise showEmpty.
 */
package app.news.presenter.view;

import com.caltario.television.controller.utils.AppUpdateInfo;

public interface ContentView {
    void showEmpty();
    void showError(String msg);
    void showVersionedItem(AppUpdateInfo item);
}
