/*
 * Holds one saved piece of user work: its SVG file name as key, a display name, a stored file
 * location, a JSON string of clicks, offline and finished flags, a thumbnail URL and a time value
 * used for ordering. Through BaseModel it gains DBFlow's save, update, delete and exists calls,
 * which read and write these fields as columns.
 */
package com.obtetro.dbflow;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Stored in DBFlowDataBase with one row per svgFileName. The fields are private, so the library
 * reaches them through the getter and setter pairs below.
 */
@Table(database = DBFlowDataBase.class)
public class UserWorkModel extends BaseModel {
    /**
     * Saving a model whose svgFileName already has a row updates that row instead of adding a
     * second one.
     */
    @PrimaryKey
    private String svgFileName;

    @Column
    private String name;

    @Column
    private String fileUri;//存放所在的地址

    /**
     * Kept as one raw string; this class never parses or checks the JSON.
     */
    @Column
    private String clickJson;

    @Column
    private boolean isOffline; //是否为离线图片

    @Column
    private String thumbnailUrl; //缩略图

    /**
     * Stored as a long column, so time values above the int range are kept whole.
     */
    @Column
    private long manipulationTime; //存放时间排序

    @Column
    private boolean isFinish; //是否制作完成

    public String getSvgFileName() {
        return svgFileName;
    }

    public void setSvgFileName(String svgFileName) {
        this.svgFileName = svgFileName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileUri() {
        return fileUri;
    }

    public void setFileUri(String fileUri) {
        this.fileUri = fileUri;
    }

    public String getClickJson() {
        return clickJson;
    }

    public void setClickJson(String clickJson) {
        this.clickJson = clickJson;
    }

    public boolean isOffline() {
        return isOffline;
    }

    /**
     * The setter drops the "is" prefix while the field keeps it, and the getter is isOffline; this
     * pair is how the library reaches the field.
     */
    public void setOffline(boolean offline) {
        isOffline = offline;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public long getManipulationTime() {
        return manipulationTime;
    }

    public void setManipulationTime(long manipulationTime) {
        this.manipulationTime = manipulationTime;
    }

    public boolean isFinish() {
        return isFinish;
    }

    public void setFinish(boolean finish) {
        isFinish = finish;
    }
}
