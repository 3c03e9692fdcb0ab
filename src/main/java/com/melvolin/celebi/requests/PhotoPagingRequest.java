package com.melvolin.celebi.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Asks for one page of the users who liked a photo.
 */
public class PhotoPagingRequest {

    @Expose
    @SerializedName("offset")
    private int offset;
    /**
     * photoId is a string here but an int in PhotoLikeRequest.
     */
    @Expose
    @SerializedName("photoId")
    private String photoId;

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

}
