/*
 * Request body sending a photo's int id with a boolean like flag.
 */
package com.melvolin.celebi.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Likes or unlikes a photo.
 */
public class PhotoLikeRequest {

    /**
     * A primitive, so it is sent as false when never set.
     */
    @Expose
    @SerializedName("like")
    private boolean like;
    @Expose
    @SerializedName("photoId")
    private int photoId;

    public void setLike(boolean like) {
        this.like = like;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

}
