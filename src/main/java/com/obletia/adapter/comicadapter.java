/*
 * Binds a list of comics to grid cells: Glide loads the cover, and each cell shows the title and a
 * finished mark driven by the comic's flag. The adapter holds the caller's list itself, not a
 * copy. Code that appends through getComicList must therefore notify the adapter before the new
 * cells appear. A tap opens vwcomic at chapter 0, page 0.
 */
package com.obletia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obletia.R;
import com.obletia.activity.vwcomic;
import com.obletia.list.list_comic;

import java.util.List;

/**
 * Comic grid cells: cover, title and a "finished" mark for comics read to the end. Tapping a cell
 * opens the reader on that comic.
 */
public class comicadapter extends RecyclerView.Adapter<comicadapter.holder> {
    private final Context context;
    private final List<list_comic> comicList;

    public comicadapter(Context context, List<list_comic> comicList) {
        this.context = context;
        this.comicList = comicList;
    }

    /**
     * The list shown; load more appends to it.
     */
    public List<list_comic> getComicList() {
        return comicList;
    }

    @NonNull
    @Override
    public holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_comic, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull holder holder, int position) {
        list_comic comic = comicList.get(position);
        holder.title.setText(comic.getTitle());
        // Set explicitly on every bind, so a recycled cell never keeps the previous comic's mark.
        // GONE also frees the mark's space in the layout.
        holder.finished.setVisibility(comic.isFinished() ? View.VISIBLE : View.GONE);
        Glide.with(context).load(comic.getCover()).into(holder.cover);
        // Set anew on each bind and capturing this comic, so a recycled cell opens the comic it
        // now shows.
        holder.itemView.setOnClickListener(v -> vwcomic.open(context, comic.getId(), comic.getTitle(), comic.getCover(), 0, 0));
    }

    @Override
    public int getItemCount() {
        return comicList.size();
    }

    public static class holder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title, finished;

        public holder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.cover);
            title = itemView.findViewById(R.id.title);
            finished = itemView.findViewById(R.id.finished);
        }
    }
}
