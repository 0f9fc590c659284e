package com.obtetro.util;

import android.app.Activity;

import com.obtetro.PolygonApplication;
import com.obtetro.ads.NormalInterstitial;

/**
 * Shows the normal interstitial when one is ready and the last one closed at least
 * MIN_INTERVAL_MILLIS ago. The show records its close time, which starts the next interval.
 */
public class InterstitialAdHelper {
    private static final long MIN_INTERVAL_MILLIS = 60 * 1000;

    /**
     * On entering the editor and on reaching the share view.
     */
    public static void showInterstitialInOut(Activity activity) {
        showIfDue(activity);
    }

    /**
     * On returning to the app from the background.
     */
    public static void showInterstitialBack(Activity activity) {
        showIfDue(activity);
    }

    private static void showIfDue(Activity activity) {
        PolygonApplication application = PolygonApplication.getInstance();
        if (application != null
                && System.currentTimeMillis() - application.getLastInterstitialTime() >= MIN_INTERVAL_MILLIS
                && NormalInterstitial.isReady(activity)) {
            NormalInterstitial.show(activity, true);
        }
    }
}
