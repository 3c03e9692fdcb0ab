/*
 * Request body carrying the current and the new password for a password change.
 */
package com.melvolin.celebi.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Changes the password.
 */
public class UpdatePasswordRequest {

    /**
     * There are no getters, so both values are written here and read only through serialization.
     */
    @Expose
    @SerializedName("newPassword")
    private String newPassword;
    @Expose
    @SerializedName("oldPassword")
    private String oldPassword;

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

}
