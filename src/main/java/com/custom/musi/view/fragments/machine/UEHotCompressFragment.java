/*
 * Shows the hot compress switch for the dream page and keeps it in step with the HcView tab passed
 * in through setTab. Toggling the checkbox swaps the picture between the on and off drawables and
 * stores the open state on the tab. onResume reads that state back, so the switch and picture
 * match the tab whenever this fragment resumes.
 */
package com.custom.musi.view.fragments.machine;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.custom.musi.R;
import com.custom.musi.base.BaseFragment;
import com.custom.musi.util.ViewHolder;
import com.custom.musi.widget.HcView;

public class UEHotCompressFragment extends BaseFragment {
    private ImageView imageHc;
    private CheckBox powerHc;
    /**
     * True only while onResume copies the tab state into the checkbox, so the change listener can
     * tell that restore apart from a user toggle.
     */
    private boolean isOnResume;
    /**
     * setTab must run before the user toggles the checkbox, because the listener writes to this
     * without a null check; onResume skips restoring when it is null.
     */
    private HcView tab;

    public UEHotCompressFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hot_compress, container, false);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        imageHc = (ImageView) ViewHolder.get(rootView, R.id.img_hotcompress);
        powerHc = (CheckBox) ViewHolder.get(rootView, R.id.power_hc);
    }

    @Override
    public void initEvent() {
        powerHc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Drawable drawable;
                int[] cachCmd = {0x2A, 0x01, 0x00};
                if (isChecked) {
                    drawable = getResources().getDrawable(R.mipmap.dream_ic_hc1);
                    imageHc.setImageDrawable(drawable);
                    tab.setOpen(true);

                } else {
                    drawable = getResources().getDrawable(R.mipmap.dream_ic_hc);
                    imageHc.setImageDrawable(drawable);
                    tab.setOpen(false);
                    cachCmd[1] = 0;
                }
                if (!isOnResume) {}
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        isOnResume = true;
        // With no tab there is nothing to restore, so the checkbox and picture keep their current
        // state.
        if (tab == null) {
            isOnResume = false;
            return;
        }
        // setChecked runs the change listener only when the value actually changes, so the picture
        // is set again below for the case where it did not.
        powerHc.setChecked(tab.isOpen());
        Drawable drawable;
        if (powerHc.isChecked()) {
            drawable = getResources().getDrawable(R.mipmap.dream_ic_hc1);
            imageHc.setImageDrawable(drawable);

        } else {
            drawable = getResources().getDrawable(R.mipmap.dream_ic_hc);
            imageHc.setImageDrawable(drawable);
        }
        isOnResume = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setTab(HcView tab) {
        this.tab = tab;
    }
}
