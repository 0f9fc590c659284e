package com.obtetro;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.obtetro.dbflow.PolyArtInfo;
import com.obtetro.service.LocalNotificationService;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.HashMap;

/**
 * Opens the database, creates the settings row on first start and schedules the daily "new
 * pictures" notification. Also keeps state shared by the screens for the life of the process.
 */
public class PolygonApplication extends Application {
    /**
     * Id of the "new pictures" job. The reminder job of MainActivity uses 3.
     */
    private static final int NOTIFICATION_JOB_ID = 1;
    private static PolygonApplication instance;
    // banner views keyed by ad unit id
    private HashMap<String, Object> cache = new HashMap<>();
    private int templateScrollPosition, templateScrollOffset, workScrollPosition, workScrollOffset;
    private boolean onlineTemplatesRequested;
    private long lastInterstitialTime;

    public static PolygonApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FlowManager.init(this);
        if (SQLite.select().from(PolyArtInfo.class).querySingle() == null) {
            PolyArtInfo polyArtInfo = new PolyArtInfo();
            // name is the table's primary key, so the single row needs a fixed one
            polyArtInfo.setName("polyArtInfo");
            polyArtInfo.save();
        }
        scheduleNotificationJob();
    }

    /**
     * The job is periodic and persisted, so it is scheduled only when it is not pending already.
     * MainActivity's cancelAll removes it, and the next start of the process schedules it again.
     */
    private void scheduleNotificationJob() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler == null) {
                return;
            }
            for (JobInfo job : jobScheduler.getAllPendingJobs()) {
                if (job.getId() == NOTIFICATION_JOB_ID) {
                    return;
                }
            }
            jobScheduler.schedule(new JobInfo.Builder(NOTIFICATION_JOB_ID, new ComponentName(this, LocalNotificationService.class))
                    .setPersisted(true)
                    .setPeriodic(24 * 60 * 60 * 1000)
                    .build());
        }
    }

    public HashMap<String, Object> getCache() {
        return cache;
    }

    public int getTemplateScrollPosition() {
        return templateScrollPosition;
    }

    public void setTemplateScrollPosition(int templateScrollPosition) {
        this.templateScrollPosition = templateScrollPosition;
    }

    public int getTemplateScrollOffset() {
        return templateScrollOffset;
    }

    public void setTemplateScrollOffset(int templateScrollOffset) {
        this.templateScrollOffset = templateScrollOffset;
    }

    public int getWorkScrollPosition() {
        return workScrollPosition;
    }

    public void setWorkScrollPosition(int workScrollPosition) {
        this.workScrollPosition = workScrollPosition;
    }

    public int getWorkScrollOffset() {
        return workScrollOffset;
    }

    public void setWorkScrollOffset(int workScrollOffset) {
        this.workScrollOffset = workScrollOffset;
    }

    public boolean isOnlineTemplatesRequested() {
        return onlineTemplatesRequested;
    }

    public void setOnlineTemplatesRequested(boolean onlineTemplatesRequested) {
        this.onlineTemplatesRequested = onlineTemplatesRequested;
    }

    public long getLastInterstitialTime() {
        return lastInterstitialTime;
    }

    public void setLastInterstitialTime(long lastInterstitialTime) {
        this.lastInterstitialTime = lastInterstitialTime;
    }
}
