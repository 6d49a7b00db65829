/*
 * Scans for nearby classic Bluetooth devices, lists each named device once, and returns the chosen
 * device's type to the caller as the activity result. initEvent registers mReceiver and starts
 * discovery; the receiver fills deviceList, which MyDeviceAdapter shows by reference, and offers
 * the first listed device in a prompt. A list click or that prompt calls showPgDialog, which asks
 * the shared BluetoothTool.bluetoothService to connect and arms a 10-second timeout. The service
 * reports back through myHandler: on connect it either finishes at once or writes a handshake
 * request, and the first reply read is checked before the device is saved to preferences and the
 * activity finishes with RESULT_OK.
 */
package com.custom.musi.view.machine;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.custom.musi.MusiApplication;
import com.custom.musi.R;
import com.custom.musi.adapter.Device;
import com.custom.musi.adapter.MyDeviceAdapter;
import com.custom.musi.base.BaseActivity;
import com.custom.musi.bluetooth.BluetoothService;
import com.custom.musi.bluetooth.BluetoothTool;
import com.custom.musi.protocal.HexUtils;
import com.custom.musi.protocal.ProtocolTool;
import com.custom.musi.util.BreoUtil;
import com.custom.musi.widget.MyAlertDialog;
import com.custom.musi.widget.ProgressDialog;
import com.custom.musi.widget.dialog.AlertDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

/**
 * 连接设置
 */

public class DeviceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to true on STATE_CONNECTED and cleared after the next MESSAGE_READ, so only the first
     * read after a connection is checked as the handshake reply.
     */
    private boolean isShakingHand = false;
    //requestCode
    private static final int REQUEST_CODE_RESCAN_CLICK = 101;
    private static final int REQUEST_CODE_REFRESH_CLICK = 102;

    /**
     * Obtained in initEvent and set to null in onDestroy; discovery, connection and
     * cancelDiscovery all go through it.
     */
    private BluetoothAdapter mAdapter;
    //start scan layout
    private RelativeLayout scan;
    //Animation
    private ImageView start_animation;
    /**
     * Taken once from start_animation's background in initEvent; startAnimation and stopAnimation
     * dereference it, so they need initEvent to have run first.
     */
    private AnimationDrawable animationDrawable;
    //result no find layout
    private RelativeLayout result_none;
    /**
     * Shows deviceList through myDeviceAdapter; a click position indexes straight into deviceList.
     */
    private ListView result_newDevices;
    private RelativeLayout line_refresh;
    // log tag
    private final String TAG = "DeviceActivity";
    /**
     * 新创建的适配器：
     */
    private MyDeviceAdapter myDeviceAdapter;
    /**
     * 设置装载bean对象的数据集合
     */
    private List<Device> deviceList;
    /**
     * The auto-connect prompt built in showConnectAlertDialog; onDestroy dismisses it if it is
     * still showing.
     */
    private MyAlertDialog myAlertDialog;
    /**
     * Created lazily in showPgDialog to carry the connection-timeout Runnable;
     * removeCallbacksAndMessages(null) on it cancels every pending timeout.
     */
    private Handler progressHandler;

    /**
     * Created once and reused for every connection attempt; its message is reset on each
     * showPgDialog call.
     */
    private ProgressDialog progressDialog;
    // 自动连接时显示弹框提示
    private boolean isFirstTime = true;


    @Override
    protected int contentView() {
        // requestWindowFeature only takes effect before content is added, so it is requested here
        // where the layout id is handed over.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        return R.layout.activity_device;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        scan = findViewById(R.id.scan);
        start_animation = findViewById(R.id.start_animation);
        result_none = findViewById(R.id.result_none);
        result_newDevices = findViewById(R.id.result_newDevices);
        line_refresh = findViewById(R.id.line_refresh);
        findViewById(R.id.btRefresh).setOnClickListener(this);
        findViewById(R.id.btRescan).setOnClickListener(this);

    }

    @Override
    protected void initEvent() {
        // The adapter keeps this same list object, so later adds and clears only need
        // notifyDataSetChanged to show up.
        deviceList = new ArrayList<Device>();
        myDeviceAdapter = new MyDeviceAdapter(deviceList, DeviceActivity.this);
        result_newDevices.setAdapter(myDeviceAdapter);

        result_newDevices.setOnItemClickListener(mOnItemClickListener);

        // Default result; only the handshake success paths in myHandler replace it with RESULT_OK.
        setResult(RESULT_CANCELED);

        //注册广播--发现设备
        IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // The same receiver is registered with two filters; the single unregisterReceiver in
        // onDestroy removes both.
        this.registerReceiver(mReceiver, intentFilter);

        // Register for broadcasts when discovery has finished
        IntentFilter intentFilter1 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.registerReceiver(mReceiver, intentFilter1);

        mAdapter = BluetoothAdapter.getDefaultAdapter();
        // Routes connection-state, read and write messages from the shared service to myHandler;
        // with no service, no connection messages reach this screen.
        if (BluetoothTool.bluetoothService != null) {
            BluetoothTool.bluetoothService.changeHandler(myHandler);
        }
        // The drawable is read before doDiscovery and startAnimation, which need it.
        if (animationDrawable == null)
            animationDrawable = (AnimationDrawable) start_animation.getBackground();
        ///开启发现设备
        doDiscovery();
        startAnimation();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdapter != null) {
            mAdapter.cancelDiscovery();
        }
        stopAnimation();
        start_animation.clearAnimation();
    }

    @Override
    protected void onDestroy() {
        // Clearing deviceList also empties what the adapter refers to, since both share the list.
        super.onDestroy();
        unregisterReceiver(mReceiver);
        if (mAdapter != null) {
            mAdapter = null;
        }
        if (myDeviceAdapter != null) {
            myDeviceAdapter = null;
        }
        if (deviceList != null) {
            //adapter里面也用此对象 需同步清空
            deviceList.clear();
            deviceList = null;
        }

        if (myAlertDialog != null && myAlertDialog.isShowing()) {
            myAlertDialog.dismiss();
        }

        if (myHandler != null) {
            // Drops queued service messages so no handler case touches this activity after
            // destruction.
            myHandler.removeCallbacksAndMessages(null);

        }

        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }

        // Also cancels any pending connection timeout through progressHandler.
        dismissPgDialog();
    }

    /**
     * 判断地址是否尚未在列表中
     */
    private boolean deviceUniqueIn(String address, List<Device> deviceList) {
        // Linear scan by address; an empty list returns true, and a second ACTION_FOUND for an
        // address already listed returns false and is ignored.
        for (Device item : deviceList) {
            if (item.getAddress().equals(address)) {
                return false;
            }
        }
        return true;
    }


    /**
     * 刷新list
     */
    public void refreshClick() {
        // The list is emptied and the view told before discovery restarts, so old entries vanish
        // first; isFirstTime is reset so the first device found next prompts again.
        deviceList.clear();
        Timber.e("after clear deviceList:" + deviceList.toString());
        myDeviceAdapter.notifyDataSetChanged();
        isFirstTime = true;
        doDiscovery();
    }

    /**
     * 再次扫描
     */
    public void rescanClick() {
        // Hides the results and not-found layouts and shows the scanning layout before discovery
        // restarts.
        line_refresh.setVisibility(View.INVISIBLE);
        result_none.setVisibility(View.INVISIBLE);
        scan.setVisibility(View.VISIBLE);
        isFirstTime = true;
        doDiscovery();
        startAnimation();
    }

    /**
     * Start device discover with the BluetoothAdapter
     */
    public void doDiscovery() {
        // Request discover from BluetoothAdapter
        mAdapter.startDiscovery();
        // startDiscovery returns at once; found devices and the end of the scan arrive later
        // through mReceiver.
        Timber.e("DeviceActivity start discovery ");
    }

    /**
     * 结束动画
     */
    private void stopAnimation() {
        // Stops the frame animation; the callers also clear any view animation on start_animation.
        animationDrawable.stop();
    }

    /**
     * 开始动画
     */
    public void startAnimation() {
        // The isRunning check keeps a running animation from being restarted from its first frame.
        if (!animationDrawable.isRunning()) {
            animationDrawable.start();
        }
    }

    /**
     * The on-click listener for all devices in the ListViews
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        // Discovery is cancelled before connecting, as Android advises, because an ongoing scan
        // slows connections; only names matching one of the three name arrays go on to
        // showPgDialog, others get the not-supported alert.
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            // Cancel discovery before connecting
            mAdapter.cancelDiscovery();
            String deviceName = deviceList.get(position).getName();
            if (!BreoUtil.matchDeviceName(DeviceActivity.this, deviceName, R.array.ineck)
                    && !BreoUtil.matchDeviceName(DeviceActivity.this, deviceName, R.array.idream5)
                    && !BreoUtil.matchDeviceName(DeviceActivity.this, deviceName, R.array.wowo)) {
                Timber.e(getString(R.string.alert_title_not) + deviceList.get(position).getName());
                showAlertView(getString(R.string.alert_title_not), null);
            } else {
                showPgDialog(deviceList.get(position));
            }

        }
    };


    /**
     * The BroadcastReceiver that listens for discovered devices and for the end of discovery
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles two actions: ACTION_FOUND adds a device, ACTION_DISCOVERY_FINISHED ends the
            // scanning state.
            String action = intent.getAction();
            Timber.e("DeviceActivity onReceive");
            // When discovery finds a device  发现设备
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                Timber.e("DeviceActivity 找到设备");
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice BTdevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String address = BTdevice.getAddress();
                String name = BTdevice.getName();
                // Devices without a resolved name are never listed, so their ACTION_FOUND is
                // dropped.
                if (name == null) {
                    Timber.e("DeviceActivity name == null");
                    return;
                }

                // Icon choice checks the name arrays in order and the first match wins; a name
                // matching none keeps the unknown icon.
                if (deviceUniqueIn(address, deviceList)) {
                    int picture = R.mipmap.unknown;
                    if (BreoUtil.matchDeviceName(DeviceActivity.this, name, R.array.ineck))
                        picture = R.mipmap.ineck3;
                    else if (BreoUtil.matchDeviceName(DeviceActivity.this, name, R.array.idream5))
                        picture = R.mipmap.idream5;
                    else if (BreoUtil.matchDeviceName(DeviceActivity.this, name, R.array.wowo))
                        picture = R.mipmap.wowo;
                    // Every new entry starts with the disconnected icon.
                    int iconLinkState = R.mipmap.cut_link;
                    Device device = new Device(picture, name, address, iconLinkState);
                    // 添加到集合
                    deviceList.add(deviceList.size(), device);

                    Timber.e("mReceiver-> 0:" + deviceList.get(0).getName());
                    // After the add the list holds at least one entry, so this branch runs for
                    // every newly listed device.
                    if (deviceList.size() >= 1)
                    {

                        // Here every element in myDeviceList is unique
                        myDeviceAdapter.notifyDataSetChanged();

                        Timber.e("devices: " + deviceList.size());

                        // Switches the screen from scanning to the result list with the refresh
                        // button.
                        result_none.setVisibility(View.INVISIBLE);
                        stopAnimation();
                        start_animation.clearAnimation();

                        scan.setVisibility(View.INVISIBLE);
                        line_refresh.setVisibility(View.VISIBLE);

                        // showConnectAlertDialog clears isFirstTime, so one prompt appears per
                        // scan; if devices A then B are found, only A's arrival prompts, and it
                        // names deviceList.get(0).
                        if (isFirstTime) {
                            showConnectAlertDialog();
                        }

                    }
                }

                // When discovery is finished 扫描完成
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Scan ended: the animation stops and, only if nothing was listed, the not-found
                // layout replaces the refresh row.
                stopAnimation();
                start_animation.clearAnimation();
                scan.setVisibility(View.INVISIBLE);
                mAdapter.cancelDiscovery();
                if (deviceList.size() == 0) {
                    Timber.e("none !");
                    line_refresh.setVisibility(View.INVISIBLE);
                    result_none.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Holds the activity only through a WeakReference; the message handling lives in the anonymous
     * subclass assigned to myHandler below.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<DeviceActivity> mActivity;

        public MyHandler(DeviceActivity activity) {
            mActivity = new WeakReference<DeviceActivity>(activity);
        }


    }


    /**
     * 建立连接弹出框
     */

    private void showConnectAlertDialog() {
        // Cleared before anything else so further found devices do not open another prompt.
        isFirstTime = false;
        myAlertDialog = new MyAlertDialog(DeviceActivity.this, R.style.dialog);
        myAlertDialog.setMyMsg(getString(R.string.alert_title_connect) + deviceList.get(0).getName());
        myAlertDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myAlertDialog.dismiss();
            }
        });
        myAlertDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myAlertDialog.dismiss();
                String deviceName = deviceList.get(0).getName();
                // The name is re-checked on OK because unsupported devices are still listed; only
                // a match connects.
                if (!BreoUtil.matchDeviceName(DeviceActivity.this, deviceName, R.array.ineck)
                        && !BreoUtil.matchDeviceName(DeviceActivity.this, deviceName, R.array.idream5)
                        && !BreoUtil.matchDeviceName(DeviceActivity.this, deviceName, R.array.wowo)) {
                    Timber.e(getString(R.string.alert_title_not));
                    showAlertView(getString(R.string.alert_title_not), null);
                } else {

                    showPgDialog(deviceList.get(0));

                }


            }
        });
        myAlertDialog.show();
        // Applied after show() so the dialog window exists; the width is the display width times
        // 1.0, e.g. 1080 px on a 1080 px wide display.
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = myAlertDialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 1.0);    //宽度可设为屏幕的
        myAlertDialog.getWindow().setAttributes(p);     //设置生效
    }


    /**
     * 初始化连接框
     *
     */

    private void showPgDialog(Device device) {
        // Starts one connection attempt: arms the timeout, asks the service to connect, then shows
        // the progress dialog.
        Log.i("cqc2", "device=" + device.getName() + device.getAddress());
        if (progressHandler == null) {
            progressHandler = new android.os.Handler();
        }
        if (progressDialog == null) {

            progressDialog = ProgressDialog.createDialog(DeviceActivity.this);
        }

        progressDialog.setMessage(getString(R.string.progress_start));
        //设置10秒超时
        progressHandler.postDelayed(new Runnable() {
            public void run() {
                Timber.e("run  timeover 10000ms");
                dismissPgDialog();
                if (BluetoothTool.bluetoothService != null) {
                    BluetoothTool.bluetoothService.stop();
                }
                showAlertView(getString(R.string.alert_title_timeover) + device.getName(), null);
                progressHandler.removeCallbacksAndMessages(null);
            }
        }, 10000);
        // Without a service no connect happens, and the dialog stays until the timeout fires.
        if (BluetoothTool.bluetoothService != null) {
            BluetoothDevice bluetoothDevice = mAdapter.getRemoteDevice(device.getAddress());
            BluetoothTool.bluetoothService.connect(bluetoothDevice, false, mAdapter);

        }


        Timber.e("show progress ...");
        // Showing is skipped when a previous attempt left the dialog open.
        if (!progressDialog.isShowing())
            progressDialog.show();

    }

    /**
     * Both closes the dialog and cancels every pending timeout; the null checks let it run before
     * showPgDialog has ever been called.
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
     * 消息提示框
     */
    private void showAlertView(String title, String msg) {
        // msg may be null, as every caller here passes; the button's listener does nothing of its
        // own.
        new AlertDialog(DeviceActivity.this).builder()
                .setTitle(title)
                .setMsg(msg)
                .setNegativeButton(getString(R.string.btYes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        // Only the refresh and rescan buttons are registered with this listener.
        switch (v.getId()) {
            case R.id.btRefresh:
                refreshClick();
                break;
            case R.id.btRescan:
                rescanClick();
                break;
        }
    }

    /**
     * For RESULT_OK any request code shows a toast and starts the animation, and only the two
     * request codes here go on to rescan or refresh.
     */
    @TargetApi(18)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (resultCode) {
            case Activity.RESULT_OK:
                Toast.makeText(this, "用户选择开启 Bluetooth，Bluetooth 会被开启", Toast.LENGTH_SHORT).show();
                startAnimation();
                switch (requestCode) {
                    case REQUEST_CODE_RESCAN_CLICK:
                        rescanClick();
                        break;
                    case REQUEST_CODE_REFRESH_CLICK:
                        refreshClick();
                        break;
                }
                break;
            case Activity.RESULT_CANCELED:
                // A refused Bluetooth prompt leaves the screen in the same state as
                // ACTION_DISCOVERY_FINISHED, showing the not-found layout when the list is empty.
                if (requestCode == REQUEST_CODE_RESCAN_CLICK ||
                        requestCode == REQUEST_CODE_REFRESH_CLICK) {
                    Toast.makeText(this, "用户拒绝打开 Bluetooth, Bluetooth 不会被开启", Toast.LENGTH_SHORT).show();
                    stopAnimation();
                    start_animation.clearAnimation();
                    scan.setVisibility(View.INVISIBLE);
                    mAdapter.cancelDiscovery();
                    if (deviceList.size() == 0) {
                        Timber.e("none !");
                        line_refresh.setVisibility(View.INVISIBLE);
                        result_none.setVisibility(View.VISIBLE);
                    }

                }
                break;
        }

    }

    /**
     * 检查是否建立连接
     */
    private final MyHandler myHandler = new MyHandler(this) {
        // Receives messages from BluetoothService after changeHandler in initEvent; msg.what
        // chooses between written data, read data and state changes.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // data written
                case BluetoothService.MESSAGE_WRITE: {
                    // Written bytes are only logged as hex.
                    byte[] wbuffer = (byte[]) msg.obj;
                    String hex_wmsg = HexUtils.BinaryToHexString(wbuffer);
                    Timber.e("write: " + hex_wmsg);
                }
                break;
                // data read
                case BluetoothService.MESSAGE_READ: {
                    byte[] rbuffer = (byte[]) msg.obj;
                    String rmsg = HexUtils.BinaryToHexString(rbuffer);
                    Timber.e("read: " + rmsg);
                    Log.i("cqc", "rbuffer=" + rbuffer[2]);
                    // connectedDeviceInfo is matched against the name arrays, so it is read as the
                    // connected device's name.
                    String device = BluetoothTool.bluetoothService.connectedDeviceInfo;
                    // Devices matching this array already finished at STATE_CONNECTED; returning
                    // here also leaves isShakingHand untouched.
                    if (BreoUtil.matchDeviceName(DeviceActivity.this, device, R.array.wowo)) {
                        return;
                    }
                    // The reply's byte at index 2 must name the type that fits the device's name
                    // family; for example a name in the idream5 array is accepted only when
                    // rbuffer[2] equals ProtocolTool.DEVICE_HM_MS.
                    if (isShakingHand) {
                        Timber.e("isShakingHand...");
                        if ((rbuffer[2] == ProtocolTool.DEVICE_HM_MS && BreoUtil.matchDeviceName(DeviceActivity.this, device, R.array.idream5))
                                || (rbuffer[2] == ProtocolTool.DEVICE_NECK && BreoUtil.matchDeviceName(DeviceActivity.this, device, R.array.ineck))
                                || (rbuffer[2] == ProtocolTool.DEVICE_WOWO && BreoUtil.matchDeviceName(DeviceActivity.this, device, R.array.wowo))) {
                            try {
                                // Read-modify-write of the stored device set; any exception is
                                // only logged, and the result is still set and the activity
                                // finished.
                                Set<String> deviceSet = getBreoApplication()
                                        .getSharedPreferencesUtils().getStringSet(MusiApplication.DEVICE_SET_KEY);
                                deviceSet.add(BluetoothTool.bluetoothService.connectedDeviceInfo);
                                getBreoApplication().getSharedPreferencesUtils()
                                        .setStringSet(MusiApplication.DEVICE_SET_KEY, deviceSet);
                            } catch (Exception e) {
                                Timber.e("MainActivity->mHandler " + e.toString());
                            }
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            // The caller gets the device type byte under KEY_DEVICE, with the
                            // RESULT_OK set just below.
                            bundle.putInt("KEY_DEVICE", rbuffer[2]);
                            intent.putExtras(bundle);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            // A mismatched reply ends the attempt: timeout cancelled, connection
                            // stopped, not-supported alert shown.
                            dismissPgDialog();
                            if (BluetoothTool.bluetoothService != null) {
                                BluetoothTool.bluetoothService.stop();
                            }
                            showAlertView(getString(R.string.alert_title_not), null);
                        }
                    }
                    // Cleared after any checked or unchecked read, so later reads pass through
                    // without checks.
                    isShakingHand = false;
                }
                break;
                // connection state changed
                case BluetoothService.MESSAGE_STATE_CHANGE:
                    // msg.arg1 carries the new connection state.
                    switch (msg.arg1) {
                        case BluetoothService.STATE_NONE:
                            Timber.e("connection none !");
                            break;
                        case BluetoothService.STATE_CONNECTING:
                            Timber.e("connecting ...");
                            break;
                        case BluetoothService.STATE_CONNECTED: {
                            // Arms the handshake check before the request is written, so the reply
                            // is caught in MESSAGE_READ.
                            isShakingHand = true;
                            String name = BluetoothTool.bluetoothService.connectedDeviceInfo;
                            // This name family skips the handshake: the device is saved and the
                            // activity finishes with ProtocolTool.DEVICE_WOWO as the result.
                            if (BreoUtil.matchDeviceName(DeviceActivity.this, name, R.array.wowo)) {
                                dismissPgDialog();
                                try {
                                    Set<String> note = getBreoApplication()
                                            .getSharedPreferencesUtils().getStringSet(MusiApplication.DEVICE_SET_KEY);
                                    note.add(BluetoothTool.bluetoothService.connectedDeviceInfo);
                                    getBreoApplication().getSharedPreferencesUtils()
                                            .setStringSet(MusiApplication.DEVICE_SET_KEY, note);
                                } catch (Exception e) {
                                    Timber.e("MainActivity->mHandler " + e.toString());
                                }
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putInt("KEY_DEVICE", ProtocolTool.DEVICE_WOWO);
                                intent.putExtras(bundle);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            } else {
                                // handshake request
                                byte str[] = new byte[]{(byte) 0x4E, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x01,
                                        0x08, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                                        (byte) 0xFB, 0x4E};
                                // Sends the fixed 18-byte handshake request; the answer is checked
                                // in the MESSAGE_READ case.
                                BluetoothTool.bluetoothService.write(str);
                            }
                        }
                        break;
                        // A failed connection only closes the dialog and cancels the timeout; no
                        // alert is shown.
                        case BluetoothService.STATE_FAILED:
                            Timber.e("connection failed !");
                            dismissPgDialog();
                            break;
                        // On a lost connection the dialog closes and an alert is shown whose OK
                        // button stops the service.
                        case BluetoothService.STATE_LOST:
                            Timber.e("connection lost !");
                            dismissPgDialog();
                            new AlertDialog(DeviceActivity.this).builder()
                                    .setTitle(getString(R.string.alert_title_lost))
                                    .setMsg(getString(R.string.alert_msg_lost))
                                    .setNegativeButton(getString(R.string.text_btOk), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            BluetoothTool.bluetoothService.stop();
                                        }
                                    })
                                    .show();
                            break;
                    }
                    break;
            }
        }
    };



}
