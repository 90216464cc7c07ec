/*
 * Shows reading history records as rows and hands delete taps to a listener that is set from
 * outside. The adapter holds the caller's list and never removes anything from it. The listener
 * receives the bound position and takes care of the removal and the notify calls. A row tap
 * reopens vwcomic at the record's saved chapter index and page position.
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
import com.obletia.list.list_history;

import java.util.List;

/**
 * History rows: cover, title, chapter name, last read time and a delete button. Tapping a row
 * reopens the reader at that chapter and page.
 */
public class historyadapter extends RecyclerView.Adapter<historyadapter.holder> {
    private final Context context;
    private final List<list_history> historyList;
    /**
     * Must be set before any delete tap, because onBindViewHolder calls it without a null check.
     */
    private OnItemDeleteListener deleteListener;

    /**
     * Receives the adapter position of the row whose delete button was tapped, as it was at bind
     * time.
     */
    public interface OnItemDeleteListener {
        void onDelete(int position);
    }

    public historyadapter(Context context, List<list_history> historyList) {
        this.context = context;
        this.historyList = historyList;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener listener) {
        deleteListener = listener;
    }

    @NonNull
    @Override
    public holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull holder holder, int position) {
        list_history item = historyList.get(position);
        holder.title.setText(item.getComicTitle());
        holder.chaptername.setText(item.getChapterName());
        holder.time.setText(item.getLastReadTimeStr());
        Glide.with(context).load(item.getComicCover()).into(holder.cover);
        // The position is the one bound; main rebinds the rows after a removed one.
        holder.delete.setOnClickListener(v -> deleteListener.onDelete(position));
        // vwcomic loads the chapter at this index, then scrolls to the saved page once that
        // chapter's images arrive.
        holder.itemView.setOnClickListener(v -> vwcomic.open(context, item.getComicID(), item.getComicTitle(),
                item.getComicCover(), item.getChapterIndex(), item.getImagePosition()));
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    public static class holder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title, chaptername, time, delete;

        public holder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.cover);
            title = itemView.findViewById(R.id.title);
            chaptername = itemView.findViewById(R.id.chaptername);
            time = itemView.findViewById(R.id.time);
            delete = itemView.findViewById(R.id.delete);
        }
    }
}
