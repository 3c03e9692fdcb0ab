package com.melvolin.celebi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Venue as sent back when a route's venues are updated. Copier fills it field by field from a
 * VenueEntity, so the names match VenueEntity's.
 */
public class VenueRequestEntity implements Serializable {

    /**
     * The serialized names here must stay equal to VenueEntity's names, or Copier leaves fields
     * empty.
     */
    @Expose
    @SerializedName("address")
    private String address;
    @Expose
    @SerializedName("categoryId")
    private String categoryId;
    @Expose
    @SerializedName("city")
    private String city;
    @Expose
    @SerializedName("country")
    private String country;
    @Expose
    @SerializedName("icon")
    private String icon;
    @Expose
    @SerializedName("iconUrl")
    private String iconUrl;
    /**
     * Coordinates are doubles here but strings in CheckInRequest and StartVenueRequest; unset they
     * are sent as 0.0.
     */
    @Expose
    @SerializedName("latitude")
    private double latitude;
    @Expose
    @SerializedName("longitude")
    private double longitude;
    @Expose
    @SerializedName("state")
    private String state;
    @Expose
    @SerializedName("title")
    private String title;
    /**
     * venueId is a string, while route and travel ids are ints in most requests.
     */
    @Expose
    @SerializedName("venueId")
    private String venueId;

}
