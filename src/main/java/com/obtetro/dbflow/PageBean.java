/*
 * Model for one template record. Jackson fills it from JSON by the property names, and DBFlow
 * stores it as a row through BaseModel. The stored fields are read and written by PageBean_Table.
 * Ad flags and native ad objects are marked ColumnIgnore, so they live only in memory and never
 * reach the table. Sorting uses compareTo, which puts larger ids first.
 */
package com.obtetro.dbflow;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.raizlabs.android.dbflow.annotation.ColumnIgnore;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class PageBean extends BaseModel implements Comparable<PageBean> {

    /**
     * Read from JSON key "id" but stored in column pageBeanId, the table's primary key, so two
     * beans with the same id address one row.
     */
    @JsonProperty("id")
    private int pageBeanId;

    @JsonProperty("name")
    private String name;

    @JsonProperty("thumbnailUrl")
    private String thumbnailUrl;

    @JsonProperty("contentUrl")
    private String contentUrl;

    @JsonProperty("updateTime")
    private String updateTime;

    @JsonProperty("activeTime")
    private String activeTime;

    @JsonProperty("saleType")
    private int saleType;

    @JsonProperty("sequence")
    private int sequence;

    // 0: In Use, 1: Offline
    private boolean isOffline;

    /**
     * ColumnIgnore keeps these flags out of the table, so a bean loaded from the database always
     * has them false until a setter runs.
     */
    @ColumnIgnore
    private boolean isNativeAdElement;

    @ColumnIgnore
    private boolean isContentAd;

    @ColumnIgnore
    private boolean isAppInstallAd;

    /**
     * transient keeps the ad objects out of Java serialization, and ColumnIgnore keeps them out of
     * the table. They are null on any bean loaded from storage.
     */
    @ColumnIgnore
    private transient NativeAppInstallAd mNativeAppInstallAd;
    @ColumnIgnore
    private transient NativeContentAd mNativeContentAd;

    public boolean isNativeAdElement() {
        return isNativeAdElement;
    }

    public void setNativeAdElement(boolean nativeAdElement) {
        isNativeAdElement = nativeAdElement;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(String activeTime) {
        this.activeTime = activeTime;
    }

    public int getSaleType() {
        return saleType;
    }

    public void setSaleType(int saleType) {
        this.saleType = saleType;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public boolean isOffline() {
        return isOffline;
    }

    public void setOffline(boolean offline) {
        isOffline = offline;
    }

    public boolean isContentAd() {
        return isContentAd;
    }

    public void setContentAd(boolean contentAd) {
        isContentAd = contentAd;
    }

    public boolean isAppInstallAd() {
        return isAppInstallAd;
    }

    public void setAppInstallAd(boolean appInstallAd) {
        isAppInstallAd = appInstallAd;
    }

    public NativeAppInstallAd getNativeAppInstallAd() {
        return mNativeAppInstallAd;
    }

    public void setNativeAppInstallAd(NativeAppInstallAd nativeAppInstallAd) {
        this.mNativeAppInstallAd = nativeAppInstallAd;
    }

    public NativeContentAd getNativeContentAd() {
        return mNativeContentAd;
    }

    public void setNativeContentAd(NativeContentAd nativeContentAd) {
        this.mNativeContentAd = nativeContentAd;
    }


    /**
     * PageBean_Table binds and loads the key only through this getter and setter, so renaming them
     * breaks every insert, update, delete and load.
     */
    public int getPageBeanId() {
        return pageBeanId;
    }

    public void setPageBeanId(int pageBeanId) {
        this.pageBeanId = pageBeanId;
    }

    /**
     * Larger ids sort first. For example, ids 9 vs 4 give -1, while 4 vs 9 give 1.
     */
    @Override
    public int compareTo(@NonNull PageBean compareValue) {
        // The code compares instead of subtracting, so extreme ids such as Integer.MIN_VALUE
        // against 1 cannot overflow into the wrong sign.
        if (this.pageBeanId > compareValue.getPageBeanId()) {
            return -1;
        }
        if (this.pageBeanId < compareValue.getPageBeanId()) {
            return 1;
        }
        // Equal ids give 0. A stable sort such as Collections.sort therefore keeps beans with the
        // same id in their input order.
        return 0;
    }
}
