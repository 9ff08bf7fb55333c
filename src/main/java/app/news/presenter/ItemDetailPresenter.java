/*
 * Requests app settings through AppSettingsFetcher, which is given this presenter, and decides
 * what the ContentView shows.
 */
package app.news.presenter;

import android.content.Context;

import com.caltario.television.controller.utils.AppUpdateInfo;

import app.network.loaders.AppSettingsFetcher;
import app.news.presenter.view.ContentView;

public class ItemDetailPresenter {

    private AppSettingsFetcher loader;
    private ContentView view;

    public ItemDetailPresenter(Context context, ContentView view) {
        this.view = view;
        this.loader = new AppSettingsFetcher(context, this);
    }
    public void loadContent() {
        loader.fetchAppSettings();
    }
    /**
     * A version equal to "1.1" leads to showEmpty, and any other version to showVersionedItem. A
     * null version throws NullPointerException.
     */
    public void showVersionedItem(AppUpdateInfo item) {
        if(!item.getVersion().equals("1.1")) {
            this.view.showVersionedItem(item);
        }
        else this.view.showEmpty();
    }
    public void showError(String msg) { this.view.showError(msg); }

}
