/*
 * Gson-mapped holder for the app's version JSON. It carries an API URL, a general message and an
 * Android block. That block tells whether an update is forced, where to get it, and whether a
 * given version code is current.
 */
package com.melvolin.celebi.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Contents of the version file read at start.
 */
public class VersionInfo {

    @Expose
    @SerializedName("apiUrl")
    private String apiUrl;
    @Expose
    @SerializedName("messageGeneral")
    private MessageGeneral messageGeneral;
    @Expose
    @SerializedName("versionInfoAndroid")
    private VersionInfoAndroid versionInfoAndroid;

    public String getApiUrl() {
        return apiUrl;
    }

    public MessageGeneral getMessageGeneral() {
        return messageGeneral;
    }

    public VersionInfoAndroid getVersionInfoAndroid() {
        return versionInfoAndroid;
    }

    /**
     * Latest Android version and where to get it.
     */
    public static class VersionInfoAndroid {

        /**
         * A primitive, so it reads as false when the key is missing.
         */
        @Expose
        @SerializedName("forceUpdate")
        private boolean forceUpdate;
        /**
         * Version code of the newest Android build. If the key is absent it stays 0, and every
         * non-negative code then counts as current.
         */
        @Expose
        @SerializedName("lastVersion")
        private int lastVersion;
        @Expose
        @SerializedName("url")
        private String url;

        public boolean isForceUpdate() {
            return forceUpdate;
        }

        public String getUrl() {
            return url;
        }

        /**
         * True when versionCode is at least the latest version.
         */
        public boolean isLastVersion(int versionCode) {
            // Example: with lastVersion 12, code 12 or 13 returns true and 11 returns false, so an
            // equal code counts as up to date.
            return versionCode >= lastVersion;
        }

    }

}
