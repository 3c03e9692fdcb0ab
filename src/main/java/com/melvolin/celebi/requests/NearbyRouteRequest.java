/*
 * Request body giving a position as double latitude and longitude, plus a radius in whole
 * kilometres, for the nearby-routes search.
 */
package com.melvolin.celebi.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Asks for routes within maxKm of a position.
 */
public class NearbyRouteRequest {

    @Expose
    @SerializedName("latitude")
    private double latitude;
    @Expose
    @SerializedName("longitude")
    private double longitude;
    /**
     * Stays 0 if setMaxKm is never called, and only whole kilometres can be sent.
     */
    @Expose
    @SerializedName("maxKm")
    private int maxKm;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMaxKm(int maxKm) {
        this.maxKm = maxKm;
    }

}
