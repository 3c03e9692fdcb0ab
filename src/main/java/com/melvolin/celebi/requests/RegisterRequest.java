/*
 * Sign-up body filled from the form or from a Facebook or Google account. It implements
 * Serializable so the whole object can be stored or handed on as one value. Every field except
 * born and password has a getter, so those two can be set but not read back from the object.
 */
package com.melvolin.celebi.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Sign-up data, from the form or from a Facebook or Google account.
 */
public class RegisterRequest implements Serializable {

    /**
     * A plain string, so this class enforces no date format.
     */
    @Expose
    @SerializedName("born")
    private String born;
    @Expose
    @SerializedName("email")
    private String email;
    /**
     * fbUserId and googleId are independent fields, and nothing here prevents both from being set
     * at once.
     */
    @Expose
    @SerializedName("fbUserId")
    private String fbUserId;
    @Expose
    @SerializedName("fullName")
    private String fullName;
    @Expose
    @SerializedName("gender")
    private String gender;
    @Expose
    @SerializedName("googleId")
    private String googleId;
    /**
     * There is no getter, so the password leaves this object only through serialization.
     */
    @Expose
    @SerializedName("password")
    private String password;
    @Expose
    @SerializedName("profileImageUrl")
    private String profileImageUrl;
    @Expose
    @SerializedName("username")
    private String username;

    public void setBorn(String born) {
        this.born = born;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFbUserId() {
        return fbUserId;
    }

    public void setFbUserId(String fbUserId) {
        this.fbUserId = fbUserId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGoogleId() {
        return googleId;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
