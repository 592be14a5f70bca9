/*
 * Holds the request body for device locations: device ids joined by commas, plus the screen size.
 */
package com.company.project.model;

/** The body of GetFinalLocations: comma-separated device ids and the screen size. */
public class DeviceParam {

    private String deviceIds;
    private String screenSize;

    public void setDeviceIds(String deviceIds) {
        this.deviceIds = deviceIds;
    }

    public void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
    }
}
