/*
 * Receives NewsLoader's results: showCategories for the fixed category list, showItems and
 * showItem for top news, and showItemForMenu followed by showStatus for a category.
 */
package app.news.presenter.view;

import app.news.presenter.NewsItem;

import com.caltario.television.controller.utils.Category;

import java.util.ArrayList;

public interface CategoryView {

    void showError(String msg);
    void showStatus(String status);
    void showItem(NewsItem item);
    void showItems(ArrayList<NewsItem> items);
    void showItemForMenu(String menuId, NewsItem item);
    void showCategories(ArrayList<Category> categories);

}
