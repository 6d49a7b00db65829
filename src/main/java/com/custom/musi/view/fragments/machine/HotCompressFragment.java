/*
 * Drives a single on/off switch for heating. A tap on powerHc updates the icon and the shared
 * HcView tab, sends a DATA_DREAM_TEMP command, and blocks incoming DreamEvent reports for 2000 ms;
 * after that, each report's heating value sets the switch, icon and tab. onResume copies the tab's
 * open flag back onto the switch, with isOnResume set so that no command goes out meanwhile.
 * DreamFragment supplies the tab through setTab, and the innerHandler created in initData must
 * exist before initView or any tap.
 */
package com.custom.musi.view.fragments.machine;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.custom.musi.MiddleWare.MiddleWare;
import com.custom.musi.MiddleWare.entry.EnableButtonEntry;
import com.custom.musi.R;
import com.custom.musi.base.BaseFragment;
import com.custom.musi.event.DreamEvent;
import com.custom.musi.protocal.ProtocolTool;
import com.custom.musi.util.ViewHolder;
import com.custom.musi.widget.HcView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HotCompressFragment extends BaseFragment implements MiddleWare.MiddleWareListener<EnableButtonEntry> {
    private View v;
    /**
     * Tab view owned by DreamFragment that holds the open state across replacements of this child;
     * it stays null until setTab is called.
     */
    private HcView tab;
    private CheckBox powerHc;
    private ImageView imageHc;
    private Handler innerHandler;
    /*在界面刷新的时候powerhc会触发点击事件 定义这个变量区分界面刷新还是用户点击产生的事件*/
    private boolean isOnResume;

    /**
     * Goes false on a tap and returns to true when disableReport's runnable runs; while it is
     * false, onEvent ignores reports.
     */
    private boolean receiveReport = true;

    private Runnable reportRunable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hot_compress, container, false);
    }





    @Override
    public void initData() {
        innerHandler = new Handler();
    }

    @Override
    public void initView() {
        imageHc = ViewHolder.get(rootView, R.id.img_hotcompress);
        powerHc = ViewHolder.get(rootView, R.id.power_hc);

        disableButtons(0);
    }

    @Override
    public void initEvent() {
        EventBus.getDefault().register(this);
        powerHc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            }
        });
        powerHc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The command starts as on, with 0x01 in the middle; an unchecked switch changes
                // it to {0x2a, 0x00, 0x00}.
                int[] cachCmd = new int[]{0x2a, 0x01, 0x00};
                if (powerHc.isChecked()) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.dream_ic_hc1);
                    imageHc.setImageDrawable(drawable);
                    if (tab != null) {
                        tab.setOpen(true);
                    }

                } else {
                    Drawable drawable = getResources().getDrawable(R.mipmap.dream_ic_hc);
                    imageHc.setImageDrawable(drawable);
                    if (tab != null) {
                        tab.setOpen(false);
                    }
                    cachCmd[1] = 0x00;

                }
               // No command is sent while onResume is syncing the switch.
               if(!isOnResume) {
                   ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_TEMP, cachCmd);
               }
                receiveReport = false;
                // Reports are ignored for 2000 ms after the latest tap.
                disableReport(2000);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        MiddleWare.getInstance().registerListener(EnableButtonEntry.class, getClass().getName(), this);
        // Set for the sync below and cleared at its end; the early return taken when no tab is set
        // clears it as well.
        isOnResume = true;
        if (tab == null) {
            isOnResume = false;
            return;
        }
        powerHc.setChecked(tab.isOpen());
        if (powerHc.isChecked()) {
            Drawable drawable = getResources().getDrawable(R.mipmap.dream_ic_hc1);
            imageHc.setImageDrawable(drawable);
        } else {
            Drawable drawable = getResources().getDrawable(R.mipmap.dream_ic_hc);
            imageHc.setImageDrawable(drawable);
        }
        isOnResume = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        MiddleWare.getInstance().unRegisterListener(EnableButtonEntry.class, getClass().getName());
    }

    @Override
    public void onCall(EnableButtonEntry enableButtonEntry) {
        // While resumed, each EnableButtonEntry keeps powerHc disabled for
        // DreamFragment.DISABLE_PRESS_TIME ms.
        disableButtons(DreamFragment.DISABLE_PRESS_TIME);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (innerHandler != null) {
            // Removes the pending enable and report runnables; the EventBus unregister pairs with
            // the register in initEvent.
            innerHandler.removeCallbacksAndMessages(null);
        }
        innerHandler = null;
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    public void setTab(HcView tab) {
        this.tab = tab;
    }

    private Runnable enableRunnable;

    /**
     * Uses one runnable and removes it before re-posting, so only the last call's delay counts.
     */
    private void disableButtons(long times) {
        if (enableRunnable == null)
            enableRunnable = new Runnable() {
                @Override
                public void run() {
                    powerHc.setEnabled(true);
                }
            };
        innerHandler.removeCallbacks(enableRunnable);

        powerHc.setEnabled(false);

        innerHandler.postDelayed(enableRunnable, times);
    }
    /**
     * Removing the pending runnable first restarts the window: taps at 0 and 1500 ms keep reports
     * blocked until 3500 ms.
     */
    private void disableReport(long times) {
        if (reportRunable == null)
            reportRunable = new Runnable() {
                @Override
                public void run() {
                    receiveReport = true;
                }
            };
        innerHandler.removeCallbacks(reportRunable);
        innerHandler.postDelayed(reportRunable, times);
    }
    @Subscribe
    public void onEvent(DreamEvent dreamEvent) {
        Log.i("cqc","hot="+dreamEvent.getMode_status()+dreamEvent.getMode_status().equals("FF")
        );
        // Reports that arrive while blocked are dropped, not kept for later.
        if(receiveReport) {
            // Heating is shown as on only when the reported value is exactly "01". Any other value
            // unchecks it. The icon and the tab's open flag follow.
            if (dreamEvent.getHeating_switch().equals("01")) {
                powerHc.setChecked(true);
                imageHc.setImageDrawable(getResources().getDrawable(R.mipmap.dream_ic_hc1));
            } else {
                powerHc.setChecked(false);
                imageHc.setImageDrawable(getResources().getDrawable(R.mipmap.dream_ic_hc));
            }
            if (tab != null) {
                tab.setOpen(powerHc.isChecked());
            }
        }

    }

}
