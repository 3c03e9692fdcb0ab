/*
 * Country record from JSON plus a local isChecked flag, with a clone method that builds a new
 * instance from another country's fields through the private constructor. The continent can be set
 * from outside but only read inside the class, and toString yields the country name.
 */
package com.melvolin.celebi.models;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CountryEntity implements Serializable {

  @Expose
  @SerializedName("countryCode")
  private String countryCode;

  @Expose
  @SerializedName("countryName")
  private String countryName;

  @Expose
  @SerializedName("id")
  private int id;

  @Expose
  @SerializedName("routeCount")
  private int routeCount;

  @Expose
  @SerializedName("continent")
  private ContinentEntity continent;

  @Expose
  @SerializedName("imageUrl")
  private String imageUrl;

  private boolean isChecked;

  public CountryEntity() {
  }

  private CountryEntity(int id, String countryName, ContinentEntity continent, int routeCount, String imageUrl, Boolean isChecked) {
    this.id = id;
    this.countryName = countryName;
    this.continent = continent;
    this.routeCount = routeCount;
    this.imageUrl = imageUrl;
    this.isChecked = isChecked;
  }

  private ContinentEntity getContinent() {
    return continent;
  }

  /**
   * Copies from the argument, not the receiver, so any instance can serve as the caller, and it
   * overloads rather than overrides Object.clone. countryCode is not copied and stays null in the
   * result, and the continent object is shared, not duplicated.
   */
  @NonNull
  public CountryEntity clone(@NonNull CountryEntity countryEntity) {
    return new CountryEntity(countryEntity.getId(),
        countryEntity.getCountryName(),
        countryEntity.getContinent(),
        countryEntity.getRouteCount(),
        countryEntity.getImageUrl(),
        countryEntity.isChecked());
  }

  public String getCountryCode() {
    return countryCode;
  }

  public String getCountryName() {
    return countryName;
  }

  public int getId() {
    return id;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public int getRouteCount() {
    return routeCount;
  }

  public Boolean isChecked() {
    return isChecked;
  }

  public void setChecked(Boolean checked) {
    isChecked = checked;
  }

  public void setContinent(ContinentEntity continent) {
    this.continent = continent;
  }

  public void setCountryCode(String countryCode) {
    this.countryCode = countryCode;
  }

  public void setCountryName(String countryName) {
    this.countryName = countryName;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public void setRouteCount(int routeCount) {
    this.routeCount = routeCount;
  }

  /**
   * Returns null when countryName is unset.
   */
  @Override
  public String toString() {
    return getCountryName();
  }

}
