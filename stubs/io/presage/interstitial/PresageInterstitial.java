// Stand-in for Ogury Presage (not rebuilt here): a load answers "not available" unless a test calls setFill(true); a shown ad displays and closes.
package io.presage.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.presage.common.AdConfig;

public class PresageInterstitial {
    private static boolean fill;
    private PresageInterstitialCallback callback;
    private boolean loaded;

    /**
     * The context and ad configuration are ignored, and no ad is ever requested: the static fill
     * flag alone decides the answer to load.
     */
    public PresageInterstitial(Context context, AdConfig adConfig) {
    }

    public static void setFill(boolean fill) {
        PresageInterstitial.fill = fill;
    }

    public void setInterstitialCallback(PresageInterstitialCallback callback) {
        this.callback = callback;
    }

    public void load() {
        final boolean filled = fill;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (filled) {
                loaded = true;
                callback.onAdAvailable();
                callback.onAdLoaded();
            } else {
                callback.onAdNotAvailable();
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onAdDisplayed();
            callback.onAdClosed();
        });
    }
}
