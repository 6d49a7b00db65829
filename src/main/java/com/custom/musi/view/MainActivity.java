/*
 * Hosts the main screen, where the position of the checked child in a bottom RadioGroup picks
 * which mode fragment is visible inside the container layout. initView wires the group and calls
 * initFragment, which builds fragmentList in fragmentClasses order and reuses fragments the
 * FragmentManager already holds under their simple class names. showFragment then shows one entry
 * and hides the rest. Both methods share fragmentList and fragmentManager, so initFragment must
 * run before any showFragment call. initData asks for still-unasked manifest permissions, and back
 * presses, disconnects and outgoing sensor messages go through dialogs or broadcasts.
 */
package com.custom.musi.view;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.custom.musi.R;
import com.custom.musi.base.BaseActivity;
import com.custom.musi.base.BaseFragment;
import com.custom.musi.bluetooth.BluetoothTool;
import com.custom.musi.bluetooth.ble.BluetoothLeService;
import com.custom.musi.bluetooth.ble.msg.base.BaseSensorMsg;
import com.custom.musi.view.fragments.machine.DreamFragment;
import com.custom.musi.view.fragments.machine.MachineContentFragment;
import com.custom.musi.widget.ChangeColorIconTextView;
import com.custom.musi.widget.dialog.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 描述：
 * 1.ui：主展示界面
 * 2.rgMainMenu：标签按钮组，4个底部导航
 * 3.container：主展示界面的容器，用来替换和切换模式
 * 4.fragmentList:模式
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";

    //1.主界面4个底部导航按钮组
    private RadioGroup rgMainMenu;
    //2.主界面中心用于容纳模式的容器
    private FrameLayout frameLayout;
    private LinearLayout ui;

    //模式页面下标在参数中的键
    public static final String FRAGMENT_INDEX_KEY = "fragmentIndex.key";
    private final byte[] HELLO = new byte[]{(byte) 0x4E, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0x01, (byte) 0x08, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0xFB, (byte) 0x4E};
    private String machine_state = "STATE_MACHINE";
    /**
     * 描述：
     * 1.tabs：标签导航集合
     * 2.rbMachine：底部标签
     */
    private List<ChangeColorIconTextView> tabs;
    private RadioButton rbMachine;
    private FragmentManager manager;
    private FragmentTransaction transaction;

    /**
     * 描述：  弹框
     * 1.rl_focusUpdate，tv_focusMessage，tv_focusConfirm：强制升级框布局，升级信息和确认按钮
     * 2.rl_normalUpdate，tv_normalMessage，tv_normalConfirm，tv_normalCancel:普通升级框布局，升级信息，确认按钮，取消按钮
     */
    private RelativeLayout rl_focusUpdate, rl_normalUpdate;
    private TextView tv_focusMessage, tv_focusConfirm;
    private TextView tv_normalMessage, tv_normalConfirm, tv_normalCancel;

    public static final String NO_UPDATE = "3";

    @Override
    protected int contentView() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData() {


        // Runtime permissions start at API 23, so only above 22 are the manifest's requested
        // permissions filtered by findUnAskedPermissions and then asked for.
        if (Build.VERSION.SDK_INT > 22) {
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
                List<String> permissionList = findUnAskedPermissions(Arrays.asList(packageInfo.requestedPermissions.clone()));
                askPermissions(permissionList);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }


    }

    @Override
    protected void initView() {
        ui = findViewById(R.id.ui);
        frameLayout = findViewById(R.id.container);
        rgMainMenu = findViewById(R.id.rgMainMenu);
        rgMainMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's child position is the fragment index: checking the second
                // button shows fragmentList.get(1), and a position with no fragment hides them
                // all.
                showFragment(group.indexOfChild(group.findViewById(checkedId)));
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//透明状态栏
            // Pads the root by the status bar height so content starts below the translucent
            // status bar.
            ui.setPadding(0, systemBarTintManager.getConfig().getStatusBarHeight(), 0, 0);
        }
        // Sets fragmentManager and fills fragmentList, which showFragment needs, so the listener
        // above must not fire before this runs.
        initFragment();
    }

    @Override
    protected void initEvent() {

        // Shows the first entry of fragmentList and hides the others each time initEvent runs.
        showFragment(0);
    }


    private int currentIndex = 0;


    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The array holds string resource ids, one per bottom button, which setText(int) resolves.
        // They are applied only when all four buttons exist, matching indices 0 to 3.
        int[] tempRadioButtonIds = savedInstanceState.getIntArray(RADIO_BUTTON_IDS_BKEY);
        if (tempRadioButtonIds != null && rgMainMenu != null && rgMainMenu.getChildCount() == 4) {
            ((RadioButton) rgMainMenu.getChildAt(0)).setText(tempRadioButtonIds[0]);
            ((RadioButton) rgMainMenu.getChildAt(1)).setText(tempRadioButtonIds[1]);
            ((RadioButton) rgMainMenu.getChildAt(2)).setText(tempRadioButtonIds[2]);
            ((RadioButton) rgMainMenu.getChildAt(3)).setText(tempRadioButtonIds[3]);
        }
    }

    /**
     * 初始化机器模式界面
     */
    private void initFragment() {
        /*第一步，消除集合中原有数据*/
        currentIndex = 0;
        // List positions must match fragmentClasses positions, so clearing keeps a repeated call
        // from leaving stale or duplicate entries.
        fragmentList.clear();
        /*第二步，获取事务类中的管理类，从管理类中获取事务对象*/
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        try {
            for (int i = 0; i < fragmentClasses.length; i++) {
                // Fragments the system restored after recreation are found by their
                // simple-class-name tag and reused, so no second copy is added to the container.
                BaseFragment tempFragment = (BaseFragment) fragmentManager.findFragmentByTag(fragmentClasses[i].getSimpleName());
                Bundle bundle = new Bundle();
                bundle.putInt(FRAGMENT_INDEX_KEY, i);
                if (tempFragment != null) {
                    fragmentList.add(tempFragment);
                } else {
                    BaseFragment newFragment = (BaseFragment) fragmentClasses[i].newInstance();
                    newFragment.setArguments(bundle);
                    fragmentList.add(newFragment);
                    // get(i) is newFragment only while the list size equals i. The tag is the
                    // simple class name that later lookups use.
                    transaction.add(R.id.container, fragmentList.get(i), fragmentList.get(i).getClass().getSimpleName());
                }
            }
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // commitAllowingStateLoss avoids the IllegalStateException that a plain commit throws
        // after state is saved, but the change can then be lost on restore.
        transaction.commitAllowingStateLoss();
        showFragment(currentIndex);
    }

    private FragmentManager fragmentManager;
    /**
     * Array order sets each fragment's index: DreamFragment is 0 and MachineContentFragment is 1.
     */
    private Class[] fragmentClasses = {
            DreamFragment.class, MachineContentFragment.class
    };
    private List<BaseFragment> fragmentList = new ArrayList<>();

    /**
     * The parameter shadows the field of the same name, so the field is left unchanged here.
     */
    private void showFragment(int currentIndex) {
        FragmentTransaction t = fragmentManager.beginTransaction();
        for (int i = 0; i < fragmentList.size(); i++) {
            BaseFragment fragment = fragmentList.get(i);
            // Prefers the instance the FragmentManager holds under the tag, so after a restore the
            // attached copy is the one shown or hidden.
            BaseFragment tempFragment = (BaseFragment) fragmentManager.findFragmentByTag(fragment.getClass().getSimpleName());
            if (i == currentIndex) {
                if (tempFragment != null) {
                    t.show(tempFragment);
                    // Only the selected fragment receives callFragment(false); hidden ones get no
                    // call.
                    tempFragment.callFragment(false);
                } else {
                    t.show(fragment);
                    fragment.callFragment(false);
                }
            } else {
                if (tempFragment != null) {
                    t.hide(tempFragment);
                } else {
                    t.hide(fragment);
                }
            }
        }
        // All show and hide changes go into one transaction, so the switch is applied together.
        t.commitAllowingStateLoss();
    }



    @Override
    public void onBackPressed() {
        // Back never finishes the screen directly; the app exits only through the dialog's OK
        // button.
        showExitDialog();

    }


    public static final String NORMAL_UPDATE = "2";

    private void sendMsg(BaseSensorMsg baseCmdMsg) {
        // The message travels as an extra under "sendData.key" in a broadcast with this action, so
        // BaseSensorMsg must be Parcelable or Serializable for putExtra to accept it.
        Intent intent = new Intent("com.breo.ble.sendData");
        intent.putExtra("sendData.key", baseCmdMsg);
        sendBroadcast(intent);
    }


    public void setBackground(int backgroundId) {
        ui.setBackgroundResource(backgroundId);
    }

    public void setBackgroundColor(int backgroundColorId) {
        ui.setBackgroundColor(backgroundColorId);
    }

    public static final int REQUEST_ENABLE_BT = 11;

    private void showExitDialog() {
        new AlertDialog(this).builder().setMsg(getString(R.string.alert_title_exit))
                .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes this screen, then asks the application object to exit too.
                finish();
                getBreoApplication().exit();
            }
        }).show();
    }
    public static final String FORCE_UPDATE = "1";

    public static final String RADIO_BUTTON_IDS_BKEY = "radio_button_ids.bkey";
    private BluetoothAdapter mAdapter;

    public void setCurrentFragmentReference(BaseFragment currentFragmentReference) {
        if (fragmentList != null && fragmentList.size() > 0) {

            // Takes the DreamFragment attached under its tag and falls back to list entry 0, which
            // is DreamFragment by fragmentClasses order.
            DreamFragment tempDreamFragment = (DreamFragment) fragmentManager.findFragmentByTag(DreamFragment.class.getSimpleName());
            if (tempDreamFragment == null) {
                tempDreamFragment = (DreamFragment) fragmentList.get(0);
            }

        }

    }


    private void showDisConnectDialog() {
        new AlertDialog(this).builder().setTitle(getString(R.string.alert_title_disconnect)).setMsg(getString(R.string.alert_msg_disconnect))
                .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    /* 停止连接和持续发送数据  */
                BluetoothTool.bluetoothService.stop();
                // After the shared Bluetooth service is stopped, ACTION_CLOSE is broadcast and the
                // back stack is popped.
                Intent intent = new Intent(BluetoothLeService.ACTION_CLOSE);
                sendBroadcast(intent);

                getSupportFragmentManager().popBackStack();

            }
        }).show();

    }
}
