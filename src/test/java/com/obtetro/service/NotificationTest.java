/*
 * Tests the app's notification paths: the scheduled daily jobs and their services, the Firebase
 * push and token services, and the local AlarmScheduler with its broadcast receiver and time
 * rules. runJob starts a job service and expects exactly one posted notification that opens
 * TemplateActivity on a registered channel, so callers clear notifications between runs. Alarm
 * checks compare times to the minute and first wait out the end of a minute.
 */
package com.obtetro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;

import com.color.by.number.poly.art.puzzle.R;
import com.example.android.localnotification.AlarmScheduler;
import com.example.android.localnotification.NotificationBroadcast;
import com.example.android.localnotification.TimeUtils;
import com.google.firebase.messaging.RemoteMessage;
import com.obtetro.activity.SplashActivity;
import com.obtetro.activity.TemplateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private static final long DAY = 86400000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** TimeUtils reads the clock to the minute; keeps a minute from turning during a check. */
    private static void awayFromMinuteEnd() throws InterruptedException {
        // Sleeps in 100 ms steps while more than 55 s of the minute has passed; at 12:00:57 it
        // waits until 12:01:00.
        while (System.currentTimeMillis() % 60000L > 55000L) {
            Thread.sleep(100);
        }
    }

    private Notification runJob(Class<? extends JobService> service) {
        // Calling onStartJob directly posts the notification in the same call.
        Robolectric.buildService(service).create().get().onStartJob(null);
        List<Notification> posted = notifications.getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(TemplateActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        assertNotNull(manager.getNotificationChannel(posted.get(0).getChannelId()));
        return posted.get(0);
    }

    @Test
    public void jobsPostNewPicturesAndNotFinished() throws Exception {
        // The application schedules job 1 at startup; the test reads its service class from the
        // job rather than naming it.
        JobInfo daily = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
        assertEquals(DAY, daily.getIntervalMillis());
        Class<? extends JobService> service = Class.forName(daily.getService().getClassName()).asSubclass(JobService.class);
        assertEquals(app.getString(R.string.new_pictures_arrive), text(runJob(service)));
        // Clearing first keeps runJob's single-notification check valid for the second service.
        manager.cancelAll();
        Notification reminder = runJob(JobSchedulerService.class);
        assertEquals(app.getString(R.string.template_not_finish), text(reminder));
        assertEquals("local_notification", reminder.getChannelId());
    }

    @Test
    public void pushMessageShowsBodyAndTokenRefreshLogsOnce() {
        MyFirebaseMessagingService push = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        push.onMessageReceived(new RemoteMessage(new RemoteMessage.Notification("")));
        push.onMessageReceived(new RemoteMessage(null));
        // An empty body and a message with no notification part both post nothing.
        assertEquals(0, notifications.size());
        push.onMessageReceived(new RemoteMessage(new RemoteMessage.Notification("Ten new pictures")));
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Ten new pictures", text(shown));
        assertNotNull(manager.getNotificationChannel(shown.getChannelId()));
        assertEquals(app.getString(R.string.app_name), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        Robolectric.buildService(MyFirebaseInstaceIdService.class).create().get().onTokenRefresh();
        // Exactly one line under the "checkvo" tag is expected from one token refresh.
        assertEquals(1, ShadowLog.getLogsForTag("checkvo").size());
    }

    @Test
    public void dailyAlarmShowsMessageAndSchedulesNextDay() throws Exception {
        String launcher = SplashActivity.class.getName();
        awayFromMinuteEnd();
        // Ids, times and messages are parallel lists: one alarm with id 7 at 09:30 and the text
        // "Paint today".
        AlarmScheduler.scheduleAlarms(launcher, app.getPackageName(), Collections.singletonList(7),
                R.mipmap.appicon, app, Collections.singletonList("09:30"), Collections.singletonList("Paint today"));
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(scheduled.get(0).getTriggerAtMs());
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        // The platform lists only the caller's own tasks: none when the app has none.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
        Intent fired = shadowOf(scheduled.get(0).operation).getSavedIntent();
        // Cancelling the fired alarm leaves the rescheduled one as the only next alarm.
        alarms.cancel(scheduled.get(0).operation);
        long firedAt = System.currentTimeMillis();
        new NotificationBroadcast().onReceive(app, fired);
        long doneAt = System.currentTimeMillis();

        Notification shown = notifications.getNotification(7);
        assertEquals("Paint today", text(shown));
        assertEquals(launcher, shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        ScheduledAlarm next = shadowOf(alarms).getNextScheduledAlarm();
        // The next alarm falls exactly one day after the moment the broadcast ran, checked between
        // the clock readings taken before and after.
        assertTrue(next.getTriggerAtMs() >= firedAt + DAY && next.getTriggerAtMs() <= doneAt + DAY);
        Intent nextFired = shadowOf(next.operation).getSavedIntent();
        assertEquals("Paint today", nextFired.getStringExtra("intent_message"));
        // The rescheduled intent carries the same message and time, so each firing can schedule
        // the next.
        assertEquals("09:30", nextFired.getStringExtra("intent_time"));
    }

    @Test
    public void alarmRules() throws Exception {
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm", Locale.getDefault());
        awayFromMinuteEnd();
        long now = System.currentTimeMillis();
        // A time equal to the current minute waits a full day rather than zero, and the next
        // minute is exactly 60000 ms because seconds are dropped.
        assertEquals(DAY, TimeUtils.getMillisUntil(hhmm.format(now)));
        assertEquals(60000L, TimeUtils.getMillisUntil(hhmm.format(now + 60000L)));
        // A string that does not parse as HH:mm gives 0.
        assertEquals(0L, TimeUtils.getMillisUntil("soon"));

        AlarmScheduler.scheduleAlarms("L", "p", Arrays.asList(1, 2), 0, app,
                Arrays.asList("08:00", "20:00"), Collections.singletonList("only one"));
        AlarmScheduler.scheduleAlarms("L", "p", null, 0, app, Collections.singletonList("08:00"),
                Collections.singletonList("m"));
        AlarmScheduler.scheduleDailyAlarm("L", "p", app, "", 0, 3, "08:00");
        // Lists of unequal length, a null id list, and the scheduleDailyAlarm call here each
        // schedule no alarm.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }
}
