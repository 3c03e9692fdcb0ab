/*
 * Request body describing a new route. Country, route type and transport selections are int id
 * arrays. It also holds a duration, the per-language texts, the to-do items and the venues as
 * VenueRequestList entries in list order.
 */
package com.melvolin.celebi.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melvolin.celebi.models.RouteLangList;
import com.melvolin.celebi.models.ToDoList;
import com.melvolin.celebi.models.VenueRequestList;

/**
 * A new route.
 */
public class RouteRequest {

    /**
     * The arrays are stored by reference, not copied, so changes the caller makes afterwards show
     * up in the body that is sent.
     */
    @Expose
    @SerializedName("countryList")
    private int[] countryList;
    @Expose
    @SerializedName("duration")
    private int duration;
    @Expose
    @SerializedName("routeLang")
    private RouteLangList routeLang;
    @Expose
    @SerializedName("routeTypeList")
    private int[] routeTypeList;
    @Expose
    @SerializedName("toDoList")
    private ToDoList toDoList;
    @Expose
    @SerializedName("transportList")
    private int[] transportList;
    /**
     * Uses VenueRequestList rather than VenueList, so each venue is sent in the request shape.
     */
    @Expose
    @SerializedName("venueList")
    private VenueRequestList venueList;

    public void setCountryList(int[] countryList) {
        this.countryList = countryList;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setRouteLang(RouteLangList routeLang) {
        this.routeLang = routeLang;
    }

    public void setRouteTypeList(int[] routeTypeList) {
        this.routeTypeList = routeTypeList;
    }

    public void setToDoList(ToDoList toDoList) {
        this.toDoList = toDoList;
    }

    public void setTransportList(int[] transportList) {
        this.transportList = transportList;
    }

    public void setVenueList(VenueRequestList venueList) {
        this.venueList = venueList;
    }

}
