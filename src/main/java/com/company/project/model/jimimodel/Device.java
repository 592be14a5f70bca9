package com.company.project.model.jimimodel;

/** A device bound to the user. */
public class Device {

    private String deviceId;
    private String deviceName;
    private boolean online;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public boolean isOnline() {
        return online;
    }
}
