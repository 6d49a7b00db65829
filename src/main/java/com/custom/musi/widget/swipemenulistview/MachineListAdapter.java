package com.custom.musi.widget.swipemenulistview;

import android.content.Context;

import com.custom.musi.adapter.Device;
import com.custom.musi.adapter.MyDeviceAdapter;

import java.util.List;

/**
 * The saved devices of the machine tab, in the rows of the device pickers.
 */
public class MachineListAdapter extends MyDeviceAdapter {

    public MachineListAdapter(Context context, List<Device> deviceList) {
        // MyDeviceAdapter takes its arguments in the other order: the list first, then the
        // context.
        super(deviceList, context);
    }
}
