/*
 * Returns true only when the phone has a Bluetooth adapter that is switched on.
 */
package com.custom.musi.bluetooth;

import android.bluetooth.BluetoothAdapter;

public class BluetoothManager {

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
