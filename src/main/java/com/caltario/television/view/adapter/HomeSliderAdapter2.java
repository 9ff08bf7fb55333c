/*
 * Fills an EnchantedViewPager with one page per video, each showing an image, the title and the
 * date. instantiateItem inflates a page, adds it to the container and returns the view itself as
 * the page key, which is why isViewFromObject compares by identity and destroyItem removes that
 * same view. A tap puts the video in YTDetailsActivity's static selectedVideo field and opens
 * either the details screen or the playlist screen, as the showDetails flag chosen at construction
 * says. Because getItemPosition always returns POSITION_NONE, notifyDataSetChanged makes the pager
 * rebuild every page.
 */
package com.caltario.television.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.caltario.television.R;
import com.caltario.television.controller.utils.VideoItem;
import com.caltario.television.view.YTDetailsActivity;
import com.caltario.television.view.YTPlayListActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tiagosantos.enchantedviewpager.EnchantedViewPagerAdapter;

import java.util.ArrayList;

public class HomeSliderAdapter2 extends EnchantedViewPagerAdapter {

    private Context context;
    private ArrayList<VideoItem> items;
    private boolean showDetails;

    /**
     * showDetails is unboxed into a boolean field, so a null argument throws NullPointerException
     * here.
     */
    public HomeSliderAdapter2(Context context, ArrayList<VideoItem> items,Boolean showDetails) {
        super(items);
        this.context = context;
        this.items = items;
        this.showDetails = showDetails;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.layout_home_pager, container, false);

        RoundedImageView imageView = view
                .findViewById(R.id.imageView_home_vp);
        TextView titleText = view.findViewById(R.id.textView_home_title);
        TextView descText = view.findViewById(R.id.textView_home_desc);

        titleText.setText(items.get(position).getTitle());
        // The date, not a description, fills the second text line.
        descText.setText(items.get(position).getDate());



        Glide.with(context)
                .load(items.get(position).getImageUrl())
                .apply(RequestOptions.placeholderOf(R.drawable.slider_placeholder))
                .override(400, 240)
                .into(imageView);

        // onClick open the item
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openItem(position);
            }
        });

        // Tags the page with the fixed prefix and its index, for example
        // ENCHANTED_VIEWPAGER_POSITION2 for the third page.
        view.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);

        container.addView(view);
        return view;
    }


    private void openItem(int pos) {
        // The static field is set before either intent is built, so it holds this video whichever
        // screen opens.
        YTDetailsActivity.selectedVideo =items.get(pos);
        Intent i = null;

        if(showDetails) i = new Intent(context, YTDetailsActivity.class);
        else i = new Intent(context, YTPlayListActivity.class);
        context.startActivity(i);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the same view that instantiateItem returned as this page's key.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
