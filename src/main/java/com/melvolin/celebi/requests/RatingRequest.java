/*
 * Request body with a route's int id and an int point value for the rating.
 */
package com.melvolin.celebi.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Rates a route.
 */
public class RatingRequest {

    /**
     * Any int is accepted, because this class checks no range.
     */
    @Expose
    @SerializedName("point")
    private int point;
    @Expose
    @SerializedName("routeId")
    private int routeId;

    public void setPoint(int point) {
        this.point = point;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

}
