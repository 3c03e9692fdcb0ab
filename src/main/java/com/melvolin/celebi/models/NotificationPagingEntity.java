package com.melvolin.celebi.models;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One page of notifications with a "more" flag and an offset for fetching the next page.
 */
public class NotificationPagingEntity {

    @Expose
    @SerializedName("hidden")
    private boolean hidden;
    @Expose
    @SerializedName("more")
    private boolean more;
    @Expose
    @SerializedName("offset")
    private int offset;
    /**
     * Stays null when the response has no "results" key. Callers must null-check before iterating.
     */
    @Expose
    @SerializedName("results")
    @Nullable
    private NotificationList results = null;

    /**
     * @return The hidden
     */
    public boolean isHidden() {
        return hidden;
    }

    /**
     * @param hidden The hidden
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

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
    public NotificationList getResults() {
        return results;
    }

    /**
     * @param results The results
     */
    public void setResults(NotificationList results) {
        this.results = results;
    }

}
