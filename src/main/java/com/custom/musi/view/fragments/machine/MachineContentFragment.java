/*
 * Hosts the machine screens: it swaps child fragments inside R.id.flContentParent, starting with
 * MachineFragment, and acts as the interaction listener for each of them. Device taps and search
 * clicks from the children drive either a classic connection through the shared
 * BluetoothTool.bluetoothService, whose state and read/write messages return through MyHandler, or
 * a BLE connection through a bound BluetoothLeService, whose GATT broadcasts return through
 * BleReceiver. A progress dialog with a ten-second timeout covers a connection attempt and is
 * closed on success, failure or timeout. An action that needs Bluetooth switched on is remembered
 * in currentAction and replayed from onActivityResult once the user enables it.
 */
package com.custom.musi.view.fragments.machine;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.custom.musi.R;
import com.custom.musi.adapter.Device;
import com.custom.musi.base.BaseFragment;
import com.custom.musi.bluetooth.BluetoothManager;
import com.custom.musi.bluetooth.BluetoothService;
import com.custom.musi.bluetooth.BluetoothTool;
import com.custom.musi.bluetooth.ble.BluetoothLeService;
import com.custom.musi.bluetooth.ble.msg.base.PackageMsg;
import com.custom.musi.bluetooth.ble.msg.idreamSensorMsg.BaseIdreamCmdMsg;
import com.custom.musi.event.DreamEvent;
import com.custom.musi.protocal.HexUtils;
import com.custom.musi.protocal.ProtocolTool;
import com.custom.musi.util.BreoUtil;
import com.custom.musi.util.ToastUtils;
import com.custom.musi.view.MainActivity;
import com.custom.musi.widget.ProgressDialog;
import com.custom.musi.widget.dialog.AlertDialog;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class MachineContentFragment extends BaseFragment implements UEMachineFragment.OnUEFragmentInteractionListener,
        UEDreamFragment.OnUEDreamFragmentInteractionListener, MachineFragment.onMachineFragmentInteractionListener,
        DreamFragment.OnDreamFragmentInteractionListener{
    private static final String TAG = "MCFragment" ;
    private BluetoothAdapter mAdapter;
    private BluetoothAdapter mBleAdapter;
    private Device currentDevice;
    /**
     * Pending action to replay after the enable-Bluetooth request returns: 0 reconnects
     * currentDevice, 1 starts a search, and -1 means nothing is pending.
     */
    private int currentAction = -1;
    private BluetoothLeService mBluetoothLeService;
    private ServiceConnection serviceConnection;
    /**
     * Receives classic-service messages; created in initData, so it is null until then and
     * changeHandler would hand the service a null handler.
     */
    private MyHandler myHandler;
    private BleReceiver bleReceiver;
    private Handler progressHandler;
    private ProgressDialog progressDialog;
    /**
     * Built once on first use and reused, so removeIdream5sShakeHand can cancel it by identity.
     */
    private Runnable shakeHandRunnable;
    /**
     * Held weakly so this container never keeps a replaced child fragment alive; set from outside
     * through setCurrentFragmentReference.
     */
    private WeakReference<BaseFragment> currentFragmentReference;
    /**
     * Device name followed directly by its address, e.g. "iDream5" + "AA:BB:CC:DD:EE:FF"; the
     * failure alert later strips the address back off this string.
     */
    private String interactionInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup flContentParent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_machine_content, flContentParent, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The shown tab takes the shared service's state and data messages.
        if (!hidden && BluetoothTool.bluetoothService != null) {
            BluetoothTool.bluetoothService.changeHandler(myHandler);
        }
        // Forwards the hidden state to the active child, if one is still reachable, since child
        // fragments do not get this callback on their own when the parent is hidden.
        if ((currentFragmentReference != null) && (currentFragmentReference.get() != null)) {
            currentFragmentReference.get().onHiddenChanged(hidden);
        }
    }

    @Override
    public void initData() {
        myHandler = new MyHandler(this);
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        // Classic and BLE work share the one default adapter; it can be null on a device without
        // Bluetooth, which is why later uses check mAdapter.
        mBleAdapter = mAdapter;

    }

    @Override
    public void initView() {
        // Only seeds MachineFragment when no child is known, so re-running initView does not
        // replace a screen the user has moved to.
        if ((currentFragmentReference == null) || (currentFragmentReference.get() == null)) {
            MachineFragment baseFragment = (MachineFragment) goToFragment(MachineFragment.class, false);
            // The child reports device taps and search clicks back here, and keeps a link to this
            // container for its own navigation.
            baseFragment.setmListener(this);
            baseFragment.setMachineContentFragment(this);
        }
    }

    @Override
    public void initEvent() {
        //是否支持蓝牙
        BluetoothTool.isAvailable(getBaseActivity());
        // greenrobot EventBus rejects registering a class with no @Subscribe method, so the empty
        // onEvent below is what lets this call succeed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shared service is pointed back at this fragment's handler each time the fragment
        // resumes while its tab is shown, so state and data messages arrive here.
        if (BluetoothTool.bluetoothService != null && !isHidden()) {
            BluetoothTool.bluetoothService.changeHandler(myHandler);
        }
    }

    private void registerBle() {
        // Drops any earlier receiver first so two receivers never both handle the same GATT
        // broadcast; a failed unregister is only logged.
        if (bleReceiver != null) {
            try {
                getContext().unregisterReceiver(bleReceiver);
            } catch (Exception e) {
                Timber.e("MachineContentFragment:  " + e.toString());
            }
            bleReceiver = null;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        intentFilter.addAction(BluetoothLeService.ACTION_GATT_FAILED);
        bleReceiver = new BleReceiver();
        // The receiver is registered on the context, not the fragment, so it keeps firing until
        // unregisterBle or onDestroy removes it.
        getContext().registerReceiver(bleReceiver, intentFilter);
    }

    private void unregisterBle() {
        // Leaves bleReceiver set, so a later unregister of the same receiver throws and is caught
        // and logged here.
        try {
            getContext().unregisterReceiver(bleReceiver);
        } catch (Exception e) {
            Timber.e("MachineContentFragment:  " + e.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Make sure we're not doing discovery anymore
        if (mAdapter != null) {
            // Device discovery is an expensive radio scan that keeps running system-wide unless
            // cancelled.
            mAdapter.cancelDiscovery();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Throws if the service was never bound, e.g. when startBluetoothService never ran,
            // which is why the exception is caught.
            getContext().unbindService(serviceConnection);
        } catch (Exception e) {
            Timber.e("MachineContentFragment:  " + e.toString());
        }
        BluetoothTool.stopBluetoothService();
        if (myHandler != null) {
            // Clears queued state messages, the pending 3-second connect and any repeating
            // handshake, so none of them runs after the fragment is gone.
            myHandler.removeCallbacksAndMessages(null);
        }

        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
        if (bleReceiver != null) {
            unregisterBle();
        }
        EventBus.getDefault().unregister(this);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case MainActivity.REQUEST_ENABLE_BT:
                // 当enable bluetooth返回的时候
                if (resultCode == Activity.RESULT_OK) {
                    if (currentAction == 0) {
                        onMachineFragmentInteraction(currentDevice);
                    } else if (currentAction == 1) {
                        BluetoothTool.searchDevice(this);
                    }
                    currentAction = -1;
                }
                break;
            case MachineFragment.REQUEST_SCAN_DEVICES:
                if (resultCode == Activity.RESULT_OK) {

                    // The scan screen puts the chosen device type under KEY_DEVICE as an int;
                    // unboxing fails if the extra is missing.
                    int device = (int) data.getExtras().get("KEY_DEVICE");
                    String connectedDeviceInfo = BluetoothTool.bluetoothService.connectedDeviceInfo;
                    String bleConnectedDeviceInfo = BluetoothLeService.bleConnectedDeviceInfo;
                    switch (device) {
                        case ProtocolTool.DEVICE_HM_MS:
                            // Navigation to the dream screen happens only when the classic service
                            // is connected to a device whose name is in the idream5 list.
                            if (BreoUtil.matchDeviceName(getActivity(), connectedDeviceInfo, R.array.idream5)) {
                                Timber.e("goToDreamFragment()");
                                DreamFragment baseFragment = (DreamFragment) goToFragment(DreamFragment.class, true);
                                baseFragment.setmListener(this);
                            }
                            break;
                    }
                }
                break;
        }
    }

    //屏幕跳转fragment
    public BaseFragment goToFragment(Class<? extends BaseFragment> tClass, boolean addToBackStack) {
        // Swaps the content of this fragment's container and returns the new child, which callers
        // cast to the class they asked for and give a listener.
        return replaceFragment(R.id.flContentParent, tClass, addToBackStack);
    }


    @Override
    public String onMachineFragmentInteraction(Device device) {
        // Marked first, so that if showPgDialog has to request enabling Bluetooth the tap is
        // replayed with currentDevice from onActivityResult.
        currentAction = 0;
        currentDevice = device;
        interactionInfo = device.getName() + device.getAddress();
        if (BluetoothTool.bluetoothService == null ||
                BluetoothTool.bluetoothService.getState() != BluetoothService.STATE_CONNECTED) {
            if (BluetoothTool.bluetoothService != null) {
                BluetoothDevice remoteDevice = mAdapter.getRemoteDevice(device.getAddress());
                BluetoothTool.bluetoothService.connect(remoteDevice, false, mAdapter);
            }
            showPgDialog(device);
        } else {
            // The service's connectedDeviceInfo is compared with the same name-plus-address format
            // built above to decide whether the tapped device is the connected one.
            if (interactionInfo.equals(BluetoothTool.bluetoothService.connectedDeviceInfo)) {
                if (BreoUtil.matchDeviceName(getActivity(), interactionInfo, R.array.idream5)) {
                    Timber.e("goToDreamFragment");
                    DreamFragment baseFragment = (DreamFragment) goToFragment(DreamFragment.class, true);
                    baseFragment.setmListener(this);
                }
            } else {
                showDisConnectDialog(device);
            }
        }
        return interactionInfo;
    }

    /**
     * 点击搜索蓝牙功能
     */
    @Override
    public void onMachineFragmentInteraction() {
        // Reads the service state without a null check, so this path relies on
        // BluetoothTool.bluetoothService already existing.
        currentAction = 1;
        if (BluetoothTool.bluetoothService.getState() == BluetoothService.STATE_CONNECTED) {
            // A live connection must be dropped before scanning, so the user is asked to confirm;
            // the confirm button stops the service and then searches.
            showDisConnectDialog();
        } else {
            if (BluetoothManager.isBluetoothEnabled()) {
                BluetoothTool.searchDevice(this);
            } else {
                Timber.d("蓝牙没开....");
                BluetoothTool.enableBluetooth(this, MainActivity.REQUEST_ENABLE_BT);
            }
        }
    }


    private void dismissPgDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (progressHandler != null) {
            // Also cancels the ten-second timeout posted by showPgDialog, so a connection that
            // finished in time does not later raise the not-found alert.
            progressHandler.removeCallbacksAndMessages(null);
        }
    }

    private void showPgDialog(final Device device) {
        // Always asks to turn Bluetooth on first; the dialog and timeout below are only set up
        // when the adapter is already enabled, otherwise the retry comes from onActivityResult.
        BluetoothTool.enableBluetooth(this,
                MainActivity.REQUEST_ENABLE_BT);
        if ((mAdapter != null) && BluetoothManager.isBluetoothEnabled()) {
            if (progressHandler == null) {
                progressHandler = new Handler();
            }
            if (progressDialog == null) {
                progressDialog = ProgressDialog.createDialog(getBaseActivity());
            }
            progressDialog.setMessage(getString(R.string.progress_start));
            // Timeout path: after 10 000 ms the attempt is abandoned. Names in the BLE lists close
            // the BLE link by broadcast; any other name stops the classic service unless it
            // connected meanwhile. The handshake is cancelled and a not-found alert names the
            // device.
            progressHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Timber.e("run  timeover " + 10 * 1000 + "ms");
                    dismissPgDialog();
                    if (BreoUtil.matchDeviceName(getActivity(), device.getName(), R.array.idream5s) ||
                            BreoUtil.matchDeviceName(getActivity(), device.getName(), R.array.iseem) ||
                            BreoUtil.matchDeviceName(getActivity(), device.getName(), R.array.isee4m) ||
                            BreoUtil.matchDeviceName(getActivity(), device.getName(), R.array.wowo_ble)) {
                        getContext().sendBroadcast(new Intent(BluetoothLeService.ACTION_CLOSE));
                    } else {
                        if (BluetoothTool.bluetoothService.getState() != BluetoothService.STATE_CONNECTED) {
                            BluetoothTool.bluetoothService.stop();
                        }
                    }
                    removeIdream5sShakeHand();
                    showAlertView(getString(R.string.alert_title_lost), getString(R.string.alert_title_nofound) +
                            device.getName());
                    progressHandler.removeCallbacksAndMessages(null);
                }
            }, 1000 * 10);
            progressDialog.show();
            Timber.e("show progress dialog...");

        }
    }

    private void startBluetoothService(final String address) {
        // First call starts and binds BluetoothLeService and connects only once the binder
        // arrives; later calls reuse the bound service and connect at once.
        if (mBluetoothLeService == null) {
            getContext().startService(
                    new Intent(getContext(), BluetoothLeService.class));
            serviceConnection = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    /** 客户端调用getService（）套接后台服务中的Ibinder**/
                    mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
                    Timber.d("mBluetoothLeService " + mBluetoothLeService);
                    connectDevice(address);

                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Clearing both fields makes the next startBluetoothService start and bind the
                    // service again.
                    mBluetoothLeService = null;
                    serviceConnection = null;
                }
            };
            getContext().bindService(new Intent(getContext(), BluetoothLeService.class), serviceConnection,
                    Context.BIND_AUTO_CREATE);
        } else {
            connectDevice(address);
        }
    }


    private void connectDevice(final String address) {
        // A failed initialize only shows a toast; the delayed connect below is still scheduled.
        if (!mBluetoothLeService.initialize()) {
            Toast.makeText(getContext(), "Unable to initialize Bluetooth", Toast.LENGTH_SHORT).show();
        }
        // The connect is posted 3 seconds later on myHandler, which is why onDestroy's clearing of
        // that handler also cancels it.
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBluetoothLeService.connect(address);
            }
        }, 3 * 1000);
    }

    /**
     * 跳转到UE设置页面
     */
    @Override
    public void onMachineFragmentInteraction2UE() {
        UEMachineFragment baseFragment = (UEMachineFragment) goToFragment(UEMachineFragment.class, true);
        baseFragment.setmListener(this);
    }

    @Override
    public void onDreamFragmentInteraction() {

    }

    @Override
    public void onUEFragmentInteraction(int action) {
    }

    @Override
    public void onUEFragmentListInteraction(int item) {
        // Item 0 of the UE list opens the UE dream screen; any other item is ignored.
        switch (item) {
            case 0:
                UEDreamFragment ueDreamFragment = (UEDreamFragment) goToFragment(UEDreamFragment.class, true);
                ueDreamFragment.setmListener(this);
                break;
        }
    }

    @Override
    public void onUEDreamFragmentInteraction() {
    }

    /**
     * 弹出出错框
     */
    private void showAlertView(String title, String msg) {
        new AlertDialog(getBaseActivity())
                .builder()
                .setTitle(title)
                .setMsg(msg)
                .setNegativeButton(getString(R.string.btYes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    /**
     * 弹出连接丢失框
     */
    private void showAlertLost(String title, String msg, final boolean isBle) {
        // Unlike showAlertView, this dialog cannot be dismissed by touching outside, so the user
        // must confirm, which closes the link (BLE by broadcast, classic by stopping the service)
        // and returns to the device list.
        new AlertDialog(getBaseActivity())
                .builder()
                .setTitle(title)
                .setMsg(msg)
                .setCancelOnTouch(false)
                .setNegativeButton(getString(R.string.btYes), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isBle) {
                            getContext().sendBroadcast(new Intent(BluetoothLeService.ACTION_CLOSE));
                        } else {
                            BluetoothTool.bluetoothService.stop();
                        }
                        // Rebuilt without back stack, so Back cannot return to the screen of the
                        // lost device.
                        MachineFragment baseFragment = (MachineFragment) goToFragment(MachineFragment.class, false);
                        baseFragment.setmListener(MachineContentFragment.this);
                        baseFragment.setMachineContentFragment(MachineContentFragment.this);
                    }
                }).show();
    }


    /**
     * 如果已经连接了另外的设备 离开机器设置页面要断开连接
     */
    private void showDisConnectDialog(final Device device) {
        new AlertDialog(getActivity())
                .builder()
                .setTitle(getString(R.string.alert_title_disconnect))
                .setMsg(getString(R.string.alert_msg_disconnect))
                .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //连接新设备
                        BluetoothTool.bluetoothService.stop();
                        showPgDialog(device);
                    }
                }).show();
    }


    /**
     * 如果已经连接了另外的设备 再次点击搜索蓝牙 要断开当前连接
     */
    private void showDisConnectDialog() {
        new AlertDialog(getActivity())
                .builder()
                .setTitle(getString(R.string.alert_title_disconnect))
                .setMsg(getString(R.string.alert_msg_disconnect))
                .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //连接新设备
                        BluetoothTool.bluetoothService.stop();
                        BluetoothTool.searchDevice(MachineContentFragment.this);
                    }
                }).show();
    }

    public BaseFragment getCurrentFragmentReference() {
        // Null when no reference was ever set or the referenced fragment has been collected.
        return (currentFragmentReference != null) ? currentFragmentReference.get() : null;
    }

    public void setCurrentFragmentReference(BaseFragment fragmentReference) {
        currentFragmentReference = new WeakReference<>(fragmentReference);
    }

    private void connectStateIsGet(int profile, BluetoothDevice mBluetoothDevice) {
        // Compares the value against BluetoothProfile.STATE_CONNECTED and STATE_DISCONNECTED. On
        // connection of a device whose name is in the iseem list, it shows the progress dialog and
        // starts the BLE service for currentDevice; on disconnection it closes the dialog and
        // tells the user how to connect the audio device.
        if (profile == BluetoothProfile.STATE_CONNECTED) {
            Timber.e("a2dp 连接");
            if (BreoUtil.matchDeviceName(getContext(), mBluetoothDevice.getName(), R.array.iseem)) {
                //判断在其上面点击的设备发出的通知，如果本项目作用的主体是音频
                Timber.e("音频蓝牙名字匹配成功" + currentDevice.getName());
                showPgDialog(currentDevice);
                startBluetoothService(currentDevice.getAddress());
            } else {
                ToastUtils.showInfo(getContext(), "音频蓝牙名字不匹配", 0);
            }
        } else if (profile == BluetoothProfile.STATE_DISCONNECTED) {
            Timber.e("a2dp 未连接");
            dismissPgDialog();
            showToast(currentDevice.getName());
        }
    }

    private void sendIdream5sShakeHand() {
        // The runnable writes a fixed 18-byte frame and reposts itself every 1500 ms, so the frame
        // repeats until removeIdream5sShakeHand removes it.
        if (shakeHandRunnable == null) {
            shakeHandRunnable = new Runnable() {
                @Override
                public void run() {
                    mBluetoothLeService.writeData(new byte[]{(byte) 0x4E, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                            (byte) 0xFF, (byte) 0xFF, (byte) 0x01, (byte) 0x08,
                            (byte) 0, (byte) 0, (byte) 0, (byte) 0,
                            (byte) 0, (byte) 0, (byte) 0, (byte) 0,
                            (byte) 0xFB, (byte) 0x4E
                    });

                    myHandler.postDelayed(this, 1500);
                }
            };
        }
        // The first frame goes out 1500 ms after the call, not immediately.
        myHandler.postDelayed(shakeHandRunnable, 1500);
    }

    private void removeIdream5sShakeHand() {
        // Removes every queued run of the shared runnable, which stops the repeating chain because
        // each run only reposts itself.
        myHandler.removeCallbacks(shakeHandRunnable);
    }

    public void showToast(String name) {
        if (BreoUtil.matchDeviceName(getActivity(), name, R.array.iseem)) {
            // The check ignores case but the replace only removes the exact prefix "BLE_", so a
            // name such as "BLE_X1" is shown as "X1" while "ble_X1" stays unchanged.
            if (name.toLowerCase().contains("ble")) {
                name = name.replace("BLE_", "");
            }
            ToastUtils.showInfo(getActivity(), "音频蓝牙未连接,请在手机设置->蓝牙,连接" + name,
                    0);
        } else if (name.toLowerCase().startsWith("ibrain")) {
            ToastUtils.showInfo(getActivity(), "音频蓝牙未连接,请在手机设置->蓝牙,连接iBrain",
                    0);
        } else if (name.toLowerCase().startsWith("idream5s")) {
            ToastUtils.showInfo(getActivity(), "音频蓝牙未连接,请在手机设置->蓝牙,连接iDream5s",
                    0);
        }
    }

    @Subscribe
    public void onEvent(DreamEvent event) {
    }

    /**
     * Static, holding the fragment only weakly, so messages queued by the service cannot keep a
     * destroyed fragment in memory; such messages are simply dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<MachineContentFragment> weakReference;

        public MyHandler(MachineContentFragment machineContentFragment) {
            weakReference = new WeakReference<>(machineContentFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MachineContentFragment machineContentFragment = weakReference.get();

            if (machineContentFragment != null) {
                switch (msg.what) {
                    case BluetoothService.MESSAGE_STATE_CHANGE:
                        switch (msg.arg1) {
                            case BluetoothService.STATE_CONNECTED:
                                String info = BluetoothTool.bluetoothService.connectedDeviceInfo;
                                Timber.e("connected:" + info);
                                machineContentFragment.dismissPgDialog();

                                // A successful classic connection closes the progress dialog and,
                                // for idream5 names, opens the dream screen.
                                if (BreoUtil.matchDeviceName(machineContentFragment.getActivity(), info, R.array.idream5)) {
                                    Timber.e("BluetoothTool.bluetoothService.connectedDeviceInfo.startsWith(\"iDream\")");
                                    DreamFragment baseFragment = (DreamFragment) machineContentFragment.goToFragment(DreamFragment.class, true);
                                    baseFragment.setmListener(machineContentFragment);
                                }

                                break;
                            case BluetoothService.STATE_CONNECTING:
                                Timber.e("connecting ...");
                                break;
                            case BluetoothService.STATE_NONE:
                                Timber.e("connection none !");
                                break;
                            case BluetoothService.STATE_FAILED:
                                Timber.e("connection failed !");
                                machineContentFragment.removeIdream5sShakeHand();
                                machineContentFragment.dismissPgDialog();
                                machineContentFragment.showAlertView(machineContentFragment.getString(R.string.alert_title_lost),
                                        machineContentFragment.getString(R.string.alert_title_nofound) +
                                                machineContentFragment.interactionInfo.substring(0, machineContentFragment.interactionInfo.length() - 17));
                                break;
                            case BluetoothService.STATE_LOST:
                                Timber.e("connection lost !");
                                machineContentFragment.dismissPgDialog();
                                // The false flag makes the dialog's confirm button stop the
                                // classic service rather than close a BLE link.
                                machineContentFragment.showAlertLost(machineContentFragment.getString(R.string.alert_title_lost),
                                        machineContentFragment.getString(R.string.alert_msg_lost), false);
                                break;
                        }
                        break;
                    case BluetoothService.MESSAGE_READ:
                        byte[] rbuffer = (byte[]) msg.obj;
                        String rsg1 = HexUtils.BinaryToHexString(rbuffer);
                        Log.i("cqc1", "rmsg=" + rsg1);
                        // Only frames whose byte 6 reads 69 are turned into a DreamEvent; bytes 8
                        // to 15 become its eight fields, so a shorter frame is not parsed. Byte 12
                        // alone is passed as a signed decimal number, not hex.
                        if (rbuffer.length >= 16 && HexUtils.encodeHex(rbuffer[6]).toUpperCase().equals("69")){
                            EventBus.getDefault().post(new DreamEvent(HexUtils.encodeHex(rbuffer[8]).toUpperCase(), HexUtils.encodeHex(rbuffer[9]).toUpperCase(),
                                    HexUtils.encodeHex(rbuffer[10]).toUpperCase(),HexUtils.encodeHex(rbuffer[11]).toUpperCase(),
                                    Integer.toString(rbuffer[12]),HexUtils.encodeHex(rbuffer[13]).toUpperCase(),
                                    HexUtils.encodeHex(rbuffer[14]).toUpperCase(),HexUtils.encodeHex(rbuffer[15]).toUpperCase()));
                            Log.i("cqc88", "rsg="+new DreamEvent(HexUtils.encodeHex(rbuffer[8]).toUpperCase(), HexUtils.encodeHex(rbuffer[9]).toUpperCase(),
                                    HexUtils.encodeHex(rbuffer[10]).toUpperCase(),HexUtils.encodeHex(rbuffer[11]).toUpperCase(),
                                    HexUtils.encodeHex(rbuffer[12]).toUpperCase(),HexUtils.encodeHex(rbuffer[13]).toUpperCase(),
                                    HexUtils.encodeHex(rbuffer[14]).toUpperCase(),HexUtils.encodeHex(rbuffer[15]).toUpperCase()).toString());
                        }
                        Timber.e("read: " + rsg1);
                        break;
                    case BluetoothService.MESSAGE_WRITE:
                        byte[] wbuffer = (byte[]) msg.obj;
                        String wsg = HexUtils.BinaryToHexString(wbuffer);
                        Timber.e("write: " + wsg);
                        break;
                }
            }
        }
    }


    /**
     * Inner, not static, so it calls the fragment's handshake and dialog methods directly; it
     * handles only the four actions added in registerBle.
     */
    class BleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
                Timber.i("发送握手指令");
                // Starts the repeating handshake as soon as the GATT link is up; the first data
                // packet from the device stops it.
                sendIdream5sShakeHand();

            } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                Toast.makeText(getActivity(), "蓝牙连接断开", Toast.LENGTH_SHORT).show();
                removeIdream5sShakeHand();
            } else if (BluetoothLeService.ACTION_GATT_FAILED.equals(action)) {
                Toast.makeText(getActivity(), "连接失败，请重试", Toast.LENGTH_SHORT).show();
                removeIdream5sShakeHand();
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                // Any incoming packet ends the handshake; only a BaseIdreamCmdMsg payload counts
                // as paired, which also stops listening and closes the progress dialog.
                removeIdream5sShakeHand();
                PackageMsg msg = (PackageMsg) intent
                        .getSerializableExtra(BluetoothLeService.EXTRA_DATA);
                Class<BaseIdreamCmdMsg> baseIdreamCmdMsgClass = BaseIdreamCmdMsg.class;
                // Reads getClass() on the extra without a null check, so this assumes every data
                // broadcast carries a PackageMsg under EXTRA_DATA.
                if (baseIdreamCmdMsgClass.isAssignableFrom(msg.getClass())) {
                    //配对成功
                    unregisterBle();
                    dismissPgDialog();
                }
            }
        }
    }
}
