/*
 * Lists news rows and banner-ad rows in a RecyclerView, choosing the row type from each item's
 * kind string. Plain news rows show a thumbnail, title and time. They play a fall-down animation
 * the first time a position further down is bound, and they open NewsDetailsActivity on tap. Ad
 * rows build an AdView whose ad unit id is the item's id, and they use the item's details field
 * and the holder's tag to decide when to load a new ad. addItem appends items; the list passed to
 * the constructor is kept by reference, so appends go into it.
 */
package com.caltario.television.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltario.television.R;
import com.caltario.television.view.NewsDetailsActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import app.news.presenter.NewsItem;

import java.util.ArrayList;

public class LatestNewsAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Highest position animated so far. Starting at -1 lets position 0 animate on its first bind.
     */
    private int lastAnimatedPosition = -1;
    private ArrayList<NewsItem> items;

    public LatestNewsAdapter(Context context, ArrayList<NewsItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Appends to the end and reports only that index; with 9 items before the call, index 9 is
     * notified.
     */
    public void addItem(NewsItem item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public int getItemViewType(int pos) {
        NewsItem item = items.get(pos);

        if (item.getKind().equals("list_news")) {
            return 0;
        } else if (item.getKind().equals("ad_news"))
            return 1;
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0: {
                return new ListNewsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_news_row, parent, false));
            }
            case 1: {
                return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_news_row, parent, false));
            }
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        final NewsItem item = items.get(pos);

        // The type comes from the holder, which was created for that type, and the instanceof
        // checks guard the casts below.
        switch (holder.getItemViewType()) {
            case 0: {
                if (holder instanceof ListNewsViewHolder) {
                    ListNewsViewHolder viewHolder = (ListNewsViewHolder) holder;

                    viewHolder.titleView.setText(item.getTitle());
                    viewHolder.dateView.setText(item.getTime());

                    // Thumbnails are requested at 130 by 78 pixels, with news_place_holder shown
                    // until they load.
                    Glide.with(context)
                            .load(item.getImage())
                            .apply(RequestOptions.placeholderOf(R.drawable.news_place_holder).override(130, 78))
                            .into(viewHolder.thumbnailView);

                    animateItem(viewHolder.itemView, pos);
                }

                break;
            }
            case 1: {
                if (holder instanceof AdViewHolder) {
                    final AdViewHolder viewHolder = (AdViewHolder) holder;

                    // An ad is built while details is empty or the holder shows another row (its
                    // tag), so a row marked "loaded" keeps the ad its holder shows.
                    if (item.getDetails().equals("") || holder.itemView.getTag() != item) {
                        AdView adView = new AdView(context);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adView.setAdUnitId(item.getId());
                        adView.setAdSize(AdSize.SMART_BANNER);

                        adView.loadAd(adRequest);

                        // A failed load resets details to empty so the next bind tries again; onAdLoaded
                        // marks the item "loaded" so later binds skip it.
                        adView.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                super.onAdFailedToLoad(errorCode);
                                items.get(pos).setDetails("");
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                items.get(pos).setDetails("loaded");
                            }
                        });

                        // The ad row's root view serves as the container. Old children are removed
                        // so it holds only the new AdView, and the tag records which item it now
                        // shows, compared by identity on later binds.
                        ViewGroup container = (ViewGroup) viewHolder.itemView;

                        if (container.getChildCount() > 0)
                            container.removeAllViews();

                        if (adView.getParent() != null)
                            ((ViewGroup) adView.getParent()).removeView(adView);

                        container.addView(adView);
                        container.setTag(item);
                    }
                }

                break;
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof ListNewsViewHolder) {
            ((ListNewsViewHolder) holder).clearAnimation();
        }
    }

    /**
     * Only positions beyond lastAnimatedPosition animate. After binding 0 to 5, rebinding 3 while
     * scrolling back up plays nothing, and binding 6 animates and raises the mark to 6.
     */
    private void animateItem(View v, int pos) {
        if (pos > lastAnimatedPosition) {
            v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.item_animation_fall_down));
            lastAnimatedPosition = pos;
        }
    }

    class ListNewsViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        ImageView thumbnailView;
        TextView titleView;
        TextView dateView;

        ListNewsViewHolder(View v) {
            super(v);

            rootView = v;

            thumbnailView = v.findViewById(R.id.imageView_home_sports);
            titleView = v.findViewById(R.id.tv_home_news_title);
            dateView = v.findViewById(R.id.tv_home_news_date);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's position at the time of the tap rather
                    // than the one it was bound at.
                    int pos = getAdapterPosition();
                    openNewsDetails(pos);
                }
            });
        }

        void clearAnimation() {
            rootView.clearAnimation();
        }
    }

    /**
     * Holds no views of its own; onBindViewHolder fills its root with the AdView.
     */
    static class AdViewHolder extends RecyclerView.ViewHolder {

        public AdViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Starts NewsDetailsActivity with the item's id, category and menu id as the NEWS_ID, CAT_NAME
     * and MENU_ID extras.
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
