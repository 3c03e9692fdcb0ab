/*
 * Request body naming an activity by its string id, with the offset of the comment page to fetch.
 */
package com.melvolin.celebi.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Asks for one page of an activity's comments.
 */
public class ActivityCommentPagingRequest {

    @Expose
    @SerializedName("activityId")
    private String activityId;
    /**
     * Stays 0 if setOffset is never called.
     */
    @Expose
    @SerializedName("offset")
    private int offset;

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

}
