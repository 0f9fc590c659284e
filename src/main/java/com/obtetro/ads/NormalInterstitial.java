/*
 * Holds one static AdMob interstitial, requested with Vungle network extras, and falls back to
 * OguryInterstitial in target countries. load builds the placement array, extras bundle, request
 * and ad object once, then requests an ad. show prefers a ready Ogury ad in target countries, else
 * shows the loaded AdMob ad, else starts a load. When an ad closes, the application records the
 * close time if the latest show asked for it, and the next ad loads at once. The AnimationListener
 * hears onAnimationStart when an ad loads and onAnimationEnd when loading fails.
 */
package com.obtetro.ads;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.obtetro.PolygonApplication;
import com.obtetro.listener.AnimationListener;
import com.obtetro.util.AnalyticsLogger;
import com.obtetro.util.AppUtils;
import com.obtetro.util.LogUtils;
import com.vungle.mediation.VungleExtrasBuilder;
import com.vungle.mediation.VungleInterstitialAdapter;

public class NormalInterstitial {
    private static final String INTERSTITIAL_ID_NORMAL = "YOUR_NORMAL_INTERSTITIAL_AD_UNIT_ID";
    private static final String VUNGLE_PLACEMENT_ID = "YOUR_VUNGLE_PLACEMENT_ID";
    /**
     * Created by the first load with that call's activity. The listener attached then captures
     * that activity for every later reload.
     */
    private static InterstitialAd interstitialAd;
    private static AnimationListener listener;
    /**
     * Overwritten by each show call and read in onAdClosed, so it reflects the most recent show.
     */
    private static boolean recordShowTime;
    private static AdRequest adRequest;
    private static String[] placements;
    private static Bundle extras;
    private static boolean loading;

    /**
     * AdMob is checked first. Ogury is consulted only in target countries, and its isReady can
     * itself start an Ogury load.
     */
    public static boolean isReady(Activity activity) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            return true;
        } else if (AppUtils.isTargetCountry(activity)) {
            return OguryInterstitial.getInstance().isReady();
        }
        return false;
    }

    public static void show(Activity activity, boolean recordShowTime) {
        NormalInterstitial.recordShowTime = recordShowTime;
        // Ogury takes precedence where it applies, AdMob otherwise
        if (AppUtils.isTargetCountry(activity)
        && OguryInterstitial.getInstance().isReady()) {
            OguryInterstitial.getInstance().showNext();
        } else if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            AnalyticsLogger.trackAdjustEvent("ovsu4h");
        } else {
            // Nothing is shown on this call. show must be called again once the load finishes.
            load(activity);
        }
    }

    public static void load(final Activity activity) {
        if (activity == null) return;
        if (interstitialAd != null) {
            // Skips when an ad is already waiting or a request is out. The loading check only
            // applies once the ad object exists.
            if (interstitialAd.isLoaded() || loading) {
                return;
            }
        }
        loading = true;
        // placements, extras and adRequest are each built once and reused by every later load.
        if (placements == null) {
            placements = new String[1];
            placements[0] = VUNGLE_PLACEMENT_ID;
        }
        if (extras == null) {
            extras = new VungleExtrasBuilder(placements).build();
        }
        if (adRequest == null) {
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(VungleInterstitialAdapter.class, extras).build();
        }
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(INTERSTITIAL_ID_NORMAL);
            interstitialAd.setAdListener(new AdListener() {


                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    LogUtils.logError("interstitial==normal", "impre");
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    LogUtils.logError("ad==InterstitialAd_back", "onAdClosed");
                    // The timestamp is taken when the ad closes, not when it is shown, and only if
                    // the last show passed true.
                    if (PolygonApplication.getInstance() != null && recordShowTime) {
                        PolygonApplication.getInstance().setLastInterstitialTime(System.currentTimeMillis());
                    }
                    // loading is cleared before calling load so that its guard lets the reload
                    // through.
                    loading = false;
                    load(activity);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // No retry is scheduled after a failure. The next show or load call starts
                    // one.
                    loading = false;
                    if (listener != null) {
                        listener.onAnimationEnd();
                    }
                    LogUtils.logError("interstitial==normal", "onAdFailedToLoad" + errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    LogUtils.logError("interstitial==normal", "onAdOpened");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    loading = false;
                    if (listener != null) {
                        listener.onAnimationStart();
                    }
                    LogUtils.logError("interstitial==normal", "onAdLoaded");
                }
            });
        }
        interstitialAd.loadAd(adRequest);
    }

    public static void setListener(AnimationListener listener) {
        NormalInterstitial.listener = listener;
    }
}
