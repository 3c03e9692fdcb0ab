/*
 * Offset and more for search responses; it is a separate class from BasePagingEntity, so a change
 * to one does not reach the other.
 */
package com.melvolin.celebi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseSearchEntity implements Serializable {

  @Expose
  @SerializedName("offset")
  private int offset;

  @Expose
  @SerializedName("more")
  private boolean more;

  public int getOffset() {
    return offset;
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
}
