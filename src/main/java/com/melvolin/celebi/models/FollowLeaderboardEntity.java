/*
 * Paged list of users for a follow leaderboard, carrying its own more and offset fields instead of
 * extending BasePagingEntity.
 */
package com.melvolin.celebi.models;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FollowLeaderboardEntity implements Serializable {

  @Expose
  @SerializedName("more")
  private boolean more;

  @Expose
  @SerializedName("offset")
  private int offset;

  /**
   * Reads the JSON key "users" into the field named results; stays null when that key is absent.
   */
  @Expose
  @SerializedName("users")
  @Nullable
  private UserList results = null;

  public int getOffset() {
    return offset;
  }

  @Nullable
  public UserList getResults() {
    return results;
  }

  public boolean isMore() {
    return more;
  }

  public void setMore(boolean more) {
    this.more = more;
  }

  public void setOffset(int offset) {
    this.offset = offset;
  }

  public void setResults(UserList results) {
    this.results = results;
  }
}
