package com.briritor.kernel.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * Hands out the one BLE client of the app: the phone's Bluetooth adapter, taken once from the
 * system's BluetoothManager (null on a phone without Bluetooth).
 */
public class BleClientProvider {
    private static BluetoothAdapter client;

    public static synchronized BluetoothAdapter getClient(Context context) {
        if (client == null) {
            BluetoothManager manager = (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
            client = manager == null ? null : manager.getAdapter();
        }
        return client;
    }
}
