/*
 * Model of per-user settings and counters: theme and sound switches, reward and hint counts,
 * rate-us prompt state, version data and an interstitial timing value. It has only getters and
 * setters and no logic. Values are persisted only when the save or update methods inherited from
 * BaseModel are called. Two fields start non-zero in a new object, rewardCountTotal at 5 and
 * restInterstitialTime at 20. The fields from versionName to restInterstitialTime are the ones
 * DBFlowDataBase.DBFlowMigration adds to existing tables.
 */
package com.obtetro.dbflow;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Description ：Save some basic data for users.
 */

public class PolyArtInfo extends BaseModel {

    /**
     * This field is public and also has getName and setName. Direct writes and the setter change
     * the same value.
     */
    public String name;

    /**
     * Whether to turn on the dark style.
     *
     * true: open dark style
     * false: open light style
     */
    private boolean isOpenBlackStyle;

    // Record the number of incentive videos watched by the user today
    private int rewardCountToday;

    // Record the total number of incentive videos watched by the user
    private int rewardCountTotal = 5;

    // Record the number of prompts that the user currently has
    private int hintCount;

    // Whether to turn on the background sound
    private boolean isOpenBackgroundSound;

    // Whether to turn on the click sound effect
    private boolean isOpenClickSound;

    /**
     * Stored as a plain number. Nothing in this class compares it with the running app's version.
     */
    private int versionCode;

    private boolean isHaveShowRateUsWindow;

    private boolean isFirstCompleteTemplate;

    /**
     * Kept as free text. No time format is checked here or in endTime.
     */
    private String startTime;

    private String endTime;

    private String versionName;

    /**
     * Held as an int in this model, while the migration adds the column as TEXT.
     */
    private int templateRate;

    private int rateUsCount;

    private int clickLateCount;

    private int templateFinishCount;

    /**
     * A separate flag from isHaveShowRateUsWindow. Setting one never changes the other, so callers
     * must keep both up to date.
     */
    private boolean isShowRateUsWindow;

    /**
     * 20 is only the value of a newly built object. Rows that existed before the migration hold
     * NULL in this and the other added columns, because addColumn sets no SQL default.
     */
    private int restInterstitialTime = 20;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isOpenBlackStyle() {
        return isOpenBlackStyle;
    }

    public void setOpenBlackStyle(boolean openBlackStyle) {
        isOpenBlackStyle = openBlackStyle;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public boolean isOpenBackgroundSound() {
        return isOpenBackgroundSound;
    }

    public void setOpenBackgroundSound(boolean openBackgroundSound) {
        isOpenBackgroundSound = openBackgroundSound;
    }

    public boolean isOpenClickSound() {
        return isOpenClickSound;
    }

    public void setOpenClickSound(boolean openClickSound) {
        isOpenClickSound = openClickSound;
    }

    public int getHintCount() {
        return hintCount;
    }

    /**
     * There is no bounds check. Taking one from a hint count of 0 stores -1.
     */
    public void setHintCount(int hintCount) {
        this.hintCount = hintCount;
    }

    public int getRewardCountToday() {
        return rewardCountToday;
    }

    /**
     * Nothing in this class resets the daily count. It changes only when a caller passes a new
     * value here.
     */
    public void setRewardCountToday(int rewardCountToday) {
        this.rewardCountToday = rewardCountToday;
    }

    public int getRewardCountTotal() {
        return rewardCountTotal;
    }

    public void setRewardCountTotal(int rewardCountTotal) {
        this.rewardCountTotal = rewardCountTotal;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isHaveShowRateUsWindow() {
        return isHaveShowRateUsWindow;
    }

    public void setHaveShowRateUsWindow(boolean haveShowRateUsWindow) {
        isHaveShowRateUsWindow = haveShowRateUsWindow;
    }

    public boolean isFirstCompleteTemplate() {
        return isFirstCompleteTemplate;
    }

    public void setFirstCompleteTemplate(boolean firstCompleteTemplate) {
        isFirstCompleteTemplate = firstCompleteTemplate;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getTemplateRate() {
        return templateRate;
    }

    public void setTemplateRate(int templateRate) {
        this.templateRate = templateRate;
    }

    public int getRateUsCount() {
        return rateUsCount;
    }

    public void setRateUsCount(int rateUsCount) {
        this.rateUsCount = rateUsCount;
    }

    public int getClickLateCount() {
        return clickLateCount;
    }

    public void setClickLateCount(int clickLateCount) {
        this.clickLateCount = clickLateCount;
    }

    public int getTemplateFinishCount() {
        return templateFinishCount;
    }

    public void setTemplateFinishCount(int templateFinishCount) {
        this.templateFinishCount = templateFinishCount;
    }

    public boolean isShowRateUsWindow() {
        return isShowRateUsWindow;
    }

    public void setShowRateUsWindow(boolean showRateUsWindow) {
        this.isShowRateUsWindow = showRateUsWindow;
    }

    public int getRestInterstitialTime() {
        return restInterstitialTime;
    }

    public void setRestInterstitialTime(int restInterstitialTime) {
        this.restInterstitialTime = restInterstitialTime;
    }
}
