/*
 * Holds one photo parsed by Gson with its address, title, user id, size and like state. Only the
 * like count and the liked flag have setters, so they alone can change after parsing.
 */
package com.melvolin.celebi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Photo of a route, venue or travel. width and height are 0 when the server sends none.
 */
public class RouteImageEntity implements Serializable {

    @Expose
    @SerializedName("height")
    private int height;
    @Expose
    @SerializedName("id")
    private int id;
    /**
     * imageUrl is kept as sent; nothing here checks that it is a full address.
     */
    @Expose
    @SerializedName("imageUrl")
    private String imageUrl;
    @Expose
    @SerializedName("likeCount")
    private int likeCount;
    @Expose
    @SerializedName("liked")
    private boolean liked;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("userId")
    private int userId;
    @Expose
    @SerializedName("width")
    private int width;

    public int getHeight() {
        return height;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getLikeCount() {
        return likeCount;
    }

    /**
     * Nothing here ties the count to the flag: code that sets liked to true must also raise the
     * count itself, say from 4 to 5.
     */
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public String getTitle() {
        return title;
    }

    public int getUserId() {
        return userId;
    }

    public int getWidth() {
        return width;
    }

}
