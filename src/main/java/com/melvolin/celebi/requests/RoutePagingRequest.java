package com.melvolin.celebi.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Asks for one page of a route's venues, photos or comments.
 */
public class RoutePagingRequest {

    /**
     * One request shape pages venues, photos and comments; the call used decides which.
     */
    @Expose
    @SerializedName("offset")
    private int offset;
    @Expose
    @SerializedName("routeId")
    private String routeId;

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

}
