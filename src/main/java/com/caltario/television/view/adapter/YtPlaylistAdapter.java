/*
 * Lists playlists mixed with banner ad rows, picked per item by its type string: "yt_list" gives a
 * playlist row with thumbnail, title, details, date and video count, and "yt_ad" gives an ad row.
 * Tapping a playlist row sends the item to YTPlayListActivity as an intent extra. An ad row takes
 * its unit id from getAdUnitId and records in the item's details whether its ad has loaded;
 * onBindViewHolder reads that field and the holder's tag to decide whether to build a new banner.
 * addPlaylist appends to the caller's own list and announces only the new last row.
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
import com.caltario.television.controller.utils.PlaylistItem;
import com.caltario.television.view.YTPlayListActivity;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class YtPlaylistAdapter extends RecyclerView.Adapter{

    private Context context;
    /**
     * The caller's list, not a copy; the ad callbacks write load state back into its items.
     */
    private ArrayList<PlaylistItem> playlists;

    public YtPlaylistAdapter(Context context, ArrayList<PlaylistItem> playlists) {
        this.playlists = playlists;
        this.context = context;
    }

    class PlaylistViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView dateText, titleText, descText, videoCount;

        public PlaylistViewHolder(View v) {
            super(v);

            thumbnail = v.findViewById(R.id.imageView_home_sports);
            titleText = v.findViewById(R.id.tv_home_news_title);
            descText = v.findViewById(R.id.tv_home_news_desc);
            dateText = v.findViewById(R.id.tv_home_news_date);
            videoCount = v.findViewById(R.id.total_videos);


            // Holders are reused, so the row is found with getAdapterPosition when the click
            // happens.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPlaylist(getAdapterPosition());
                }
            });
        }
    }

    // open the selected playlist
    private void openPlaylist(final int position) {

        PlaylistItem newsItem = playlists.get(position);

        Intent i=new Intent(context, YTPlayListActivity.class);
        // The key is the class's toString(), that is "class
        // com.caltario.television.controller.utils.PlaylistItem". The playlist screen must read
        // the item with this same key.
        i.putExtra(PlaylistItem.class.toString(),newsItem);
        context.startActivity(i);

    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    // add new item and notify changes
    public void addPlaylist(PlaylistItem videoItem) {
        playlists.add(videoItem);
        notifyItemInserted(playlists.size() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        PlaylistItem item = playlists.get(position);
        // getType must not be null. Every item needs one of the two types; any other gives -1,
        // which onCreateViewHolder has no layout for.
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
                        .inflate(R.layout.yt_list_video_row, parent, false);
                return new PlaylistViewHolder(itemView);
            }
            case 1: {
                // Ad rows use the ad_news_row layout and need no view lookups.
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

        final PlaylistItem item = playlists.get(position);
        switch (holder.getItemViewType()) {
            case 0: {
                if (holder instanceof PlaylistViewHolder) {
                    final PlaylistViewHolder v = (PlaylistViewHolder) holder;

                    v.titleText.setText(item.getTitle());
                    v.descText.setText(item.getDetails());

                    v.dateText.setText(item.getDate());
                    v.videoCount.setText(item.getTotalVideos());

                    // The application context ties these Glide requests to the application rather
                    // than an activity; thumbnails are 130 by 78 pixels, with news_place_holder
                    // shown until they load.
                    Glide.with(context.getApplicationContext())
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
                    // Empty details means no ad has loaded for this row yet, so a new AdView is
                    // built, as it is when the holder shows another row (its tag); a row set to
                    // "loaded" keeps the ad its holder shows. details must not be null.
                    if(item.getDetails().equals("") || holder.itemView.getTag() != item) {
                        // Each rebuild makes a new AdView; its callbacks look the item up by the
                        // position captured at this bind and set its details to "loaded" on
                        // success or back to empty on failure, so a failed row builds a fresh
                        // banner the next time it is bound.
                        final AdView mAdView = new AdView(context);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        // The unit id comes from the item's own getAdUnitId.
                        mAdView.setAdUnitId(item.getAdUnitId());
                        mAdView.setAdSize(AdSize.SMART_BANNER);
                        mAdView.loadAd(adRequest);
                        mAdView.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                super.onAdFailedToLoad(errorCode);
                                playlists.get(position).setDetails("");
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                playlists.get(position).setDetails("loaded");
                            }
                        });
                        ViewGroup adCardView = (ViewGroup) v.itemView;
                        // Drops the banner of an earlier bind so the card holds only the new one.
                        if (adCardView.getChildCount() > 0) {
                            adCardView.removeAllViews();
                        }
                        if (mAdView.getParent() != null) {
                            ViewGroup parent = (ViewGroup) mAdView.getParent();
                            parent.removeView(mAdView);
                        }

                        adCardView.addView(mAdView);
                        // The tag records which item this banner is for; the check above compares
                        // it by reference, so a holder moved to another ad row gets a new banner.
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
        public AdViewHolder(@NonNull View v) {
            super(v);

        }
    }
}
