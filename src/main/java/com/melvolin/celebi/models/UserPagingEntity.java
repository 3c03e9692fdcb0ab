/*
 * Holds one page of users from the results key; results stays null when that key is missing, so
 * callers must check it before use.
 */
package com.melvolin.celebi.models;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One page of users; paging state comes from BasePagingEntity.
 */
public class UserPagingEntity extends BasePagingEntity implements Serializable {

    @Expose
    @SerializedName("results")
    @Nullable
    private UserList results = null;

    @Nullable
    public UserList getResults() {
        return results;
    }

}
