/*
 * One check-in record mapped by Gson: user and route ids, the venue as both a nested object and a
 * separate id, a date string and a comment.
 */
package com.melvolin.celebi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CheckInEntity implements Serializable {

  @Expose
  @SerializedName("userId")
  private int userId;

  @Expose
  @SerializedName("routeId")
  private int routeId;

  @Expose
  @SerializedName("venue")
  private VenueEntity venueEntity;

  @Expose
  @SerializedName("date")
  private String date;

  @Expose
  @SerializedName("comment")
  private String comment;

  /**
   * venueId is a String while routeId and userId are ints, and it is stored apart from
   * venueEntity, so nothing keeps the two venue references consistent.
   */
  @Expose
  @SerializedName("venueId")
  private String venueId;

  public String getComment() {
    return comment;
  }

  public String getDate() {
    return date;
  }

  public int getRouteId() {
    return routeId;
  }

  public int getUserId() {
    return userId;
  }

  public VenueEntity getVenueEntity() {
    return venueEntity;
  }

  public String getVenueId() {
    return venueId;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public void setRouteId(int routeId) {
    this.routeId = routeId;
  }

  public void setUserId(int userId) {
    this.userId = userId;
  }

  public void setVenueEntity(VenueEntity venueEntity) {
    this.venueEntity = venueEntity;
  }

  public void setVenueId(String venueId) {
    this.venueId = venueId;
  }
}
