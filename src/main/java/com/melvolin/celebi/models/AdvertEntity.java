/*
 * Holds one advert parsed by Gson: each field is bound by SerializedName to a JSON key of the same
 * name, and only getters are offered, so the values do not change after parsing.
 */
package com.melvolin.celebi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Advert shown once in a dialog. image is a URL and text may hold HTML.
 */
public class AdvertEntity implements Serializable {

    @Expose
    @SerializedName("androidUrl")
    private String androidUrl;
    /**
     * A missing id key leaves 0, while missing strings stay null.
     */
    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("image")
    private String image;
    @Expose
    @SerializedName("text")
    private String text;
    @Expose
    @SerializedName("title")
    private String title;

    public String getAndroidUrl() {
        return androidUrl;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

}
