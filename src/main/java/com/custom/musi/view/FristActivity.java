/*
 * Splash-style screen that shows activity_frist, waits 2.5 seconds in initData, then opens
 * MainActivity through callMe.
 */
package com.custom.musi.view;

import com.custom.musi.R;
import com.custom.musi.base.BaseActivity;

public class FristActivity extends BaseActivity {


    @Override
    protected int contentView() {
        return R.layout.activity_frist;
    }

    @Override
    protected void initData() {
        try {
            // Blocks the calling thread for 2500 ms before moving on.
            Thread.sleep(2500l);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.callMe(MainActivity.class);

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initEvent() {

    }


}
