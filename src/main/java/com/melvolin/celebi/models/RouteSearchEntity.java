/*
 * Search response that adds a nullable RouteList under the results key to the fields inherited
 * from BaseSearchEntity. Results stays null when the key is missing.
 */
package com.melvolin.celebi.models;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RouteSearchEntity extends BaseSearchEntity {

    @Expose
    @SerializedName("results")
    @Nullable
    private RouteList results = null;

    /**
     * @return The results
     */
    @Nullable
    public RouteList getResults() {
        return results;
    }

    /**
     * @param results The results
     */
    public void setResults(@Nullable RouteList results) {
        this.results = results;
    }

}
