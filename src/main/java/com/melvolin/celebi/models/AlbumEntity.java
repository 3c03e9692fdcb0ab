/*
 * Serializable holder pairing an album title with its PhotoEntity list through unchecked
 * accessors; the getter returns the stored list itself, not a copy.
 */
package com.melvolin.celebi.models;

import java.io.Serializable;
import java.util.ArrayList;

public class AlbumEntity implements Serializable {
  private String title;
  private ArrayList<PhotoEntity> photoEntities;

  public ArrayList<PhotoEntity> getPhotoEntities() {
    return photoEntities;
  }

  public String getTitle() {
    return title;
  }

  public void setPhotoEntities(ArrayList<PhotoEntity> photoEntities) {
    this.photoEntities = photoEntities;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
