/*
 * Holds one page of venues read from JSON: the venue list under the key results, plus the paging
 * fields inherited from BasePagingEntity.
 */
package com.melvolin.celebi.models;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One page of venues; paging state comes from BasePagingEntity.
 */
public class VenuePagingEntity extends BasePagingEntity implements Serializable {

    @Expose
    @SerializedName("results")
    @Nullable
    private VenueList results = null;

    /**
     * Callers must null-check the result, because the field starts null and stays null when no
     * results key was read.
     */
    @Nullable
    public VenueList getResults() {
        return results;
    }

}
