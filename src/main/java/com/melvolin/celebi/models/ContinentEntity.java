/*
 * Continent record from JSON with an id, a display name and a sort value.
 */
package com.melvolin.celebi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ContinentEntity implements Serializable {

  /**
   * Held as a String, so comparing it as text puts "10" before "9"; parse it first for numeric
   * order.
   */
  @Expose
  @SerializedName("sort")
  private String sort;

  @Expose
  @SerializedName("continentName")
  private String continentName;

  @Expose
  @SerializedName("id")
  private int id;

  public String getContinentName() {
    return continentName;
  }

  public int getId() {
    return id;
  }

  public String getSort() {
    return sort;
  }

  public void setContinentName(String continentName) {
    this.continentName = continentName;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setSort(String sort) {
    this.sort = sort;
  }

}
