/*
 * Holds the server's list of the user's devices that matched a keyword.
 */
package com.company.project.model;

import com.company.project.model.jimimodel.Device;

import java.util.List;

/** The user's devices that matched a keyword. */
public class DeviceStatus {

    private List<Device> devices;

    public List<Device> getDevices() {
        return devices;
    }
}
