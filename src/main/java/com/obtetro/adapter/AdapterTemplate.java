/*
 * Drives a grid of coloring templates mixed with native ad entries, all read from one PageBean
 * list that the adapter holds by reference. getItemViewType maps each page to a template row (0),
 * a content ad (1) or an app-install ad (2). That number picks both the layout inflated in
 * onCreateViewHolder and the binder run in onBindViewHolder. Template thumbnails come from a saved
 * local file, a bundled asset or a remote URL through Glide, and a spinning loading image appears
 * when a remote load fails. All three holder types apply the card background and color resources
 * given to the constructor, and card clicks reach the TemplateClickListener with the page and its
 * position.
 */
package com.obtetro.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.color.by.number.poly.art.puzzle.R;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.obtetro.dbflow.PageBean;
import com.obtetro.listener.TemplateClickListener;
import com.obtetro.util.AnalyticsLogger;
import com.obtetro.util.FileChecker;

import java.util.List;

public class AdapterTemplate extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Edge in pixels of the square thumbnail, used both as Glide's override size and as the width
     * and height set on TemplateHolder's layout params.
     */
    private int thumbnailSize;
    private TemplateClickListener listener;
    /**
     * The caller's list itself, not a copy, which getPages hands back unchanged.
     */
    private List<PageBean> pages;
    private int rewardIconRes;     //奖励标签

    private int cardBgRes;          //卡片背景
    private int cardColorRes;       //卡片颜色背景


    public AdapterTemplate(int thumbnailSize, List<PageBean> pages, Context context,
                           int cardBgRes, int cardColorRes, int rewardIconRes) {
        this.thumbnailSize = thumbnailSize;
        this.pages = pages;
        this.context = context;
        this.rewardIconRes = rewardIconRes;
        this.cardBgRes = cardBgRes;
        this.cardColorRes = cardColorRes;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 0: template, 1: content ad, 2: app install ad
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_template, parent, false);
            return new TemplateHolder(view, thumbnailSize);
        }
        if (viewType == 2) {
            // Logged once per ad holder inflated, not once per bind, so recycled holders are not
            // counted again.
            AnalyticsLogger.logEvent(parent.getContext(), "ad_native_lib");
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_native_ad_appinstall, parent, false);
            return new InstallAdHolder(view);
        }
        if (viewType == 1) {
            AnalyticsLogger.logEvent(parent.getContext(), "ad_native_lib");
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_native_ad_appcontent, parent, false);
            return new ContentAdHolder(view);
        }
        // No other number can come from getItemViewType, which returns only 0, 1 or 2.
        throw new RuntimeException("there is no type that matches the type "
                + viewType + " + make sure your using types correctly");
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        // Visibility and the spinner are reset first because holders are recycled and the remote
        // load below may have left the image and container hidden and the spinner turning.
        if (getItemViewType(position) == 0) {
            final TemplateHolder templateHolder = (TemplateHolder) holder;
            templateHolder.templateImage.setVisibility(View.VISIBLE);
            templateHolder.container.setVisibility(View.VISIBLE);
            stopAnimation(templateHolder.loadingImage);
            // A file named after the page plus "finish" in the app files directory takes priority
            // over both the bundled and the remote thumbnail.
            if (FileChecker.fileExists(context, pages.get(position).getName() + "finish")) {

                // Neither the memory cache nor the disk cache is used, so a rewritten file shows
                // its current contents on the next bind.
                loadImage(context, context.getFilesDir().getAbsolutePath() + "/" + pages.get(position).getName() + "finish",
                        true, DiskCacheStrategy.NONE, templateHolder.templateImage);
            } else {
                if (pages.get(position).isOffline()) {
                    // Offline pages read their thumbnail through a file URI into the polygonsvg
                    // folder of the APK assets.
                    loadImage(context,
                            "file:///android_asset/polygonsvg/" + pages.get(position).getThumbnailUrl(),
                            true, DiskCacheStrategy.NONE, templateHolder.templateImage);
                } else {
                    // Remote thumbnails keep the resized result on disk (RESULT) but skip the
                    // memory cache. A custom target replaces the plain ImageView load so that
                    // failure and success can switch visibility and the spinner.
                    Glide.with(context).load(pages.get(position).getThumbnailUrl())
                            .override(thumbnailSize, thumbnailSize)
                            .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(new ImageViewTarget<GlideDrawable>(templateHolder.templateImage) {
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    // On failure the loading image starts spinning and both the
                                    // container and the image are hidden. The next bind of this
                                    // holder resets them.
                                    startSpinAnimation(templateHolder.loadingImage);
                                    templateHolder.container.setVisibility(View.GONE);
                                    templateHolder.templateImage.setVisibility(View.GONE);
                                }

                                @Override
                                protected void setResource(GlideDrawable resource) {
                                    // A successful load undoes the failure state: it clears the
                                    // spinner and shows the container and the image again.
                                    stopAnimation(templateHolder.loadingImage);
                                    templateHolder.container.setVisibility(View.VISIBLE);
                                    templateHolder.templateImage.setImageDrawable(resource);
                                    templateHolder.templateImage.setVisibility(View.VISIBLE);
                                }
                            });
                }
            }

            // Only sale type 1 shows the reward tag. Any other value hides it, which also clears a
            // tag left visible by the holder's previous page.
            if (pages.get(position).getSaleType() == 1) {
                templateHolder.rewardIcon.setVisibility(View.VISIBLE);
            } else {
                templateHolder.rewardIcon.setVisibility(View.GONE);
            }

        }

        if (getItemViewType(position) == 2) {
            InstallAdHolder installHolder = (InstallAdHolder) holder;
            bindInstallAd(installHolder, position);
        }

        if (getItemViewType(position) == 1) {
            ContentAdHolder contentHolder = (ContentAdHolder) holder;
            bindContentAd(contentHolder, position);
        }
    }

    private void stopAnimation(View view) {
        if (view == null) return;
        view.clearAnimation();
    }

    private void startSpinAnimation(View view) {
        if (view == null) return;
        // Turns 0 to 360 degrees about the view's current pivot, one turn every 1200 ms,
        // restarting forever. The linear interpolator keeps the speed even, so turns join without
        // a pause.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, view.getPivotX(), view.getPivotY());
        rotateAnimation.setDuration(1200);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        view.startAnimation(rotateAnimation);
    }

    //数据绑定
    private void bindContentAd(ContentAdHolder holder, int position) {
        // A page with no content ad leaves the holder as it was.
        NativeContentAd nativeAd = pages.get(position).getNativeContentAd();
        if (nativeAd != null) {
            // Video ads get the MediaView registered and the cover image hidden. Other ads show
            // the first ad image, loaded by URI through Glide, in the cover view, which is
            // registered as the image view.
            if (nativeAd.getVideoController().hasVideoContent()) {
                holder.mediaView.setVisibility(View.VISIBLE);
                holder.coverImage.setVisibility(View.GONE);
                holder.adView.setMediaView(holder.mediaView);
            } else {
                holder.coverImage.setVisibility(View.VISIBLE);
                holder.mediaView.setVisibility(View.GONE);
                holder.adView.setImageView(holder.coverImage);
                List<NativeAd.Image> images = nativeAd.getImages();
                if (images != null && images.size() > 0) {
                    Uri coverUri = images.get(0).getUri();
                    if (coverUri != null) {
                        Glide.with(context).load(coverUri).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(false).into(holder.coverImage);
                    }
                }
            }

            // Each text asset is written only when the ad supplies it.
            if (nativeAd.getAdvertiser() != null) {
                holder.socialContext.setText(nativeAd.getAdvertiser().toString());
            }
            if (nativeAd.getBody() != null) {
                holder.body.setText(nativeAd.getBody().toString());
            }
            if (nativeAd.getCallToAction() != null) {
                holder.callToAction.setText(nativeAd.getCallToAction().toString());
            }
            if (nativeAd.getLogo() != null) {
                // A logo drawable is shown and registered as the logo view. Without one, the first
                // ad image fills the icon but is not registered with the ad view.
                if (nativeAd.getLogo().getDrawable() != null) {
                    holder.icon.setImageDrawable(nativeAd.getLogo().getDrawable());
                    holder.adView.setLogoView(holder.icon);
                } else if (nativeAd.getImages() != null && nativeAd.getImages().size() > 0) {
                    holder.icon.setImageDrawable(nativeAd.getImages().get(0).getDrawable());
                }
            } else if (nativeAd.getImages() != null && nativeAd.getImages().size() > 0) {
                holder.icon.setImageDrawable(nativeAd.getImages().get(0).getDrawable());
            }

            // All asset views are registered first, and setNativeAd is called last.
            holder.adView.setAdvertiserView(holder.socialContext);
            holder.adView.setBodyView(holder.body);
            holder.adView.setCallToActionView(holder.callToAction);
            holder.adView.setNativeAd(nativeAd);
        }
    }

    private void bindInstallAd(InstallAdHolder holder, int position) {
        // Precondition: a page whose view type is 2 carries a non-null install ad, since it is
        // used here without a check.
        NativeAppInstallAd nativeAd = pages.get(position).getNativeAppInstallAd();
        if (nativeAd.getVideoController().hasVideoContent()) {
            holder.mediaView.setVisibility(View.VISIBLE);
            holder.coverImage.setVisibility(View.GONE);
            holder.adView.setMediaView(holder.mediaView);
        } else {
            holder.coverImage.setVisibility(View.VISIBLE);
            holder.mediaView.setVisibility(View.GONE);
            holder.adView.setImageView(holder.coverImage);
            List<NativeAd.Image> images = nativeAd.getImages();
            if (images != null && images.size() > 0) {
                Uri coverUri = images.get(0).getUri();
                if (coverUri != null) {
                    Glide.with(context).load(coverUri).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(false).into(holder.coverImage);
                }
            }
        }
        holder.adView.setMediaView(holder.mediaView);
        if (nativeAd.getBody() != null) {
            holder.body.setText(nativeAd.getBody().toString());
        }
        if (nativeAd.getCallToAction() != null) {
            holder.callToAction.setText(nativeAd.getCallToAction().toString());
        }
        // Price and star rating each set their visibility on every bind, so a recycled holder
        // never keeps a price or rating row from an earlier ad.
        if (nativeAd.getPrice() != null) {
            holder.price.setVisibility(View.VISIBLE);
            holder.price.setText(nativeAd.getPrice().toString());
            holder.adView.setPriceView(holder.price);
        } else {
            holder.price.setVisibility(View.GONE);
        }
        // A rating of 0 is treated like a missing one. A rating of 4.5 is shown as "4.5" followed
        // by a star sign.
        if (nativeAd.getStarRating() != null && 0 != nativeAd.getStarRating()) {
            holder.starRating.setVisibility(View.VISIBLE);
            holder.starRating.setText(nativeAd.getStarRating().toString() + "\u2605");
            holder.adView.setStarRatingView(holder.starRating);
        } else {
            holder.starRating.setVisibility(View.GONE);
        }
        // The icon drawable is set only when present, but the icon view is registered either way.
        if (nativeAd.getIcon() != null && nativeAd.getIcon().getDrawable() != null) {
            holder.icon.setImageDrawable(nativeAd.getIcon().getDrawable());
        }
        holder.adView.setIconView(holder.icon);
        holder.adView.setBodyView(holder.body);
        holder.adView.setCallToActionView(holder.callToAction);
        holder.adView.setNativeAd(nativeAd);
    }

    /**
     * Loads into a square of thumbnailSize on each side. The skipMemoryCache and cacheStrategy
     * values are passed through per call.
     */
    private void loadImage(Context context, String url, boolean skipMemoryCache, DiskCacheStrategy cacheStrategy, ImageView target) {
        // centerCrop fills the square by cropping whichever side is longer.
        Glide.with(context).load(url).override(thumbnailSize, thumbnailSize)
                .skipMemoryCache(skipMemoryCache).centerCrop().diskCacheStrategy(cacheStrategy).into(target);
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An ad page that is neither an install ad nor a content ad falls through to 0 and binds
        // as a template.
        if (pages.get(position).isNativeAdElement()) {
            if (pages.get(position).isAppInstallAd()) {
                return 2;
            }
            if (pages.get(position).isContentAd()) {
                return 1;
            }
        }
        return 0;
    }

    public void setListener(TemplateClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the same list the adapter reads, so changes made through it affect what is bound.
     */
    public List<PageBean> getPages() {
        return pages;
    }


    /**
     * An inner, non-static class, so it reads the adapter's card resources, reward icon, listener
     * and pages directly.
     */
    class TemplateHolder extends RecyclerView.ViewHolder {

        private ImageView templateImage;
        private ImageView rewardIcon;      //奖励标签

        private CardView cardView;
        private RelativeLayout templateRl;

        private RelativeLayout cardBgLayout;
        private RelativeLayout cardColorLayout;

        private View container;
        private ImageView loadingImage;

        public TemplateHolder(View itemView, int size) {
            super(itemView);

            container = itemView.findViewById(R.id.template_holder);
            rewardIcon = itemView.findViewById(R.id.reward_iv);
            cardView = itemView.findViewById(R.id.template_cv);
            templateImage = itemView.findViewById(R.id.template_iv);
            templateRl = itemView.findViewById(R.id.template_rl);
            cardBgLayout = itemView.findViewById(R.id.template_card_bg_rl);
            cardColorLayout = itemView.findViewById(R.id.template_card_color_rl);
            loadingImage = itemView.findViewById(R.id.template_loading);
            cardBgLayout.setBackgroundResource(cardBgRes);
            cardColorLayout.setBackgroundResource(cardColorRes);
            container.setBackgroundResource(cardColorRes);

            // Each pair of getLayoutParams calls returns the same object. Setting height through
            // one reference and width through the other therefore makes the card, the image and
            // the image's parent layout each a size-by-size square.
            ViewGroup.LayoutParams halfRlp = cardView.getLayoutParams();
            ViewGroup.LayoutParams cardRlp = cardView.getLayoutParams();
            ViewGroup.LayoutParams halfVlp = templateImage.getLayoutParams();
            ViewGroup.LayoutParams halfVvlp = templateImage.getLayoutParams();
            ViewGroup.LayoutParams templateRlp = templateRl.getLayoutParams();
            ViewGroup.LayoutParams halfTlp = templateRl.getLayoutParams();
            halfTlp.height = size;
            templateRlp.width = size;
            halfVvlp.height = size;
            halfVlp.width = size;
            halfRlp.height = size;
            cardRlp.width = size;


            // The reward image is set once per holder, and binding only toggles its visibility.
            rewardIcon.setImageResource(rewardIconRes);

            cardView.setOnClickListener(v -> {
                onCardClick(v);
            });
        }


        private void onCardClick(View v) {
            // RecyclerView.NO_POSITION is returned while the item is being removed or not yet laid
            // out. Clicks in that state are ignored.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // The page and the position are both looked up at click time, so the listener gets
                // the current entry even after the list has shifted.
                listener.onTemplateCvClick(pages.get(getAdapterPosition()), getAdapterPosition());
            }
        }
    }


    /**
     * Views of one app-install ad row. The root layout takes the color resource and the ad view
     * takes the background resource.
     */
    private class InstallAdHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        NativeAppInstallAdView adView;
        private MediaView mediaView;
        TextView body;
        TextView callToAction;
        TextView price;
        TextView starRating;
        ImageView icon;
        ImageView coverImage;

        public InstallAdHolder(View view) {
            super(view);
            rootLayout = view.findViewById(R.id.native_install_rl);
            adView = view.findViewById(R.id.list_native_app_install_view);
            mediaView = view.findViewById(R.id.list_media_view);
            body = view.findViewById(R.id.list_body);
            callToAction = view.findViewById(R.id.list_call_to_action);
            price = view.findViewById(R.id.list_price);
            starRating = view.findViewById(R.id.list_star_rating);
            icon = view.findViewById(R.id.list_icon);
            coverImage = view.findViewById(R.id.list_cover_iv);

            rootLayout.setBackgroundResource(cardColorRes);
            adView.setBackgroundResource(cardBgRes);
        }
    }

    /**
     * Views of one content ad row, colored the same way as the install ad row.
     */
    private class ContentAdHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        NativeContentAdView adView;
        private MediaView mediaView;
        TextView socialContext;
        TextView body;
        TextView callToAction;
        ImageView icon;
        ImageView coverImage;

        public ContentAdHolder(View view) {
            super(view);
            rootLayout = view.findViewById(R.id.native_content_rl);
            adView = view.findViewById(R.id.list_content_ad_view);
            mediaView = view.findViewById(R.id.list_media_view);
            socialContext = view.findViewById(R.id.list_native_ad_social_context);
            body = view.findViewById(R.id.list_native_ad_body);
            callToAction = view.findViewById(R.id.list_call_to_action);
            icon = view.findViewById(R.id.list_native_ad_icon);
            coverImage = view.findViewById(R.id.list_cover_iv);
            rootLayout.setBackgroundResource(cardColorRes);
            adView.setBackgroundResource(cardBgRes);
        }
    }
}
