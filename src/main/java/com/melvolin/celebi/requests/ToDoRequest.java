/*
 * Request body paging a route's to-do items, filtered by a language code, with the route id as a
 * string.
 */
package com.melvolin.celebi.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Asks for one page of a route's to-do items in one language.
 */
public class ToDoRequest {

    @Expose
    @SerializedName("languageCode")
    private String languageCode;
    /**
     * Stays 0 unless setOffset is called.
     */
    @Expose
    @SerializedName("offset")
    private int offset;
    @Expose
    @SerializedName("routeId")
    private String routeId;

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

}
