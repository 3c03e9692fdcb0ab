/*
 * Paged route response that adds a nullable RouteList under the results key to the fields from
 * BasePagingEntity. The results list stays null when that key is absent.
 */
package com.melvolin.celebi.models;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RoutePagingEntity extends BasePagingEntity implements Serializable {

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
    public void setResults(RouteList results) {
        this.results = results;
    }

}
