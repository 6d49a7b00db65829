/*
 * Owns one GATT connection at a time, driven by gattCallback. On connect it records the device and
 * discovers services, then keeps the first writable characteristic for writeData and turns on
 * notifications for every notifying one. Each notification is parsed by MsgParser, and a parsed
 * message is both broadcast and passed to every registered listener. initialize() must succeed
 * before connect(). close() ends a connection and runs when called directly, on the ACTION_CLOSE
 * broadcast and on destroy.
 */
package com.custom.musi.bluetooth.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.custom.musi.bluetooth.OnCommunicationListener;
import com.custom.musi.bluetooth.ble.msg.MsgParser;
import com.custom.musi.bluetooth.ble.msg.base.PackageMsg;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

/**
 * GATT link to a BLE device. It broadcasts the link's changes and each message parsed from the
 * device's notifications, and hands those messages to the registered listeners.
 */
public class BluetoothLeService extends Service {
    /**
     * Broadcast actions for link changes and data; ACTION_DATA_AVAILABLE carries the parsed
     * message under EXTRA_DATA.
     */
    public static final String ACTION_GATT_CONNECTED = "com.baselib.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.baselib.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_FAILED = "com.baselib.bluetooth.le.ACTION_GATT_FAILED";
    public static final String ACTION_DATA_AVAILABLE = "com.baselib.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_DATA = "com.baselib.bluetooth.le.EXTRA_DATA";
    /**
     * Any broadcast with this action closes the link.
     */
    public static final String ACTION_CLOSE = "com.breo.ble.close";
    /**
     * The standard descriptor through which a device is told to send notifications.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Name of the connected device followed by its address, null while not connected.
     */
    public static String bleConnectedDeviceInfo;

    private final IBinder binder = new LocalBinder();
    /**
     * Keyed by caller-chosen strings, so registering the same key replaces the listener;
     * concurrent, so the callback thread can iterate while others register.
     */
    private final Map<String, OnCommunicationListener> listeners = new ConcurrentHashMap<>();
    private BluetoothAdapter adapter;
    private BluetoothGatt gatt;
    /**
     * Set by service discovery and cleared by close(); while it is null, writeData refuses.
     */
    private BluetoothGattCharacteristic writeCharacteristic;

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            close();
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                BluetoothDevice device = gatt.getDevice();
                bleConnectedDeviceInfo = device.getName() + device.getAddress();
                sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
                // Discovery runs only after the connected broadcast; writes are refused until it
                // picks a characteristic.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                bleConnectedDeviceInfo = null;
                // A disconnect with a success status is a normal one; any other status is reported
                // as a failure.
                sendBroadcast(new Intent(status == BluetoothGatt.GATT_SUCCESS ? ACTION_GATT_DISCONNECTED : ACTION_GATT_FAILED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            for (BluetoothGattService service : gatt.getServices()) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    int properties = characteristic.getProperties();
                    // The null check keeps the first writable characteristic found; close() clears
                    // it for the next link.
                    if ((properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0 && writeCharacteristic == null) {
                        writeCharacteristic = characteristic;
                    }
                    if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        // Turning notification on locally is not enough; the device's
                        // configuration descriptor must also be written before it sends.
                        gatt.setCharacteristicNotification(characteristic, true);
                        BluetoothGattDescriptor config = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                        if (config != null) {
                            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(config);
                        }
                    }
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            PackageMsg msg = MsgParser.parseMessage(characteristic.getValue());
            // Values that MsgParser cannot parse are dropped without a broadcast.
            if (msg == null) {
                return;
            }
            Intent intent = new Intent(ACTION_DATA_AVAILABLE);
            // The message travels in the intent as a Serializable PackageMsg.
            intent.putExtra(EXTRA_DATA, msg);
            sendBroadcast(intent);
            for (OnCommunicationListener listener : listeners.values()) {
                listener.onReceiveMessage(msg);
            }
        }
    };

    /**
     * Lets in-process clients that bind get this service itself.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(closeReceiver, new IntentFilter(ACTION_CLOSE));
        // Hands this service to MiddleWare until onDestroy takes it back.
        MiddleWare.getInstance().setBackService(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        MiddleWare.getInstance().setBackService(null);
        unregisterReceiver(closeReceiver);
        close();
        super.onDestroy();
    }

    /**
     * Must return true before connect() can work; false means the phone has no Bluetooth adapter.
     */
    public boolean initialize() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null;
    }

    public boolean connect(String address) {
        if (adapter == null || address == null) {
            return false;
        }
        // Closing first keeps at most one GATT client open and forgets any old characteristic.
        close();
        // With autoConnect false the connection is made directly; true here means only that the
        // attempt started, and ACTION_GATT_CONNECTED follows later.
        gatt = adapter.getRemoteDevice(address).connectGatt(this, false, gattCallback);
        return gatt != null;
    }

    public boolean writeData(byte[] data) {
        if (gatt == null || writeCharacteristic == null) {
            Timber.e("BLE write before the link is ready");
            return false;
        }
        writeCharacteristic.setValue(data);
        // Returns whether the write was started, not whether the device received it.
        return gatt.writeCharacteristic(writeCharacteristic);
    }

    public void close() {
        if (gatt != null) {
            // disconnect() ends the link and close() frees the client; both fields are reset for
            // the next connect.
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        writeCharacteristic = null;
        bleConnectedDeviceInfo = null;
    }

    public void registerMsgListener(String key, OnCommunicationListener listener) {
        listeners.put(key, listener);
    }

    public void unregisterMsgListener(String key) {
        listeners.remove(key);
    }
}
