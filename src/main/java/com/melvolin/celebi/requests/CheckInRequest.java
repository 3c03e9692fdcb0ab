/*
 * Request body for a check-in. It combines the travel, route and venue ids with a comment,
 * distance and time figures, and the finishing position. Latitude and longitude are strings here,
 * unlike the doubles in NearbyRouteRequest, so callers must format them before setting them.
 */
package com.melvolin.celebi.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Check-in at a venue of a travel.
 */
public class CheckInRequest {

    @Expose
    @SerializedName("comment")
    private String comment;
    /**
     * Whole numbers only, so callers round any fractional distance or time before calling the
     * setters.
     */
    @Expose
    @SerializedName("distance")
    private int distance;
    @Expose
    @SerializedName("finishedLatitude")
    private String finishedLatitude;
    @Expose
    @SerializedName("finishedLongitude")
    private String finishedLongitude;
    @Expose
    @SerializedName("routeId")
    private int routeId;
    @Expose
    @SerializedName("time")
    private int time;
    @Expose
    @SerializedName("travelId")
    private int travelId;
    /**
     * venueId is a string while routeId and travelId are ints, the same types the other request
     * classes use for these ids.
     */
    @Expose
    @SerializedName("venueId")
    private String venueId;

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setFinishedLatitude(String finishedLatitude) {
        this.finishedLatitude = finishedLatitude;
    }

    public void setFinishedLongitude(String finishedLongitude) {
        this.finishedLongitude = finishedLongitude;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setTravelId(int travelId) {
        this.travelId = travelId;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

}
