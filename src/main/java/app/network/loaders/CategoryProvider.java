/*
 * Builds the fixed list of news categories used by the category screen. Each of the eight entries
 * pairs a label read from the string resources through the given context with a fixed key string.
 * The list is always in the same order, and a new list is created on every call.
 */
package app.network.loaders;

import android.content.Context;

import com.caltario.television.R;
import com.caltario.television.controller.utils.Category;

import java.util.ArrayList;

public class CategoryProvider {

    private Context context;
    public CategoryProvider(Context context) { this.context = context; }

    /**
     * The order of the add calls is the order the list is returned in. The labels follow the
     * context's current resources, while the keys never change.
     */
    public ArrayList<Category> getCategories() {
        ArrayList<Category> categories = new ArrayList<>();

        categories.add(new Category(
                context.getString(R.string.cat_latest_bn), "latest"));

        categories.add(new Category(
                context.getString(R.string.cat_top_bn), "top"));

        categories.add(new Category(
                context.getString(R.string.cat_sports_bn), "sports"));

        categories.add(new Category(
                context.getString(R.string.cat_entertainment_bn), "entertainment"));

        categories.add(new Category(
                context.getString(R.string.cat_news_utsob_bn), "news_utsab"));

        categories.add(new Category(
                context.getString(R.string.cat_zilla_bn), "zilla_upazilla"));
        categories.add(new Category(
                context.getString(R.string.cat_most_read_bn), "most_read"));
        categories.add(new Category(
                context.getString(R.string.cat_video_bn), "video"));

        return categories;
    }
}
