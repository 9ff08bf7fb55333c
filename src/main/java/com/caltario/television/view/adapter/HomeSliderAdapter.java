/*
 * Feeds news items to a paging slider: each page shows an item's image, title and time, and a tap
 * opens NewsDetailsActivity for that item. instantiateItem inflates a page, adds it to the
 * container and returns the view itself as the page key. isViewFromObject compares that key by
 * identity, and destroyItem removes it. The adapter keeps the list passed in by reference and also
 * gives it to the library's base adapter.
 */
package com.caltario.television.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltario.television.R;
import com.caltario.television.view.NewsDetailsActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tiagosantos.enchantedviewpager.EnchantedViewPagerAdapter;
import app.news.presenter.NewsItem;

import java.util.ArrayList;

public class HomeSliderAdapter extends EnchantedViewPagerAdapter {

    private Context context;
    private ArrayList<NewsItem> items;

    public HomeSliderAdapter(Context context, ArrayList<NewsItem> items) {
        super(items);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager treat every page as gone on
        // notifyDataSetChanged, so all pages are destroyed and rebuilt from the current list.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int pos) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_home_pager, container, false);
        RoundedImageView imageView = view.findViewById(R.id.imageView_home_vp);
        TextView titleView = view.findViewById(R.id.textView_home_title);
        TextView descView = view.findViewById(R.id.textView_home_desc);

        titleView.setText(items.get(pos).getTitle());
        descView.setText(items.get(pos).getTime());

        // The image is requested at 400 by 240 pixels, with slider_placeholder shown until it
        // arrives.
        Glide.with(context)
                .load(items.get(pos).getImage())
                .apply(RequestOptions.placeholderOf(R.drawable.slider_placeholder))
                .override(400, 240)
                .into(imageView);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewsDetails(pos);
            }
        });

        // The tag joins a fixed prefix with the page index; page 2, for example, is tagged
        // ENCHANTED_VIEWPAGER_POSITION2.
        view.setTag("ENCHANTED_VIEWPAGER_POSITION" + pos);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Passes the item's id, category and menu id as the NEWS_ID, CAT_NAME and MENU_ID extras.
     */
    private void openNewsDetails(int pos) {
        NewsItem item = items.get(pos);
        Intent i = new Intent(context, NewsDetailsActivity.class);

        i.putExtra("NEWS_ID", item.getId());
        i.putExtra("CAT_NAME", item.getCategory());
        i.putExtra("MENU_ID", item.getMenuId());

        context.startActivity(i);
    }
}
