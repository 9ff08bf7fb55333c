/*
 * Shows news entries as rows with a thumbnail, a time and a title held to two lines, and opens
 * NewsDetailsActivity when a row is tapped. The chosen item's id, category and menu id travel as
 * intent extras under NEWS_ID, CAT_NAME and MENU_ID. The adapter uses the caller's list itself, so
 * addItem appends to it and announces only the new last row.
 */
package com.caltario.television.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.news.presenter.NewsItem;
import com.caltario.television.R;
import com.caltario.television.view.NewsDetailsActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class LatestNewsAdapter2 extends RecyclerView.Adapter<LatestNewsAdapter2.LatestViewHolder> {

    private ArrayList<NewsItem> items;
    private Context context;

    public LatestNewsAdapter2(Context context, ArrayList<NewsItem> items) {
        this.items = items;
        this.context = context;
    }


    class LatestViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView dateText, titleText;

        LatestViewHolder(View v) {
            super(v);

            thumbnail = v.findViewById(R.id.imageView_home_latest);
            dateText = v.findViewById(R.id.tv_home_news_date);
            titleText = v.findViewById(R.id.tv_home_news_title);


            // Holders are reused, so the row is read with getAdapterPosition when the click
            // happens rather than when the holder is made.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNewsDetails(getAdapterPosition());
                }
            });
        }
    }

    // open the details screen of the selected news
    private void openNewsDetails(int position) {
        NewsItem newsItem = items.get(position);

        Intent i=new Intent(context, NewsDetailsActivity.class);
        // NewsDetailsActivity must read these extras with the same three key strings.
        i.putExtra("NEWS_ID",newsItem.getId());
        i.putExtra("CAT_NAME", newsItem.getCategory());
        i.putExtra("MENU_ID",newsItem.getMenuId());
        context.startActivity(i);
    }

    @Override
    public LatestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_latest_home, parent, false);
        return new LatestViewHolder(v);
    }

    @Override
    public void onBindViewHolder(LatestViewHolder holder, int position) {
        NewsItem item = items.get(position);
        holder.dateText.setText(item.getTime());
        holder.titleText.setText(item.getTitle());
        // setLines(2) fixes the title height at two lines so short titles keep rows the same
        // height, and setMaxLines(2) caps long titles at two.
        holder.titleText.setLines(2);
        holder.titleText.setMaxLines(2);


        // The placeholder and the 200 by 120 pixel size are both set on one RequestOptions object.
        Glide.with(context).load(item.getImage())
                .apply(RequestOptions.placeholderOf(R.drawable.small_slider_placeholder).override(200, 120))
                .into(holder.thumbnail);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // add new item and notify changes
    public void addItem(NewsItem newsItem) {
        items.add(newsItem);
        // Announces index size - 1, the row just appended.
        notifyItemInserted(items.size() - 1);
    }
}
