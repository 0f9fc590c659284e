package com.obtetro.util;

import android.content.Context;
import android.util.Log;

/**
 * Usage and ad events. No analytics service is linked, so they only go to the log.
 */
public class AnalyticsLogger {
    private static final String TAG = "analytics";

    public static void logEvent(Context context, String event) {
        Log.i(TAG, event);
    }

    public static void trackAdjustEvent(String eventToken) {
        Log.i(TAG, "adjust:" + eventToken);
    }
}
