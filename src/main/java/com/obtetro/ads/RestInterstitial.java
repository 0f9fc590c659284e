/*
 * Mirrors NormalInterstitial with its own ad unit and log tags. It keeps a separate static AdMob
 * interstitial, request and loading flag, but show takes its arguments in the order
 * recordShowTime, then activity. In target countries it draws from the same OguryInterstitial
 * singleton, so both classes compete for the single Ogury ad that is ready at a time. Closing an
 * ad can record the close time on the application and always reloads. Load and failure events
 * reach the AnimationListener as onAnimationStart and onAnimationEnd.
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

public class RestInterstitial {
    private static final String INTERSTITIAL_ID_REST = "YOUR_REST_INTERSTITIAL_AD_UNIT_ID";
    private static final String VUNGLE_PLACEMENT_ID = "YOUR_VUNGLE_PLACEMENT_ID";
    /**
     * Built by the first load with that call's activity. The close handler reloads using that
     * captured activity.
     */
    private static InterstitialAd interstitialAd;
    private static AnimationListener listener;
    /**
     * Written by each show and read in onAdClosed, so the most recent show decides whether the
     * close time is stored.
     */
    private static boolean recordShowTime;
    private static AdRequest adRequest;
    private static String[] placements;
    private static Bundle extras;
    private static boolean loading;
    /**
     * Returns true for a loaded AdMob ad. Otherwise, in target countries only, it asks Ogury,
     * which may start an Ogury load as a side effect.
     */
    public static boolean isReady(Activity activity) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            return true;
        } else if (AppUtils.isTargetCountry(activity)) {
            return OguryInterstitial.getInstance().isReady();
        }
        return false;
    }

    public static void show(boolean recordShowTime, Activity activity) {
        RestInterstitial.recordShowTime = recordShowTime;
        // Ogury takes precedence where it applies, AdMob otherwise
        if (AppUtils.isTargetCountry(activity)
        && OguryInterstitial.getInstance().isReady()) {
            OguryInterstitial.getInstance().showNext();
        } else if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            AnalyticsLogger.trackAdjustEvent("ovsu4h");
        } else {
            // Only starts a load. The caller has to call show again later to display it.
            load(activity);
        }
    }

    public static void load(final Activity activity) {
        if (activity == null) return;
        if (interstitialAd != null) {
            // The loading flag is only consulted once the ad object exists. A loaded ad also
            // blocks a new request.
            if (interstitialAd.isLoaded() || loading) {
                return;
            }
        }
        loading = true;
        // These three values are created on the first load and reused afterwards.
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
            interstitialAd.setAdUnitId(INTERSTITIAL_ID_REST);
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    LogUtils.logError("interstitial==rest", "impre");
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    LogUtils.logError("interstitial==rest", "onAdClosed");
                    // Skipped when the last show passed false or the application instance is gone.
                    if (PolygonApplication.getInstance() != null && recordShowTime) {
                        PolygonApplication.getInstance().setLastInterstitialTime(System.currentTimeMillis());
                    }
                    // Must come before load, whose guard would otherwise return immediately.
                    loading = false;
                    load(activity);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // Failures are not retried here. The listener hears onAnimationEnd instead.
                    loading = false;
                    if (listener != null) {
                        listener.onAnimationEnd();
                    }
                    LogUtils.logError("interstitial==rest", "onAdFailedToLoad" + errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    LogUtils.logError("interstitial==rest", "onAdOpened");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    loading = false;
                    if (listener != null) {
                        listener.onAnimationStart();
                    }
                    LogUtils.logError("interstitial==rest", "onAdLoaded");
                }
            });
        }
        interstitialAd.loadAd(adRequest);
    }

    public static void setListener(AnimationListener listener) {
        RestInterstitial.listener = listener;
    }
}
