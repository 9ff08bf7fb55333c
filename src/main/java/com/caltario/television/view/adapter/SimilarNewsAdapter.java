/*
 * Shows similar-news cards and banner-ad rows in a RecyclerView, sized from a width given at
 * construction, and supports title search through getFilter. allItems keeps the full list and
 * filteredItems the rows currently shown. Both start as the same list, and every count, type
 * lookup, bind and tap reads filteredItems. A filter run replaces filteredItems with the matches
 * and refreshes the whole list. Card taps open NewsDetailsActivity for the tapped visible item,
 * and ad rows load an AdView whose ad unit id is the item's id.
 */
package com.caltario.television.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.List;

public class SimilarNewsAdapter extends RecyclerView.Adapter
        implements Filterable {

    private Context context;
    private List<NewsItem> allItems;
    /**
     * Rows currently displayed; this is the same list as allItems until a filter publishes a
     * narrower one.
     */
    private List<NewsItem> filteredItems;

    /**
     * Half of the width passed to the constructor; a width of 1080 gives 540.
     */
    private int cardWidth;

    public SimilarNewsAdapter(Context context, ArrayList<NewsItem> items, int width) {
        allItems = items;
        this.context = context;

        filteredItems = items;
        cardWidth = width / 2;
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public int getItemViewType(int pos) {
        NewsItem item = filteredItems.get(pos);

        if (item.getKind().equals("list_news")) {
            return 0;
        } else if (item.getKind().equals("ad_news")) {
            return 1;
        }

        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new SimilarNewsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.similar_news_row, parent, false));
            case 1: {
                return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_news_row, parent, false));
            }
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        // Items come from filteredItems, so pos refers to the visible row and not to an index into
        // allItems.
        final NewsItem item = filteredItems.get(pos);

        switch (holder.getItemViewType()) {
            case 0: {
                if (holder instanceof SimilarNewsViewHolder) {
                    SimilarNewsViewHolder viewHolder = (SimilarNewsViewHolder) holder;

                    // With cardWidth 540, the card container is set to 510 pixels wide and the
                    // title to 540, and the thumbnail is requested at 540 by 85 pixels with
                    // similar_placeholder.
                    ViewGroup.LayoutParams params = viewHolder.container.getLayoutParams();
                    params.width = cardWidth - 30;
                    viewHolder.container.setLayoutParams(params);

                    viewHolder.titleView.setText(item.getTitle());
                    viewHolder.titleView.setWidth(cardWidth);
                    viewHolder.dateView.setText(item.getTime());

                    Glide.with(context)
                            .load(item.getImage())
                            .apply(RequestOptions.placeholderOf(R.drawable.similar_placeholder))
                            .override(cardWidth, 85)
                            .into(viewHolder.thumbnailView);
                }

                break;
            }
            case 1: {
                if (holder instanceof AdViewHolder) {
                    final AdViewHolder viewHolder = (AdViewHolder) holder;

                    // An ad is built while details is empty or the holder shows another row (its
                    // tag), so a row marked "loaded" is not reloaded into the holder that shows it.
                    if (item.getDetails().equals("") || holder.itemView.getTag() != item) {
                        AdView adView = new AdView(context);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adView.setAdUnitId(item.getId());
                        adView.setAdSize(AdSize.SMART_BANNER);

                        adView.loadAd(adRequest);

                        // The callbacks mark the bound item itself, whatever filter has run since.
                        adView.setAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                super.onAdFailedToLoad(errorCode);
                                item.setDetails("");
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                item.setDetails("loaded");
                            }
                        });

                        // Old children are cleared so the root holds only the new AdView, and the
                        // tag records the item now shown, checked by identity on the next bind.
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
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String query = constraint.toString();
                List<NewsItem> matches;

                // An empty query restores the full list. Otherwise a title matches when it
                // contains the query ignoring case, so "rain" matches "Heavy Rain Ahead". Ad rows
                // are matched by title like any other row.
                if (query.isEmpty()) {
                    matches = allItems;
                } else {
                    ArrayList<NewsItem> filteredList = new ArrayList<>();
                    for (NewsItem item : allItems) {

                        // Both sides are lowercased with the default locale before the substring
                        // test.
                        if (item.getTitle().toLowerCase().contains(query.toLowerCase())) {
                            filteredList.add(item);
                        }
                    }

                    matches = filteredList;
                }

                // performFiltering runs off the main thread, so the rows shown change only when
                // publishResults assigns the matches on the main thread and refreshes them.
                FilterResults filterResults = new FilterResults();
                filterResults.values = matches;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the shown rows with the matches and rebinds everything, since any
                // position may have shifted.
                filteredItems = (ArrayList<NewsItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Holds the card container, which is resized on each bind, plus the thumbnail, title and date
     * views; a tap opens details for the row's position at tap time.
     */
    class SimilarNewsViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;

        ImageView thumbnailView;
        TextView dateView;
        TextView titleView;

        SimilarNewsViewHolder(View v) {
            super(v);

            container = v.findViewById(R.id.rl_news);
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
    }

    /**
     * Has no child views; binding adds the AdView to its root.
     */
    class AdViewHolder extends RecyclerView.ViewHolder {

        AdViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Reads from filteredItems, so a position from a tap maps to the item visible after filtering.
     * Passes its id, category and menu id as NEWS_ID, CAT_NAME and MENU_ID.
     */
    private void openNewsDetails(int pos) {
        NewsItem item = filteredItems.get(pos);
        Intent i = new Intent(context, NewsDetailsActivity.class);

        i.putExtra("NEWS_ID", item.getId());
        i.putExtra("CAT_NAME", item.getCategory());
        i.putExtra("MENU_ID", item.getMenuId());

        context.startActivity(i);
    }
}
