/*
 * Request body with a route's int id and the text to share it with.
 */
package com.melvolin.celebi.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Shares a route with a text.
 */
public class ShareRouteRequest {

    @Expose
    @SerializedName("routeId")
    private int routeId;
    /**
     * Null if setShareText is never called.
     */
    @Expose
    @SerializedName("shareText")
    private String shareText;

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

}
