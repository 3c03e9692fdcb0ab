/*
 * Request body sending an activity's int id together with a boolean like flag.
 */
package com.melvolin.celebi.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Likes or unlikes an activity.
 */
public class ActivityLikeRequest {

    @Expose
    @SerializedName("activityId")
    private int activityId;
    /**
     * A primitive, so an unset flag is sent as false.
     */
    @Expose
    @SerializedName("like")
    private boolean like;

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

}
