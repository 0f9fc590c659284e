// Stand-in for Google Mobile Ads (not rebuilt here): the assets both native ad kinds share.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.VideoController;

import java.util.Collections;
import java.util.List;

public abstract class NativeAd {
    private final CharSequence headline;
    private final CharSequence body;
    private final CharSequence callToAction;
    private final Image image;
    private final VideoController videoController = new VideoController();

    NativeAd(CharSequence headline, CharSequence body, CharSequence callToAction, Image image) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.image = image;
    }

    public CharSequence getHeadline() {
        return headline;
    }

    public CharSequence getBody() {
        return body;
    }

    public CharSequence getCallToAction() {
        return callToAction;
    }

    public List<Image> getImages() {
        return Collections.singletonList(image);
    }

    public VideoController getVideoController() {
        return videoController;
    }

    Image getImage() {
        return image;
    }

    /**
     * A local image: it has a drawable and no address to fetch.
     */
    public static class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        /**
         * Always null in this stub; the real image gives the address of its asset.
         */
        public Uri getUri() {
            return null;
        }
    }
}
