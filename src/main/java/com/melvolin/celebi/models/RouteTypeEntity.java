/*
 * Holds a route type parsed by Gson, with its name, image, counts of routes, follows and comments
 * and the last users who followed it. Server fields are read-only, while checked can be set, and
 * clone builds a separate instance whose checked state can change without touching the original.
 */
package com.melvolin.celebi.models;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Route type (genre). checked is UI selection state, not a server field.
 */
public class RouteTypeEntity implements Serializable {

    @Expose
    @SerializedName("commentCount")
    private int commentCount;
    @Expose
    @SerializedName("followCount")
    private int followCount;
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("lastFollowUsers")
    private UserList lastFollowUsers;
    @Expose
    @SerializedName("routeCount")
    private int routeCount;
    @Expose
    @SerializedName("typeImage")
    private String typeImage;
    @Expose
    @SerializedName("typeName")
    private String typeName;
    private boolean checked;

    public int getCommentCount() {
        return commentCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public int getId() {
        return id;
    }

    public UserList getLastFollowUsers() {
        return lastFollowUsers;
    }

    public int getRouteCount() {
        return routeCount;
    }

    public String getTypeImage() {
        return typeImage;
    }

    public String getTypeName() {
        return typeName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Copies the argument, not this object.
     */
    @NonNull
    public RouteTypeEntity clone(@NonNull RouteTypeEntity entity) {
        // The receiver's own fields are never read, so any instance can be used to call this.
        RouteTypeEntity copy = new RouteTypeEntity();
        copy.commentCount = entity.commentCount;
        copy.followCount = entity.followCount;
        copy.id = entity.id;
        // lastFollowUsers is shared, not copied: copy and original hold the same UserList, so a
        // change to that list shows in both.
        copy.lastFollowUsers = entity.lastFollowUsers;
        copy.routeCount = entity.routeCount;
        copy.typeImage = entity.typeImage;
        copy.typeName = entity.typeName;
        // checked is copied as well, so the copy starts with the original's selection.
        copy.checked = entity.checked;
        return copy;
    }

}
