package com.melvolin.celebi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Notification record. The nested image, route and user objects stay null when their keys are
 * absent.
 */
public class NotificationEntity implements Serializable {

    @Expose
    @SerializedName("effectedUser")
    private int effectedUser;
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("image")
    private RouteImageEntity image;
    @Expose
    @SerializedName("objId")
    private int objId;
    @Expose
    @SerializedName("pushDate")
    private String pushDate;
    @Expose
    @SerializedName("pushKey")
    private String pushKey;
    @Expose
    @SerializedName("route")
    private RouteEntity route;
    @Expose
    @SerializedName("user")
    private UserEntity user;
    @Expose
    @SerializedName("userId")
    private int userId;

    /**
     * @return The effectedUser
     */
    public int getEffectedUser() {
        return effectedUser;
    }

    /**
     * @param effectedUser The effectedUser
     */
    public void setEffectedUser(int effectedUser) {
        this.effectedUser = effectedUser;
    }

    /**
     * @return The id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id The id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return The image
     */
    public RouteImageEntity getImage() {
        return image;
    }

    /**
     * @param image The image
     */
    public void setImage(RouteImageEntity image) {
        this.image = image;
    }

    /**
     * @return The objId
     */
    public int getObjId() {
        return objId;
    }

    /**
     * @param objId The objId
     */
    public void setObjId(int objId) {
        this.objId = objId;
    }

    /**
     * @return The pushDate
     */
    public String getPushDate() {
        return pushDate;
    }

    /**
     * @param pushDate The pushDate
     */
    public void setPushDate(String pushDate) {
        this.pushDate = pushDate;
    }

    /**
     * @return The pushKey
     */
    public String getPushKey() {
        return pushKey;
    }

    /**
     * @param pushKey The pushKey
     */
    public void setPushKey(String pushKey) {
        this.pushKey = pushKey;
    }

    /**
     * @return The route
     */
    public RouteEntity getRoute() {
        return route;
    }

    /**
     * @param route The route
     */
    public void setRoute(RouteEntity route) {
        this.route = route;
    }

    /**
     * @return The user
     */
    public UserEntity getUser() {
        return user;
    }

    /**
     * @param user The user
     */
    public void setUser(UserEntity user) {
        this.user = user;
    }

    /**
     * @return The userId
     */
    public int getUserId() {
        return userId;
    }

    /**
     * @param userId The userId
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

}
