/*
 * Stand-in for the BLE side of the head massager, on Robolectric's GATT shadow (the device can't
 * be had here). It offers one service with a writable and a notifying characteristic, and answers
 * each write with a notification: the device's handshake answer (device byte 0x42, command id
 * 0x01), framed by ProtocolTool's own code. Call pump() from the test thread to let it answer.
 */
package com.custom.musi.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.custom.musi.protocal.ProtocolTool;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BleMassagerStandIn {
    private final BluetoothDevice device;
    private final ShadowBluetoothGatt gatt;
    private final BluetoothGatt realGatt;
    private final BluetoothGattCharacteristic notifyCharacteristic;
    private final List<byte[]> writes = new ArrayList<>();
    private byte[] lastWrite;

    /**
     * Takes the GATT link that the app opened to the device and offers the service on it.
     */
    public BleMassagerStandIn(BluetoothDevice device) {
        this.device = device;
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        realGatt = gatts.get(gatts.size() - 1);
        gatt = shadowOf(realGatt);
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notifyCharacteristic = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(write);
        service.addCharacteristic(notifyCharacteristic);
        gatt.allowCharacteristicNotification(notifyCharacteristic);
        gatt.addDiscoverableService(service);
    }

    public void connect() {
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    /**
     * Answers a write that came in since the last call.
     */
    public void pump() {
        byte[] written = gatt.getLatestWrittenBytes();
        if (written != null && written != lastWrite) {
            lastWrite = written;
            writes.add(written);
            notify(MassagerStandIn.frame(0x01, ProtocolTool.FLAG_SUCCESS, 0x01, 0, 0, 0, 0, 0, 0, 0, 0));
        }
    }

    @SuppressWarnings("deprecation")
    public void notify(byte[] frame) {
        notifyCharacteristic.setValue(frame);
        gatt.getGattCallback().onCharacteristicChanged(realGatt, notifyCharacteristic);
    }

    public List<byte[]> writes() {
        return writes;
    }
}
