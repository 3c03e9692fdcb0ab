/*
 * Envelope around an API reply: a success flag and error fields, optional level and badge data,
 * and a payload of type T held in data.
 */
package com.melvolin.celebi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GenericResponse<T> implements Serializable {

  @Expose
  @SerializedName("success")
  private String success;

  @Expose
  @SerializedName("errorCode")
  private String errorCode;

  @Expose
  @SerializedName("errorMessage")
  private String errorMessage;

  @Expose
  @SerializedName("level")
  private LevelEntity level;

  @Expose
  @SerializedName("badges")
  private BadgeList badges;

  /**
   * Gson can build data as T only when given the full parameterized type, e.g. through a
   * TypeToken; with the raw class it falls back to generic maps and lists.
   */
  @Expose
  @SerializedName("data")
  private T data;

  public BadgeList getBadges() {
    return badges;
  }

  public T getData() {
    return data;
  }

  public String getErrorCode() {
    return errorCode;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public LevelEntity getLevel() {
    return level;
  }

  /**
   * Parses the stored string: only "true" in any letter case gives true, so null, "1" or "yes" all
   * give false.
   */
  public boolean getSuccess() {
    return Boolean.parseBoolean(success);
  }

  public void setBadges(BadgeList badges) {
    this.badges = badges;
  }

  public void setData(T data) {
    this.data = data;
  }

  public void setErrorCode(String errorCode) {
    this.errorCode = errorCode;
  }

  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  public void setLevel(LevelEntity level) {
    this.level = level;
  }

  public void setSuccess(String success) {
    this.success = success;
  }

}
