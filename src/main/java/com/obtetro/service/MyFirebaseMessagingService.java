/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications titled with the app
 * name. Messages whose notification body is missing or empty post nothing. On Android O and later,
 * the shared "local_notification" channel is registered first. The posted notification opens
 * TemplateActivity as a launcher entry. Unlike the job services, its intent carries no
 * start_with_notification extra.
 */
package com.obtetro.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obtetro.activity.TemplateActivity;
import com.color.by.number.poly.art.puzzle.R;

import java.util.Random;

/**
 * FireBase推送消息
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The title is always the app_name string; any title sent in the message is not used.
        showNotification(this, getString(R.string.app_name), remoteMessage);
    }

    /**
     * 云消息：显示推送通知
     */
    protected void showNotification(Context context,String title, RemoteMessage remoteMessage) {
        // 纯数据消息没有通知内容
        if (remoteMessage.getNotification() == null) {
            return;
        }
        String content = remoteMessage.getNotification().getBody();
        // A null or empty body posts nothing.
        if (content != null && !TextUtils.isEmpty(content)) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(getApplicationContext());
            // From Android O a notification needs a channel; this one is the job services' "local_notification".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(new NotificationChannel("local_notification", "push", NotificationManager.IMPORTANCE_DEFAULT));
                builder.setChannelId("local_notification");
            }
            long when = System.currentTimeMillis();
            Intent notificationIntent = new Intent(this, TemplateActivity.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Time-seeded random codes keep each push as a separate notification with its own
            // PendingIntent.
            Random random = new Random(System.currentTimeMillis());
            int requestCode = random.nextInt();
            int notificationCode = random.nextInt();
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    requestCode,
                    notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent)
                    .setSmallIcon(R.mipmap.appicon)
                    .setTicker(title)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setWhen(when)
                    .setAutoCancel(true);
            Notification notification = builder.build();
            // DEFAULT_ALL adds default sound, vibration and lights; on Android O and later, the
            // channel decides these.
            notification.defaults = Notification.DEFAULT_ALL;
            manager.notify(notificationCode, notification);
        }
    }
}
