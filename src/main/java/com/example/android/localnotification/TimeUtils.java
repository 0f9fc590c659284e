package com.example.android.localnotification;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    /**
     * Calculates the amount a millisecond that are stilled needed to be waited to be waited for a specified HH:mm time.
     *
     * @param time the format should be HH:mm, and the time will be only interpreted as on one of the day of the time interval [00:00, 24:00]
     * @return milliseconds to wait
     */
    public static long getMillisUntil(String time) {
        // Both values are reduced to hour and minute in one format, so seconds are dropped. An
        // equal time counts as the next day, 24 h away. For example, now 22:00 and "06:00" gives 8
        // h. A parse failure is logged and returns 0.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        try {
            format.setTimeZone(TimeZone.getDefault());
            long currentTime = format.parse(format.format(System.currentTimeMillis())).getTime();
            long timeToRemind = format.parse(time).getTime();
            if (timeToRemind > currentTime) {
                return timeToRemind - currentTime;
            } else {
                long DAY_MS = 86400000;
                return timeToRemind + DAY_MS - currentTime;
            }
        } catch (Exception e) {
            Log.e("TimeUtils", e.getMessage());
        }
        return 0;

    }
}
