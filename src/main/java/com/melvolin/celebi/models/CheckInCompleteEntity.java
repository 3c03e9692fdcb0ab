/*
 * Carries the two flags a check-in result reports: whether the check-in succeeded and whether the
 * route was completed. Both are primitives, so a missing key reads as false rather than null.
 */
package com.melvolin.celebi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CheckInCompleteEntity implements Serializable {

  @Expose
  @SerializedName("checkInSuccess")
  private boolean checkInSuccess;

  @Expose
  @SerializedName("routeCompleted")
  private boolean routeCompleted;

  public boolean isCheckInSuccess() {
    return checkInSuccess;
  }

  public boolean isRouteCompleted() {
    return routeCompleted;
  }

  public void setCheckInSuccess(boolean checkInSuccess) {
    this.checkInSuccess = checkInSuccess;
  }

  public void setRouteCompleted(boolean routeCompleted) {
    this.routeCompleted = routeCompleted;
  }

}
