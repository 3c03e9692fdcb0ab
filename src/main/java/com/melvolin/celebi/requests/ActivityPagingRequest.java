package com.melvolin.celebi.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Asks for one page of the users who liked an activity.
 */
public class ActivityPagingRequest {

    @Expose
    @SerializedName("activityId")
    private String activityId;
    /**
     * Start of the wanted page of likers; left unset it is 0, the beginning of the list.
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
