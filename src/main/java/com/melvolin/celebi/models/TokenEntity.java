/*
 * Holds the email, token and long token parsed by Gson from a login or register answer; all three
 * are read-only and stay null when their key is missing.
 */
package com.melvolin.celebi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Tokens returned by login and register.
 */
public class TokenEntity implements Serializable {

    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("longToken")
    private String longToken;
    @Expose
    @SerializedName("token")
    private String token;

    public String getEmail() {
        return email;
    }

    public String getLongToken() {
        return longToken;
    }

    public String getToken() {
        return token;
    }

}
