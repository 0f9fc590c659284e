/*
 * Job service that posts a local notification with the new_pictures_arrive text, opening
 * TemplateActivity as a launcher entry with start_with_notification set. All the work runs
 * synchronously in onStartJob, which returns false, so nothing is left running for onStopJob. The
 * notification has content text and an icon but no title.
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
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import com.color.by.number.poly.art.puzzle.R;
import com.obtetro.activity.TemplateActivity;

import java.util.Random;

/**
 * 本地推送工作
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class LocalNotificationService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        showNotification();
        return false;
    }

    private void showNotification() {
        String notificationMessage = getString(R.string.new_pictures_arrive);
        // An empty message string posts nothing.
        if (!TextUtils.isEmpty(notificationMessage)) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(getApplicationContext());
            // From Android O a notification needs a channel; this one is the job services' "local_notification".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel("local_notification", "push", NotificationManager.IMPORTANCE_DEFAULT));
                builder.setChannelId("local_notification");
            }
            long when = System.currentTimeMillis();
            Intent notificationIntent = new Intent(this, TemplateActivity.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.putExtra("start_with_notification", true);
            // Time-seeded random codes give each post its own notification id and PendingIntent,
            // so earlier notifications stay instead of being replaced.
            Random random = new Random(System.currentTimeMillis());
            int requestCode = random.nextInt();
            int notificationCode = random.nextInt();
            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    requestCode,
                    notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent)
                    .setSmallIcon(R.mipmap.appicon)
                    .setContentText(notificationMessage)
                    .setWhen(when)
                    .setAutoCancel(true);
            Notification notification = builder.build();
            // DEFAULT_ALL adds the default sound, vibration and lights to the built notification.
            // On Android O and later, the channel's settings decide these instead.
            notification.defaults = Notification.DEFAULT_ALL;
            notificationManager.notify(notificationCode, notification);
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
