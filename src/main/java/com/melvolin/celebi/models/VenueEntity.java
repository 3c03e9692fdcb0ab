/*
 * Holds one venue: its place data, title, address, city, state, country, coordinates, category and
 * icons, and its progress data, completed flag, check-in, start date, photos and photo count.
 * Fields are parsed by Gson, and setters let code fill the place data in by hand; the progress
 * fields other than completed can only be parsed.
 */
package com.melvolin.celebi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Venue of a route or travel, or a place found through Foursquare.
 */
public class VenueEntity implements Serializable {

    @Expose
    @SerializedName("address")
    private String address;
    /**
     * categoryId, country, icon and state have setters but no getters here, so they leave the
     * object only by reflection, such as Gson writing it to JSON.
     */
    @Expose
    @SerializedName("categoryId")
    private String categoryId;
    @Expose
    @SerializedName("checkIn")
    private CheckInEntity checkIn;
    @Expose
    @SerializedName("city")
    private String city;
    @Expose
    @SerializedName("completed")
    private boolean completed;
    @Expose
    @SerializedName("country")
    private String country;
    /**
     * icon and iconUrl are separate keys; nothing here derives one from the other.
     */
    @Expose
    @SerializedName("icon")
    private String icon;
    @Expose
    @SerializedName("iconUrl")
    private String iconUrl;
    @Expose
    @SerializedName("images")
    private RouteImageList images;
    /**
     * A missing latitude or longitude key leaves 0.0, which cannot be told apart from a real
     * coordinate of 0.
     */
    @Expose
    @SerializedName("latitude")
    private double latitude;
    @Expose
    @SerializedName("longitude")
    private double longitude;
    /**
     * startDate is kept as the text sent; nothing here parses it.
     */
    @Expose
    @SerializedName("startDate")
    private String startDate;
    @Expose
    @SerializedName("state")
    private String state;
    @Expose
    @SerializedName("title")
    private String title;
    /**
     * totalPhotoCount is parsed on its own; nothing here keeps it equal to the size of images.
     */
    @Expose
    @SerializedName("totalPhotoCount")
    private int totalPhotoCount;
    @Expose
    @SerializedName("venueId")
    private String venueId;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public CheckInEntity getCheckIn() {
        return checkIn;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public RouteImageList getImages() {
        return images;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTotalPhotoCount() {
        return totalPhotoCount;
    }

    public String getVenueId() {
        return venueId;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

}
