/*
 * Starts page loads for a PageView through ChunkLoader. Parsed items and errors go from the loader
 * straight to the view, not back through this presenter.
 */
package app.news.presenter;

import android.content.Context;

import app.network.loaders.ChunkLoader;
import app.news.presenter.view.PageView;

public class ChunkPresenter {

    PageView view;
    ChunkLoader loader;

    public ChunkPresenter(Context context, PageView view) {
        this.view = view;
        this.loader = new ChunkLoader(context, this.view);
    }

    public void loadChunk(String menu, int page) { loader.loadChunk(menu, page); }
}
