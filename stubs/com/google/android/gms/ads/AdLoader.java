// Stand-in for Google Mobile Ads (not rebuilt here): each requested native ad answers "no fill" unless MobileAds.setFill(true), then plain ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {
    private final NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
    private final NativeContentAd.OnContentAdLoadedListener contentListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        appInstallListener = builder.appInstallListener;
        contentListener = builder.contentListener;
        adListener = builder.adListener;
    }

    /**
     * Each of the count requests answers once; with fill, app-install and content ads alternate.
     */
    public void loadAds(AdRequest request, int count) {
        final boolean filled = MobileAds.fill;
        for (int i = 0; i < count; i++) {
            // Here the kind alternates by index, app-install first when both listeners are set,
            // and a lone content listener gets every ad; in the real SDK the served ad decides
            // which listener fires.
            final boolean appInstall = contentListener == null || (appInstallListener != null && i % 2 == 0);
            MobileAds.post(() -> {
                if (!filled) {
                    adListener.onAdFailedToLoad(3); // no fill
                    return;
                }
                NativeAd.Image image = new NativeAd.Image(new ColorDrawable(Color.GRAY));
                if (appInstall) {
                    appInstallListener.onAppInstallAdLoaded(new NativeAppInstallAd("Sample app", "A plain sample ad.", "Install", image));
                } else {
                    contentListener.onContentAdLoaded(new NativeContentAd("Sample page", "A plain sample ad.", "Open", image));
                }
            });
        }
    }

    public static class Builder {
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;
        private AdListener adListener;

        /**
         * The context and ad unit ID are ignored in this stub, unlike the real builder, which
         * requests ads for that unit.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
