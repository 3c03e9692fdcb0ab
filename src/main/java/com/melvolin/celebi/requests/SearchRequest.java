/*
 * Request body holding only the search text; unlike the other search requests it carries no
 * offset.
 */
package com.melvolin.celebi.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Text of the combined search.
 */
public class SearchRequest {

    @Expose
    @SerializedName("searchText")
    private String searchText;

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

}
