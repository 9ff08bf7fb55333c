/*
 * Forwards category and top-news requests to a NewsLoader. The loader receives the CategoryView
 * itself, so results and errors go straight to the view and never pass back through this
 * presenter.
 */
package app.news.presenter;

import android.content.Context;

import app.network.loaders.NewsLoader;
import app.news.presenter.view.CategoryView;

public class CategoryPresenter {

    CategoryView view;
    NewsLoader loader;
    public CategoryPresenter(Context context, CategoryView view) {
        this.view = view;
        loader = new NewsLoader(context, view);
    }
    public void loadCategories() {
        loader.loadCategories();
    }
    public void loadCategoryNews(String menu, String newsType) {
        loader.loadCategoryNews(menu, newsType);
    }
    public void loadTopNews() { loader.loadTopNews(); }
}
