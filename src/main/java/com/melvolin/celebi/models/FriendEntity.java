/*
 * Holds the follower and following user lists that Gson reads from one JSON object.
 */
package com.melvolin.celebi.models;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Package-private, so classes outside com.melvolin.celebi.models cannot reference it.
 */
class FriendEntity implements Serializable {

  /**
   * Both lists start null and stay null when their keys are missing, so callers must check before
   * iterating; an empty JSON array gives an empty list instead.
   */
  @Expose
  @SerializedName("followerUsers")
  @Nullable
  private List<UserEntity> followerUsers = null;

  @Expose
  @SerializedName("followingUsers")
  @Nullable
  private List<UserEntity> followingUsers = null;

  @Nullable
  public List<UserEntity> getFollowerUsers() {
    return followerUsers;
  }

  @Nullable
  public List<UserEntity> getFollowingUsers() {
    return followingUsers;
  }

  public void setFollowerUsers(List<UserEntity> followerUsers) {
    this.followerUsers = followerUsers;
  }

  public void setFollowingUsers(List<UserEntity> followingUsers) {
    this.followingUsers = followingUsers;
  }
}
