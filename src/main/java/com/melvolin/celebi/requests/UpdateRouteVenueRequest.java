/*
 * Request body pairing a route's int id with the VenueRequestList to store for it.
 */
package com.melvolin.celebi.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melvolin.celebi.models.VenueRequestList;

/**
 * Replaces the venues of a route, in order.
 */
public class UpdateRouteVenueRequest {

    @Expose
    @SerializedName("routeId")
    private int routeId;
    /**
     * Entries are serialized in list order, and the list is kept by reference, not copied.
     */
    @Expose
    @SerializedName("venueList")
    private VenueRequestList venueList;

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public void setVenueList(VenueRequestList venueList) {
        this.venueList = venueList;
    }

}
