package com.company.project.model.jimimodel;

/** The last position of a device. */
public class Location {

    private String deviceId;
    private String deviceName;
    private double lat;
    private double lng;
    private String gpsTime;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getGpsTime() {
        return gpsTime;
    }
}
