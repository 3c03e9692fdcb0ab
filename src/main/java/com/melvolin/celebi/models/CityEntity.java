package com.melvolin.celebi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * City of a country, shown by name in a spinner.
 */
public class CityEntity implements Serializable {

    @Expose
    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }

    /**
     * Display text for an ArrayAdapter.
     */
    @Override
    public String toString() {
        // The spinner shows exactly this value, so it must stay the plain name.
        return name;
    }

}
