/*
 * Common paging fields of a paged JSON response, inherited by holders such as
 * ActivityPagingEntity; Gson fills superclass fields together with the subclass's own.
 */
package com.melvolin.celebi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BasePagingEntity implements Serializable {

  /**
   * When the response omits these keys, more stays false and offset 0, so isMore() reports no
   * further page.
   */
  @Expose
  @SerializedName("more")
  private boolean more;

  @Expose
  @SerializedName("offset")
  private int offset;

  @Expose
  @SerializedName("totalCount")
  private int totalCount;

  @Expose
  @SerializedName("hidden")
  private boolean hidden;

  public int getOffset() {
    return offset;
  }

  public int getTotalCount() {
    return totalCount;
  }

  public boolean isHidden() {
    return hidden;
  }

  public boolean isMore() {
    return more;
  }

  public void setHidden(boolean hidden) {
    this.hidden = hidden;
  }

  public void setMore(boolean more) {
    this.more = more;
  }

  public void setOffset(int offset) {
    this.offset = offset;
  }

  public void setTotalCount(int totalCount) {
    this.totalCount = totalCount;
  }

}
