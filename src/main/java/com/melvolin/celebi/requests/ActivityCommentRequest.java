/*
 * Request body pairing an activity's string id with the comment text to post on it.
 */
package com.melvolin.celebi.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Adds a comment to an activity.
 */
public class ActivityCommentRequest {

    @Expose
    @SerializedName("activityId")
    private String activityId;
    /**
     * The text is stored as given, with no trimming or length check in this class.
     */
    @Expose
    @SerializedName("commentText")
    private String commentText;

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

}
