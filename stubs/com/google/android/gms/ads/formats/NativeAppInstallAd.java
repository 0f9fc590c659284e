// Stand-in for Google Mobile Ads (not rebuilt here): a plain app-install ad whose icon is its image, with no price or rating.
package com.google.android.gms.ads.formats;

public class NativeAppInstallAd extends NativeAd {

    public NativeAppInstallAd(CharSequence headline, CharSequence body, CharSequence callToAction, Image image) {
        super(headline, body, callToAction, image);
    }

    public Image getIcon() {
        return getImage();
    }

    public CharSequence getPrice() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
