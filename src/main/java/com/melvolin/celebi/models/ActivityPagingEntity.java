/*
 * Adds a nullable results list to the paging fields inherited from BasePagingEntity; Gson fills
 * both from the same JSON object.
 */
package com.melvolin.celebi.models;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ActivityPagingEntity extends BasePagingEntity implements Serializable {

  @Expose
  @Nullable
  @SerializedName("results")
  private ActivityList results = null;

  /**
   * Null when the response had no "results" key.
   */
  @Nullable
  public ActivityList getResults() {
    return results;
  }

  public void setResults(ActivityList results) {
    this.results = results;
  }

}
