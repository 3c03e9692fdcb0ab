/*
 * Adds an int user id to the subject and text inherited from ComplaintRequest, and all three are
 * serialized together.
 */
package com.melvolin.celebi.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Complaint about a user.
 */
public class UserComplaintRequest extends ComplaintRequest {

    @Expose
    @SerializedName("userId")
    private int userId;

    public void setUserId(int userId) {
        this.userId = userId;
    }

}
