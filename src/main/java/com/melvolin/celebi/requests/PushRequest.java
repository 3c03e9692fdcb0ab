/*
 * Request body that registers a push id together with an int platform type.
 */
package com.melvolin.celebi.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Registers the device's push id.
 */
public class PushRequest {

    /**
     * An int code; if it is never set, it is sent as 0.
     */
    @Expose
    @SerializedName("platformType")
    private int platformType;
    @Expose
    @SerializedName("pushId")
    private String pushId;

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

}
