/*
 * Plain mutable holder for an activity id and type, a title, an upload URL, a file path, a list of
 * photo strings and a count. It has no JSON annotations, so values arrive only through its
 * setters.
 */
package com.melvolin.celebi.models;

import java.util.List;

public class PostUploadEntity {
    private int activityId;
    private String activityType;
    /**
     * The count is set on its own and is never derived from the size of photoList.
     */
    private int count;
    private String filePath;
    private List<String> photoList;
    private String title;
    private String uploadUrl;

    public int getActivityId() {
        return activityId;
    }

    public String getActivityType() {
        return activityType;
    }

    public int getCount() {
        return count;
    }

    public String getFilePath() {
        return filePath;
    }

    public List<String> getPhotoList() {
        return photoList;
    }

    public String getTitle() {
        return title;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * The list reference is stored as given, so changes the caller makes to that list later show
     * through getPhotoList.
     */
    public void setPhotoList(List<String> photoList) {
        this.photoList = photoList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }
}
