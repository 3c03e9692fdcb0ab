/*
 * Search response that adds a route-image list under the results key to the fields inherited from
 * BaseSearchEntity. Results stays null when the response has no such key.
 */
package com.melvolin.celebi.models;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PhotoSearchEntity extends BaseSearchEntity {

    @Expose
    @SerializedName("results")
    @Nullable
    private RouteImageList results = null;

    /**
     * @return The results
     */
    @Nullable
    public RouteImageList getResults() {
        return results;
    }

    /**
     * @param results The results
     */
    public void setResults(@Nullable RouteImageList results) {
        this.results = results;
    }

}
