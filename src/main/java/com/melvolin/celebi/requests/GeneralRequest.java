package com.melvolin.celebi.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Carries the e-mail or user name whose use is checked.
 */
public class GeneralRequest {

    /**
     * Usually only one field is set; Gson leaves null fields out unless serializeNulls is on.
     */
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("username")
    private String username;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
