package com.melvolin.celebi.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Route or photo search text with the offset of the page.
 */
public class RouteSearchRequest {

    /**
     * The JSON key is "offSet" with a capital S, unlike "offset" in the paging requests; the
     * server key must match.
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
