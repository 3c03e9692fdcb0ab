/*
 * Request body paging photos by a string travel id, optionally narrowed by a string venue id, with
 * an int offset.
 */
package com.melvolin.celebi.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Asks for one page of a travel's photos, or of one venue's.
 */
public class TravelPagingRequest {

    @Expose
    @SerializedName("offset")
    private int offset;
    @Expose
    @SerializedName("travelId")
    private String travelId;
    /**
     * Stays null unless setVenueId is called.
     */
    @Expose
    @SerializedName("venueId")
    private String venueId;

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setTravelId(String travelId) {
        this.travelId = travelId;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

}
