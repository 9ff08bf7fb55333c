/*
 * Lists videos mixed with banner ad rows, picked per item by its type string: "yt_list" gives a
 * row with thumbnail, title and date, and "yt_ad" gives an ad row. Tapping a video stores it in
 * YTDetailsActivity's static selectedVideo field before starting that activity, so the intent
 * carries no data. Ad rows take their unit id from getAdUnitId and keep their load state in the
 * item's details field, which onBindViewHolder checks together with the holder's tag to decide
 * whether to build a new banner. addVideo appends to the caller's own list and announces only the
 * new last row.
 */
package com.caltario.television.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caltario.television.R;
import com.caltario.television.controller.utils.VideoItem;
import com.caltario.television.view.YTDetailsActivity;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class YtVideoAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * The caller's list, not a copy; ad callbacks write load state into its items.
     */
    private ArrayList<VideoItem> videos;

    public YtVideoAdapter(Context context, ArrayList<VideoItem> videos) {
        this.videos = videos;
        this.context = context;
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView dateText, titleText;

        VideoViewHolder(View v) {
            super(v);

            thumbnail = v.findViewById(R.id.imageView_home_sports);
            titleText = v.findViewById(R.id.tv_home_news_title);
            dateText = v.findViewById(R.id.tv_home_news_date);

            // getAdapterPosition is read at click time because holders move between rows.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVideo(getAdapterPosition());
                }
            });
        }
    }

    // open the selected video
    private void openVideo(int position) {

        VideoItem videoItem = videos.get(position);

        Intent i=new Intent(context, YTDetailsActivity.class);
        // Set before startActivity so YTDetailsActivity finds the video when it starts; each tap
        // replaces it.
        YTDetailsActivity.selectedVideo = videoItem;
        context.startActivity(i);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    // add new item and notify changes
    public void addVideo(VideoItem videoItem) {
        videos.add(videoItem);
        notifyItemInserted(videos.size() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        VideoItem item = videos.get(position);
        // getType must not be null; any type other than these two gives -1, which
        // onCreateViewHolder has no layout for.
        if(item.getType().equals("yt_list")){
            return 0;
        }else if(item.getType().equals("yt_ad")){
            return 1;
        }
        return -1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0: {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_news_row, parent, false);
                return new VideoViewHolder(itemView);
            }
            case 1: {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ad_news_row, parent, false);
                return new AdViewHolder(itemView);
            }
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        final VideoItem item = videos.get(position);
        switch (holder.getItemViewType()) {
            case 0: {
                if (holder instanceof VideoViewHolder) {
                    final VideoViewHolder v = (VideoViewHolder) holder;

                    v.titleText.setText(item.getTitle());
                    v.dateText.setText(item.getDate());

                    // Glide is given the adapter's context here; thumbnails are 130 by 78 pixels
                    // with news_place_holder shown until they load.
                    Glide.with(context)
                            .load(item.getImageUrl())
                            .placeholder(R.drawable.news_place_holder)
                            .override(130,78)
                            .into(v.thumbnail);
                }

                break;
            }
            case 1: {

                if (holder instanceof AdViewHolder) {
                    final AdViewHolder v = (AdViewHolder) holder;
                    // For ad rows, details holds the load state. Empty means no ad has loaded yet,
                    // so a new AdView is built, as it is when the holder shows another row (its
                    // tag); "loaded" rows keep the ad their holder shows. details must not be null.
                    if(item.getDetails().equals("") || holder.itemView.getTag() != item) {
                        // Each rebuild makes a new AdView whose callbacks find the item by the
                        // position captured at this bind, setting details to "loaded" or back to
                        // empty; an empty value makes the next bind build a new banner.
                        final AdView mAdView = new AdView(context);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mAdView.setAdUnitId(item.getAdUnitId());
                        mAdView.setAdSize(AdSize.SMART_BANNER);
                        mAdView.loadAd(adRequest);
                        mAdView.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                super.onAdFailedToLoad(errorCode);
                                videos.get(position).setDetails("");
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                videos.get(position).setDetails("loaded");
                            }
                        });
                        ViewGroup adCardView = (ViewGroup) v.itemView;
                        // Removes the banner of an earlier bind so the card holds only the new
                        // one.
                        if (adCardView.getChildCount() > 0) {
                            adCardView.removeAllViews();
                        }
                        if (mAdView.getParent() != null) {
                            ViewGroup parent = (ViewGroup) mAdView.getParent();
                            parent.removeView(mAdView);
                        }

                        adCardView.addView(mAdView);
                        // Records the item this banner belongs to; the check above compares it by
                        // reference.
                        adCardView.setTag(item);
                    }
                }
                break;
            }
            default:

                break;
        }
    }

    /**
     * No view lookups are needed; the banner goes into the root view itself, which must be a
     * ViewGroup.
     */
    class AdViewHolder extends RecyclerView.ViewHolder {
        AdViewHolder(@NonNull View v) {
            super(v);

        }
    }
}
