/*
 * Scans for Bluetooth LE advertisers that report a name, lists them, and on selection connects
 * through one of three routes picked by matching the device name against name-list resources. The
 * routes are an A2DP profile check that leads on to the bound LE service, the bound LE GATT
 * service alone, or the shared classic serial service. Scanning and connecting each run under a
 * 15-second timeout posted on a Handler. Success comes as a GATT broadcast with a parsed message,
 * a handshake reply in MyHandler, or an EventBus event; each records the device in a stored string
 * set, sets RESULT_OK with a "KEY_DEVICE" extra and finishes. deviceList and currentPressPosition
 * are shared by all these callbacks, so a route that reads the selected row needs the index set
 * before connecting. At start-up the server device list is also fetched and its product lines are
 * stored as a JSON array.
 */
package com.custom.musi.view.machine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.custom.musi.MusiApplication;
import com.custom.musi.R;
import com.custom.musi.adapter.Device;
import com.custom.musi.adapter.MyDeviceAdapter;
import com.custom.musi.base.BaseActivity;
import com.custom.musi.bluetooth.BluetoothManager;
import com.custom.musi.bluetooth.BluetoothService;
import com.custom.musi.bluetooth.BluetoothTool;
import com.custom.musi.bluetooth.ble.BluetoothLeService;
import com.custom.musi.bluetooth.ble.msg.base.PackageMsg;
import com.custom.musi.bluetooth.ble.msg.idreamSensorMsg.BaseIdreamCmdMsg;
import com.custom.musi.event.connectEvent.WoWoBleConnectEvent;
import com.custom.musi.network.AppARequest;
import com.custom.musi.network.CallBack;
import com.custom.musi.network.NetConfig;
import com.custom.musi.network.bean.request.DeviceListRequestBean;
import com.custom.musi.network.bean.response.DeviceListResponseBean;
import com.custom.musi.network.bean.response.DeviceResponseBean;
import com.custom.musi.protocal.HexUtils;
import com.custom.musi.protocal.ProtocolTool;
import com.custom.musi.util.BreoUtil;
import com.custom.musi.util.ToastUtils;
import com.custom.musi.view.MainActivity;
import com.custom.musi.widget.MyAlertDialog;
import com.custom.musi.widget.ProgressDialog;
import com.custom.musi.widget.dialog.AlertDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

/**
 * Implementing View.OnClickListener lets both the refresh and rescan buttons share the single
 * onClick switch below.
 */
public class BleDeviceActivity extends BaseActivity implements
        View.OnClickListener {

    private final String TAG = "BleDeiceActivity";
    private Button btRefresh, btRescan;
    private ListView result_newDevices;
    private LinearLayout llLocalTitle;
    /**
     * Backs the list adapter. The scan callback appends to it, keeping addresses unique, and the
     * click, dialog and result paths index into it. It is cleared by refresh and rescan and set to
     * null in onDestroy.
     */
    private List<Device> deviceList;
    private MyDeviceAdapter myDeviceAdapter;
    /**
     * mBleHandler holds the pending scan timeout and progressHandler the pending connect timeout;
     * both are created lazily and emptied in onDestroy.
     */
    private Handler mBleHandler, progressHandler;
    /**
     * Milliseconds used for both the scan timeout and the connect timeout.
     */
    private final long DELAY_TIME = 15000;
    /**
     * These codes go to enableBluetooth, so onActivityResult can rerun whichever action needed
     * Bluetooth once the user turns it on.
     */
    private final static int REQUEST_CODE_RESCAN_CLICK = 101;
    private final static int REQUEST_CODE_REFRESH_CLICK = 102;
    /**
     * Comes from BluetoothTool and is used to start and stop LE scans and to resolve addresses for
     * the classic connect.
     */
    private BluetoothAdapter mSppAdapter;
    /**
     * The system default adapter, used only to open and close the A2DP profile proxy.
     */
    private BluetoothAdapter mBleAdapter;
    /**
     * Set by mProfileListener once the proxy is bound. It is closed before a new proxy request and
     * in onDestroy.
     */
    BluetoothA2dp a2dp;
    private MyAlertDialog myAlertDialog;
    private MyHandler myHandler;
    private ProgressDialog progressDialog;
    /**
     * Index into deviceList of the row being connected; it stays -1 until a row is chosen.
     */
    private int currentPressPosition = -1;
    private boolean mBleScanning = false;
    private boolean isFirstTime = true;
    private RelativeLayout line_refresh, scan, result_none;
    private ImageView start_animation;
    /**
     * Null until the LE service binding completes; startBluetoothService uses this to decide
     * between binding and connecting directly.
     */
    private BluetoothLeService mBluetoothLeService;
    /**
     * Created on the first startBluetoothService call only, so it can still be null when onDestroy
     * tries to unbind.
     */
    private ServiceConnection serviceConnection;
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    private BleReceiver bleReceiver;
    /**
     * Built once and reused, so that removeSuperShakeHand can cancel the same instance that
     * sendSuperShakeHand posted.
     */
    private Runnable shakeHandRunnable;
    /**
     * Keeps the last successful device-list response from the server.
     */
    DeviceListResponseBean listResponseBean;
    private static final int REQUEST_CODE_LOCATION_SETTINGS = 103;
    private static final int COARSE_LOCATION_REQUEST_CODE = 1001;

    /**
     * The background of start_animation, run while a scan is in progress.
     */
    private AnimationDrawable animationDrawable;

    /**
     * Receives the A2DP proxy requested on item click and turns the proxy's connected device into
     * a call to connectStateIsGet.
     */
    private BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
        public void onServiceConnected(int profile,
                                       BluetoothProfile proxy) {
            Timber.i("onServiceConnected被调用");
            if (profile == BluetoothProfile.A2DP) {
                Timber.v("on ProfileListener : A2DP");
                a2dp = (BluetoothA2dp) proxy;
                // The loop keeps only the last entry, so with several A2DP devices connected only
                // the final one is checked.
                List<BluetoothDevice> connectedDevices = proxy.getConnectedDevices();
                BluetoothDevice connectedDevice = null;
                for (BluetoothDevice device : connectedDevices) {
                    Timber.i("BluetoothDevice found1111 :" + device.getName() + "    " + device.getAddress());
                    connectedDevice = device;
                }
                int connectState = a2dp.getConnectionState(connectedDevice);
                Timber.i("connect state: " + connectState);
                connectStateIsGet(connectState,connectedDevice);
            }
        }

        // Clearing a2dp here stops onDestroy and the next item click from closing a proxy the
        // system has already dropped.
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.A2DP) {
                Timber.v("");
                a2dp = null;
            }
        }
    };

    /**
     * requestWindowFeature is only accepted before a content view is attached, so it is called
     * while the layout id is still being supplied.
     */
    @Override
    protected int contentView() {
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        return R.layout.activity_device;
    }

    /**
     * Registers for EventBus events, which onDestroy undoes, and posts the device-list request. A
     * failed request is ignored, so any list stored earlier stays in place.
     */
    @Override
    protected void initData() {
        myHandler = new MyHandler(this);
        DeviceListRequestBean deviceListRequestBean = new DeviceListRequestBean();
        EventBus.getDefault().register(this);
        AppARequest.postRequestArray(this, NetConfig.RelativePath.DEVICELIST, deviceListRequestBean, new CallBack<DeviceListResponseBean>(new TypeReference<DeviceListResponseBean>() {
        }) {
            @Override
            public void onSuccess(DeviceListResponseBean bean, int code, String msg) {
                Log.i("deviceList_success", bean.toString());
                listResponseBean = bean;
                // Each entry adds its product line, so two entries with product lines A and B are
                // stored as the JSON string ["A","B"] under ACCEPTABLE_DEVICES_KEY.
                if (bean != null && bean.getList() != null) {
                    ArrayList<String> acceptableDevicesData = new ArrayList<>();
                    for (DeviceResponseBean deviceResponseBean : bean.getList()) {
                        acceptableDevicesData.add(deviceResponseBean.getProductline());
                    }
                    String acceptableDeviceString = JSON.toJSONString(acceptableDevicesData);
                    getBreoApplication().getSharedPreferencesUtils().setValue(MusiApplication.ACCEPTABLE_DEVICES_KEY,acceptableDeviceString);
                }
            }

            @Override
            public void onFailed(int code, String msg) {

            }
        });
    }

    /**
     * Binds the views and sends both button clicks to this activity's onClick.
     */
    @Override
    protected void initView() {
        llLocalTitle = findViewById(R.id.llLocalTitle);
        result_newDevices = findViewById(R.id.result_newDevices);
        line_refresh = findViewById(R.id.line_refresh);
        btRefresh = findViewById(R.id.btRefresh);
        scan = findViewById(R.id.scan);
        start_animation = findViewById(R.id.start_animation);
        result_none = findViewById(R.id.result_none);
        btRescan = findViewById(R.id.btRescan);
        btRescan.setOnClickListener(this);
        btRefresh.setOnClickListener(this);
    }

    /**
     * The order matters: the adapter and list must exist before the scan callback can append, and
     * the animation drawable must be read before startAnimation.
     */
    @Override
    protected void initEvent() {
        deviceList = new ArrayList<>();
        myDeviceAdapter = new MyDeviceAdapter(deviceList, this);
        result_newDevices.setAdapter(myDeviceAdapter);
        result_newDevices.setOnItemClickListener(mOnItemClickListener);
        animationDrawable = (AnimationDrawable) start_animation.getBackground();
        // Makes RESULT_CANCELED the default, so leaving without a successful connection reports a
        // cancel to the caller.
        setResult(Activity.RESULT_CANCELED);
        mSppAdapter = BluetoothTool.getBluetoothAdapter(this);
        mBleAdapter = BluetoothAdapter.getDefaultAdapter();
        // Redirects the shared classic service's messages to this activity's MyHandler while it is
        // open.
        if (BluetoothTool.bluetoothService != null) {
            BluetoothTool.bluetoothService.changeHandler(myHandler);
        }
        scanLeDevice();
        startAnimation();
        // These four actions from the LE service are handled by BleReceiver; the receiver is
        // unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_FAILED);
        bleReceiver = new BleReceiver();
        registerReceiver(bleReceiver, intentFilter);

    }

    /**
     * Makes refresh clickable again; showPgDialog disables it while a connection is pending.
     */
    @Override
    protected void onResume() {
        super.onResume();
        btRefresh.setClickable(true);
    }

    /**
     * Stops the scan and animation on every pause; nothing restarts the scan on resume, so the
     * user must refresh or rescan.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopAnimation();
        stopScan();

    }

    /**
     * Releases every listener, timer and proxy this activity set up, so no later callback touches
     * the torn-down views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unbindService throws when no binding was made, which happens when no LE route was ever
        // taken, so the error is only logged.
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {
            Timber.e("unbindService " + e.toString());
        }
        // Removing the pending scan and connect timeouts keeps their runnables from touching views
        // after destroy.
        if (mBleHandler != null) {
            mBleHandler.removeCallbacksAndMessages(null);
        }
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);

        }
        if (mSppAdapter != null) {
            mSppAdapter.cancelDiscovery();
        }
        if (deviceList != null) {
            deviceList.clear();
            deviceList = null;
        }
        if (myAlertDialog != null && myAlertDialog.isShowing()) {
            myAlertDialog.dismiss();
        }
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
        }
        // Unregistering is guarded because it throws if the receiver is no longer registered.
        if (bleReceiver != null) {
            try {
                unregisterReceiver(bleReceiver);
            } catch (Exception e) {
                Timber.e("unregisterReceiver " + e.toString());
            }
            bleReceiver = null;
        }
        if (a2dp != null) {
            mBleAdapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp);
        }
        EventBus.getDefault().unregister(this);
        btRefresh.setText(getResources().getString(R.string.refresh));
    }

    /**
     * Clears the list and restarts the LE scan directly. Unlike rescanClick it skips the
     * permission and location checks in scanLeDevice and posts no new timeout. With Bluetooth off
     * it asks the user to enable it, and onActivityResult calls back here on RESULT_OK.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void refreshClick() {
        if (BluetoothManager.isBluetoothEnabled()) {
            deviceList.clear();
            Timber.e("after clear deviceList:" + deviceList.toString());
            myDeviceAdapter.notifyDataSetChanged();
            isFirstTime = true;
            mSppAdapter.startLeScan(leScanCallback);
            startAnimation();
        } else {
            BluetoothTool.enableBluetooth(this, REQUEST_CODE_REFRESH_CLICK);
        }
    }

    /**
     * Takes the full scanLeDevice path, so the permission, location and timeout handling all apply
     * again.
     */
    public void rescanClick() {
        if (deviceList != null) {
            deviceList.clear();
            myDeviceAdapter.notifyDataSetChanged();
        }
        isFirstTime = true;
        scanLeDevice();
        startAnimation();
    }

    /**
     * The isRunning checks make start and stop safe to call repeatedly from the scan, timeout and
     * result paths.
     */
    private void stopAnimation() {
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
    }

    public void startAnimation() {
        if (!animationDrawable.isRunning()) {
            animationDrawable.start();
        }
    }

    /**
     * Passes three gates in order: location permissions on Lollipop and later, location services
     * on Marshmallow and later, and only then a timed scan. Each gate that stops here re-enters
     * scanLeDevice from onRequestPermissionsResult or onActivityResult once the user acts. With
     * Bluetooth off, enabling it is requested with REQUEST_CODE_RESCAN_CLICK.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void scanLeDevice() {
        if (BluetoothManager.isBluetoothEnabled()) {
            // If either permission is missing, both are requested together.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, COARSE_LOCATION_REQUEST_CODE);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !BluetoothTool.isLocationEnable(this)) {
                // The negative button does nothing, so declining leaves the activity without a
                // scan until the user rescans.
                new AlertDialog(this).builder().setMsg(getResources().getString(R.string.ble_need_location)).setNegativeButton(getResources().getString(R.string.cancel), new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).setPositiveButton(getResources().getString(R.string.go_to), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BluetoothTool.startLocationService(BleDeviceActivity.this, REQUEST_CODE_LOCATION_SETTINGS);
                    }
                }).show();
            } else {
                if (mBleHandler == null) {
                    mBleHandler = new Handler();
                }
                // A new scan gets its own full time; an earlier scan's timeout no longer runs.
                mBleHandler.removeCallbacksAndMessages(null);
                // After 15 s the timeout stops the scan, hides the scanning indicator and, if
                // nothing was found, shows a toast asking for a refresh.
                mBleHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBleScanning = false;
                        mSppAdapter.stopLeScan(leScanCallback);
                        Timber.e("BleDeviceActivity mBleScanning: false");
                        stopAnimation();
                        start_animation.clearAnimation();
                        scan.setVisibility(View.INVISIBLE);
                        if (deviceList.size() == 0) {
                            Timber.e("none !");
                            Toast.makeText(BleDeviceActivity.this, "没有发现设备，请点击刷新按钮重试", Toast.LENGTH_SHORT).show();
                        }
                        mBleHandler.removeCallbacksAndMessages(null);
                    }
                }, DELAY_TIME);
                // The scan starts only after the timeout is posted, so every scan begun here has a
                // matching stop.
                mBleScanning = true;
                mSppAdapter.startLeScan(leScanCallback);

            }
        } else {
            BluetoothTool.enableBluetooth(this, REQUEST_CODE_RESCAN_CLICK);
        }
    }

    /**
     * The same leScanCallback instance must be passed to stop as to start, or the system does not
     * find the scan to stop.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void stopScan() {
        mBleScanning = false;
        mSppAdapter.stopLeScan(leScanCallback);
    }

    /**
     * Routes a tapped row by its name. The first matching list wins, so a name found in both the
     * iseem list and a later list takes the A2DP route.
     */
    private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            Device device = deviceList.get(position);
            String deviceInfo = device.getName() + "\n" + device.getAddress();
            String deviceName = deviceList.get(position).getName();
            // A2DP route: any earlier proxy is closed, a fresh one is requested, and
            // mProfileListener continues in connectStateIsGet using the index stored here.
            if (BreoUtil.matchDeviceName(BleDeviceActivity.this, deviceName, R.array.iseem)) {
                BluetoothTool.enableBluetooth(BleDeviceActivity.this, MainActivity.REQUEST_ENABLE_BT);
                if (a2dp != null) {
                    mBleAdapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp);
                }
                mBleAdapter.getProfileProxy(BleDeviceActivity.this, mProfileListener, BluetoothProfile.A2DP);
                currentPressPosition = position;
            } else if (BreoUtil.matchDeviceName(BleDeviceActivity.this, deviceName, R.array.wowo_ble) || BreoUtil.matchDeviceName(BleDeviceActivity.this, deviceName, R.array.isee4m) ||
                    BreoUtil.matchDeviceName(BleDeviceActivity.this, deviceName, R.array.idream5s)) {
                showPgDialog();
                currentPressPosition = position;
                startBluetoothService(deviceList.get(currentPressPosition).getAddress());
            } else if (BreoUtil.matchDeviceName(BleDeviceActivity.this, deviceName, R.array.ineck) ||BreoUtil.matchDeviceName(BleDeviceActivity.this, deviceName, R.array.idream5) ||
             BreoUtil.matchDeviceName(BleDeviceActivity.this, deviceName, R.array.wowo2) || BreoUtil.matchDeviceName(BleDeviceActivity.this, deviceName, R.array.wowo)) {
                showPgDialog();
                v.findViewById(R.id.loading).setVisibility(View.VISIBLE);
                if (BluetoothTool.bluetoothService != null) {
                    BluetoothDevice remoteDevice = mSppAdapter
                            .getRemoteDevice(device.getAddress());
                    BluetoothTool.bluetoothService.connect(remoteDevice, false,mSppAdapter);
                }
            } else {
                // A name that matches no list only shows an alert, and no connection is tried.
                showAlertView(getString(R.string.alert_title_not), null);
            }
        }
    };
    /**
     * Assigned in an instance initializer, so the callback exists before initEvent starts the
     * first scan.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback;

    {
        leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @SuppressLint("NewApi")
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                // onLeScan can run off the main thread, so every list and view change is posted to
                // the UI thread.
                Timber.d("gtt device:%s", device);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Timber.e("BleDeviceActivity mBleScanning :true");
                        String address = device.getAddress();
                        String dname = device.getName();
                        // Advertisers without a name are never listed, because routing depends
                        // entirely on the name.
                        if(!TextUtils.isEmpty(dname)){
                            // Each address is listed once even though a device advertises many
                            // times during a scan.
                            if (deviceUniqueIn(address, deviceList)) {
                                Device dev = null;
                                Log.i("","getName="+device.getName());
                                if(BreoUtil.matchDeviceName(BleDeviceActivity.this, dname, R.array.idream5s) || BreoUtil.matchDeviceName(BleDeviceActivity.this, dname, R.array.ineck)){
                                     dev = new Device(R.mipmap.what, dname, address, R.mipmap.cut_link);
                                }else if(BreoUtil.matchDeviceName(BleDeviceActivity.this, dname, R.array.idream5)){
                                    Log.i("","getName=111111");
                                    dev = new Device(R.mipmap.what, dname, address, R.mipmap.cut_link);
                                }else if(BreoUtil.matchDeviceName(BleDeviceActivity.this, dname, R.array.wowo_ble)||BreoUtil.matchDeviceName(BleDeviceActivity.this, dname, R.array.wowo2)||BreoUtil.matchDeviceName(BleDeviceActivity.this, dname, R.array.wowo)||
                                        BreoUtil.matchDeviceName(BleDeviceActivity.this, dname, R.array.iseem)||!BreoUtil.matchDeviceName(BleDeviceActivity.this, dname, R.array.isee4m)){
                                    dev = new Device(R.mipmap.what, dname, address, R.mipmap.cut_link);
                                }else{
                                    dev = new Device(R.mipmap.what, dname, address, R.mipmap.cut_link);
                                }

                                // Once a row exists, the scanning indicator is swapped for the
                                // refresh line while the scan keeps running until its timeout.
                                deviceList.add(dev);
                                if (deviceList.size() >= 1) {
                                    Timber.e("LeScanCallback-> 0:" + deviceList.get(0).getName());
                                    myDeviceAdapter.notifyDataSetChanged();
                                    Timber.e("devices: " + deviceList.size());
                                    stopAnimation();
                                    start_animation.clearAnimation();
                                    scan.setVisibility(View.INVISIBLE);
                                    line_refresh.setVisibility(View.VISIBLE);
                                }
                            }
                        }else{
                            Timber.e("BleDeviceActivity: name is null !");
                        }
                    }
                });
            }
        };
    }


    /**
     * Compares each listed address with equals and returns false at the first match; an empty list
     * gives true, so the first advertiser is always added. Each call is linear in the list size.
     */
    private boolean deviceUniqueIn(String address, List<Device> list) {
        boolean unique = true;
        for (Device item : list) {
            if (item.getAddress().equals(address)) {
                unique = false;
                break;
            }
        }
        return unique;
    }

    /**
     * Offers to connect to the first listed device and routes it by name as an item click would,
     * with index 0. It needs at least one row in deviceList. Unlike the item click, the A2DP
     * branch here does not close an existing proxy first.
     */
    private void showConnectAlertDialog() {
        isFirstTime = false;
        myAlertDialog = new MyAlertDialog(this, R.style.dialog);
        myAlertDialog.setMyMsg(getString(R.string.alert_title_connect)
                + deviceList.get(0).getName());
        myAlertDialog.setCancelListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                myAlertDialog.dismiss();
            }
        });
        myAlertDialog.setOkListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                myAlertDialog.dismiss();
                String deviceName = deviceList.get(0).getName();
                Log.i("",deviceName);
                if (BreoUtil.matchDeviceName(BleDeviceActivity.this, deviceName, R.array.iseem)) {
                    BluetoothTool.enableBluetooth(BleDeviceActivity.this, MainActivity.REQUEST_ENABLE_BT);
                    mBleAdapter.getProfileProxy(BleDeviceActivity.this, mProfileListener, BluetoothProfile.A2DP);
                    currentPressPosition = 0;
                } else if (BreoUtil.matchDeviceName(BleDeviceActivity.this, deviceName, R.array.wowo_ble) || BreoUtil.matchDeviceName(BleDeviceActivity.this, deviceName, R.array.isee4m) ||
                        BreoUtil.matchDeviceName(BleDeviceActivity.this, deviceName, R.array.idream5s)) {
                    showPgDialog();
                    currentPressPosition = 0;
                    startBluetoothService(deviceList.get(currentPressPosition).getAddress());
                }else if(BreoUtil.matchDeviceName(BleDeviceActivity.this, deviceName, R.array.ineck)||BreoUtil.matchDeviceName(BleDeviceActivity.this, deviceName, R.array.idream5)||BreoUtil.matchDeviceName(BleDeviceActivity.this, deviceName, R.array.wowo2)||
                        BreoUtil.matchDeviceName(BleDeviceActivity.this, deviceName, R.array.wowo)){
                    showPgDialog();
                    if (BluetoothTool.bluetoothService != null) {
                        BluetoothDevice remoteDevice = mSppAdapter
                                .getRemoteDevice(deviceList.get(0).getAddress());
                        BluetoothTool.bluetoothService.connect(remoteDevice, false,mSppAdapter);
                    }
                } else {
                    Log.i("","11111111111111111111111111111111"+BreoUtil.matchDeviceName(BleDeviceActivity.this, deviceName, R.array.idream5));
                    showAlertView(getString(R.string.alert_title_not), null);
                }
            }
        });
        myAlertDialog.show();
        // Window attributes are changed after show because the dialog window is fully set up by
        // then; a factor of 1.0 on a 1080-pixel display gives a width of 1080.
        @SuppressWarnings("deprecation")
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = myAlertDialog.getWindow().getAttributes();
        p.width = (int) (d.getWidth() * 1.0);
        myAlertDialog.getWindow().setAttributes(p);
    }

    /**
     * Asks to enable Bluetooth and stops the scan. Only when Bluetooth is already on does it lock
     * the refresh button and arm the connect timeout; otherwise no timeout guards the attempt.
     */
    private void showPgDialog() {
        BluetoothTool.enableBluetooth(this, MainActivity.REQUEST_ENABLE_BT);
        stopScan();
        if (BluetoothManager.isBluetoothEnabled()) {
            if (progressHandler == null) {
                progressHandler = new Handler();
            }
            // The dialog object is created once and reused across attempts; dismissPgDialog only
            // dismisses it when it is showing.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.createDialog(this);
            }
            btRefresh.setText(getResources().getString(R.string.connecting));
            btRefresh.setClickable(false);
            // When the connect timeout fires it resets the button, stops the classic service,
            // cancels a pending handshake and broadcasts ACTION_CLOSE to the LE service. This
            // covers whichever route was in use.
            progressHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Timber.e("run  timeover 10000ms");
                    myDeviceAdapter.notifyDataSetChanged();
                    btRefresh.setText(getResources().getString(R.string.refresh));
                    btRefresh.setClickable(true);

                    Toast.makeText(BleDeviceActivity.this,"",Toast.LENGTH_SHORT).show();
                    if (BluetoothTool.bluetoothService != null) {
                        BluetoothTool.bluetoothService.stop();
                    }
                    removeSuperShakeHand();
                    sendBroadcast(new Intent(BluetoothLeService.ACTION_CLOSE));
                    progressHandler.removeCallbacksAndMessages(null);
                }
            }, DELAY_TIME);
            Timber.e("show progress...");
        }
    }

    /**
     * Also cancels the pending connect timeout, so a success path that calls this keeps the
     * timeout from tearing down the connection that just formed.
     */
    private void dismissPgDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The button listener is empty, so the dialog only informs the user and starts no action.
     */
    private void showAlertView(String title, String msg) {
        new AlertDialog(BleDeviceActivity.this).builder().setTitle(title)
                .setMsg(msg)
                .setNegativeButton(getString(R.string.btYes), new OnClickListener() {
                    public void onClick(View view) {

                    }
                }).show();
    }

    /**
     * Both buttons are routed by view id; other views are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btRefresh:
                refreshClick();
                break;
            case R.id.btRescan:
                rescanClick();
                break;
        }
    }

    /**
     * The request code is not checked. isGrant ends true only if every returned permission is
     * coarse or fine location and granted. For example, coarse granted and fine denied sets true
     * and then false and stops the loop. An empty result, as when the request is interrupted, also
     * leaves it false.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isGrant = false;
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                isGrant = true;
            } else if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                isGrant = true;
            } else {
                isGrant = false;
                break;
            }
        }
        if (isGrant) {
            scanLeDevice();
        } else {
            new AlertDialog(this).builder().setMsg(getResources().getString(R.string.ble_need_location)).setNegativeButton(getResources().getString(R.string.cancel), new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).setPositiveButton(getResources().getString(R.string.go_to), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens this app's system details page, where permissions can be granted; the
                    // start is guarded in case no activity handles the intent.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).show();
        }
    }

    /**
     * Switches on the result code first, then on the request code. For
     * REQUEST_CODE_LOCATION_SETTINGS both result codes re-check the actual location setting, so
     * what happens depends on the setting, not on what the settings screen returned. Results for
     * other request codes are ignored.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                Timber.d("onActivityResult: 用户选择开启 Bluetooth，Bluetooth 会被开启");
                // The animation restarts on every OK result, before the request code decides what
                // runs next.
                startAnimation();
                switch (requestCode) {
                    case REQUEST_CODE_RESCAN_CLICK:
                        rescanClick();
                        break;
                    case REQUEST_CODE_REFRESH_CLICK:
                        refreshClick();
                        break;
                    case REQUEST_CODE_LOCATION_SETTINGS:
                        if (BluetoothTool.isLocationEnable(this)) {
                            scanLeDevice();
                        } else {
                            Toast.makeText(this, R.string.ble_need_location, Toast.LENGTH_LONG).show();
                        }
                        break;
                    default:
                        break;
                }
                break;
            case Activity.RESULT_CANCELED:
                // The user declined to enable Bluetooth, so the scan, animation and indicator are
                // stopped instead of waiting for the timeout.
                if (requestCode == REQUEST_CODE_RESCAN_CLICK || requestCode == REQUEST_CODE_REFRESH_CLICK) {
                    Timber.d("onActivityResult: 用户拒绝打开 Bluetooth, Bluetooth 不会被开启");
                    mBleScanning = false;
                    mSppAdapter.stopLeScan(leScanCallback);
                    Timber.e("BleDeviceActivity mBleScanning: false");
                    stopAnimation();
                    start_animation.clearAnimation();
                    scan.setVisibility(View.INVISIBLE);
                    if (deviceList.size() == 0) {
                        Timber.e("none !");
                    }
                } else if (requestCode == REQUEST_CODE_LOCATION_SETTINGS) {
                    if (BluetoothTool.isLocationEnable(this)) {
                        scanLeDevice();
                    } else {
                        Toast.makeText(this, R.string.ble_need_location, Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * On the first call it starts the LE service and binds to it, putting off the connect until
     * onServiceConnected delivers the binder; the address is captured for that moment. Later calls
     * connect at once. startService keeps the service running beyond the unbind in onDestroy.
     */
    private void startBluetoothService(final String address) {
        if (mBluetoothLeService == null) {
            Intent bluetoothServiceIntent = new Intent(this,
                    BluetoothLeService.class);
            startService(bluetoothServiceIntent);
            serviceConnection = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName componentName,
                                               IBinder iBinder) {
                    mBluetoothLeService = ((BluetoothLeService.LocalBinder) iBinder)
                            .getService();
                    Timber.d("mBluetoothLeService " + mBluetoothLeService);
                    connectDevice(address);
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    // Both are cleared so the next startBluetoothService binds again instead of
                    // using a dead service.
                    mBluetoothLeService = null;
                    serviceConnection = null;
                }
            };
            bindService(new Intent(this, BluetoothLeService.class),
                    serviceConnection, BIND_AUTO_CREATE);
        } else {
            connectDevice(address);
        }
    }

    /**
     * Expects mBluetoothLeService to be bound. If the service cannot initialize, the activity
     * shows a toast and finishes, which returns the default RESULT_CANCELED.
     */
    private void connectDevice(String address) {
        if (!mBluetoothLeService
                .initialize()) {
            Toast.makeText(this, "Unable to initialize Bluetooth",
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mBluetoothLeService
                .connect(address);
    }

    /**
     * Continues the A2DP route. A connected device whose name matches the idream5s or iseem list
     * goes on to the LE connect with the selected row's address, and any other name gets an info
     * toast. A disconnected state ends the attempt. Other states, such as connecting, are ignored.
     */
    private void connectStateIsGet(int state, BluetoothDevice mCurrentDevice) {
        if (state == BluetoothProfile.STATE_CONNECTED) {
            Timber.e("");
            // The bounds check keeps a missing or stale selection, such as the initial -1 or an
            // index beyond a list cleared by refresh, from reaching get.
            if (currentPressPosition >= 0 && deviceList.size() > currentPressPosition) {
                if (BreoUtil.matchDeviceName(BleDeviceActivity.this, mCurrentDevice.getName(), R.array.idream5s) || BreoUtil.matchDeviceName(BleDeviceActivity.this, mCurrentDevice.getName(), R.array.iseem)) {
                    Timber.e("" + mCurrentDevice.getName());
                    Timber.e("" + deviceList.get(currentPressPosition).getName());
                    showPgDialog();
                    startBluetoothService(deviceList.get(currentPressPosition).getAddress());
                } else {
                    ToastUtils.showInfo(this,"",Toast.LENGTH_SHORT);
                }
            }

        } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
            Timber.e("");
            dismissPgDialog();
            showToast(deviceList.get(currentPressPosition).getName());
        }
    }


    /**
     * Posts the handshake write once, 1 s after the GATT connection, and does not re-post it.
     * Incoming data or the connect timeout cancels it first.
     */
    private void sendSuperShakeHand() {
        if (shakeHandRunnable == null) {
            shakeHandRunnable = new Runnable() {
                @Override
                public void run() {
                    mBluetoothLeService.writeData(new byte[]{

                    });
                }
            };
        }
        myHandler.postDelayed(shakeHandRunnable, 1000);
    }

    /**
     * Used when data arrives, meaning the device already answered, and when the connect timeout
     * fires.
     */
    private void removeSuperShakeHand() {
        myHandler.removeCallbacks(shakeHandRunnable);
    }

    // Handles messages from the classic bluetooth service: 1 read, 2 state change, 6 write.
    private static class MyHandler extends Handler {
        /**
         * A weak reference keeps queued messages from holding a destroyed activity; each message
         * first checks that the activity is still there.
         */
        private final WeakReference<BleDeviceActivity> mActivity;
        /**
         * Set when a classic connection forms and cleared after the first read reply, so only that
         * first reply is treated as the handshake answer.
         */
        private boolean isShakingHand = false;

        MyHandler(BleDeviceActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final BleDeviceActivity bleDeviceActivity = mActivity.get();
            if (bleDeviceActivity != null) {
                switch (msg.what) {
                    case BluetoothService.MESSAGE_STATE_CHANGE:
                        switch (msg.arg1) {
                            case BluetoothService.STATE_CONNECTED:
                                isShakingHand = true;
                                // The device name comes from the service, not from the list, so
                                // this route works without currentPressPosition.
                                final String name = BluetoothTool.bluetoothService.connectedDeviceInfo;
                                // Names in the wowo2 list and any unmatched names are sent a
                                // handshake write and must answer in MESSAGE_READ. Names in the
                                // wowo list need no handshake and finish at once with DEVICE_WOWO.
                                if(BreoUtil.matchDeviceName(bleDeviceActivity, name, R.array.wowo2)){
                                    BluetoothTool.bluetoothService.write(new byte[]{});
                                }else if (BreoUtil.matchDeviceName(bleDeviceActivity, name, R.array.wowo)){
                                    bleDeviceActivity.dismissPgDialog();

                                    try {
                                        // The connected name is added to the stored device set; a
                                        // failure to read or write the set is only logged and does
                                        // not stop the finish.
                                        Set<String> deviceSet = bleDeviceActivity.getBreoApplication().getSharedPreferencesUtils().getStringSet(MusiApplication.DEVICE_SET_KEY);
                                        deviceSet.add(BluetoothTool.bluetoothService.connectedDeviceInfo);
                                        bleDeviceActivity.getBreoApplication().getSharedPreferencesUtils().setStringSet(MusiApplication.DEVICE_SET_KEY, deviceSet);
                                    } catch (Exception e) {
                                        Timber.e("MainActivity->mHandler " + e.toString());
                                    }

                                    Intent i = new Intent();
                                    Bundle extras = new Bundle();
                                    extras.putInt("KEY_DEVICE", ProtocolTool.DEVICE_WOWO);
                                    i.putExtras(extras);
                                    bleDeviceActivity.setResult(Activity.RESULT_OK, i);
                                    bleDeviceActivity.finish();
                                }else {
                                    BluetoothTool.bluetoothService.write(new byte[]{});
                                }
                                break;
                            case BluetoothService.STATE_NONE:
                                Timber.e("connection none !");
                                break;
                            case BluetoothService.STATE_CONNECTING:
                                Timber.e("connecting ...");
                                break;
                            // A lost connection resets the list and button and shows an alert
                            // whose OK button stops the classic service.
                            case BluetoothService.STATE_LOST:
                                Timber.e("connection lost !");
                                bleDeviceActivity.myDeviceAdapter.notifyDataSetChanged();
                                bleDeviceActivity.btRefresh.setText(bleDeviceActivity.getResources().getString(R.string.refresh));
                                new AlertDialog(bleDeviceActivity).builder()
                                        .setTitle(bleDeviceActivity.getString(R.string.alert_title_lost))
                                        .setMsg(bleDeviceActivity.getString(R.string.alert_msg_lost))
                                        .setNegativeButton(bleDeviceActivity.getString(R.string.text_btOk), new OnClickListener() {
                                            public void onClick(View view) {
                                                BluetoothTool.bluetoothService.stop();
                                            }
                                        }).show();
                                break;
                            // A failed connection gets the same alert and reset as a lost one.
                            case BluetoothService.STATE_FAILED:
                                Timber.e("connection failed !");
                                bleDeviceActivity.myDeviceAdapter.notifyDataSetChanged();
                                new AlertDialog(bleDeviceActivity).builder()
                                        .setTitle(bleDeviceActivity.getString(R.string.alert_title_lost))
                                        .setMsg(bleDeviceActivity.getString(R.string.alert_msg_lost))
                                        .setNegativeButton(bleDeviceActivity.getString(R.string.text_btOk), new OnClickListener() {
                                            public void onClick(View view) {
                                                BluetoothTool.bluetoothService.stop();
                                            }
                                        }).show();
                                bleDeviceActivity.btRefresh.setText(bleDeviceActivity.getResources().getString(R.string.refresh));
                                break;
                            default:
                                break;
                        }
                        break;
                    case BluetoothService.MESSAGE_WRITE:
                        byte[] wbuffer = (byte[]) msg.obj;
                        String hex_wmsg = HexUtils.BinaryToHexString(wbuffer);
                        Timber.e("write: " + hex_wmsg);
                        break;

                    // Only names matching the wowo2, idream5 or ineck lists are checked. Byte 2 of
                    // the first reply must equal the device type expected for that name, for
                    // example ProtocolTool.DEVICE_NECK for an ineck name. A match records the
                    // device and finishes; a mismatch stops the service and shows the
                    // not-supported alert.
                    case BluetoothService.MESSAGE_READ:
                        byte[] rbuffer = (byte[]) msg.obj;
                        String rmsg = HexUtils.BinaryToHexString(rbuffer);
                        Timber.e("read: " + rmsg);
                        Log.i("","rbuffer="+rbuffer[2]);
                        String connectedString = BluetoothTool.bluetoothService.connectedDeviceInfo;
                        if(BreoUtil.matchDeviceName(bleDeviceActivity, connectedString, R.array.wowo2)||BreoUtil.matchDeviceName(bleDeviceActivity, connectedString, R.array.idream5)||BreoUtil.matchDeviceName(bleDeviceActivity, connectedString, R.array.ineck)){
                           if (isShakingHand) {
                               Timber.e("isShakingHand...");
                               final String name = BluetoothTool.bluetoothService.connectedDeviceInfo;
                               if ((rbuffer[2] == ProtocolTool.DEVICE_HM_MS && BreoUtil.matchDeviceName(bleDeviceActivity, name, R.array.idream5)) || (rbuffer[2] == ProtocolTool.DEVICE_NECK && BreoUtil.matchDeviceName(bleDeviceActivity, name, R.array.ineck)) ||  (rbuffer[2] == ProtocolTool.DEVICE_WOWO2 && BreoUtil.matchDeviceName(bleDeviceActivity, name, R.array.wowo2)) || (rbuffer[2] == ProtocolTool.DEVICE_WOWO && BreoUtil.matchDeviceName(bleDeviceActivity, name, R.array.wowo))) {
                                   try {
                                       Set<String> deviceSet = bleDeviceActivity.getBreoApplication().getSharedPreferencesUtils().getStringSet(MusiApplication.DEVICE_SET_KEY);
                                       deviceSet.add(BluetoothTool.bluetoothService.connectedDeviceInfo);
                                       bleDeviceActivity.getBreoApplication().getSharedPreferencesUtils().setStringSet(MusiApplication.DEVICE_SET_KEY, deviceSet);
                                   } catch (Exception e) {
                                       Timber.e("MainActivity->mHandler " + e.toString());
                                   }

                                   Intent i = new Intent();
                                   Bundle extras = new Bundle();
                                   // The device-type byte is widened to an int, so a byte with its
                                   // high bit set arrives at the caller as a negative value.
                                   extras.putInt("KEY_DEVICE", rbuffer[2]);
                                   i.putExtras(extras);
                                   bleDeviceActivity.setResult(Activity.RESULT_OK, i);
                                   bleDeviceActivity.finish();
                               } else {
                                   bleDeviceActivity.btRefresh.setText(bleDeviceActivity.getResources().getString(R.string.refresh));
                                   if (BluetoothTool.bluetoothService != null) {
                                       BluetoothTool.bluetoothService.stop();
                                   }
                                   bleDeviceActivity.showAlertView(bleDeviceActivity.getString(R.string.alert_title_not), null);
                               }
                           }
                           // Cleared even after a mismatch, so later reads on this connection are
                           // only logged.
                           isShakingHand = false;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Handles the LE service broadcasts. A GATT connection schedules the handshake. Data that
     * parses to a BaseIdreamCmdMsg subclass completes the connection. Any other message type is
     * ignored, and the connect timeout is left to end the attempt.
     */
    class BleReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
                Timber.i("发送握手指令");
                // The handshake is delayed by 1 s after the connection; see sendSuperShakeHand.
                sendSuperShakeHand();
            } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                Toast.makeText(BleDeviceActivity.this, "蓝牙连接断开", Toast.LENGTH_SHORT).show();

            } else if (BluetoothLeService.ACTION_GATT_FAILED.equals(action)) {
                Toast.makeText(BleDeviceActivity.this, "", Toast.LENGTH_SHORT).show();
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {


                Log.i("ACTION_DATA_AVAILABLE", "收到ACTION_DATA_AVAILABLE");
                // Any incoming data cancels the pending handshake, whether or not the message
                // completes the connection.
                removeSuperShakeHand();
                try {
                    PackageMsg msg = (PackageMsg) intent
                            .getSerializableExtra(
                                    BluetoothLeService.EXTRA_DATA);
                    // A null extra or a payload that is not a PackageMsg throws here; the outer
                    // catch only logs it.
                    if (BaseIdreamCmdMsg.class.isAssignableFrom(msg.getClass())) {
                        Timber.e("");
                        Intent i = new Intent();
                        Bundle extras = new Bundle();
                        extras.putInt("KEY_DEVICE", msg.pDeviceType);
                        i.putExtras(extras);
                        BleDeviceActivity.this.setResult(Activity.RESULT_OK, i);

                        try {
                            Set<String> deviceSet = getBreoApplication().getSharedPreferencesUtils().getStringSet(MusiApplication.DEVICE_SET_KEY);
                            // The stored key is the selected row's name followed directly by its
                            // address, unlike the classic path, which stores the service's
                            // connected name.
                            deviceSet.add(deviceList.get(currentPressPosition).getName() + (deviceList.get(currentPressPosition).getAddress()));
                            getBreoApplication().getSharedPreferencesUtils().setStringSet(MusiApplication.DEVICE_SET_KEY, deviceSet);
                        } catch (Exception e) {
                            Timber.e("MainActivity->mHandler " + e.toString());
                        }

                        dismissPgDialog();
                        finish();

                    }
                } catch (Exception e) {
                    Timber.e("MainActivity->mHandler " + e.toString());
                }
            }
        }
    }


    /**
     * EventBus calls this on the posting thread by default. It completes the connection the same
     * way as a GATT data message but reports no device type, so the result set earlier in
     * initEvent stays in place.
     */
    @Subscribe
    public void getWoWoBleConnectEvent(WoWoBleConnectEvent event) {
        dismissPgDialog();
        try {
            Set<String> deviceSet = getBreoApplication().getSharedPreferencesUtils().getStringSet(MusiApplication.DEVICE_SET_KEY);
            deviceSet.add(deviceList.get(currentPressPosition).getName() + (deviceList.get(currentPressPosition).getAddress()));
            getBreoApplication().getSharedPreferencesUtils().setStringSet(MusiApplication.DEVICE_SET_KEY, deviceSet);
        } catch (Exception e) {
            Timber.e("MainActivity->mHandler " + e.toString());
        }
        finish();
    }

    /**
     * Applies the exit transition on every finish, including those triggered from MyHandler and
     * BleReceiver.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }


    /**
     * Picks a toast from the disconnected device's name; only names in the iseem list get their
     * name embedded in the message.
     */
    public void showToast(String deviceName) {

        if (BreoUtil.matchDeviceName(BleDeviceActivity.this,deviceName,R.array.iseem)){
            ToastUtils.showInfo(this,"" + (deviceName.toLowerCase().contains("")
                    ? deviceName.replace("", "")
                    : deviceName),Toast.LENGTH_SHORT);
        }else if (deviceName.toLowerCase().startsWith("ibrain")){
            ToastUtils.showInfo(this,"",Toast.LENGTH_SHORT);
        }else if (deviceName.toLowerCase().startsWith("")){
            ToastUtils.showInfo(this,"",Toast.LENGTH_SHORT);
        }
    }


}
