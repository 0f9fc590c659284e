/*
 * Lists a user's saved works as square thumbnails in a RecyclerView, one WorkHolder per
 * UserWorkModel. bindWorkHolder picks the image source in priority order. First comes a file in
 * the app files directory named by the work's file URI, then a bundled PNG under the polygonsvg
 * assets for offline works, then the remote thumbnail URL. Holders size themselves to
 * thumbnailSize and forward card clicks to the UserWorkListener with the clicked work.
 */
package com.obtetro.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.color.by.number.poly.art.puzzle.R;
import com.obtetro.dbflow.UserWorkModel;
import com.obtetro.listener.UserWorkListener;
import com.obtetro.util.FileChecker;

import java.util.List;

public class AdapterUserDetail extends RecyclerView.Adapter {

    private Context context;
    private int thumbnailSize;
    /**
     * Optional, and card clicks are dropped while it is null.
     */
    private UserWorkListener listener;
    /**
     * The caller's list itself. getItemCount reads its size on every call, so the list must be
     * non-null.
     */
    private List<UserWorkModel> works;

    private int cardBgRes;          //卡片背景
    private int cardColorRes;       //卡片颜色背景


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // There is only one view type, so every holder reaching here is a WorkHolder.
        bindWorkHolder( (WorkHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return createWorkHolder(parent, viewType);
    }

    public AdapterUserDetail(List<UserWorkModel> works, Context context, int thumbnailSize,
                             int cardBgRes, int cardColorRes) {

        this.works = works;
        this.context = context;
        this.thumbnailSize = thumbnailSize;
        this.cardBgRes = cardBgRes;
        this.cardColorRes = cardColorRes;
    }

    @NonNull
    public WorkHolder createWorkHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_user_work, parent, false);
        return new WorkHolder(view, thumbnailSize);
    }

    public void bindWorkHolder(@NonNull WorkHolder holder, int position) {

        String path = works.get(position).getFileUri();
        // The same file URI string is used both to test whether the file exists and, joined to the
        // files directory path, as the path Glide loads.
        if (FileChecker.fileExists(context, path)) {
            // Local files skip both caches, so a re-saved work shows its current image.
            Glide.with(context).load(context.getFilesDir().getAbsolutePath() + "/" + works.get(position).getFileUri())
                    .override(thumbnailSize, thumbnailSize)
                    .skipMemoryCache(true).centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.thumbnailView);
        } else if (works.get(position).isOffline()) {
            // Offline works load the work name plus ".png" from the assets, so a work named "x"
            // reads polygonsvg/x.png.
            Glide.with(context).load("file:///android_asset/polygonsvg/" + works.get(position).getName() + ".png")
                    .override(thumbnailSize, thumbnailSize)
                    .skipMemoryCache(true).centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.thumbnailView);
        } else {
            // Remote thumbnails keep the resized result in Glide's disk cache but not in memory,
            // the same as the other two branches.
            Glide.with(context).load(works.get(position).getThumbnailUrl()).override(thumbnailSize, thumbnailSize)
                    .skipMemoryCache(true).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(holder.thumbnailView);
        }
    }


    public void setListener(UserWorkListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return works.size();
    }


    class WorkHolder extends RecyclerView.ViewHolder {

        private CardView cardView;
        private ImageView thumbnailView;
        private RelativeLayout thumbnailRoot;


        private RelativeLayout cardBgLayout;
        private RelativeLayout cardColorLayout;


        public WorkHolder(View itemView, int size) {
            super(itemView);

            cardView = itemView.findViewById(R.id.user_thumbnail_cv);
            thumbnailView = itemView.findViewById(R.id.user_thumbnail_iv);
            thumbnailRoot = itemView.findViewById(R.id.user_thumbnail_rl);
            cardBgLayout = itemView.findViewById(R.id.artwork_card_bg_rl);
            cardColorLayout = itemView.findViewById(R.id.artwork_card_color_rl);
            cardBgLayout.setBackgroundResource(cardBgRes);
            cardColorLayout.setBackgroundResource(cardColorRes);

            // Each pair of getLayoutParams calls returns one shared object, so the card, the
            // thumbnail and its root layout each become size-by-size squares.
            ViewGroup.LayoutParams halfRlp = cardView.getLayoutParams();
            ViewGroup.LayoutParams cardRlp = cardView.getLayoutParams();
            ViewGroup.LayoutParams halfVlp = thumbnailView.getLayoutParams();
            ViewGroup.LayoutParams halfVvlp = thumbnailView.getLayoutParams();
            ViewGroup.LayoutParams templateRlp = thumbnailRoot.getLayoutParams();
            ViewGroup.LayoutParams halfTlp = thumbnailRoot.getLayoutParams();
            halfTlp.height = size;
            templateRlp.width = size;
            halfVvlp.height = size;
            halfVlp.width = size;
            halfRlp.height = size;
            cardRlp.width = size;
            cardView.setOnClickListener(v -> {
                onCardClick(v);
            });
        }

        private void onCardClick(View v) {
            // Clicks are skipped while the holder has no adapter position
            // (RecyclerView.NO_POSITION).
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // The work is looked up by the holder's current adapter position at click time,
                // not by the position it was bound at.
                listener.onUserWorkClick(works.get(getAdapterPosition()));
            }
        }

    }
}
