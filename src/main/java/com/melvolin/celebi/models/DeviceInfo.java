/*
 * Collects device and network details (location, IP, operator and connection type, brand, model,
 * OS and screen size in pixels) under camelCase JSON keys. Values are set one at a time through
 * setters and read back unchanged; nothing is computed here.
 */
package com.melvolin.celebi.models;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo {


    /**
     * latitude and longitude default to 0.0 when never set, which is a valid coordinate and cannot
     * be told apart from a real position at 0,0.
     */
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("ip")
    private String ip;
    /**
     * Lower-case Java names map to camelCase keys, e.g. operatortype is written as "operatorType";
     * only the annotation value decides the key.
     */
    @SerializedName("operatorType")
    private String operatortype;
    @SerializedName("connectionType")
    private String connectiontype;
    @SerializedName("brand")
    private String brand;
    @SerializedName("deviceModel")
    private String devicemodel;
    @SerializedName("os")
    private String os;
    @SerializedName("deviceHeightPx")
    private int deviceheightpx;
    @SerializedName("deviceWidthPx")
    private int devicewidthpx;


    public  DeviceInfo(){

    }

    public String getBrand() {
        return this.brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }


    public int getDeviceheightpx() {
        return this.deviceheightpx;
    }

    public void setDeviceheightpx(int deviceheightpx) {
        this.deviceheightpx = deviceheightpx;
    }


    public String getDevicemodel() {
        return this.devicemodel;
    }

    public void setDevicemodel(String devicemodel) {
        this.devicemodel = devicemodel;
    }


    public int getDevicewidthpx() {
        return this.devicewidthpx;
    }

    public void setDevicewidthpx(int devicewidthpx) {
        this.devicewidthpx = devicewidthpx;
    }

    public String getIp() {
        return this.ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }


    public String getOs() {
        return this.os;
    }

    public void setOs(String os) {
        this.os = os;
    }


    public String getConnectiontype() {
        return this.connectiontype;
    }

    public void setConnectiontype(String connectiontype) {
        this.connectiontype = connectiontype;
    }


    public double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }


    public double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }


    public String getOperatortype() {
        return this.operatortype;
    }

    public void setOperatortype(String operatortype) {
        this.operatortype = operatortype;
    }
}
