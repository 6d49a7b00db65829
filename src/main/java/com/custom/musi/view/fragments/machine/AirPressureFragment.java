/*
 * Sets air pressure for three zones (fengchi, ear-eye, temple), either by picking a preset mode
 * radio button or by dragging per-zone controls, and sends each choice through
 * ProtocolTool.blueWrite. A preset pick writes one DATA_DREAM_AIR command and fills the zone
 * controls with fixed values. A zone drag switches to custom mode; the first custom drag after a
 * preset sends a mode command and then, 500 ms later through InnerHandler, the zone level. Every
 * value is mirrored into the ApView given to setTab, and onResume reads it back to restore the
 * radio choice and the progress.
 */
package com.custom.musi.view.fragments.machine;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.custom.musi.MiddleWare.MiddleWare;
import com.custom.musi.MiddleWare.entry.EnableButtonEntry;
import com.custom.musi.R;
import com.custom.musi.base.BaseFragment;
import com.custom.musi.event.DreamEvent;
import com.custom.musi.protocal.ProtocolTool;
import com.custom.musi.util.ViewHolder;
import com.custom.musi.widget.ApView;
import com.custom.musi.widget.TouchProgressView;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class AirPressureFragment extends BaseFragment implements MiddleWare.MiddleWareListener<EnableButtonEntry> {
    /**
     * True until the first custom zone change after a preset; while true, a zone change must first
     * send the custom-mode command and delay the zone level. Choosing any preset sets it back to
     * true.
     */
    boolean isFirstDIY = true;
    private static final String TAG = "AirPressureFragment";
    private OnFragmentInteractionListener mListener;
    private RadioGroup rgAirModeDefault;
    private InnerHandler innerHandler;
    private RadioButton rbWeakAir;
    private RadioButton rbMiddleAir;
    private RadioButton rbMiddleAirP;
    private RadioButton rbStrongAir;
    private RadioButton rbLoopAir;
    private ImageView imgEarEye;
    private ImageView imgTemple;
    private ImageView imgFengchi;
    private SeekBar sbEarEye;
    private SeekBar sbFengchi;
    private SeekBar sbTemple;
    TouchProgressView tpTemple;
    TouchProgressView tpEarEye;
    TouchProgressView tpFengchi;
    /**
     * Shared state holder for mode, open flag and the three zone values; it must be set through
     * setTab before any control is touched, since the listeners call it without a null check.
     */
    private ApView tab;
    /**
     * Created once on first use in disableButtons and reused, so removeCallbacks can cancel the
     * pending copy before a new one is posted.
     */
    private Runnable enableRunnable;
    /**
     * True while a preset drives the zones; the first zone change clears the radio group once and
     * sets it to false.
     */
    private boolean isDefaultMode = true;
    private boolean receiveReport = true;
    /**
     * True only while onResume re-checks a radio button, so the checked-change listener updates
     * the UI without sending a command to the device again.
     */
    private boolean isOnResume;
    private TouchProgressView.OnProgressChangedListener tpListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_air_pressure, container, false);
        return rootView;
    }

    @Override
    public void initData() {
        // The handler must exist before initView runs, because disableButtons posts to it.
        innerHandler = new InnerHandler(this);
    }

    @Override
    public void initView() {
        rgAirModeDefault = ViewHolder.get(rootView, R.id.rgAirModeDefault);
        rbWeakAir = ViewHolder.get(rootView, R.id.rbWeakAir);
        rbMiddleAir = ViewHolder.get(rootView, R.id.rbMiddleAir);
        rbMiddleAirP = ViewHolder.get(rootView, R.id.rbMiddleAirP);
        rbStrongAir = ViewHolder.get(rootView, R.id.rbStrongAir);
        rbLoopAir = ViewHolder.get(rootView, R.id.rbLoopAir);

        imgEarEye = ViewHolder.get(rootView, R.id.img_earEye);
        imgFengchi = ViewHolder.get(rootView, R.id.img_fengchi);
        imgTemple = ViewHolder.get(rootView, R.id.img_temple);

        sbEarEye = ViewHolder.get(rootView, R.id.seekbar_ear_eye);
        sbFengchi = ViewHolder.get(rootView, R.id.seekbar_fengchi);
        sbTemple = ViewHolder.get(rootView, R.id.seekbar_temple);
        tpTemple=ViewHolder.get(rootView, R.id.tp_temple);
        tpFengchi=ViewHolder.get(rootView, R.id.tp_fengchi);
        tpEarEye=ViewHolder.get(rootView, R.id.tp_ear_eye);
        // A delay of 0 disables every control and posts the re-enable at once, so the controls
        // become usable on the next pass of the message loop.
        disableButtons(0);

        initRadioButtonDrawable();
        updateRadio();
        // rbMiddleAirP is hidden but still enabled, disabled and checked by the other methods
        // (mode 5 in onResume).
        rbMiddleAirP.setVisibility(View.GONE);
    }

    /**
     * Moves each touch control to the given level and stores the same level in tab, so a later
     * onResume restores what the preset showed.
     */
    private void updateTp(int fengchi, int earEye, int temple) {
        tpFengchi.slideProgress(fengchi);
        tab.setFengchi(fengchi);
        tpEarEye.slideProgress(earEye);
        tab.setEarEye(earEye);
        tpTemple.slideProgress(temple);
        tab.setTemple(temple);
    }

    private void initRadioButtonDrawable() {
        getResources().getDrawable(R.drawable.dream_ic_weak_selector);
    }


    /**
     * 根据模式按钮选中状态及各部位风力值设置开关状态
     */
    private void checkedIsOpen() {
        // The tab counts as open when any of the four visible presets is checked or any zone level
        // is above zero; rbMiddleAirP is not part of the test. For example, no preset checked and
        // levels 0, 0, 12 still opens it.
        if (rbLoopAir.isChecked()
                | rbMiddleAir.isChecked()
                | rbStrongAir.isChecked()
                | rbWeakAir.isChecked()
                | tpEarEye.getProgress() > 0
                | tpTemple.getProgress() > 0
                | tpFengchi.getProgress() > 0) {
            tab.setOpen(true);
        } else {
            tab.setOpen(false);
        }
    }

    /**
     * Checked presets get colour dream_2 and the others dream_1; called on every checked change,
     * so a cleared group turns all four back to dream_1.
     */
    private void updateRadio() {
        if (rbWeakAir.isChecked()) {
            rbWeakAir.setTextColor(getResources().getColor(R.color.dream_2));
        } else {
            rbWeakAir.setTextColor(getResources().getColor(R.color.dream_1));
        }
        if (rbMiddleAir.isChecked()) {
            rbMiddleAir.setTextColor(getResources().getColor(R.color.dream_2));
        } else {
            rbMiddleAir.setTextColor(getResources().getColor(R.color.dream_1));
        }
        if (rbStrongAir.isChecked()) {
            rbStrongAir.setTextColor(getResources().getColor(R.color.dream_2));
        } else {
            rbStrongAir.setTextColor(getResources().getColor(R.color.dream_1));
        }
        if (rbLoopAir.isChecked()) {
            rbLoopAir.setTextColor(getResources().getColor(R.color.dream_2));
        } else {
            rbLoopAir.setTextColor(getResources().getColor(R.color.dream_1));
        }
    }

    @Override
    public void initEvent() {
        EventBus.getDefault().register(this);
        // Touch controls report only the final value through onProgressChanged; the start and
        // in-progress callbacks are left empty, so nothing is sent while the finger moves.
        tpListener = new TouchProgressView.OnProgressChangedListener() {
            @Override
            public void onStartChange(View view) {

            }

            @Override
            public void onProgressChange(View view, int progress) {

            }

            @Override
            public void onProgressChanged(View view, int progress) {
                // Leaving preset mode clears the radio group; that fires the checked-change
                // listener with -1, which only recolours the buttons and rechecks the open state.
                if (isDefaultMode) {
                    rgAirModeDefault.clearCheck();
                }
                isDefaultMode = false;
                checkedIsOpen();
                // Command sent once when custom mode starts, before any zone level.
                int[] cachCmdAir = {4, 2, 1};
                // Turns the 0-based progress into a level that starts at 1: progress 0 gives 1, 37
                // gives 4, 95 gives 10.
                int tempProgress = progress / 10 + 1;
                int[] cachCmdAirDIY = {tempProgress, 0, 0};//temprogree 为档位
                switch (view.getId()) {
                    case R.id.tp_fengchi:
                        tab.setFengchi(progress);
                        // isDefaultMode was just set to false, so only isFirstDIY decides the
                        // branch. The first custom change sends the mode command now and queues
                        // the zone level as message 1 for 500 ms later; later changes write the
                        // zone level at once.
                        if (!isDefaultMode && isFirstDIY) {
                            ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_AIR, cachCmdAir);
                            Message message2 = innerHandler.obtainMessage(1, cachCmdAirDIY);
                            innerHandler.sendMessageDelayed(message2, 500);
                            isFirstDIY = false;
                        } else {
                            ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_AIR_FENGCHI, cachCmdAirDIY);
                        }
                        break;
                    case R.id.tp_ear_eye:
                        tab.setEarEye(progress);
                        // Same sequence as fengchi, but the delayed zone level is queued as
                        // message 0, which InnerHandler maps to the ear-eye command.
                        if (!isDefaultMode && isFirstDIY) {
                            ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_AIR, cachCmdAir);
                            Message message = innerHandler.obtainMessage(0, cachCmdAirDIY);
                            innerHandler.sendMessageDelayed(message, 500);
                            isFirstDIY = false;
                        } else {
                            ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_AIR_EAREYE, cachCmdAirDIY);
                        }
                        break;
                    case R.id.tp_temple:
                        tab.setTemple(progress);
                        // Same sequence again, queued as message 2 for the temple command.
                        if (!isDefaultMode && isFirstDIY) {
                            ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_AIR, cachCmdAir);
                            Message message3 = innerHandler.obtainMessage(2, cachCmdAirDIY);
                            innerHandler.sendMessageDelayed(message3, 500);
                            isFirstDIY = false;
                        } else {
                            ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_AIR_TEMPLE, cachCmdAirDIY);
                        }
                        break;
                }
                // Mode 4 marks custom levels; onResume turns it back into an empty radio group.
                tab.setMode(4);
            }
        };

        // Handles both user taps and the check calls made from onResume; isOnResume tells them
        // apart.
        rgAirModeDefault.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                updateRadio();
                checkedIsOpen();
                // Payload for DATA_DREAM_AIR: the first element is the mode number (3 weak, 2
                // middle, 1 strong) and equals the value given to tab.setMode; loop mode keeps 0
                // there, matching mode 0.
                int[] cachCmd = {0, 2, 1};
                Timber.e("rgAirMode: in !");
                int checkedId = i;
                // -1 comes from clearCheck, either when a zone change starts custom mode or from
                // onResume with mode 4; there is no preset to send.
                if (checkedId == -1) {
                    return;
                }
                RadioButton radioButton = ViewHolder.get(rootView, i);
                if (radioButton.isChecked()) {
                    switch (checkedId) {
                        case R.id.rbWeakAir:
                            scaleView(rbWeakAir, 800);
                            isDefaultMode = true;
                            // A preset resets the custom sequence, so the next zone change again
                            // sends the mode command before its level.
                            isFirstDIY = true;
                            cachCmd[0] = 3;
                            tab.setMode(3);
                            if (!isOnResume) {
                                ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_AIR, cachCmd);
                            }
                            // Fixed zone levels for this preset in the order fengchi, ear-eye,
                            // temple; they are shown and stored in tab but not sent as separate
                            // zone commands.
                            updateTp(22, 25, 22);
                            break;
                        case R.id.rbMiddleAir:
                            scaleView(rbMiddleAir, 800);
                            isDefaultMode = true;
                            isFirstDIY = true;
                            cachCmd[0] = 2;
                            tab.setMode(2);
                            if (!isOnResume) {
                                ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_AIR, cachCmd);
                            }
                            updateTp(89, 38, 38);
                            break;
                        case R.id.rbStrongAir:
                            scaleView(rbStrongAir, 800);
                            isDefaultMode = true;
                            isFirstDIY = true;
                            cachCmd[0] = 1;
                            tab.setMode(1);
                            if (!isOnResume) {
                                ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_AIR, cachCmd);
                            }
                            updateTp(82, 95, 82);
                            break;
                        case R.id.rbLoopAir:
                            scaleView(rbLoopAir, 800);
                            isDefaultMode = true;
                            isFirstDIY = true;
                            tab.setMode(0);
                            if (!isOnResume) {
                                ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_AIR, cachCmd);
                            }
                            updateTp(50, 50, 50);
                            break;
                    }
                }
            }
        });

        // All three seek bars share one listener, which tells them apart by view id.
        sbEarEye.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sbTemple.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sbFengchi.setOnSeekBarChangeListener(onSeekBarChangeListener);
        // Always true here because tpListener was assigned just above.
        if (tpListener != null) {
            Log.i("cqc", "tpListener=" + sbEarEye);
            tpEarEye.setOnProgressChangedListener(tpListener);
            tpTemple.setOnProgressChangedListener(tpListener);
            tpFengchi.setOnProgressChangedListener(tpListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered under the class name on resume and removed in onPause, so onCall only arrives
        // while the fragment is in the foreground.
        MiddleWare.getInstance().registerListener(EnableButtonEntry.class, getClass().getName(), this);
        isOnResume = true;
        // Without a tab there is nothing to restore; isOnResume is cleared so later taps still
        // send commands.
        if (tab == null) {
            isOnResume = false;
            return;
        }
        checkedIsOpen();
        // Each check call fires the checked-change listener while isOnResume is true, so the radio
        // state and zone controls are rebuilt without writing to the device. Mode 2, for example,
        // checks rbMiddleAir, which also slides the controls to 89, 38, 38 before the stored
        // values below are applied.
        if (tab.getMode() == 0) {
            rgAirModeDefault.check(R.id.rbLoopAir);
        } else if (tab.getMode() == 1) {
            rgAirModeDefault.check(R.id.rbStrongAir);
        } else if (tab.getMode() == 2) {
            rgAirModeDefault.check(R.id.rbMiddleAir);
        } else if (tab.getMode() == 3) {
            rgAirModeDefault.check(R.id.rbWeakAir);
        } else if (tab.getMode() == 4) {
            rgAirModeDefault.clearCheck();
        } else if (tab.getMode() == 5) {
            rgAirModeDefault.check(R.id.rbMiddleAirP);
        }
        // The stored zone values are applied after the radio state, so custom levels saved in tab
        // win over any preset values the listener just set.
        sbEarEye.setProgress(tab.getEarEye());
        sbFengchi.setProgress(tab.getFengchi());
        sbTemple.setProgress(tab.getTemple());
        tpEarEye.setProgress(tab.getEarEye());
        tpFengchi.setProgress(tab.getFengchi());
        tpTemple.setProgress(tab.getTemple());
        // From here on, checked changes come from the user and send commands again.
        isOnResume = false;

    }

    /**
     * Must be called before the fragment is used; the zone listeners and onResume read and write
     * this object.
     */
    public void setTab(ApView tab) {
        this.tab = tab;
    }

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            //nothing to do
        }

        // While one seek bar is dragged, the presets and the other two bars are disabled, so only
        // one zone change is in flight at a time.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Timber.e("seekBar: startTracking");
            rbWeakAir.setEnabled(false);
            rbMiddleAir.setEnabled(false);
            rbMiddleAirP.setEnabled(false);
            rbStrongAir.setEnabled(false);
            rbLoopAir.setEnabled(false);
            switch (seekBar.getId()) {
                case R.id.seekbar_fengchi:
                    sbTemple.setEnabled(false);
                    sbEarEye.setEnabled(false);
                    break;
                case R.id.seekbar_ear_eye:
                    sbFengchi.setEnabled(false);
                    sbTemple.setEnabled(false);
                    break;
                case R.id.seekbar_temple:
                    sbEarEye.setEnabled(false);
                    sbFengchi.setEnabled(false);
                    break;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Every registered EnableButtonEntry listener is notified, this fragment included
            // while resumed; its onCall disables all controls and re-enables them after 500 ms,
            // undoing the locks set at drag start.
            MiddleWare.getInstance().notifyForAll(new EnableButtonEntry());
            if (isDefaultMode) {
                rgAirModeDefault.clearCheck();
            }
            isDefaultMode = false;
            // All zone images are hidden, and only the image of the bar just released is shown
            // again below.
            imgEarEye.setVisibility(View.INVISIBLE);
            imgTemple.setVisibility(View.INVISIBLE);
            imgFengchi.setVisibility(View.INVISIBLE);
            // Same command layout as the touch-control path: a custom-mode command {4, 2, 1}
            // first, then the level, where progress 0 gives 1 and 37 gives 4.
            int[] cachCmdAir = {4, 2, 1};
            int progress = seekBar.getProgress();
            int tempProgress = progress / 10 + 1;
            int[] cachCmdAirDIY = {tempProgress, 0, 0};
            switch (seekBar.getId()) {
                case R.id.seekbar_fengchi:
                    imgFengchi.setVisibility(View.VISIBLE);
                    tab.setFengchi(progress);
                    // As in the touch path, the first custom change after a preset sends the mode
                    // command and delays the zone level by 500 ms; later ones write it at once.
                    if (!isDefaultMode && isFirstDIY) {
                        ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_AIR, cachCmdAir);
                        Message message2 = innerHandler.obtainMessage(1, cachCmdAirDIY);
                        innerHandler.sendMessageDelayed(message2, 500);
                        isFirstDIY = false;
                    } else {
                        ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_AIR_FENGCHI, cachCmdAirDIY);
                    }
                    break;
                case R.id.seekbar_ear_eye:
                    imgEarEye.setVisibility(View.VISIBLE);
                    tab.setEarEye(progress);
                    if (!isDefaultMode && isFirstDIY) {
                        ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_AIR, cachCmdAir);
                        Message message = innerHandler.obtainMessage(0, cachCmdAirDIY);
                        innerHandler.sendMessageDelayed(message, 500);
                        isFirstDIY = false;
                    } else {
                        ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_AIR_EAREYE, cachCmdAirDIY);
                    }
                    break;
                case R.id.seekbar_temple:
                    imgTemple.setVisibility(View.VISIBLE);
                    tab.setTemple(progress);
                    if (!isDefaultMode && isFirstDIY) {
                        ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_AIR, cachCmdAir);
                        Message message3 = innerHandler.obtainMessage(2, cachCmdAirDIY);
                        innerHandler.sendMessageDelayed(message3, 500);
                        isFirstDIY = false;
                    } else {
                        ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_AIR_TEMPLE, cachCmdAirDIY);
                    }
                    break;
            }
            tab.setMode(4);
        }
    };

    /**
     * Static and holding the fragment only weakly, so delayed messages do not keep a destroyed
     * fragment in memory; a message whose fragment is gone is dropped.
     */
    static class InnerHandler extends Handler {
        private WeakReference<AirPressureFragment> weakReference;

        public InnerHandler(AirPressureFragment airPressureFragment) {
            weakReference = new WeakReference<AirPressureFragment>(airPressureFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AirPressureFragment airPressureFragment = weakReference.get();
            if (airPressureFragment != null) {
                // msg.what picks the zone command (0 ear-eye, 1 fengchi, 2 temple), and msg.obj
                // carries the {level, 0, 0} payload built by the listener.
                switch (msg.what) {
                    case 0://耳目
                        ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_AIR_EAREYE, (int[]) msg.obj);
                        break;
                    case 1://风池
                        ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_AIR_FENGCHI, (int[]) msg.obj);
                        break;
                    case 2://太阳穴
                        ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_AIR_TEMPLE, (int[]) msg.obj);
                        break;
                }
            }
        }
    }

    /**
     * Disables every preset and seek bar, then posts one re-enable after the given milliseconds.
     * Removing the pending runnable first means repeated calls restart the timer: calls at 0 ms
     * and 300 ms with 500 re-enable at 800 ms, not 500 ms.
     */
    private void disableButtons(long times) {
        if (enableRunnable == null) {
            enableRunnable = new Runnable() {
                @Override
                public void run() {
                    rbWeakAir.setEnabled(true);
                    rbMiddleAir.setEnabled(true);
                    rbMiddleAirP.setEnabled(true);
                    rbStrongAir.setEnabled(true);
                    rbLoopAir.setEnabled(true);
                    sbFengchi.setEnabled(true);
                    sbEarEye.setEnabled(true);
                    sbTemple.setEnabled(true);
                }
            };
        }
        innerHandler.removeCallbacks(enableRunnable);
        rbWeakAir.setEnabled(false);
        rbMiddleAir.setEnabled(false);
        rbMiddleAirP.setEnabled(false);
        rbStrongAir.setEnabled(false);
        rbLoopAir.setEnabled(false);
        sbFengchi.setEnabled(false);
        sbEarEye.setEnabled(false);
        sbTemple.setEnabled(false);
        innerHandler.postDelayed(enableRunnable, times);
    }

    /**
     * Plays a pop from 70% to full size on both axes and keeps the view disabled while the
     * animation runs, so it cannot be tapped again mid-animation.
     */
    private void scaleView(final View targetView, long duration) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(targetView, "scaleX", 0.7f, 1f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(targetView, "scaleY", 0.7f, 1f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                targetView.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                targetView.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.setDuration(400);
        set.start();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onCall(EnableButtonEntry enableButtonEntry) {

        disableButtons(500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Clears pending re-enable runnables and delayed zone writes before the views go away, then
     * undoes the EventBus registration made in initEvent.
     */
    @Override
    public void onDestroyView() {
        if (innerHandler != null) {
            innerHandler.removeCallbacksAndMessages(null);
        }
        innerHandler = null;
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

        MiddleWare.getInstance().unRegisterListener(EnableButtonEntry.class, getClass().getName());
    }

    @Subscribe
    public void onEvent(DreamEvent dreamEvent) {
        // Events are ignored unless receiveReport is true.
        if (!receiveReport) {
            return;
        }
    }
}
