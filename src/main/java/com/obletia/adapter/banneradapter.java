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
import com.obletia.list.list_banner;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

/**
 * Banner pages of the home tab: each shows a comic's cover with its title. Tapping a page opens
 * the reader on that comic.
 */
public class banneradapter extends BannerAdapter<list_banner, banneradapter.holder> {
    private final Context context;

    public banneradapter(List<list_banner> bannerList, Context context) {
        super(bannerList);
        this.context = context;
        // Banner sets its own click listener on each page, so the tap goes through it.
        setOnBannerListener((data, position) -> vwcomic.open(context, data.getId(), data.getTitle(), data.getCover(), 0, 0));
    }

    @Override
    public holder onCreateHolder(ViewGroup parent, int viewType) {
        return new holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_banner, parent, false));
    }

    @Override
    public void onBindView(holder holder, list_banner data, int position, int size) {
        holder.title.setText(data.getTitle());
        Glide.with(context).load(data.getCover()).into(holder.cover);
    }

    public static class holder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title;

        public holder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.cover);
            title = itemView.findViewById(R.id.title);
        }
    }
}
