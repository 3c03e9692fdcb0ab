package com.melvolin.celebi.models;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One page of to-do items; paging state comes from BasePagingEntity.
 */
public class ToDoPagingEntity extends BasePagingEntity implements Serializable {

    /**
     * Stays null when the page has no results field; check before use.
     */
    @Expose
    @SerializedName("results")
    @Nullable
    private ToDoList results = null;

    @Nullable
    public ToDoList getResults() {
        return results;
    }

}
