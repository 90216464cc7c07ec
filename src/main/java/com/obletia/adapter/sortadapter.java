/*
 * Shows category entries as a row of text views and keeps the selection in main's static fields,
 * so the selection outlives the adapter and is read back on every bind. A tap writes the new
 * position and id through select, rebinds every entry so the colours follow, and has main reload
 * the grid. Subclasses override checked and select to store a different selection while reusing
 * the binding and the taps.
 */
package com.obletia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obletia.R;
import com.obletia.activity.main;
import com.obletia.list.list_sort;

import java.util.List;

/**
 * The category row. The selected entry (main.sortcheck) shows in main.Appcolor, the rest grey.
 * Tapping an entry selects it and reloads page 1 of the grid.
 */
public class sortadapter extends RecyclerView.Adapter<sortadapter.holder> {
    private final Context context;
    private final List<list_sort> sortList;

    public sortadapter(Context context, List<list_sort> sortList) {
        this.context = context;
        this.sortList = sortList;
    }

    @NonNull
    @Override
    public holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout's root must be a TextView, or this cast fails. The holder uses that view
        // directly as its label.
        return new holder((TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_sort, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull holder holder, int position) {
        list_sort item = sortList.get(position);
        holder.name.setText(item.getName());
        // Example: with a selection of 2, entry 2 gets main.Appcolor and entries 0, 1 and 3 get
        // grey.
        holder.name.setTextColor(Color.parseColor(position == checked() ? main.Appcolor : "#9e9e9e"));
        holder.name.setOnClickListener(v -> {
            select(position, item.getId());
            // Rebinds every entry, not just the tapped one, so the previously selected entry turns
            // grey.
            notifyDataSetChanged();
            main.loadcomic(context, false);
        });
    }

    @Override
    public int getItemCount() {
        return sortList.size();
    }

    // The selection this row shows and sets; tagadapter keeps the tag's.
    protected int checked() {
        return main.sortcheck;
    }

    protected void select(int position, String id) {
        main.sortcheck = position;
        main.sort = id;
    }

    public static class holder extends RecyclerView.ViewHolder {
        TextView name;

        public holder(@NonNull TextView itemView) {
            super(itemView);
            name = itemView;
        }
    }
}
