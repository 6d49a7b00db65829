package com.custom.musi.bluetooth;

import com.custom.musi.bluetooth.ble.msg.base.PackageMsg;

/**
 * Gets each message that the BLE service parses from the device.
 */
public interface OnCommunicationListener {
    /**
     * Called from within the GATT callback, once per parsed message.
     */
    void onReceiveMessage(PackageMsg msg);
}
