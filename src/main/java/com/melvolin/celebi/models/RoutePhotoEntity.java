/*
 * One page of route images read from JSON: a more flag, an offset, and a nullable RouteImageList
 * under the results key.
 */
package com.melvolin.celebi.models;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RoutePhotoEntity implements Serializable {

    /**
     * The more flag stays false when the key is absent, which reads the same as "no further
     * pages".
     */
    @Expose
    @SerializedName("more")
    private boolean more;
    @Expose
    @SerializedName("offset")
    private int offset;
    /**
     * The results list starts as null and stays null if the response lacks the key, so callers
     * must null-check getResults before use.
     */
    @Expose
    @SerializedName("results")
    @Nullable
    private RouteImageList results = null;

    /**
     * @return The more
     */
    public boolean isMore() {
        return more;
    }

    /**
     * @param more The more
     */
    public void setMore(boolean more) {
        this.more = more;
    }

    /**
     * @return The offset
     */
    public int getOffset() {
        return offset;
    }

    /**
     * @param offset The offset
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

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
    public void setResults(RouteImageList results) {
        this.results = results;
    }

}
