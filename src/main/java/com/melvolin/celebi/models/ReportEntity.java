/*
 * Holds one report reason parsed by Gson from its title and description keys; both are read-only
 * after parsing and null when the key is missing.
 */
package com.melvolin.celebi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One report reason offered in the report list.
 */
public class ReportEntity implements Serializable {

    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("title")
    private String title;

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

}
