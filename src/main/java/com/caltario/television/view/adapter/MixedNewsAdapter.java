/*
 * Lays out a news list that mixes article rows and banner ad rows, picked per item by its kind
 * string: "list_news" gives view type 0 and "ad_news" view type 1. Article rows are sized from
 * half the width passed to the constructor and open NewsDetailsActivity with the item's id,
 * category and menu id as extras. For an ad row the item's id is the ad unit id and its details
 * field records whether the ad has loaded, which onBindViewHolder checks to decide whether to
 * build a new banner. addItem and removeLastItem change the caller's list and announce only the
 * one row they touch.
 */
package com.caltario.television.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.news.presenter.NewsItem;
import com.caltario.television.R;
import com.caltario.television.view.NewsDetailsActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class MixedNewsAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<NewsItem> items;
    /**
     * Half the width given to the constructor: 1080 becomes 540, and an article row is then 510
     * pixels wide with a 540 pixel title and a 540 by 85 pixel image.
     */
    int itemWidth;

    public MixedNewsAdapter(Context context, ArrayList<NewsItem> items, int itemWidth) {
        this.items =  items;
        this.context = context;
        this.itemWidth = itemWidth/2;
    }

    class NewsViewHolder extends RecyclerView.ViewHolder {

        LinearLayout rootLayout;
        ImageView thumbnail;
        TextView dateText, titleText;

        public NewsViewHolder(View v) {
            super(v);

            rootLayout = v.findViewById(R.id.rl_news);
            thumbnail = v.findViewById(R.id.imageView_home_latest);
            dateText = v.findViewById(R.id.tv_home_news_date);
            titleText = v.findViewById(R.id.tv_home_news_title);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNewsDetails(getAdapterPosition());
                }
            });
        }
    }

    /**
     * Ad rows need no view lookups, since onBindViewHolder adds the banner straight to the
     * holder's root view, which must be a ViewGroup.
     */
    class AdViewHolder extends RecyclerView.ViewHolder {
        public AdViewHolder(@NonNull View v) {
            super(v);

        }
    }

    // open the details screen of the selected news
    private void openNewsDetails(int position) {
        NewsItem newsItem = items.get(position);

        Intent i=new Intent(context, NewsDetailsActivity.class);
        // NewsDetailsActivity must read these extras with the same key strings.
        i.putExtra("NEWS_ID",newsItem.getId());
        i.putExtra("CAT_NAME", newsItem.getCategory());
        i.putExtra("MENU_ID",newsItem.getMenuId());
        context.startActivity(i);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // add new item and notify changes
    public void addItem(NewsItem newsItem) {
        items.add(newsItem);
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        // getKind must not be null. Every item needs one of the two kinds; any other gives -1,
        // which onCreateViewHolder has no layout for.
        NewsItem newsItem = items.get(position);
        if(newsItem.getKind().equals("list_news")){
            return 0;
        }else if(newsItem.getKind().equals("ad_news")){
            return 1;
        }
        return -1;
    }

    // delete last item from list
    public void removeLastItem() {
        try {
            // Removes index size - 1, e.g. index 4 of five items. On an empty list p is -1, remove
            // throws, and the empty catch turns the call into a no-op.
            int p = items.size() - 1;
            items.remove(p);
            notifyItemRemoved(p);
        }catch (Exception e){}
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0: {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.similar_news_row, parent, false);
                return new NewsViewHolder(itemView);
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
        NewsItem item = items.get(position);
        // Switches on the holder's own view type, and each case checks the holder class before
        // casting.
        switch (holder.getItemViewType()) {
            case 0: {
                if (holder instanceof NewsViewHolder) {
                    final NewsViewHolder v = (NewsViewHolder) holder;

                    ViewGroup.LayoutParams params = v.rootLayout.getLayoutParams();
                    // The row is 30 pixels narrower than itemWidth.
                    params.width = itemWidth - 30;
                    v.rootLayout.setLayoutParams(params);

                    v.titleText.setText(item.getTitle());
                    v.titleText.setWidth(itemWidth);
                    v.dateText.setText(item.getTime());

                    // Glide is given the application context, so these requests follow the
                    // application's lifetime rather than an activity's; the image is sized to
                    // itemWidth by 85 pixels.
                    Glide.with(context.getApplicationContext())
                            .load(item.getImage())
                            .apply(RequestOptions.placeholderOf(R.drawable.similar_placeholder))
                            .override(itemWidth,85)
                            .into(v.thumbnail);
                }

                break;
            }
            case 1: {

                if (holder instanceof AdViewHolder) {
                    final AdViewHolder v = (AdViewHolder) holder;
                    // For ad rows, details holds the load state. Empty means no ad has loaded yet
                    // for this row, so a new AdView is built, as it is when the holder shows another
                    // row (its tag); a row marked "loaded" keeps the ad its holder shows. details
                    // must not be null.
                    if(item.getDetails().equals("") || holder.itemView.getTag() != item) {
                        // A fresh AdView is built for every rebuild; its callbacks find the item
                        // by the position captured at this bind, not by reference, and write
                        // "loaded" or an empty string into its details.
                        final AdView mAdView = new AdView(context);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        // Ad items carry the ad unit id in their id field.
                        mAdView.setAdUnitId(item.getId());
                        // SMART_BANNER fits the banner to the screen width.
                        mAdView.setAdSize(AdSize.SMART_BANNER);
                        mAdView.loadAd(adRequest);
                        mAdView.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                super.onAdFailedToLoad(errorCode);
                                items.get(position).setDetails("");
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                items.get(position).setDetails("loaded");
                            }
                        });
                        ViewGroup adCardView = (ViewGroup) v.itemView;
                        // Clears any banner from an earlier bind so the card holds only the new
                        // one.
                        if (adCardView.getChildCount() > 0) {
                            adCardView.removeAllViews();
                        }
                        if (mAdView.getParent() != null) {
                            ViewGroup parent = (ViewGroup) mAdView.getParent();
                            parent.removeView(mAdView);
                        }

                        adCardView.addView(mAdView);
                        // Records which item the banner belongs to; the check above compares this
                        // tag to the item by reference, so a holder moved to another ad row gets a
                        // new banner.
                        adCardView.setTag(item);
                    }
                }
                break;
            }
            default:

                break;
        }
    }

}
