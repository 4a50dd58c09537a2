package com.briritor.kernel.connect.ble;

/**
 * The BLE peer BLEService works with; DEFAULT stands for "none chosen yet".
 */
public class PeerDeviceDetails {
    public static final PeerDeviceDetails DEFAULT = new PeerDeviceDetails();
}
