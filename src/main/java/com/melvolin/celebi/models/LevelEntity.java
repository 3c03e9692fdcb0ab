package com.melvolin.celebi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LevelEntity implements Serializable {

    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("levelName")
    private String levelName;
    @Expose
    @SerializedName("point")
    private int point;

    /**
     * @return The id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id The id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * @return The levelName
     */
    public String getLevelName() {
        return levelName;
    }

    /**
     * @param levelName The levelName
     */
    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    /**
     * @return The point
     */
    public int getPoint() {
        return point;
    }

    /**
     * @param point The point
     */
    public void setPoint(int point) {
        this.point = point;
    }

}
