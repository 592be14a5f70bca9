/*
 * Singleton whose disconnect and destroy calls do nothing.
 */
package com.clj.fastble;

/**
 * Stand-in for the Bluetooth LE library, which drives a device and is not served here. This app
 * connects no device, so there is nothing to disconnect or release.
 */
public class BleManager {

    private static final BleManager INSTANCE = new BleManager();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void disconnectAllDevice() {
    }

    public void destroy() {
    }
}
