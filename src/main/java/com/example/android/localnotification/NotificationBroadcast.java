/*
 * Handles the alarm broadcasts from AlarmScheduler. It posts a notification built from the extras,
 * then asks AlarmScheduler to fire again one day later with the same values, so each delivery sets
 * up the next. The notification opens the component named by the launcher class and package; when
 * that package has a listed running task, the intent also gets the main action and launcher
 * category. On Android O and later, the channel is registered before posting. The alarm code is
 * also the notification id, so a later alarm with the same code replaces the shown notification.
 */
package com.example.android.localnotification;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.util.List;

public class NotificationBroadcast extends BroadcastReceiver {

    private String channelId = "channelId";
    private String channelName = "push";
    /**
     * Built on first use and then reused for the life of this receiver instance.
     */
    private NotificationChannel channel;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            String message = extras.getString("intent_message");
            // A missing icon or code reads as -1.
            int icon = extras.getInt("intent_icon_id", -1);
            int code = extras.getInt("intent_code", -1);
            String launcherClass = extras.getString("intent_launcher_class", "");
            String packageName = extras.getString("intent_packageName");
            String time = extras.getString("intent_time");
            // The code is used twice, as the content intent's request code and as the notification
            // id.
            showNotification(launcherClass, packageName, context, message, icon, code, code);
            // Runs even when no notification was shown, but an empty or missing message schedules
            // nothing, which ends the chain.
            AlarmScheduler.scheduleDailyAlarm(launcherClass, packageName, context, message, icon, code, time);
        }
    }


    /**
     * Returns 0 when pkg is not among up to 20 running tasks (none may be listed), 1 when it owns
     * the top task, and 2 when it owns another listed task. A missing ActivityManager gives 0.
     */
    private int getForegroundState(Context context, String pkg) {
        int foregroundState = 0;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return foregroundState;
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(20);
        // The running task list puts the most recent task first, so index 0 is the top task.
        if (!taskList.isEmpty() && taskList.get(0).topActivity.getPackageName().equals(pkg)) {
            foregroundState = 1;
        } else {
            for (ActivityManager.RunningTaskInfo task : taskList) {
                if (task.topActivity.getPackageName().equals(pkg)) {
                    foregroundState = 2;
                    break;
                }
            }
        }
        return foregroundState;
    }

    private void showNotification(String launcherClass, String packageName, Context context, String message, int icon, int code, int notificationId) {
        // A null or empty message posts nothing.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel has to exist before the notification is posted, or Android O and later
            // drop it.
            createChannel(notificationManager);
        }
        Intent targetIntent = new Intent().setComponent(new ComponentName(packageName, launcherClass));

        // When the app has a running task, the launcher intent brings that task to the front.
        if(getForegroundState(context, packageName) != 0) {
            // A launcher intent with a running task brings that task to the front instead of
            // opening the activity alone.
            targetIntent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        // FLAG_CANCEL_CURRENT with the code swaps out an earlier content intent that had the same
        // code. setAutoCancel removes the notification when it is tapped.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(context, code, targetIntent, PendingIntent.FLAG_CANCEL_CURRENT))
                .setContentTitle(context.getString(AppResources.StringIds.app_name))
                .setSmallIcon(icon)
                .setContentText(message)
                .setWhen(0)
                .setAutoCancel(true);
        notificationBuilder.setChannelId(channelId);
        Notification notification = notificationBuilder.build();
        if (notificationManager != null) {
            notificationManager.notify(notificationId, notification);
        }
    }


    private void createChannel(NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (channel == null) {
                channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("Please Enjoy Our Game");
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.setShowBadge(true);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            }
            // Calling this again with an existing channel id keeps the settings the user has
            // changed.
            notificationManager.createNotificationChannel(channel);
        }
    }
}
