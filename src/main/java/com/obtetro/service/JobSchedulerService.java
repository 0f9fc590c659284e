/*
 * Job that posts one local notification with the template_not_finish text each time the scheduler
 * runs it. Tapping it opens TemplateActivity as a launcher entry flagged start_with_notification.
 * onStartJob does all the work synchronously and returns false, so the job counts as finished at
 * once and onStopJob has nothing to stop. On Android O and later, createChannel registers the
 * "local_notification" channel before the builder is bound to that channel id. The channel object
 * is cached in a field for the life of this service instance.
 */
package com.obtetro.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.color.by.number.poly.art.puzzle.R;
import com.obtetro.activity.TemplateActivity;

import java.util.Random;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class JobSchedulerService extends JobService {
    private NotificationChannel channel;

    @Override
    public boolean onStartJob(JobParameters params) {
        showNotification();
        return false;
    }

    private void showNotification() {
        String notificationMessage = getString(R.string.template_not_finish);
        // An empty resource string posts nothing.
        if (!TextUtils.isEmpty(notificationMessage)) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createChannel(notificationManager);
                builder = new Notification.Builder(this, "local_notification");
            } else {
                builder = new Notification.Builder(this);
            }
            long when = System.currentTimeMillis();
            Intent notificationIntent = new Intent(this, TemplateActivity.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.putExtra("start_with_notification", true);
            // Request and notification codes come from a time-seeded Random, so each run gets its
            // own notification id and PendingIntent instead of replacing the previous ones.
            Random random = new Random(System.currentTimeMillis());
            int requestCode = random.nextInt();
            int notificationCode = random.nextInt();
            // FLAG_UPDATE_CURRENT lets a PendingIntent that already exists with the same request
            // code take this intent's extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    requestCode,
                    notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent)
                    .setContentTitle(getString(R.string.app_name))
                    .setSmallIcon(R.mipmap.appicon)
                    .setContentText(notificationMessage)
                    .setWhen(when)
                    .setAutoCancel(true);
            Notification notification = builder.build();
            if (notificationManager != null) {
                notificationManager.notify(notificationCode, notification);
            }
        }
    }

    private void createChannel(NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel object is built once per instance, but createNotificationChannel still
            // runs each time. For an id that already exists, the platform only updates it.
            if (channel == null) {
                channel = new NotificationChannel("local_notification", "push", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(getString(R.string.rest_string));
                //设置闪关灯
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                //设置显示出Badge
                channel.setShowBadge(true);
                //设置在锁屏界面上显示这条通知
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            }
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
