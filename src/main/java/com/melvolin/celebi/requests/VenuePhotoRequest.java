/*
 * Request body paging a venue's photos, with the venue id as a string and an int offset.
 */
package com.melvolin.celebi.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Asks for one page of a venue's photos.
 */
public class VenuePhotoRequest {

    /**
     * Stays 0 unless setOffset is called.
     */
    @Expose
    @SerializedName("offset")
    private int offset;
    @Expose
    @SerializedName("venueId")
    private String venueId;

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

}
