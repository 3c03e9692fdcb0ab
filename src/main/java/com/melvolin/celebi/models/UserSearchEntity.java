/*
 * Holds the users from the results key; results is null when that key is missing, so callers must
 * check it first.
 */
package com.melvolin.celebi.models;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * User search response. Search metadata comes from BaseSearchEntity.
 */
public class UserSearchEntity extends BaseSearchEntity {

    @Expose
    @SerializedName("results")
    @Nullable
    private UserList results = null;

    @Nullable
    public UserList getResults() {
        return results;
    }

}
