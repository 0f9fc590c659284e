// Stand-in for Google Mobile Ads (not rebuilt here): a plain banner frame; a load answers "no fill" unless MobileAds.setFill(true).
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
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
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(3); // no fill
            }
        });
    }

    public void destroy() {
    }
}
