// Stand-in for Google Mobile Ads (not rebuilt here): a plain content ad whose logo is its image, with no advertiser.
package com.google.android.gms.ads.formats;

public class NativeContentAd extends NativeAd {

    public NativeContentAd(CharSequence headline, CharSequence body, CharSequence callToAction, Image image) {
        super(headline, body, callToAction, image);
    }

    public Image getLogo() {
        return getImage();
    }

    public CharSequence getAdvertiser() {
        return null;
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
