/*
 * Holds one user parsed by Gson: profile fields, nested country and level objects, follow counts
 * and state, score, ranking and preferences. Most fields are read-only; only the follow and
 * request flags, private account, profile image, push preference and seen have setters, so those
 * are the values code can change in place. Missing number keys leave 0, booleans false and objects
 * null.
 */
package com.melvolin.celebi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * User as sent by the server.
 */
public class UserEntity implements Serializable {

    /**
     * born is kept as the text sent; nothing here parses it as a date.
     */
    @Expose
    @SerializedName("born")
    private String born;
    @Expose
    @SerializedName("country")
    private CountryEntity country;
    @Expose
    @SerializedName("email")
    private String email;
    /**
     * followerCount has no setter, so a follow changed through setFollowing leaves this count as
     * parsed.
     */
    @Expose
    @SerializedName("followerCount")
    private int followerCount;
    /**
     * The JSON key really is followRequestSended; the field can be renamed, but the string in
     * SerializedName must stay as the server sends it.
     */
    @Expose
    @SerializedName("followRequestSended")
    private boolean followRequestSended;
    /**
     * Nothing here keeps following and followRequestSended apart, so code that sets one must clear
     * the other itself.
     */
    @Expose
    @SerializedName("following")
    private boolean following;
    @Expose
    @SerializedName("followingCount")
    private int followingCount;
    @Expose
    @SerializedName("fullName")
    private String fullName;
    @Expose
    @SerializedName("gender")
    private String gender;
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("level")
    private LevelEntity level;
    @Expose
    @SerializedName("privateAccount")
    private boolean privateAccount;
    @Expose
    @SerializedName("profileImageUrl")
    private String profileImageUrl;
    @Expose
    @SerializedName("pushPref")
    private boolean pushPref;
    @Expose
    @SerializedName("ranking")
    private int ranking;
    @Expose
    @SerializedName("score")
    private int score;
    /**
     * seen is a number, not a flag, and can be set after parsing.
     */
    @Expose
    @SerializedName("seen")
    private int seen;
    @Expose
    @SerializedName("username")
    private String username;

    public String getBorn() {
        return born;
    }

    public CountryEntity getCountry() {
        return country;
    }

    public String getEmail() {
        return email;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public boolean isFollowRequestSended() {
        return followRequestSended;
    }

    public void setFollowRequestSended(boolean followRequestSended) {
        this.followRequestSended = followRequestSended;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public String getFullName() {
        return fullName;
    }

    public String getGender() {
        return gender;
    }

    public int getId() {
        return id;
    }

    public LevelEntity getLevel() {
        return level;
    }

    public boolean isPrivateAccount() {
        return privateAccount;
    }

    public void setPrivateAccount(boolean privateAccount) {
        this.privateAccount = privateAccount;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public boolean isPushPref() {
        return pushPref;
    }

    public void setPushPref(boolean pushPref) {
        this.pushPref = pushPref;
    }

    public int getRanking() {
        return ranking;
    }

    public int getScore() {
        return score;
    }

    public int getSeen() {
        return seen;
    }

    public void setSeen(int seen) {
        this.seen = seen;
    }

    public String getUsername() {
        return username;
    }

}
