/*
 * Describes one badge as Gson maps it from JSON: display fields (title, description, imageUrl),
 * numeric references, a key string, and the earned flag with its earn count. Getters and setters
 * pass values through unchanged.
 */
package com.melvolin.celebi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BadgeEntity {

  @Expose
  @SerializedName("imageUrl")
  private String imageUrl;

  /**
   * transportId and routeTypeId are plain ints; a missing key leaves them 0.
   */
  @Expose
  @SerializedName("transportId")
  private int transportId;

  @Expose
  @SerializedName("title")
  private String title;

  @Expose
  @SerializedName("routeTypeId")
  private int routeTypeId;

  @Expose
  @SerializedName("key")
  private String key;

  /**
   * earnCount and earned come from separate keys and neither is derived from the other, so a badge
   * can arrive with earned false and earnCount above 0, or the reverse.
   */
  @Expose
  @SerializedName("earnCount")
  private int earnCount;

  @Expose
  @SerializedName("earned")
  private boolean earned;

  @Expose
  @SerializedName("id")
  private int id;

  @Expose
  @SerializedName("description")
  private String description;

  public String getDescription() {
    return description;
  }

  public int getEarnCount() {
    return earnCount;
  }

  public int getId() {
    return id;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public String getKey() {
    return key;
  }

  public int getRouteTypeId() {
    return routeTypeId;
  }

  public String getTitle() {
    return title;
  }

  public int getTransportId() {
    return transportId;
  }

  public boolean isEarned() {
    return earned;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setEarnCount(int earnCount) {
    this.earnCount = earnCount;
  }

  public void setEarned(boolean earned) {
    this.earned = earned;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void setRouteTypeId(int routeTypeId) {
    this.routeTypeId = routeTypeId;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setTransportId(int transportId) {
    this.transportId = transportId;
  }
}
