/*
 * Request body reporting a comment on an activity. The activity id, comment id and report type are
 * all ints, written under the keys given by SerializedName.
 */
package com.melvolin.celebi.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reports a comment on an activity.
 */
public class ActivityCommentReportRequest {

    @Expose
    @SerializedName("activityId")
    private int activityId;
    @Expose
    @SerializedName("commentId")
    private int commentId;
    /**
     * Primitive ints, so any field left unset is sent as 0.
     */
    @Expose
    @SerializedName("reportType")
    private int reportType;

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

}
