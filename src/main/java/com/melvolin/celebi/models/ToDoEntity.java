/*
 * Holds one to-do item's title and description in the language named by langCode; every field has
 * a setter, so an item can be built by code as well as parsed by Gson.
 */
package com.melvolin.celebi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One must-see item of a route in one language.
 */
public class ToDoEntity implements Serializable {

    @Expose
    @SerializedName("description")
    private String description;
    /**
     * Nothing here checks or normalizes langCode, so it keeps the text it was given.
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
