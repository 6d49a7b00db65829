/*
 * Drives a massage motor and lift over Bluetooth from one screen and keeps the controls in step
 * with device reports. The host must call setTab before initView, because the shared KdView holds
 * the on/off flag and mode that initView and onResume copy into the checkbox and the two rotate
 * views. initData must have run before initView, since disableButtons posts on its handler. Taps
 * build three-int commands for ProtocolTool.blueWrite. DreamEvent reports from EventBus set the
 * checkbox back, except for two seconds after a toggle, and MiddleWare EnableButtonEntry callbacks
 * briefly lock every control.
 */
package com.custom.musi.view.fragments.machine;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.custom.musi.MiddleWare.MiddleWare;
import com.custom.musi.MiddleWare.entry.EnableButtonEntry;
import com.custom.musi.R;
import com.custom.musi.base.BaseFragment;
import com.custom.musi.event.DreamEvent;
import com.custom.musi.protocal.ProtocolTool;
import com.custom.musi.widget.KdView;
import com.custom.musi.widget.RotateView;
import com.custom.musi.widget.RotateViewEastern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 按摩
 */

public class KneadFragment extends BaseFragment implements MiddleWare.MiddleWareListener<EnableButtonEntry> {
    private RotateView rvClockwise;
    private RotateViewEastern rvEast;
    private Button btUp;
    private Button btDown;
    private CheckBox cbKnead;
    /**
     * Shared holder of the on/off flag and the mode, which is 1 for clockwise, 2 for eastern and
     * reset to 0 when switched off; it is set from outside through setTab.
     */
    private KdView tab;
    /**
     * Created in initData and cleared in onDestroyView; it carries the delayed re-enable and
     * report-resume runnables.
     */
    private Handler innerHandler;
    /**
     * True only while onResume copies state from tab, so the checkbox click handler sends no
     * command in that window.
     */
    private boolean isOnResume;
    /**
     * Created once and reused, so removeCallbacks can cancel an earlier pending re-enable.
     */
    private Runnable enableRunnable;

    //这里加一个是否接收到上报数据处理。如果打开延时一个时间在接受，要不来回随机变化
    private boolean receiveReport = true;
    /**
     * Reused the same way, so each toggle restarts the single pending resume of reports.
     */
    private Runnable reportRunable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_knead, container, false);
    }

    @Override
    public void initData() {
        innerHandler = new Handler();
    }

    @Override
    public void initView() {
        rvClockwise = rootView.findViewById(R.id.rvClockwise);
        rvEast = rootView.findViewById(R.id.rvEastern);
        btDown = rootView.findViewById(R.id.btDown);
        btUp = rootView.findViewById(R.id.btUp);
        cbKnead = rootView.findViewById(R.id.cbKnead);

        // tab must already be set here. A zero delay still posts the re-enable, so the controls
        // come back on the next handler turn, not at once.
        cbKnead.setChecked(tab.isOpen());
        disableButtons(0L);
    }


    @Override
    public void initEvent() {
        EventBus.getDefault().register(this);
        cbKnead.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        // A click toggles the checkbox before this listener runs, so isChecked() is already the
        // new state. Turning on sends {0,1,0} on DATA_DREAM_MOTO; turning off sends {0,0,0} and
        // also clears the mode and both rotate views.
        cbKnead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] cachCmd = {0, 0, 0};
                if (cbKnead.isChecked()) {
                    cachCmd[1] = 1;//状态
                    tab.setOpen(true);
                } else {
                    cachCmd[1] = 0;//关闭
                    tab.setOpen(false);
                    tab.setMode(0);
                    resetChecked();
                }
                if (!isOnResume) {
                    ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_MOTO, cachCmd);
                }

                // Reports stay ignored for 2000 ms, so a report sent before the device applied
                // this command cannot flip the checkbox back.
                receiveReport = false;
                disableReport(2000);
            }
        });
        btDown.setOnClickListener(onClickListener);
        btUp.setOnClickListener(onClickListener);
        rvClockwise.setOnClickListener(rvOnClickListener);
        rvEast.setOnClickListener(rvOnClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is keyed by the class name and undone in onPause.
        MiddleWare.getInstance().registerListener(EnableButtonEntry.class, getClass().getName(), this);
        isOnResume = true;
        // With no tab there is nothing to restore, so the flag is cleared and the views keep their
        // current state.
        if (tab == null) {
            isOnResume = false;
            return;
        }
        cbKnead.setChecked(tab.isOpen());
        // Both views are cleared first, so only the one matching mode 1 or 2 ends checked; mode 0
        // or a closed checkbox leaves neither checked.
        resetChecked();
        if (cbKnead.isChecked()) {
            if (tab.getMode() == 1) {
                rvClockwise.setChecked(true);
            } else if (tab.getMode() == 2) {
                rvEast.setChecked(true);
            }
        }
        isOnResume = false;

    }


    /**
     * Picks the massage pattern: clockwise sends {0,1,1} and eastern sends {0,1,2} on
     * DATA_DREAM_MOTO, and each stores mode 1 or 2 in tab. Both views are unchecked first, so with
     * the checkbox off a tap only animates, sends nothing and leaves neither view selected.
     */
    private View.OnClickListener rvOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int[] cachCmd = {0, 0, 0};
            resetChecked();
            switch (v.getId()) {
                case R.id.rvClockwise:
                    scaleView(rvClockwise, 800);
                    cachCmd[1] = 1;
                    cachCmd[2] = 1;
                    if (cbKnead.isChecked()) {
                        rvClockwise.setChecked(true);
                        ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_MOTO, cachCmd);
                        tab.setMode(1);
                    }
                    break;
                case R.id.rvEastern:
                    scaleView(rvEast, 800);
                    cachCmd[1] = 1;
                    cachCmd[2] = 2;
                    if (cbKnead.isChecked()) {
                        rvEast.setChecked(true);
                        ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_MOTO, cachCmd);
                        tab.setMode(2);
                    }
                    break;
            }
        }
    };

    /**
     * Up sends {0,1,0} and down sends {1,0,0} on DATA_DREAM_LIFT, only while the checkbox is on;
     * unlike the pattern views, tab is not updated.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int[] cachCmd = {0, 0, 0};
            switch (v.getId()) {
                case R.id.btUp:
                    scaleView(btUp, 800);
                    cachCmd[1] = 1;
                    break;

                case R.id.btDown:
                    scaleView(btDown, 800);
                    cachCmd[0] = 1;
                    break;
            }
            if (cbKnead.isChecked()) {
                ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_LIFT, cachCmd);
            }
        }
    };

    public void resetChecked() {
        rvClockwise.setChecked(false);
        rvEast.setChecked(false);
    }

    /**
     * Must be called before initView, which reads tab without a null check.
     */
    public void setTab(KdView tab) {
        this.tab = tab;
    }


    @Override
    public void onDestroyView() {
        // Removing the pending re-enable and report runnables keeps either from running after the
        // views are gone.
        EventBus.getDefault().unregister(this);
        if (innerHandler != null) {
            innerHandler.removeCallbacksAndMessages(null);
        }
        innerHandler = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        MiddleWare.getInstance().unRegisterListener(EnableButtonEntry.class, getClass().getName());
    }

    @Override
    public void onCall(EnableButtonEntry enableButtonEntry) {
        disableButtons(500L);
    }

    /**
     * Disables all five controls and schedules one re-enable after times ms. A new call before
     * then cancels the pending re-enable, so the lockout ends times ms after the last call.
     */
    private void disableButtons(long times) {
        if (enableRunnable == null) {
            enableRunnable = new Runnable() {
                @Override
                public void run() {
                    btUp.setEnabled(true);
                    btDown.setEnabled(true);
                    rvClockwise.setEnabled(true);
                    rvEast.setEnabled(true);
                    cbKnead.setEnabled(true);
                }
            };
        }
        innerHandler.removeCallbacks(enableRunnable);
        btUp.setEnabled(false);
        btDown.setEnabled(false);
        rvClockwise.setEnabled(false);
        rvEast.setEnabled(false);
        cbKnead.setEnabled(false);
        innerHandler.postDelayed(enableRunnable, times);
    }

    @Subscribe
    public void onEvent(DreamEvent dreamEvent) {
        Log.i("cqc", "knead=" + dreamEvent.getMotor_work());
        // While suppressed, reports are dropped, not queued. Only "01" counts as running; any
        // other value turns the checkbox and tab off but leaves the mode and rotate views as they
        // are. setChecked does not fire the click listener, so no command is echoed back.
        if (receiveReport) {
            if (dreamEvent.getMotor_work().equals("01")) {
                cbKnead.setChecked(true);
                tab.setOpen(true);
            } else {
                cbKnead.setChecked(false);
                tab.setOpen(false);
            }
        }

    }

    private void disableReport(long times) {
        if (reportRunable == null) {
            reportRunable = new Runnable() {
                @Override
                public void run() {
                    receiveReport = true;
                }
            };
        }
        // An earlier pending post is removed, so reports come back only after the last toggle's
        // delay.
        innerHandler.removeCallbacks(reportRunable);
        innerHandler.postDelayed(reportRunable, times);
    }


    /**
     * Gives tap feedback: the view grows from 80% to full size in the first half of the 400 ms
     * run, then holds.
     */
    private void scaleView(final View targetView, long length) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(targetView, "scaleX", 0.8f, 1f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(targetView, "scaleY", 0.8f, 1f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The animated view is disabled for the animation so a second tap cannot resend
                // the command mid-animation. At the end it follows the checkbox, which stays off
                // while a lockout from disableButtons is still in progress.
                targetView.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                targetView.setEnabled(cbKnead.isEnabled());
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // The fixed 400 ms sets how long the view stays disabled by the listener above.
        set.setDuration(400);
        set.start();
    }
}
