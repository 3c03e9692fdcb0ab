/*
 * Holds a travel's id, distance and start date parsed by Gson; all three are read-only, and a
 * missing number key leaves 0.
 */
package com.melvolin.celebi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Travel (a started route) embedded in an activity.
 */
public class TravelEntity implements Serializable {

    @Expose
    @SerializedName("distance")
    private int distance;
    /**
     * startDate is kept as the text sent; nothing here parses it.
     */
    @Expose
    @SerializedName("startDate")
    private String startDate;
    @Expose
    @SerializedName("travelId")
    private int travelId;

    public int getDistance() {
        return distance;
    }

    public String getStartDate() {
        return startDate;
    }

    public int getTravelId() {
        return travelId;
    }

}
