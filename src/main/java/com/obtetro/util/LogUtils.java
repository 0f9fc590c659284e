package com.obtetro.util;

import android.util.Log;

public class LogUtils {
    /**
     * msg may be any value, including null (e.g. an exception without a message).
     */
    public static void logError(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
