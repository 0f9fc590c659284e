// Stand-in for Google Mobile Ads (not rebuilt here): a load answers "no fill" unless MobileAds.setFill(true); a shown ad opens and closes.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        final boolean filled = MobileAds.fill;
        MobileAds.post(() -> {
            if (filled) {
                loaded = true;
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(3); // no fill
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        MobileAds.post(() -> {
            listener.onAdOpened();
            listener.onAdClosed();
        });
    }
}
