/*
 * Binds one comic page image per row, plus a separate loading view filled with a drawable. Tapping
 * a page toggles the reader's header and footer bars through static fields on vwcomic, so every
 * row shares one show/hide state. Each bind also preloads the next page through Glide, so
 * scrolling forward finds it cached.
 */
package com.obletia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.obletia.R;
import com.obletia.activity.main;
import com.obletia.activity.vwcomic;
import com.obletia.list.list_img;
import com.obletia.util.AnimationUtils;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.List;

public class imgadapter extends RecyclerView.Adapter<imgadapter.holder> {
    private final Context context;
    /**
     * The list is held by reference; binding and getItemCount read it directly.
     */
    private final List<list_img> imgList;

    public imgadapter(Context context, List<list_img> imgList) {
        this.context = context;
        this.imgList = imgList;
    }

    @NonNull
    @Override
    public holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_img, parent, false);
        return new holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull holder holder, int position) {
        
            // Glide loads R.drawable.loading into the loading view, which is bound next to the
            // page image.
            Glide.with(holder.loading.getContext())
                .load(R.drawable.loading)
                .into(holder.loading);

                // controlShow true means the bars are visible: a tap slides the header up and the
                // footer down, and the next tap slides both back.
                holder.pic.setOnClickListener(view -> {
                    if(vwcomic.controlShow){
                        vwcomic.controlShow=false;
                        AnimationUtils.slideOutToTop(vwcomic.headlayout);
                        AnimationUtils.slideOutToBottom(vwcomic.footerlayout);
                    }else{
                        vwcomic.controlShow=true;
                        AnimationUtils.slideInFromTop(vwcomic.headlayout);
                        AnimationUtils.slideInFromBottom(vwcomic.footerlayout);
                    }
            });

            main.log("加载图片："+ imgList.get(position).getImg());
            // SIZE_ORIGINAL with dontTransform keeps the page at full resolution, uncropped;
            // DiskCacheStrategy.ALL keeps both the source and the decoded data on disk.
            Glide.with(holder.pic.getContext())
                .load(imgList.get(position).getImg())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .dontTransform()
                .priority(Priority.HIGH)
                .into(holder.pic);

            // Binding position 4 of 10 preloads position 5; the last position skips this because
            // nextPos then equals the size.
            int nextPos = position + 1;
            if (nextPos < imgList.size()) {
                main.log("预加载图片："+ imgList.get(nextPos).getImg());
                // preload fetches and caches the next image without a target view.
                Glide.with(holder.pic.getContext())
                .load(imgList.get(nextPos).getImg())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false)
                .priority(Priority.HIGH)
                .preload(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            }
    }

    @Override
    public int getItemCount() {
        return imgList.size();
    }

    /**
     * Looks up both views once per inflated row so later binds can reuse them.
     */
    public static class holder extends RecyclerView.ViewHolder {
        ImageView loading;
        PhotoView pic;

        public holder(@NonNull View itemView) {
            super(itemView);
            loading = itemView.findViewById(R.id.loading);
            pic = itemView.findViewById(R.id.pic);
        }
    }
}
