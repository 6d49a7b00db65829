/*
 * Adapter that shows a list of Device rows in a list view. getView inflates item_device only when
 * no recycled row is given, then fills its image, name, address and link-state views from the
 * Device at that position.
 */
package com.custom.musi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.musi.R;
import com.custom.musi.util.ViewHolder;

import java.util.List;

public class MyDeviceAdapter extends BaseAdapter {
    private final List<Device> deviceList;
    private final Context context;

    /**
     * The list is kept by reference, so call notifyDataSetChanged after changing it.
     */
    public MyDeviceAdapter(List<Device> deviceList, Context context) {
        this.deviceList = deviceList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return deviceList.size();
    }

    @Override
    public Device getItem(int position) {
        return deviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they change when rows move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled in full below, so none of its old values remain.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
        }
        Device device = getItem(position);
        ViewHolder.<ImageView>get(convertView, R.id.imgDevice).setImageResource(device.getPicture());
        ViewHolder.<TextView>get(convertView, R.id.tvDeviceName).setText(device.getName());
        ViewHolder.<TextView>get(convertView, R.id.tvDeviceAddress).setText(device.getAddress());
        ViewHolder.<ImageView>get(convertView, R.id.imgLinkState).setImageResource(device.getIconLinkState());
        // The loading indicator is hidden on every row.
        ViewHolder.get(convertView, R.id.loading).setVisibility(View.GONE);
        return convertView;
    }
}
