/*
 * Request body holding the user name and password as plain strings for the log-in call.
 */
package com.melvolin.celebi.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Log-in with user name and password.
 */
public class LoginRequest {

    /**
     * There are no getters, so the values are read only through serialization.
     */
    @Expose
    @SerializedName("password")
    private String password;
    @Expose
    @SerializedName("username")
    private String username;

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
