/*
 * Adds an int route id to the subject and text inherited from ComplaintRequest.
 */
package com.melvolin.celebi.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Complaint about a route.
 */
public class RouteComplaintRequest extends ComplaintRequest {

    /**
     * Gson writes the inherited subject and text alongside this field.
     */
    @Expose
    @SerializedName("routeId")
    private int routeId;

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

}
