/*
 * Fills an EnchantedViewPager with one page per playlist, showing its image, title, video count
 * and HTML-formatted details. Each page view is added to the container and also returned as the
 * page key, so isViewFromObject compares by identity and destroyItem removes that same view. A tap
 * sends the whole PlaylistItem to YTPlayListActivity as an intent extra keyed by the class's
 * toString(), which putExtra accepts because the item is Serializable or Parcelable. Because
 * getItemPosition always returns POSITION_NONE, notifyDataSetChanged rebuilds every page.
 */
package com.caltario.television.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.caltario.television.R;
import com.caltario.television.controller.utils.PlaylistItem;
import com.caltario.television.view.YTPlayListActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tiagosantos.enchantedviewpager.EnchantedViewPagerAdapter;

import java.util.ArrayList;

public class PlaylistSliderAdapter extends EnchantedViewPagerAdapter {

    private Context context;
    private ArrayList<PlaylistItem> playlists;

    public PlaylistSliderAdapter(Context context, ArrayList<PlaylistItem> playlists) {
        super(playlists);
        this.context = context;
        this.playlists = playlists;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public int getCount() {
        return playlists.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.yt_list_slide_row, container, false);

        RoundedImageView imageView = view
                .findViewById(R.id.imageView_home_vp);
        TextView titleText = view.findViewById(R.id.textView_home_title);
        TextView descText = view.findViewById(R.id.textView_home_desc);

        TextView videoCount= view.findViewById(R.id.total_videos);
        videoCount.setText(playlists.get(position).getTotalVideos());

        titleText.setText(playlists.get(position).getTitle());
        // The details are parsed as HTML, so markup in them becomes styling rather than visible
        // text.
        descText.setText(Html.fromHtml(playlists.get(position).getDetails()));



        // Glide shows slider_placeholder until the image arrives and scales it to 400 by 240
        // pixels.
        Glide.with(context)
                .load(playlists.get(position).getImageUrl())
                .apply(RequestOptions.placeholderOf(R.drawable.slider_placeholder))
                .override(400, 240)
                .into(imageView);

        // onClick open the item
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlaylist(position);
            }
        });

        // Tagged with the fixed prefix and the index, for example ENCHANTED_VIEWPAGER_POSITION0
        // for the first page.
        view.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);

        container.addView(view);
        return view;
    }

    private void openPlaylist(int pos) {
        PlaylistItem newsItem = playlists.get(pos);

        Intent i=new Intent(context, YTPlayListActivity.class);
        // The key is "class com.caltario.television.controller.utils.PlaylistItem";
        // YTPlayListActivity has to read the item with that exact string.
        i.putExtra(PlaylistItem.class.toString(),newsItem);
        context.startActivity(i);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the view that instantiateItem returned for this page.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }


}
