/*
 * Holds one combined search answer parsed by Gson; every field is read-only, and the lists stay
 * null when their key is missing.
 */
package com.melvolin.celebi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer of the combined search: first routes and users with their total counts.
 */
public class TopSearchEntity implements Serializable {

    @Expose
    @SerializedName("routes")
    private RouteList routes;
    /**
     * The totals count all matches, so they can exceed the list sizes, for example 57 routes in
     * all with only 3 in routes.
     */
    @Expose
    @SerializedName("totalRouteCount")
    private int totalRouteCount;
    @Expose
    @SerializedName("totalUserCount")
    private int totalUserCount;
    @Expose
    @SerializedName("users")
    private UserList users;

    public RouteList getRoutes() {
        return routes;
    }

    public int getTotalRouteCount() {
        return totalRouteCount;
    }

    public int getTotalUserCount() {
        return totalUserCount;
    }

    public UserList getUsers() {
        return users;
    }

}
