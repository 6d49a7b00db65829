/*
 * Controls kneading for the dream page through a master checkbox, two mode views (clockwise and
 * eastern) and up/down buttons, mirrored onto the KdView tab passed in through setTab. The tab
 * holds the open state and the mode (0 none, 1 clockwise, 2 eastern). onResume rebuilds the
 * checkbox and mode selection from it when the user comes back to this tab. A mode view becomes
 * checked only while the master checkbox is on, and turning the checkbox off clears the mode.
 */
package com.custom.musi.view.fragments.machine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.custom.musi.R;
import com.custom.musi.base.BaseFragment;
import com.custom.musi.widget.KdView;
import com.custom.musi.widget.RotateView;
import com.custom.musi.widget.RotateViewEastern;

import timber.log.Timber;

public class UEKneadFragment extends BaseFragment {
    private RotateView rvClockwise;
    private RotateViewEastern rvEast;
    private Button btDown,btUp;
    private CheckBox cbKnead;
    /**
     * Raised while onResume restores the checkbox from the tab, so the change listener can tell a
     * restore from a user action.
     */
    private boolean isOnResume = false;
    /**
     * Every listener reads and writes this without a null check, so setTab must run before the
     * user interacts; onResume returns early when it is null.
     */
    private KdView tab;
    private static final String TAG = "UEKneadFragment";


    public UEKneadFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_knead, container, false);
    }

    @Override
    public void onResume() {
        Timber.d("onResume: is called");
        super.onResume();
        isOnResume = true;
        if (tab == null) {
            isOnResume = false;
            return;
        } else {
            // If this changes the checkbox to off, the listener runs and resets the tab mode to 0
            // before the mode check below.
            cbKnead.setChecked(tab.isOpen());
        }
        // Both mode views are cleared, then at most one is checked: mode 1 picks clockwise and
        // mode 2 picks eastern. Any other mode, or an unchecked box, leaves both clear.
        resetChecked();
        if (cbKnead.isChecked()) {
            if (tab.getMode() == 1 ) {
                rvClockwise.setChecked(true);
            } else if (tab.getMode() == 2) {
                rvEast.setChecked(true);
            }
        }
        isOnResume = false;
    }

    public void resetChecked() {
        rvClockwise.setChecked(false);
        rvEast.setChecked(false);
    }

    @Override
    public void initData() {
        Timber.d("initData: is called");
    }

    @Override
    public void initView() {
        rvClockwise = rootView.findViewById(R.id.rvClockwise);
        rvEast = rootView.findViewById(R.id.rvEastern);
        btDown = rootView.findViewById(R.id.btDown);
        btUp = rootView.findViewById(R.id.btUp);
        cbKnead = rootView.findViewById(R.id.cbKnead);
        // The box starts checked; onResume replaces this with the tab's open state when a tab is
        // set.
        cbKnead.setChecked(true);

    }

    @Override
    public void initEvent() {
        cbKnead.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int[] cachCmd = {0x00, 0x00, 0x00};
                if (isChecked) {
                    cachCmd[1] = 0x01;
                    tab.setOpen(true);
                } else {
                    cachCmd[1] = 0x00;
                    // Turning kneading off also forgets the chosen mode, so turning it back on
                    // shows no mode until one is clicked.
                    tab.setOpen(false);
                    tab.setMode(0);
                    resetChecked();
                }
                if (!isOnResume) {}
            }
        });
        btDown.setOnClickListener(onClickListener);
        btUp.setOnClickListener(onClickListener);
        rvClockwise.setOnClickListener(rvOnClickListener);
        rvEast.setOnClickListener(rvOnClickListener);
    }

    private View.OnClickListener rvOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int[] cachCmd = {0x00, 0x00, 0x00};
            // Both views are cleared before the clicked one is handled. With kneading off, a click
            // only clears the selection and leaves the tab's stored mode as it was.
            rvClockwise.setChecked(false);
            rvEast.setChecked(false);
            switch (v.getId()) {
                case R.id.rvClockwise:
                    cachCmd[1] = 0x01;
                    cachCmd[2] = 0x01;
                    if (cbKnead.isChecked()) {
                        rvClockwise.setChecked(true);
                        tab.setMode(1);
                    }
                    break;
                case R.id.rvEastern:
                    cachCmd[1] = 0x01;
                    cachCmd[2] = 0x02;
                    if (cbKnead.isChecked()) {
                        rvEast.setChecked(true);
                        tab.setMode(2);
                    }
                    break;
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int[] cachCmd = {0x00, 0x00, 0x00};
            switch (v.getId()) {
                case R.id.btUp:
                    cachCmd[1] = 0x01;
                    break;
                case R.id.btDown:
                    cachCmd[0] = 0x01;
                    break;
            }
        }
    };

    public void setTab(KdView tab) {
        this.tab = tab;
    }
}
