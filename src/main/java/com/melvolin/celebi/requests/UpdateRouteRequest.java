/*
 * Request body for editing a route's header. It holds the route's int id, title, description,
 * tags, language code, duration and privacy flag, plus the country, route type and transport
 * selections as int id arrays. Unlike RouteRequest, it carries the texts of a single language and
 * no venues or to-do items.
 */
package com.melvolin.celebi.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Edited route head; the lists hold ids.
 */
public class UpdateRouteRequest {

    @Expose
    @SerializedName("countryList")
    private int[] countryList;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("duration")
    private int duration;
    /**
     * Identifies the route to edit, and stays 0 if setId is never called.
     */
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("languageCode")
    private String languageCode;
    /**
     * A primitive, so an unset flag is sent as false.
     */
    @Expose
    @SerializedName("privateRoute")
    private boolean privateRoute;
    @Expose
    @SerializedName("routeTypeList")
    private int[] routeTypeList;
    /**
     * A single string rather than a list, so any separator between tags is up to the caller.
     */
    @Expose
    @SerializedName("tags")
    private String tags;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("transportList")
    private int[] transportList;

    public void setCountryList(int[] countryList) {
        this.countryList = countryList;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setPrivateRoute(boolean privateRoute) {
        this.privateRoute = privateRoute;
    }

    public void setRouteTypeList(int[] routeTypeList) {
        this.routeTypeList = routeTypeList;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTransportList(int[] transportList) {
        this.transportList = transportList;
    }

}
