/*
 * Shows channel entries as cards, each with a title and a remotely loaded cover image, and opens
 * the channel screen when a card is tapped. The adapter keeps the caller's list itself rather than
 * a copy, so addChannel appends to that same list and then announces only the new last row. A tap
 * reads the holder's current position, puts the chosen entry in a static field of
 * YTChannelActivity and then starts that activity, so the channel reaches the new screen through
 * that field and not through the intent.
 */
package com.caltario.television.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.caltario.television.R;
import com.caltario.television.controller.utils.ChannelInfo;
import com.caltario.television.view.YTChannelActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {

    private Context context;
    /**
     * Shared with the caller; changes made to it outside addChannel reach the RecyclerView only if
     * the caller notifies the adapter.
     */
    private ArrayList<ChannelInfo> channels;

    public ChannelAdapter(Context context, ArrayList<ChannelInfo> channels) {
        this.channels = channels;
        this.context = context;
    }

    class ChannelViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView titleText;

        public ChannelViewHolder(View v) {
            super(v);

            CardView cardView = v.findViewById(R.id.cv_yt);
            thumbnail = v.findViewById(R.id.cover_img);
            titleText = v.findViewById(R.id.ch_title);


            // The listener is set once per holder, and holders are reused for other rows, so the
            // row is found at click time with getAdapterPosition instead of being fixed when the
            // view is made.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openChannel(getAdapterPosition());
                }
            });
        }
    }

    // open the selected channel
    private void openChannel(int position) {
        ChannelInfo channelItem = channels.get(position);

        Intent i = new Intent(context, YTChannelActivity.class);
        // Set before startActivity so the value is already there when the activity starts; each
        // tap overwrites it.
        YTChannelActivity.sharedChannel = channelItem;
        context.startActivity(i);
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_yt_row, parent, false);
        return new ChannelViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, int position) {
        ChannelInfo channel = channels.get(position);

        holder.titleText.setText(channel.getTitle());

        // Glide shows slider_placeholder until the image arrives and scales it to 457 by 160
        // pixels.
        Glide.with(context)
                .load(channel.getImageUrl())
                .apply(RequestOptions.placeholderOf(R.drawable.slider_placeholder))
                .override(457, 160)
                .into(holder.thumbnail);

    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    // add new item and notify changes
    public void addChannel(ChannelInfo channelItem) {
        channels.add(channelItem);
        // The new item is the last one, so after adding to a list of three the size is four and
        // row 3 is announced.
        notifyItemInserted(channels.size() - 1);
    }
}
