package com.melvolin.celebi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Transport type; image is a drawable resource set by App, not sent by the server.
 */
public class TransportEntity implements Serializable {

    @Expose
    @SerializedName("id")
    private int id;
    /**
     * Drawable resource id, set only through the constructor.
     */
    private int image;

    public TransportEntity(int id, int image) {
        this.id = id;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public int getImage() {
        return image;
    }

}
