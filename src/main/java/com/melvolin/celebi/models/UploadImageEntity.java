/*
 * Carries the settings of one photo upload: upload address, file path, photo list, count and the
 * route, travel and venue it belongs to. Every field has a plain getter and setter and starts as 0
 * or null, so a caller must set what the upload needs before passing it on.
 */
package com.melvolin.celebi.models;

import java.util.ArrayList;

/**
 * Photo upload job handed to the gallery; filled in by code, never read from JSON.
 */
public class UploadImageEntity {

    /**
     * count is kept apart from photos; nothing here keeps it equal to photos.size().
     */
    private int count;
    private String filePath;
    /**
     * setPhotos stores the caller's list itself, so later changes to that list show here.
     */
    private ArrayList<PhotoEntity> photos;
    private int routeId;
    /**
     * travelId is text while routeId is an int.
     */
    private String travelId;
    private String travelTag;
    private String travelTitle;
    private String uploadUrl;
    private String venueId;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public ArrayList<PhotoEntity> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<PhotoEntity> photos) {
        this.photos = photos;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public String getTravelId() {
        return travelId;
    }

    public void setTravelId(String travelId) {
        this.travelId = travelId;
    }

    public String getTravelTag() {
        return travelTag;
    }

    public void setTravelTag(String travelTag) {
        this.travelTag = travelTag;
    }

    public String getTravelTitle() {
        return travelTitle;
    }

    public void setTravelTitle(String travelTitle) {
        this.travelTitle = travelTitle;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public String getVenueId() {
        return venueId;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

}
