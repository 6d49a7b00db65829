/*
 * Lets the user pick a preset air-pressure mode from a radio group or tune three separate strength
 * sliders. The chosen mode and slider values are kept in a shared ApView, and slider changes go to
 * the device through ProtocolTool.blueWrite. onResume copies the ApView state back into the
 * controls while isOnResume mutes the radio listener, so restoring the screen does not count as a
 * user choice. A preset click sets the ApView mode and marks the next slider release as the first
 * custom one. That first release sends a DATA_DREAM_AIR command, then sends the area command 100
 * ms later through InnerHandler; later releases send only the area command, and disableButtons
 * locks every control for a short window after each action.
 */
package com.custom.musi.view.fragments.machine;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.custom.musi.R;
import com.custom.musi.base.BaseFragment;
import com.custom.musi.protocal.ProtocolTool;
import com.custom.musi.util.ViewHolder;
import com.custom.musi.widget.ApView;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class UEAirPressureFragment extends BaseFragment{

    private static final String TAG = "UEAirPressureFragment";

    /**
     * Length of the lock window that disableButtons applies after each press or slider release, in
     * milliseconds.
     */
    private static final long DISABLE_PRESS_TIME = 200;//ms
    private RadioGroup rgAirModeDefault;
    private RadioButton rbWeakAir;
    private RadioButton rbMiddleAir;
    private RadioButton rbMiddleAirP;
    private RadioButton rbStrongAir;
    private RadioButton rbLoopAir;
    private ImageView imgEarEye;
    private ImageView imgFengchi;
    private ImageView imgTemple;
    private SeekBar sbEarEye;
    private SeekBar sbFengchi;
    private SeekBar sbTemple;
    /**
     * True until the first slider release after a preset. That release sends DATA_DREAM_AIR before
     * the area value and sets this to false; every handled preset click sets it back to true.
     */
    boolean isFirstDIY = true;
    /**
     * True while a preset is active. The first slider release clears the radio check once and sets
     * this to false, so later releases skip clearCheck.
     */
    private boolean isDefaultMode = true;
    /**
     * Created in initData and used by disableButtons and the delayed area writes, so it must exist
     * before any control is touched.
     */
    private InnerHandler innerHandler;
    /**
     * Shared state holder supplied through setTab. The listeners read and write it without a null
     * check, so it has to be set before the user can interact.
     */
    private ApView tab;
    /**
     * True only while onResume runs, so the radio listener ignores the programmatic check() calls
     * made there.
     */
    private boolean isOnResume;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_air_pressure,container,false);
    }
    @Override
    public void initData() {
        // Passing this gives the handler a weak reference, so delayed messages still queued do not
        // keep the fragment alive.
        innerHandler = new InnerHandler(this);
    }
    @Override
    public void initView() {
        rgAirModeDefault = (RadioGroup) ViewHolder.get(rootView, R.id.rgAirModeDefault);
        rbWeakAir = (RadioButton)ViewHolder.get(rootView, R.id.rbWeakAir);
        rbMiddleAir = (RadioButton)ViewHolder.get(rootView, R.id.rbMiddleAir);
        rbMiddleAirP = (RadioButton)ViewHolder.get(rootView, R.id.rbMiddleAirP);
        rbStrongAir = (RadioButton)ViewHolder.get(rootView, R.id.rbStrongAir);
        rbLoopAir = (RadioButton)ViewHolder.get(rootView, R.id.rbLoopAir);
        imgEarEye = (ImageView)ViewHolder.get(rootView, R.id.img_earEye);
        imgFengchi = (ImageView)ViewHolder.get(rootView, R.id.img_fengchi);
        imgTemple = (ImageView)ViewHolder.get(rootView, R.id.img_temple);
        sbEarEye = (SeekBar) ViewHolder.get(rootView, R.id.seekbar_ear_eye);
        sbFengchi = (SeekBar) ViewHolder.get(rootView, R.id.seekbar_fengchi);
        sbTemple = (SeekBar) ViewHolder.get(rootView, R.id.seekbar_temple);
        // Drawables are attached only after all the buttons above have been looked up.
        initRadioButtonDrawable();
        // The button stays hidden, but onResume can still check it when the ApView mode is 5.
        rbMiddleAirP.setVisibility(View.GONE);
    }

    /**
     * setCompoundDrawables uses each drawable's own bounds rather than its intrinsic size, so
     * every icon is given a fixed dp40 square before being placed above its button text.
     */
    private void initRadioButtonDrawable() {
        Drawable weakDraw = getResources().getDrawable(R.drawable.dream_ic_weak_selector);
        Drawable normalDraw = getResources().getDrawable(R.drawable.dream_ic_normal_selector);
        // A separate Drawable object is loaded for the hidden button, since bounds are set per
        // object.
        Drawable normalDrawP = getResources().getDrawable(R.drawable.dream_ic_normal_selector);
        Drawable strongDraw = getResources().getDrawable(R.drawable.dream_ic_strong_selector);
        Drawable loopDraw = getResources().getDrawable(R.drawable.dream_ic_loop_selector);

        weakDraw.setBounds(0,0,getResources().getDimensionPixelSize(R.dimen.dp40),getResources().getDimensionPixelSize(R.dimen.dp40));
        normalDraw.setBounds(0,0,getResources().getDimensionPixelSize(R.dimen.dp40),getResources().getDimensionPixelSize(R.dimen.dp40));
        normalDrawP.setBounds(0,0,getResources().getDimensionPixelSize(R.dimen.dp40),getResources().getDimensionPixelSize(R.dimen.dp40));
        strongDraw.setBounds(0,0,getResources().getDimensionPixelSize(R.dimen.dp40),getResources().getDimensionPixelSize(R.dimen.dp40));
        loopDraw.setBounds(0,0,getResources().getDimensionPixelSize(R.dimen.dp40),getResources().getDimensionPixelSize(R.dimen.dp40));

        rbWeakAir.setCompoundDrawables(null,weakDraw,null,null);
        rbMiddleAir.setCompoundDrawables(null,normalDraw,null,null);
        rbMiddleAirP.setCompoundDrawables(null,normalDrawP,null,null);
        rbStrongAir.setCompoundDrawables(null,strongDraw,null,null);
        rbLoopAir.setCompoundDrawables(null,loopDraw,null,null);
    }

    @Override
    public void initEvent() {
        // Maps each preset button to an ApView mode: weak 3, middle 2, hidden middle 5, strong 1,
        // loop 0. Mode 4 is left for custom slider settings.
        rgAirModeDefault.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ignores checks made by onResume while it restores the saved mode.
                if (isOnResume) return;
                int[] cachCmd = new int[]{0,2,1};
                Timber.e("rgAirMode: in !");
                //先判断是否是手动点击
                if (checkedId == -1) return;
                // Continues only if the view for checkedId reports itself checked.
                if (!((RadioButton)rgAirModeDefault.findViewById(checkedId)).isChecked()) return;
                switch (checkedId) {
                    case R.id.rbWeakAir:
                        // Selecting a preset resets the custom-slider sequence, so the next slider
                        // release again sends DATA_DREAM_AIR first.
                        isFirstDIY = true;
                        // Locks all controls for 200 ms, then plays the 0.8 s pop-in on the
                        // pressed button.
                        disableButtons(DISABLE_PRESS_TIME);
                        scaleView(rbWeakAir,800);
                        isDefaultMode = true;
                        cachCmd[0] = 3;
                        tab.setMode(3);
                        break;
                    // This case does not call disableButtons, unlike the visible presets.
                    case R.id.rbMiddleAirP:
                        scaleView(rbMiddleAirP,800);
                        isDefaultMode = true;
                        isFirstDIY = true;
                        cachCmd[0] = 2;
                        tab.setMode(5);
                        break;
                    case R.id.rbMiddleAir:
                        isFirstDIY = true;
                        disableButtons(DISABLE_PRESS_TIME);
                        scaleView(rbMiddleAir,800);
                        isDefaultMode = true;
                        cachCmd[0] = 2;
                        tab.setMode(2);
                        break;
                    case R.id.rbStrongAir:
                        isFirstDIY = true;
                        disableButtons(DISABLE_PRESS_TIME);
                        scaleView(rbStrongAir,800);
                        isDefaultMode = true;
                        cachCmd[0] = 1;
                        tab.setMode(1);
                        break;
                    case R.id.rbLoopAir:
                        isFirstDIY = true;
                        disableButtons(DISABLE_PRESS_TIME);
                        scaleView(rbLoopAir,800);
                        isDefaultMode = true;
                        tab.setMode(0);
                        break;
                    default:
                        break;
                }
            }
        });


        // One shared listener serves all three sliders and tells them apart by view id.
        sbEarEye.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sbTemple.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sbFengchi.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        isOnResume = true;
        if (tab == null) {
            isOnResume = false;
            return;
        }
        // Example: mode 2 checks rbMiddleAir, and mode 4 (custom sliders) clears all checks. Any
        // value outside 0 to 5 leaves the radio group as it was.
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
        // setProgress only fires onProgressChanged, which is empty, so restoring values sends no
        // command.
        sbEarEye.setProgress(tab.getEarEye());
        sbFengchi.setProgress(tab.getFengchi());
        sbTemple.setProgress(tab.getTemple());
        // Cleared last so the listener responds to user clicks again.
        isOnResume = false;
    }

    /**
     * The start of a drag locks the preset buttons and the other two sliders. The release sends
     * the value and marks the mode as custom.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Timber.e("seekBar: startTracking");
            // These stay disabled until a disableButtons call on release schedules their
            // re-enable.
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
                default:
                    break;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // clearCheck reaches the radio listener with -1, which returns early, so clearing the
            // check does not change the ApView mode. The mode is set to 4 at the end of this
            // method instead.
            if (isDefaultMode) rgAirModeDefault.clearCheck();
            // Because this is now false, the branches below depend only on isFirstDIY.
            isDefaultMode = false;
            // Hides all three markers so that only the marker for the released slider is shown
            // below.
            imgEarEye.setVisibility(View.INVISIBLE);
            imgTemple.setVisibility(View.INVISIBLE);
            imgFengchi.setVisibility(View.INVISIBLE);
            // Payload for the DATA_DREAM_AIR command sent before the first custom area value.
            int[] cachCmdAir = new int[]{4, 2, 1};
            int progress = seekBar.getProgress();
            // Maps progress to a level: 0 to 9 give 1 and 10 to 19 give 2. For example, 35 gives
            // 35/10+1 = 4.
            int tempProgress = progress/10+1;
            int[] cachCmdAirDIY = new int[]{tempProgress,0,0};
            //机身风力 0和模式 1 应该连续发送
            switch (seekBar.getId()) {
                case R.id.seekbar_ear_eye:
                    imgEarEye.setVisibility(View.VISIBLE);
                    disableButtons(DISABLE_PRESS_TIME);
                    tab.setEarEye(progress);
                    // After the first custom release, only the area command is sent.
                    if (isDefaultMode || !isFirstDIY)
                        ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_AIR_EAREYE, cachCmdAirDIY); //耳眼风力
                    else {
                        // On the first custom release, DATA_DREAM_AIR is sent now and the area
                        // level 100 ms later, so the two writes go out in sequence rather than
                        // together.
                        ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_AIR, cachCmdAir); //机身风力
                        // The values 0, 1 and 2 for what select the ear-eye, fengchi and temple
                        // commands in InnerHandler; obj carries the level array.
                        Message message = innerHandler.obtainMessage(0, cachCmdAirDIY);
                        innerHandler.sendMessageDelayed(message, 100);
                        isFirstDIY = false;
                    }
                    break;
                case R.id.seekbar_fengchi:
                    imgFengchi.setVisibility(View.VISIBLE);
                    disableButtons(DISABLE_PRESS_TIME);
                    tab.setFengchi(progress);
                    if (isDefaultMode || !isFirstDIY)
                        ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_AIR_FENGCHI, cachCmdAirDIY); //风池风力
                    else {
                        ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_AIR, cachCmdAir); //机身风力
                        Message message = innerHandler.obtainMessage(1, cachCmdAirDIY);
                        innerHandler.sendMessageDelayed(message, 100);
                        isFirstDIY = false;
                    }
                    break;
                case R.id.seekbar_temple:
                    imgTemple.setVisibility(View.VISIBLE);
                    disableButtons(DISABLE_PRESS_TIME);
                    tab.setTemple(progress);
                    if (isDefaultMode || !isFirstDIY)
                        ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_AIR_TEMPLE, cachCmdAirDIY); //太阳穴风力
                    else {
                        ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_AIR, cachCmdAir); //机身风力
                        Message message = innerHandler.obtainMessage(2, cachCmdAirDIY);
                        innerHandler.sendMessageDelayed(message, 100);
                        isFirstDIY = false;
                    }
                    break;
                default:
                    break;
            }
            // Mode 4 makes onResume clear the radio check, showing that slider values are in
            // effect.
            tab.setMode(4);
        }
    };

    /**
     * Runs the delayed area writes on the Looper of the thread that created it. Because of the
     * weak reference, a message that arrives after the fragment is collected is dropped.
     */
    static class InnerHandler extends Handler {
        private WeakReference<UEAirPressureFragment> weakReference;

        public InnerHandler(UEAirPressureFragment airPressureFragment) {
            weakReference = new WeakReference<>(airPressureFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            UEAirPressureFragment airPressureFragment = weakReference.get();
            if (airPressureFragment == null) return;

            switch (msg.what) {
                case 0:
                    // Relocks the controls for another 200 ms as the delayed write goes out. For
                    // example, a release at 0 ms locks until 200 ms, and this message at 100 ms
                    // pushes the re-enable to 300 ms.
                    airPressureFragment.disableButtons(DISABLE_PRESS_TIME);
                    ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_AIR_EAREYE, (int[]) msg.obj); //耳眼风力
                    break;
                case 1:
                    airPressureFragment.disableButtons(DISABLE_PRESS_TIME);
                    ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_AIR_FENGCHI, (int[]) msg.obj); //风池风力
                    break;
                case 2:
                    airPressureFragment.disableButtons(DISABLE_PRESS_TIME);
                    ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_AIR_TEMPLE, (int[]) msg.obj); //太阳穴风力
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Built once by disableButtons and reused, so removeCallbacks can cancel the one pending
     * re-enable.
     */
    private Runnable enableRunnable;
    /**
     * The fragment keeps using this same ApView, and onResume reads it back each time.
     */
    public void setTab(ApView tab) {
        this.tab = tab;
    }

    /**
     * Plays a pop-in from 70% to full size over duration ms, holding full size for the second
     * half, and keeps the view disabled while it starts.
     */
    private void scaleView(final View targetView, long duration) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(targetView, "scaleX", 0.7f, 1f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(targetView, "scaleY", 0.7f, 1f, 1f);
        final AnimatorSet set = new AnimatorSet();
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
        set.setDuration(duration);
        set.start();
    }

    /**
     * 点击时使各个按钮暂时不可用，防止用户狂点造成指令混乱
     * @param times 时间
     */
    private void disableButtons(long times) {
        // Creates the re-enable task lazily on first use.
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
        // Cancels any pending re-enable so repeated calls extend the lock. With a 200 ms time,
        // calls at 0 ms and 150 ms keep everything disabled until 350 ms.
        innerHandler.removeCallbacks(enableRunnable);
        rbWeakAir.setEnabled(false);
        rbMiddleAir.setEnabled(false);
        rbMiddleAirP.setEnabled(false);
        rbStrongAir.setEnabled(false);
        rbLoopAir.setEnabled(false);
        sbFengchi.setEnabled(false);
        sbEarEye.setEnabled(false);
        sbTemple.setEnabled(false);
        // All eight controls come back together when the last scheduled task runs.
        innerHandler.postDelayed(enableRunnable, times);

    }
}
