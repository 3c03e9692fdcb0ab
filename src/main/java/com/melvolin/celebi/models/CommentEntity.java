/*
 * One comment as mapped by Gson, plus a local isSelected flag that no JSON key feeds. It can be
 * built empty, as Gson and callers do, or directly from a date, a text and a user.
 */
package com.melvolin.celebi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommentEntity implements Serializable {

  private boolean isSelected;

  @Expose
  @SerializedName("commentText")
  private String commentText;

  @Expose
  @SerializedName("commentDate")
  private String commentDate;

  @Expose
  @SerializedName("id")
  private int id;

  @Expose
  @SerializedName("routeId")
  private int routeId;

  @Expose
  @SerializedName("user")
  private UserEntity user;

  @Expose
  @SerializedName("userId")
  private int userId;

  @Expose
  @SerializedName("status")
  private int status;

  /**
   * Sets only date, text and user; id, routeId, userId and status stay 0.
   */
  public CommentEntity(String commentDate, String commentText, UserEntity user) {
    this.commentDate = commentDate;
    this.commentText = commentText;
    this.user = user;
  }

  /**
   * Declared explicitly because adding the three-argument constructor removes Java's implicit
   * no-argument one.
   */
  public CommentEntity() {

  }

  public String getCommentDate() {
    return commentDate;
  }

  public String getCommentText() {
    return commentText;
  }

  public int getId() {
    return id;
  }

  public int getRouteId() {
    return routeId;
  }

  public int getStatus() {
    return status;
  }

  public UserEntity getUser() {
    return user;
  }

  public int getUserId() {
    return userId;
  }

  public boolean isSelected() {
    return isSelected;
  }

  public void setCommentDate(String commentDate) {
    this.commentDate = commentDate;
  }

  public void setCommentText(String commentText) {
    this.commentText = commentText;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setRouteId(int routeId) {
    this.routeId = routeId;
  }

  public void setSelected(boolean selected) {
    isSelected = selected;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setUser(UserEntity user) {
    this.user = user;
  }

  public void setUserId(int userId) {
    this.userId = userId;
  }

}
