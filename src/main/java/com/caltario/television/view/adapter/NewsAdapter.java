/*
 * Lists news in a RecyclerView with three row types picked from each item's kind: a large header
 * row, a compact list row and a banner-ad row. Header and list rows show a thumbnail, title and
 * time. They share one fall-down entry animation tracked by lastAnimatedPosition and open
 * NewsDetailsActivity with the tapped item's ids. Ad rows load an AdView whose ad unit id is the
 * item's id, using the item's details field and the holder's tag to decide when to build a new
 * one. addItem appends to the list given to the constructor, which the adapter keeps by reference.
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

public class NewsAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Highest position animated so far, shared by header and list rows. Starting at -1 lets
     * position 0 animate first.
     */
    private int lastAnimatedPosition = -1;
    private ArrayList<NewsItem> items;

    public NewsAdapter(Context context, ArrayList<NewsItem> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Appends to the shared list and notifies only the new last index, so with 4 items before the
     * call, index 4 is inserted.
     */
    public void addItem(NewsItem item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public int getItemViewType(int pos) {
        // "header_news" gives 0, "list_news" gives 1 and "ad_news" gives 2; any other kind gives
        // -1.
        switch (items.get(pos).getKind()) {
            case "header_news":
                return 0;
            case "list_news":
                return 1;
            case "ad_news":
                return 2;
            default:
                return -1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each type number from getItemViewType selects its row layout: header_news_row,
        // list_news_row or ad_news_row.
        switch (viewType) {
            case 0:
                return new HeaderNewsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.header_news_row, parent, false));
            case 1: {
                return new ListNewsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_news_row, parent, false));
            }
            case 2: {
                return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_news_row, parent, false));
            }
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        final NewsItem item = items.get(pos);

        // The switch uses the holder's own type, set when it was created, and the instanceof
        // checks guard each cast.
        switch (holder.getItemViewType()) {
            case 0: {
                if (holder instanceof HeaderNewsViewHolder) {
                    HeaderNewsViewHolder viewHolder = (HeaderNewsViewHolder) holder;

                    viewHolder.titleView.setText(item.getTitle());
                    viewHolder.dateView.setText(item.getTime());

                    // Header thumbnails are requested at 250 by 130 pixels with
                    // top_news_placeholder; list thumbnails below are requested at 130 by 78 with
                    // news_place_holder.
                    Glide.with(context)
                            .load(item.getImage())
                            .apply(RequestOptions.placeholderOf(R.drawable.top_news_placeholder).override(250, 130))
                            .into(viewHolder.thumbnailView);

                    animateItem(viewHolder.itemView, pos);
                }

                break;
            }
            case 1: {
                if (holder instanceof ListNewsViewHolder) {
                    ListNewsViewHolder viewHolder = (ListNewsViewHolder) holder;

                    viewHolder.titleView.setText(item.getTitle());
                    viewHolder.dateView.setText(item.getTime());

                    Glide.with(context)
                            .load(item.getImage())
                            .apply(RequestOptions.placeholderOf(R.drawable.news_place_holder).override(130, 78))
                            .into(viewHolder.thumbnailView);

                    animateItem(viewHolder.itemView, pos);
                }

                break;
            }
            case 2: {
                if (holder instanceof AdViewHolder) {
                    final AdViewHolder viewHolder = (AdViewHolder) holder;

                    // An ad is built while details is empty or the holder shows another row (its
                    // tag). A row marked "loaded" keeps the ad view its holder shows on rebind.
                    if (item.getDetails().equals("") || holder.itemView.getTag() != item) {
                        AdView adView = new AdView(context);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adView.setAdUnitId(item.getId());
                        adView.setAdSize(AdSize.SMART_BANNER);

                        adView.loadAd(adRequest);

                        // The listener writes back to the item at the bound pos. A failed load
                        // resets details to empty so the next bind tries again; onAdLoaded marks it
                        // "loaded" so later binds skip it.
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

                        // Reuses the ad row's root as the AdView's container. Earlier children are
                        // removed first so only one ad shows, and the tag records the item now
                        // shown for the identity check on the next bind.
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
        if (holder instanceof HeaderNewsViewHolder) {
            ((HeaderNewsViewHolder) holder).clearAnimation();
        } else if (holder instanceof ListNewsViewHolder)
            ((ListNewsViewHolder) holder).clearAnimation();
    }

    /**
     * Animates only positions past the highest so far. Binding 0 to 7 animates each one, scrolling
     * back to 4 plays nothing, and reaching 8 animates it and sets the mark to 8.
     */
    private void animateItem(View v, int pos) {
        if (pos > lastAnimatedPosition) {
            v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.item_animation_fall_down));
            lastAnimatedPosition = pos;
        }
    }

    /**
     * Root view and child views of a header row, looked up once; a tap opens details for the row's
     * position at tap time.
     */
    class HeaderNewsViewHolder extends RecyclerView.ViewHolder {

        /**
         * Kept so that clearAnimation can stop the animation that animateItem started on itemView.
         */
        private View rootView;

        ImageView thumbnailView;
        TextView dateView;
        TextView titleView;

        public HeaderNewsViewHolder(View v) {
            super(v);
            rootView = v;
            thumbnailView = v.findViewById(R.id.imageView_home_latest);
            dateView = v.findViewById(R.id.tv_home_news_date);
            titleView = v.findViewById(R.id.tv_home_news_title);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    openNewsDetails(pos);
                }
            });
        }

        public void clearAnimation() {
            rootView.clearAnimation();
        }
    }

    /**
     * Same fields and tap handling as the header holder, looked up in the list_news_row layout.
     */
    class ListNewsViewHolder extends RecyclerView.ViewHolder {

        private View rootView;

        ImageView thumbnailView;
        TextView titleView;
        TextView dateView;

        public ListNewsViewHolder(View v) {
            super(v);

            rootView = v;

            thumbnailView = v.findViewById(R.id.imageView_home_sports);
            titleView = v.findViewById(R.id.tv_home_news_title);
            dateView = v.findViewById(R.id.tv_home_news_date);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    openNewsDetails(pos);
                }
            });
        }

        public void clearAnimation() {
            rootView.clearAnimation();
        }
    }

    /**
     * Carries no child views; binding places the AdView directly into its root.
     */
    static class AdViewHolder extends RecyclerView.ViewHolder {

        public AdViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Builds the details intent from the item at pos, passing its id, category and menu id as
     * NEWS_ID, CAT_NAME and MENU_ID.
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
