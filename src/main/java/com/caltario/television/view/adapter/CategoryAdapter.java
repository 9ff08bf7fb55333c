/*
 * Shows a list of categories as cards in a RecyclerView, each card titled with its category's
 * name, and highlights one selected row. The selection is a single index held in selectedPosition.
 * onBindViewHolder reads it to pick each card's color, and setSelectedPosition changes it and asks
 * RecyclerView to rebind the rows involved. Rows are inflated from layout_cat in
 * onCreateViewHolder and filled in onBindViewHolder.
 */
package com.caltario.television.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.caltario.television.R;
import com.caltario.television.controller.utils.Category;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private Context context;
    /**
     * Index of the highlighted row. It starts at 0, so the first card is highlighted before any
     * call to setSelectedPosition.
     */
    private int selectedPosition = 0;

    private ArrayList<Category> categories;

    public CategoryAdapter(Context context, ArrayList<Category> categories) {
        this.categories = categories;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        final Category category = categories.get(position);
        holder.titleView.setText(category.getName());

        // The selected row gets the colorAccent card background and every other row gets
        // colorPrimary. A rebind is what repaints a row after the selection moves.
        if (selectedPosition == position) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.colorAccent));
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
            holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_cat, parent, false);
        return new CategoryViewHolder(view);
    }

    /**
     * Holds the card and its title view, looked up once per inflated row so that binds do not
     * search the view tree.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        CardView cardView;

        public CategoryViewHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.cv_cat);
            titleView = v.findViewById(R.id.tv_cat);
        }
    }

    /**
     * Does nothing when pos is already selected. Otherwise notifyItemChanged gets the old position before the
     * field changes and the new one after, so both rows are handled.
     */
    public void setSelectedPosition(int pos) {
        if (selectedPosition != pos) {
            notifyItemChanged(selectedPosition);

            selectedPosition = pos;
            notifyItemChanged(selectedPosition);
        }
    }
}
