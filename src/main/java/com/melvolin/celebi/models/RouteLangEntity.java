/*
 * Holds a route's title and description in one language; every field has a setter, so an instance
 * can be built by code as well as parsed by Gson.
 */
package com.melvolin.celebi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Title and description of a route in one language; langCode is upper case, such as "EN".
 */
public class RouteLangEntity implements Serializable {

    @Expose
    @SerializedName("description")
    private String description;
    /**
     * Nothing here checks or changes the case of langCode, so it keeps whatever case it was set or
     * parsed with.
     */
    @Expose
    @SerializedName("langCode")
    private String langCode;
    @Expose
    @SerializedName("title")
    private String title;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
