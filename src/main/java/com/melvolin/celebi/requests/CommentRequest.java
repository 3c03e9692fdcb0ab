/*
 * Request body holding the comment text and the id of the route the comment is added to.
 */
package com.melvolin.celebi.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Adds a comment to a route.
 */
public class CommentRequest {

    @Expose
    @SerializedName("commentText")
    private String commentText;
    /**
     * A string here, unlike the int routeId in RatingRequest.
     */
    @Expose
    @SerializedName("routeId")
    private String routeId;

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

}
