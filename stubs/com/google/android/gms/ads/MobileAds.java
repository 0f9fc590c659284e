// Stand-in for Google Mobile Ads (not rebuilt here): no ad network, every load answers "no fill" unless a test calls setFill(true).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {
    static boolean fill;

    public static void setFill(boolean fill) {
        MobileAds.fill = fill;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A fresh object per call here; the real SDK hands back one shared instance.
        return new PlainRewardedVideoAd();
    }

    private static class PlainRewardedVideoAd implements RewardedVideoAd {
        private RewardedVideoAdListener listener;
        private boolean loaded;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            final boolean filled = fill;
            post(() -> {
                if (filled) {
                    loaded = true;
                    listener.onRewardedVideoAdLoaded();
                } else {
                    listener.onRewardedVideoAdFailedToLoad(3); // no fill
                }
            });
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void show() {
            if (!loaded) {
                return;
            }
            loaded = false;
            // All callbacks run in one main-thread task with no video played; on a device they
            // follow the video's playback.
            post(() -> {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
                listener.onRewarded(new RewardItem() { });
                listener.onRewardedVideoCompleted();
                listener.onRewardedVideoAdClosed();
            });
        }

        @Override
        public void resume(Context context) {
        }

        @Override
        public void pause(Context context) {
        }
    }
}
