/*
 * Schedules wake-up alarms whose broadcasts go to NotificationBroadcast, each carrying the
 * message, HH:mm time, icon, code, launcher class and package name as extras. scheduleAlarms sets
 * one alarm per index of three parallel lists, timed for the next occurrence of that index's
 * HH:mm. scheduleDailyAlarm, which the receiver calls after each notification, sets the same code
 * again one day later. The notification code is the PendingIntent request code, and
 * FLAG_CANCEL_CURRENT cancels any earlier pending intent with that code, so a new alarm for a code
 * replaces the old one.
 */
package com.example.android.localnotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

public class AlarmScheduler {
    /**
     * Schedules one alarm for each given time.
     *
     * @param notificationTimes a list of String of HH:mm, which is the time for the alarms to be scheduled
     * @param notificationMessages a list of details which should be shown when the notification is shown
     */
    public static void scheduleAlarms(String launcherClass, String packageName, List<Integer> notificationCodes, int icon, Context context, List<String> notificationTimes, List<String> notificationMessages) {
        // A null list schedules nothing and reports nothing.
        if (notificationTimes == null || notificationMessages == null || notificationCodes == null) {
            return;
        }
        // A length mismatch drops every alarm, not only the extra entries; three times with two
        // messages schedules none.
        if (notificationTimes.size() != notificationMessages.size() || notificationTimes.size() != notificationCodes.size()) {
            return;
        }
        for (int i = 0; i < notificationTimes.size(); i++) {
            // A null AlarmManager skips this entry, and the loop goes on to the next.
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                Intent intent = new Intent(context, NotificationBroadcast.class);
                // These extras are what NotificationBroadcast reads back and passes to
                // scheduleDailyAlarm.
                intent.putExtras(buildExtras(notificationMessages.get(i), notificationTimes.get(i), icon, notificationCodes.get(i), launcherClass, packageName));
                // getMillisUntil measures from the start of the current minute and then adds to
                // the exact current time, so seconds already gone carry over. At 22:00:40 with
                // "22:01" the offset is 60000 ms and the alarm is at 22:01:40. A time equal to the
                // current minute goes to the next day, and a time that fails to parse gives 0, so
                // that alarm is due at once.
                long alarmTime = System.currentTimeMillis() + TimeUtils.getMillisUntil(notificationTimes.get(i));
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationCodes.get(i), intent, PendingIntent.FLAG_CANCEL_CURRENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Wakes up the device in Doze Mode
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // From KitKat on, set() may be deferred, so setExact keeps the chosen time.
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
                } else {
                    // Before KitKat, set() itself is delivered at the given time.
                    alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
                }
            }
        }

    }

    /**
     * The key strings must match the ones NotificationBroadcast.onReceive reads.
     */
    private static Bundle buildExtras(String notificationMessage, String notificationTime, int icon, int code, String launcherClass, String packageName) {
        Bundle bundle = new Bundle();
        bundle.putString("intent_message", notificationMessage);
        bundle.putString("intent_time", notificationTime);
        bundle.putInt("intent_icon_id", icon);
        bundle.putInt("intent_code", code);
        bundle.putString("intent_launcher_class", launcherClass);
        bundle.putString("intent_packageName", packageName);
        return bundle;
    }

    /**
     * Start next day's alarm for the given details. If the message is empty, nothing is scheduled.
     *
     * @param notificationMessage the details which should be shown when the notification is shown
     */
    public static void scheduleDailyAlarm(String launcherClass, String packageName, Context context, String notificationMessage, int icon, int code, String time) {
        // An empty message ends the daily chain, because nothing is re-armed.
        if (notificationMessage == null || TextUtils.isEmpty(notificationMessage)) {
            return;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            Intent intent = new Intent(context, NotificationBroadcast.class);
            intent.putExtra("intent_message", notificationMessage);
            intent.putExtra("intent_icon_id", icon);
            intent.putExtra("intent_code", code);
            intent.putExtra("intent_launcher_class", launcherClass);
            intent.putExtra("intent_packageName", packageName);
            // buildExtras writes the same keys again and adds intent_time, so the time travels
            // with every repeat.
            intent.putExtras(buildExtras(notificationMessage, time, icon, code, launcherClass, packageName));

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, code, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            // The next alarm is due one day after this call, not at the HH:mm time. An alarm
            // handled at 08:30:05 is next due at 08:30:05 the following day.
            long alarmTime = System.currentTimeMillis() + AlarmManager.INTERVAL_DAY;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Wakes up the device in Doze Mode
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            }
        }
    }

}
