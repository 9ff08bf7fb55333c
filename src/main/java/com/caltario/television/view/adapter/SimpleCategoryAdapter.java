/*
 * Shows categories as a plain list of cards from layout_cat, each titled with its category's name,
 * with no selection state or click handling. The list passed in is kept by reference and read on
 * every count and bind.
 */
package com.caltario.television.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.caltario.television.R;
import com.caltario.television.controller.utils.Category;

import java.util.ArrayList;

public class SimpleCategoryAdapter extends RecyclerView.Adapter<SimpleCategoryAdapter.SimpleCategoryViewHolder> {

    private ArrayList<Category> categories;

    public SimpleCategoryAdapter(ArrayList<Category> categories) {
        this.categories = categories;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(SimpleCategoryViewHolder holder, int position) {
        final Category category = categories.get(position);

        holder.titleView.setText(category.getName());
    }

    @Override
    public SimpleCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_cat, parent, false);
        return new SimpleCategoryViewHolder(view);
    }

    /**
     * Holds the title view, looked up once per inflated row.
     */
    class SimpleCategoryViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        public SimpleCategoryViewHolder(View v) {
            super(v);
            CardView cardView = v.findViewById(R.id.cv_cat);
            titleView = v.findViewById(R.id.tv_cat);
        }
    }
}
