/*
 * Static wrapper around the AdMob rewarded video singleton, requested with Vungle network extras.
 * fetch requests an ad only when none is loaded and no request is pending. init, run on the first
 * request, installs a listener that relays each SDK event to the EditorActionListener, fetches
 * again after a close and retries failed loads. Activity pause and resume should be forwarded
 * through pause and resume.
 */
package com.obtetro.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.obtetro.listener.EditorActionListener;
import com.obtetro.util.AnalyticsLogger;
import com.obtetro.util.LogUtils;
import com.vungle.mediation.VungleExtrasBuilder;
import com.vungle.mediation.VungleInterstitialAdapter;

public class RewardedVideo {
    private static final String REWARDED_VIDEO_ID = "YOUR_REWARDED_VIDEO_AD_UNIT_ID";
    private static final String VUNGLE_PLACEMENT_ID_REWARD = "YOUR_VUNGLE_REWARD_PLACEMENT_ID";
    private static RewardedVideoAd rewardedVideoAd;
    private static boolean fetching;
    /**
     * Attempts left in the current retry run. It returns to 3 after a successful load or after the
     * third consecutive failure.
     */
    private static int retryCount = 3;
    private static EditorActionListener listener;

    public static void fetch(Context context){
        // Does nothing if an ad is already loaded or a request is pending.
        if (isNotLoaded()){
            if (fetching){
                return;
            }
            fetching = true;
            LogUtils.logError("interstitial==reward", "fetch_start");
            requestAd(context);
        }
    }

    private static void requestAd(Context context){
        if (rewardedVideoAd == null){
            // init captures this context, and the listener uses it for every later refetch.
            init(context);
        }
        // A new extras bundle and request are built on every call, unlike the interstitial
        // classes, which build them once.
        String[] placements = new String[1];
        placements[0] = VUNGLE_PLACEMENT_ID_REWARD;
        Bundle bundle = new VungleExtrasBuilder(placements).build();
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(VungleInterstitialAdapter.class, bundle).build();
        rewardedVideoAd.loadAd(REWARDED_VIDEO_ID, adRequest);
    }

    /**
     * Does nothing when no ad is loaded. It does not start a fetch.
     */
    public static void show(){
        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()){
            rewardedVideoAd.show();
        }
    }

    public static boolean isNotLoaded(){
        return rewardedVideoAd == null || !rewardedVideoAd.isLoaded();
    }

    private static void init(final Context context) {
        LogUtils.logError("interstitial==reward", "init");
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        // Each SDK event maps to one listener method: loaded to onEditStart, opened to onUndo,
        // started to onEditEnd, closed to onRedo, rewarded to onClear, left application to onSave,
        // failed to onPageChanged with the error code, and completed to onExit.
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // Clearing fetching here lets the fetch after a close go through once this ad has
                // been used.
                fetching = false;
                retryCount = 3;
                LogUtils.logError("interstitial==reward", "fetch_true");
                if (listener != null) {
                    listener.onEditStart();
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
                if (listener != null) {
                    listener.onUndo();
                }
            }

            @Override
            public void onRewardedVideoStarted() {
                if (listener != null) {
                    listener.onEditEnd();
                }
            }

            @Override
            public void onRewardedVideoAdClosed() {
                if (listener != null) {
                    listener.onRedo();
                }
                // Starts loading the next ad right after the current one closes.
                fetch(context);
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                if (listener != null) {
                    listener.onClear();
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                LogUtils.logError("interstitial==reward", "onRewardedVideoAdLeftApplication");
                if (listener != null) {
                    listener.onSave();
                }
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                LogUtils.logError("interstitial==reward", "fetch_false");
                AnalyticsLogger.logEvent(context,"ad_reward_failed");
                // retry up to three times, then reset the counter for the next fetch
                retryCount--;
                // Must be cleared before fetch below, or fetch's guard would drop the retry.
                fetching = false;
                if (retryCount == 0){
                    retryCount = 3;
                } else {
                    fetch(context);
                }
                if (listener != null) {
                    listener.onPageChanged(errorCode);
                }
            }

            @Override
            public void onRewardedVideoCompleted() {
                if (listener != null) {
                    listener.onExit();
                }
            }
        });
    }

    public static void setListener(EditorActionListener listener) {
        RewardedVideo.listener = listener;
    }

    /**
     * Both lifecycle calls are no-ops before the first fetch has created the ad instance.
     */
    public static void resume(Context context){
        if (rewardedVideoAd != null){
            rewardedVideoAd.resume(context);
        }
    }

    public static void pause(Context context){
        if (rewardedVideoAd != null){
            rewardedVideoAd.pause(context);
        }
    }
}
