/*
 * Request body reporting a comment on a route, with the comment id, route id and report type as
 * ints.
 */
package com.melvolin.celebi.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reports a comment on a route.
 */
public class RouteCommentReportRequest {

    @Expose
    @SerializedName("commentId")
    private int commentId;
    /**
     * An int report type, like the one in ActivityCommentReportRequest; unset ints are sent as 0.
     */
    @Expose
    @SerializedName("reportType")
    private int reportType;
    @Expose
    @SerializedName("routeId")
    private int routeId;

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

}
