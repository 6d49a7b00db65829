/*
 * Lists the available devices on the UE screen and reports which one the user picks. initView
 * builds a one-entry list holding the dream device's picture and title, and shows it through
 * MyDeviceAdapter. A row click forwards the row position to the listener set with setmListener,
 * and the home image pops the back stack.
 */
package com.custom.musi.view.fragments.machine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.custom.musi.R;
import com.custom.musi.adapter.Device;
import com.custom.musi.adapter.MyDeviceAdapter;
import com.custom.musi.base.BaseFragment;
import com.custom.musi.view.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class UEMachineFragment extends BaseFragment {
    private ImageView img_home_ue;
    private ListView listUEDevices;

    private OnUEFragmentInteractionListener mListener;

    public UEMachineFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ue, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on both hiding and showing, so the host background is reset every time the
        // visibility changes.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setBackground(R.mipmap.backg_start_loginreg);
        }
    }

    @Override
    public void initData() {
        // Sets the host background and registers this fragment as the current one, but only when
        // the host is MainActivity.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setBackground(R.mipmap.backg_start_loginreg);
            ((MainActivity) getBaseActivity()).setCurrentFragmentReference(this);
        }
    }

    @Override
    public void initView() {
        img_home_ue = rootView.findViewById(R.id.image_house_ue);
        listUEDevices = rootView.findViewById(R.id.listUEDevices);

        // Only the dream device is added, so the list shows a single row at position 0.
        List<Device> deviceList = new ArrayList<>();
        Device iDream5 = new Device(R.mipmap.idream5, getResources().getString(R.string.title_dream));
        deviceList.add(iDream5);
        MyDeviceAdapter deviceAdapter = new MyDeviceAdapter(deviceList, getContext());
        listUEDevices.setAdapter(deviceAdapter);

    }

    @Override
    public void initEvent() {
        img_home_ue.setOnClickListener(onClickListener);
        listUEDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are dropped when no listener is set. With the single entry built in
                // initView, the position passed on is always 0.
                if (mListener != null) {
                    mListener.onUEFragmentListInteraction(position);
                }
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Goes back using the fragment manager that holds this fragment.
            getFragmentManager().popBackStack();
        }
    };


    public interface OnUEFragmentInteractionListener {
        void onUEFragmentInteraction(int i);
        void onUEFragmentListInteraction(int i);
    }
    public OnUEFragmentInteractionListener getmListener() {
        return mListener;
    }

    public void setmListener(OnUEFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }
}
