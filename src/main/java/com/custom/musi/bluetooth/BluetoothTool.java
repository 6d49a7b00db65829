/*
 * Holds the single shared BluetoothService in a static field and wraps the system screens needed
 * before a link: the Bluetooth prompt, the location settings and a device picker.
 * setUpBluetoothService creates the service or retargets it, and stopBluetoothService stops and
 * drops it. Each screen's result comes back to the caller's onActivityResult under the given
 * request code.
 */
package com.custom.musi.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.custom.musi.view.fragments.machine.MachineFragment;
import com.custom.musi.view.machine.BleDeviceActivity;
import com.custom.musi.view.machine.DeviceActivity;

/**
 * The app's one classic Bluetooth link and the steps around it: turning Bluetooth and location on
 * and opening a device picker.
 */
public class BluetoothTool {
    public static BluetoothService bluetoothService;

    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * False when the phone has no Bluetooth adapter at all.
     */
    public static boolean isAvailable(Activity activity) {
        return getBluetoothAdapter(activity) != null;
    }

    public static void enableBluetooth(Activity activity, int requestCode) {
        // Prompts only when Bluetooth exists and is off; otherwise nothing starts and no result
        // arrives.
        if (isAvailable(activity) && !BluetoothManager.isBluetoothEnabled()) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
        }
    }

    public static void enableBluetooth(Fragment fragment, int requestCode) {
        if (isAvailable(fragment.getActivity()) && !BluetoothManager.isBluetoothEnabled()) {
            fragment.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
        }
    }

    /**
     * True if either the GPS or the network location provider is on.
     */
    public static boolean isLocationEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static void startLocationService(Activity activity, int requestCode) {
        // Only opens the settings screen; check isLocationEnable again once the result returns.
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }

    /**
     * Creates the link once; later calls point it at the new handler.
     */
    public static void setUpBluetoothService(Context context, Handler handler) {
        if (bluetoothService == null) {
            bluetoothService = new BluetoothService(handler);
        } else {
            bluetoothService.changeHandler(handler);
        }
    }

    /**
     * Opens the device picker for a result: the BLE one where the phone has Bluetooth LE.
     */
    public static void searchDevice(Fragment fragment) {
        boolean hasLe = fragment.getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        Class<?> picker = hasLe ? BleDeviceActivity.class : DeviceActivity.class;
        // The picker's result goes to this fragment's onActivityResult under
        // MachineFragment.REQUEST_SCAN_DEVICES.
        fragment.startActivityForResult(new Intent(fragment.getActivity(), picker), MachineFragment.REQUEST_SCAN_DEVICES);
    }

    public static void stopBluetoothService() {
        if (bluetoothService != null) {
            bluetoothService.stop();
            // Cleared so the next setUpBluetoothService builds a new service.
            bluetoothService = null;
        }
    }
}
