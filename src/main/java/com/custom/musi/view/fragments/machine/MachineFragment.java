/*
 * Shows the user's saved Bluetooth devices as a swipe-to-delete list, rebuilt from a string set
 * kept in shared preferences. initEvent splits each stored entry into a name and a 17-character
 * address, picks a picture by matching the name against resource arrays, and fills the adapter; an
 * empty or missing set shows a placeholder image instead. Row taps, the scan button and the second
 * button are passed to the listener given through setmListener. Deleting a row removes its
 * name-plus-address entry from the stored set and from the list, and stops any connected Bluetooth
 * session.
 */
package com.custom.musi.view.fragments.machine;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.custom.musi.MusiApplication;
import com.custom.musi.R;
import com.custom.musi.adapter.Device;
import com.custom.musi.base.BaseFragment;
import com.custom.musi.bluetooth.BluetoothService;
import com.custom.musi.bluetooth.BluetoothTool;
import com.custom.musi.util.BreoUtil;
import com.custom.musi.util.ViewHolder;
import com.custom.musi.view.MainActivity;
import com.custom.musi.widget.swipemenulistview.MachineListAdapter;
import com.custom.musi.widget.swipemenulistview.SwipeMenu;
import com.custom.musi.widget.swipemenulistview.SwipeMenuCreator;
import com.custom.musi.widget.swipemenulistview.SwipeMenuItem;
import com.custom.musi.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

/**
 * 设备列表界面
 */
public class MachineFragment extends BaseFragment {
    private static final String TAG = "MachineFragment";

    public static final int MACHINE_FRAGMENT_ITEM_CLICK = 0;
    public static final int MACHINE_FRAGMENT_SEARCH_BTN_CLICK = 1;

    public final static int REQUEST_SCAN_DEVICES = 12;

    private ImageView none_currentDevice;
    private SwipeMenuListView listMachine;
    private Button btScanDevice, btUE;
    /**
     * Rows in display order; the delete handler uses list positions as indexes into this list, so
     * it must stay in step with what the adapter shows.
     */
    private List<Device> deviceList = new ArrayList<>();

    private MachineListAdapter swipeAdapter;
    /**
     * Receives row taps and button clicks; it stays null until setmListener is called by the host.
     */
    private onMachineFragmentInteractionListener mListener;

    private MachineContentFragment machineContentFragment;

    public interface onMachineFragmentInteractionListener {

        /**
         * 点击设备
         */
        String onMachineFragmentInteraction(Device swipeEntity);

        /**
         * 扫描设配
         */
        void onMachineFragmentInteraction();

        /**
         * Called when the btUE button is clicked.
         */
        void onMachineFragmentInteraction2UE();
    }

    public MachineFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_machine, container, false);
    }

    // fragment 隐藏 出现的时候执行
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The background is reset only when the fragment becomes visible, not when it is hidden,
        // and only if the host is MainActivity.
        if (!hidden && getBaseActivity() != null && getBaseActivity() instanceof MainActivity) {
            ((MainActivity) getBaseActivity()).setBackground(R.mipmap.backg_start_loginreg);
        }
    }

    @Override
    public void initData() {
        // Besides the background, the host is given a reference to this fragment as its current
        // one.
        if (getBaseActivity() != null && getBaseActivity() instanceof MainActivity) {
            ((MainActivity) getBaseActivity()).setBackground(R.mipmap.backg_start_loginreg);
            ((MainActivity) getBaseActivity()).setCurrentFragmentReference(this);
        }
    }

    @Override
    @SuppressWarnings("all")
    public void initView() {

        listMachine = ViewHolder.get(rootView, R.id.listMachine);
        btScanDevice = ViewHolder.get(rootView, R.id.btScanDevice);
        btUE = ViewHolder.get(rootView, R.id.btUE);
        none_currentDevice = ViewHolder.get(rootView, R.id.none_currentDevice);

    }

    @Override
    public void initEvent() {

        // Read back the saved entries; the result may be null or empty, which selects the
        // placeholder branch below.
        Set<String> deviceSet = getBaseActivity().getBreoApplication().getSharedPreferencesUtils().getStringSet(MusiApplication.DEVICE_SET_KEY);

        if (deviceSet != null && deviceSet.size() > 0) {
            // Clearing first keeps rows from being duplicated if initEvent runs again on the same
            // fragment.
            deviceList.clear();
            for (String item : deviceSet) {
                Timber.e("取出来item:" + item);
                // stored entries are the device name followed by its 17-character address
                if (item != null && item.length() > 17) {
                    // Every row starts with the cut_link icon; nothing here checks the real
                    // connection state.
                    int icon_link_state = R.mipmap.cut_link;
                    // Example: "Bed01AA:BB:CC:DD:EE:FF" has length 22, so the address is taken
                    // from index 5 ("AA:BB:CC:DD:EE:FF") and the name is "Bed01"; entries of 17
                    // characters or fewer are skipped because their name would be empty.
                    String address = item.substring(item.length() - 17);
                    String name = item.substring(0, item.length() - 17);
                    int picture = R.mipmap.unknown;

                    // The first array that matches the name decides the picture, so idream5s is
                    // tested before idream5; a name matching none keeps the unknown picture.
                    if (BreoUtil.matchDeviceName(getActivity(), name, R.array.idream5s)) {
                        picture = R.mipmap.idream5;
                    } else if (BreoUtil.matchDeviceName(getActivity(), name, R.array.ineck)) {
                        picture = R.mipmap.ineck3;
                    } else if (BreoUtil.matchDeviceName(getActivity(), name, R.array.idream5)) {
                        picture = R.mipmap.idream5;
                    } else if (BreoUtil.matchDeviceName(getActivity(), name, R.array.wowo2)) {
                        picture = R.mipmap.wowo;
                    } else if (BreoUtil.matchDeviceName(getActivity(), name, R.array.wowo)) {
                        picture = R.mipmap.wowo;
                    }

                    deviceList.add(new Device(picture, name, address, icon_link_state));

                    Timber.e("取出来的蓝牙名:" + name);
                }
            }

            // The adapter is only created when at least one entry was read, and the list is shown
            // in place of the placeholder.
            swipeAdapter = new MachineListAdapter(getContext(), deviceList);

            none_currentDevice.setVisibility(View.INVISIBLE);
            listMachine.setVisibility(View.VISIBLE);

            listMachine.setAdapter(swipeAdapter);

        } else {
            // With no saved devices the list is hidden and only the placeholder image is visible.
            listMachine.setVisibility(View.INVISIBLE);
            none_currentDevice.setVisibility(View.VISIBLE);
        }

        // set listMachine item click listener
        listMachine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's Device is looked up through the adapter by its list position
                // and handed to the listener.
                Device swipeEntity = swipeAdapter.getItem(position);
                mListener.onMachineFragmentInteraction(swipeEntity);
            }
        });

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getBaseActivity().getApplicationContext());
                deleteItem.setTitle(R.string.text_delete);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);

                // 70 dp is converted to pixels for the current screen so the delete button keeps
                // the same physical width.
                deleteItem.setWidth(dp2px(70));

                // Only this one item is added, so it sits at menu index 0, which is the case
                // handled in the click listener.
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listMachine.setMenuCreator(creator);

        // step 2. listener item click event
        listMachine.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // Index 0 is the delete item built in create above.
                        Device device = deviceList.get(position);
                        // delete curr item
                        String deviceInfoName = device.getName();
                        String deviceInfoAddress = device.getAddress();
                        // The key is rebuilt in the same name-then-address order used when
                        // splitting, so it equals the stored entry and remove can match it.
                        String deviceInfo = deviceInfoName + deviceInfoAddress;

                        Set<String> deviceSet = getBaseActivity().getBreoApplication().getSharedPreferencesUtils().getStringSet(MusiApplication.DEVICE_SET_KEY);

                        deviceSet.remove(deviceInfo);
                        // The changed set is written back under the same key so the deleted device
                        // does not return on the next load.
                        getBaseActivity().getBreoApplication().getSharedPreferencesUtils().setStringSet(MusiApplication.DEVICE_SET_KEY, deviceSet);
                        deviceList.remove(position);
                        // The adapter is refreshed only after the row is removed from deviceList,
                        // so the list redraws without it.
                        swipeAdapter.notifyDataSetChanged();

                        // Only the placeholder's visibility changes here; the list view stays
                        // visible even when it becomes empty.
                        if (deviceList.size() < 1) {
                            none_currentDevice.setVisibility(View.VISIBLE);
                        } else {
                            none_currentDevice.setVisibility(View.INVISIBLE);
                        }

                        // state 30: connected
                        if (BluetoothTool.bluetoothService.getState() == BluetoothService.STATE_CONNECTED) {
                            // The active session is stopped whichever saved device was deleted; no
                            // address is compared.
                            BluetoothTool.bluetoothService.stop();
                        }
                        break;
                }
                return false;
            }
        });
        // set SwipeListener
        listMachine.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        listMachine.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

        // other setting
        listMachine.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {
            }

            @Override
            public void onMenuClose(int position) {
            }
        });

        btScanDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before a listener is set are ignored rather than forwarded.
                if (mListener != null) {

                    mListener.onMachineFragmentInteraction();
                }
            }
        });

        btUE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the scan button, nothing happens until a listener is set.
                if (mListener != null) {

                    mListener.onMachineFragmentInteraction2UE();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns whichever listener was last set, or null if none was.
     */
    public onMachineFragmentInteractionListener getmListener() {
        return mListener;
    }

    public void setmListener(onMachineFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Converts density-independent pixels to pixels with the display density; for example 70 dp at
     * a density of 2.0 gives 140, and any fraction is dropped by the int cast.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * The reference is only stored; nothing in this class reads it.
     */
    public void setMachineContentFragment(MachineContentFragment machineContentFragment) {
        this.machineContentFragment = machineContentFragment;
    }
}
