/*
 * Request body marking the start of the way to a venue of a travel. It holds the starting position
 * and the travel and venue ids.
 */
package com.melvolin.celebi.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Tells that the way to a venue of a travel was started.
 */
public class StartVenueRequest {

    /**
     * Coordinates are strings, like the finished position in CheckInRequest, so callers format
     * them before setting them.
     */
    @Expose
    @SerializedName("latitude")
    private String latitude;
    @Expose
    @SerializedName("longitude")
    private String longitude;
    @Expose
    @SerializedName("travelId")
    private int travelId;
    @Expose
    @SerializedName("venueId")
    private String venueId;

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setTravelId(int travelId) {
        this.travelId = travelId;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

}
