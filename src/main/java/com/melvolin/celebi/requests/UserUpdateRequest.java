/*
 * Request body with the profile fields to change: user name, full name, birth date string, gender,
 * country id, and the private-account and push-preference flags. Only the two flags can be read
 * back; the other fields have setters only.
 */
package com.melvolin.celebi.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Profile fields to change.
 */
public class UserUpdateRequest {

    @Expose
    @SerializedName("born")
    private String born;
    /**
     * Sent as 0 when no country is set.
     */
    @Expose
    @SerializedName("countryId")
    private int countryId;
    @Expose
    @SerializedName("fullName")
    private String fullName;
    @Expose
    @SerializedName("gender")
    private String gender;
    /**
     * Primitive booleans, so a flag that is never set is sent as false.
     */
    @Expose
    @SerializedName("privateAccount")
    private boolean privateAccount;
    @Expose
    @SerializedName("pushPref")
    private boolean pushPref;
    @Expose
    @SerializedName("username")
    private String username;

    public void setBorn(String born) {
        this.born = born;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public boolean isPrivateAccount() {
        return privateAccount;
    }

    public void setPrivateAccount(boolean privateAccount) {
        this.privateAccount = privateAccount;
    }

    public boolean isPushPref() {
        return pushPref;
    }

    public void setPushPref(boolean pushPref) {
        this.pushPref = pushPref;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
