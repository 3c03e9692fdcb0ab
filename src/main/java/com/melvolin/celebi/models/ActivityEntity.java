/*
 * Holds one activity-feed item as Gson maps it from JSON, with each field bound to its key by
 * @SerializedName and read or written through plain getters and setters that do no checking or
 * conversion. Nested values (route, travel, user, comments, photos) arrive as their own model
 * types. Counts and flags sit beside the collections and states they describe but are stored
 * separately, so a caller that changes one must update the other itself.
 */
package com.melvolin.celebi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivityEntity implements Serializable {

  @Expose
  @SerializedName("actionKey")
  private String actionKey;

  @Expose
  @SerializedName("actionText")
  private String actionText;

  @Expose
  @SerializedName("activityText")
  private String activityText;

  @Expose
  @SerializedName("commentText")
  private String commentText;

  /**
   * Kept as the raw string from the JSON; nothing here parses or checks its format, so sorting or
   * formatting by date needs a parse first.
   */
  @Expose
  @SerializedName("date")
  private String date;

  /**
   * Primitive ints such as id, status and userId stay 0 when their key is missing from the JSON,
   * so 0 cannot be told apart from an absent value.
   */
  @Expose
  @SerializedName("id")
  private int id;

  @Expose
  @SerializedName("imageUrl")
  private String imageUrl;

  /**
   * The field and its JSON key are the singular "photo" while the accessors are
   * getPhotos/setPhotos; the getter hands back the held list itself, so a caller that edits it
   * edits this entity.
   */
  @Expose
  @SerializedName("photo")
  private ArrayList<RouteImageEntity> photo;

  @Expose
  @SerializedName("pointText")
  private String pointText;

  @Expose
  @SerializedName("route")
  private RouteEntity route;

  @Expose
  @SerializedName("shareText")
  private String shareText;

  @Expose
  @SerializedName("status")
  private int status;

  @Expose
  @SerializedName("travel")
  private TravelEntity travel;

  @Expose
  @SerializedName("user")
  private UserEntity user;

  @Expose
  @SerializedName("userId")
  private int userId;

  @Expose
  @SerializedName("venueCount")
  private int venueCount;

  @Expose
  @SerializedName("objId")
  private String objId;

  @Expose
  @SerializedName("width")
  private int width;

  @Expose
  @SerializedName("height")
  private int height;

  @Expose
  @SerializedName("duration")
  private int duration;

  /**
   * likeCount and liked are independent: setLiked does not touch likeCount, so flipping liked from
   * false to true with likeCount 4 also needs setLikeCount(5).
   */
  @Expose
  @SerializedName("likeCount")
  private int likeCount;

  @Expose
  @SerializedName("liked")
  private boolean liked;

  @Expose
  @SerializedName("actionDestination")
  private String actionDestination;

  /**
   * comments holds whatever comment items the response carried, while totalCommentCount is a
   * separate number; neither setter updates the other, and nothing here ties comments.size() to
   * the total.
   */
  @Expose
  @SerializedName("comments")
  private CommentList comments;

  @Expose
  @SerializedName("totalCommentCount")
  private int totalCommentCount;

    /**
     * English counterparts of actionText and activityText, each read from its own JSON key;
     * choosing which text to show is left to callers.
     */
    @Expose
    @SerializedName("actionTextEn")
    private String actionTextEn;

    @Expose
    @SerializedName("activityTextEn")
    private String activityTextEn;

  public String getActionDestination() {
    return actionDestination;
  }

  public String getActionKey() {
    return actionKey;
  }

  public String getActionText() {
    return actionText;
  }

  public String getActionTextEn() {
      return actionTextEn;
  }

  public String getActivityText() {
    return activityText;
  }

  public String getActivityTextEn() {
        return activityTextEn;
    }

  public String getCommentText() {
    return commentText;
  }

  public CommentList getComments() {
    return comments;
  }

  public String getDate() {
    return date;
  }

  public int getDuration() {
    return duration;
  }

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

  public String getObjId() {
    return objId;
  }

  /**
   * Returns the list stored under the "photo" key, or null if the JSON had no such key.
   */
  public ArrayList<RouteImageEntity> getPhotos() { return photo; }

  public String getPointText() {
    return pointText;
  }

  public RouteEntity getRoute() {
    return route;
  }

  public String getShareText() {
    return shareText;
  }

  public int getStatus() {
    return status;
  }

  public int getTotalCommentCount() {
    return totalCommentCount;
  }

  public TravelEntity getTravel() {
    return travel;
  }

  public UserEntity getUser() {
    return user;
  }

  public int getUserId() {
    return userId;
  }

  public int getVenueCount() {
    return venueCount;
  }

  public int getWidth() {
    return width;
  }

  public boolean isLiked() {
    return liked;
  }

  public void setActionDestination(String actionDestination) {
    this.actionDestination = actionDestination;
  }

  public void setActionKey(String actionKey) {
    this.actionKey = actionKey;
  }

  public void setActionText(String actionText) {
    this.actionText = actionText;
  }

  public void setActionTextEn(String actionTextEn) {
    this.actionTextEn = actionTextEn;
  }

  public void setActivityText(String activityText) {
    this.activityText = activityText;
  }

  public void setActivityTextEn(String activityTextEn) {
        this.activityTextEn = activityTextEn;
    }

  public void setCommentText(String commentText) {
    this.commentText = commentText;
  }

  public void setComments(CommentList comments) {
    this.comments = comments;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public void setDuration(int duration) {
    this.duration = duration;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public void setLikeCount(int likeCount) {
    this.likeCount = likeCount;
  }

  public void setLiked(boolean liked) {
    this.liked = liked;
  }

  public void setObjId(String objId) {
    this.objId = objId;
  }

  public void setPhotos(ArrayList<RouteImageEntity> photos) {
    this.photo = photos;
  }

  public void setPointText(String pointText) {
    this.pointText = pointText;
  }

  public void setRoute(RouteEntity route) {
    this.route = route;
  }

  public void setShareText(String shareText) {
    this.shareText = shareText;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setTotalCommentCount(int totalCommentCount) {
    this.totalCommentCount = totalCommentCount;
  }

  public void setTravel(TravelEntity travel) {
    this.travel = travel;
  }

  public void setUser(UserEntity user) {
    this.user = user;
  }

  public void setUserId(int userId) {
    this.userId = userId;
  }

  public void setVenueCount(int venueCount) {
    this.venueCount = venueCount;
  }

  public void setWidth(int width) {
    this.width = width;
  }

}
