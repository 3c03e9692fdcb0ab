package com.melvolin.celebi.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Venue search text with the offset of the page, like RouteSearchRequest.
 */
public class VenueSearchRequest {

    /**
     * The JSON key is "offSet" with a capital S, as in RouteSearchRequest.
     */
    @Expose
    @SerializedName("offSet")
    private int offSet;
    @Expose
    @SerializedName("searchText")
    private String searchText;

    public void setOffSet(int offSet) {
        this.offSet = offSet;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

}
