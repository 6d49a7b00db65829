/*
 * A fragment that drives music playback on a remote device: its Last, Next, Play, volume and
 * storage controls each build a three-int command and pass it to ProtocolTool.blueWrite. The play
 * checkbox, the wave animation and the shared McView tab all mirror the play state. DreamEvent
 * reports from EventBus overwrite that state, except while the Next press animation runs.
 * MiddleWare EnableButtonEntry callbacks lock the transport buttons briefly through a runnable
 * posted on innerHandler. initData must run before initView so the handler exists, and isOnResume
 * keeps listeners from sending while widgets are set from stored state.
 */
package com.custom.musi.view.fragments.machine;

import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.custom.musi.widget.McView;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

public class MusicFragment extends BaseFragment implements MiddleWare.MiddleWareListener<EnableButtonEntry>, View.OnTouchListener {

    private final String TAG = "MusicFragment";
    private RadioGroup rgTfInward;
    private View contentView;
    private FrameLayout frameLayout;
    private ImageView imageView;
    private CheckBox cbVoice;
    private ImageButton btLast;
    private ImageButton btNext;
    private CheckBox cbPlay;
    private LinearLayout llVolume;
    private ImageButton btIncrease;
    private ImageButton btDecrease;
    private SeekBar voiceSeek;
    /**
     * Frame animation taken from the wave image's background in initView; it is started and
     * stopped in step with the play state.
     */
    private AnimationDrawable animPlay;
    /**
     * Shared state holder supplied by setTab; handlers write its open flag and storage type, and
     * onResume reads them back into the widgets.
     */
    private McView tab;
    private InnerHandler innerHandler;
    /**
     * Raised while widgets are changed by code, so listeners that check it skip sending a command;
     * it is set inside onResume's restore and around one setChecked call in the Last/Next handler.
     */
    private boolean isOnResume;
    private boolean receiveReport = true; // false while the button animation runs
    /**
     * Created on the first disableButtons call and then reused, so removeCallbacks can find and
     * cancel the pending re-enable.
     */
    private Runnable enableRunnable;

    /**
     * Kept apart from pressAnimation because only this set gets the listener that pauses report
     * handling.
     */
    private AnimationSet nextPressAnimation;
    private AnimationSet pressAnimation;


    public MusicFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_music, container, false);
    }

    @Override
    public void initData() {
        innerHandler = new InnerHandler(this);
    }

    private void startAnimation() {
        if (!animPlay.isRunning()) {
            animPlay.start();
        }

    }

    private void stopAnimation() {
        animPlay.stop();
    }


    @Override
    public void initView() {
        rgTfInward = ViewHolder.get(rootView, R.id.rgTfInward);
        frameLayout = ViewHolder.get(rootView, R.id.container_wave);
        imageView = ViewHolder.get(rootView, R.id.img_wave);
        cbVoice = ViewHolder.get(rootView, R.id.cbVoice);
        btLast = ViewHolder.get(rootView, R.id.btLast);
        btNext = ViewHolder.get(rootView, R.id.btNext);
        cbPlay = ViewHolder.get(rootView, R.id.cbPlay);
        llVolume = ViewHolder.get(rootView, R.id.llVolume);
        btIncrease = ViewHolder.get(rootView, R.id.btIncrease);
        btDecrease = ViewHolder.get(rootView, R.id.btDecrease);
        voiceSeek = ViewHolder.get(rootView, R.id.voice_seekbar);
        // The cast requires the wave image's background in the layout to be an AnimationDrawable;
        // otherwise a ClassCastException is thrown here.
        animPlay = (AnimationDrawable) imageView.getBackground();
        // Locks the transport buttons and posts their re-enable with no delay, so they become
        // usable on the handler's next message pass; innerHandler must already exist from
        // initData.
        disableButtons(0);
        // the storage selector is hidden for the French locale
        Locale curLocale = getResources().getConfiguration().locale;
        // Locale.FRANCE equals only French as used in France, so other French locales, such as
        // Canadian French, keep the selector.
        if (Locale.FRANCE.equals(curLocale)) {
            rgTfInward.setVisibility(View.GONE);
        }
    }
    @Override
    public void initEvent() {
        // Paired with the unregister in onDestroyView; EventBus throws if the same subscriber is
        // registered twice.
        EventBus.getDefault().register(this);
        rgTfInward.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // RadioGroup reports -1 when its selection is cleared, and nothing is sent then.
                if (checkedId != -1) {
                    if (((RadioButton) ViewHolder.get(rootView, checkedId)).isChecked()) {
                        int[] cachCmd = {0x00, 0x01, 0x00};
                        switch (checkedId) {
                            case R.id.rbTf:
                                // Choosing TF sends first byte 0x0B and stores type 1 on tab;
                                // choosing inward sends 0x0C and type 2, the same numbers onResume
                                // reads back.
                                cachCmd[0] = 0x0B;
                                tab.setStorageType(1);
                                break;
                            case R.id.rbInward:
                                cachCmd[0] = 0x0C;
                                tab.setStorageType(2);
                                break;
                        }
                        // When onResume re-checks the stored button, isOnResume is true, so the
                        // choice is not sent to the device again.
                        if (!isOnResume)
                            ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_MUSIC, cachCmd);
                    }
                }
            }
        });
        cbVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Timber.e("cbVoiceWidth:" + cbVoice.getWidth() + "\n" +
                            "cbVoiceHeight:" + cbVoice.getHeight());
                    llVolume.setVisibility(View.VISIBLE);
                } else {
                    llVolume.setVisibility(View.GONE);
                }
            }
        });

        btLast.setOnClickListener(lastNextOnClickListener);
        btNext.setOnClickListener(lastNextOnClickListener);

        cbPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CompoundButton toggles its checked state before onClick fires, so isChecked here
                // is the new state: checking starts the wave, marks tab open and enables the
                // storage buttons, while unchecking reverses all three.
                int[] cachCmd = {0x01, 0x00, 0x00};
                if (cbPlay.isChecked()) {
                    cachCmd[1] = 0x01;
                    startAnimation();
                    tab.setOpen(true);
                    rgTfInward.findViewById(R.id.rbTf).setEnabled(true);
                    rgTfInward.findViewById(R.id.rbInward).setEnabled(true);
                } else {
                    cachCmd[1] = 0x01;
                    stopAnimation();
                    tab.setOpen(false);
                    rgTfInward.findViewById(R.id.rbTf).setEnabled(false);
                    rgTfInward.findViewById(R.id.rbInward).setEnabled(false);
                }
                if (!isOnResume)
                    ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_MUSIC, cachCmd);
            }
        });

        cbPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        btDecrease.setOnClickListener(volumeOnClickListener);
        btIncrease.setOnClickListener(volumeOnClickListener);


        // Each set wraps its own loaded copy of R.anim.button_anim, so Next and the other buttons
        // animate independently.
        nextPressAnimation = new AnimationSet(true);
        pressAnimation = new AnimationSet(true);
        Animation nextPressScale = AnimationUtils.loadAnimation(getActivity(), R.anim.button_anim);
        Animation pressScale = AnimationUtils.loadAnimation(getActivity(), R.anim.button_anim);
        nextPressAnimation.addAnimation(nextPressScale);
        pressAnimation.addAnimation(pressScale);
        nextPressAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // While the Next button's press animation runs, device status reports are ignored
                // so a stale report cannot flip the play state the click just set. Only
                // nextPressAnimation has this listener; pressAnimation, used for Last and Play,
                // does not toggle receiveReport.
                receiveReport = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reports resume once the scale finishes; a report that arrived during it was
                // dropped, not queued.
                receiveReport = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // These touch listeners only add the press animation; onTouch returns false, so the click
        // listeners above still fire.
        cbPlay.setOnTouchListener(this);
        btNext.setOnTouchListener(this);
        btLast.setOnTouchListener(this);

        // 调节音量
        voiceSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Integer division turns progress into a level: progress 0 to 5 gives level 0 and
                // first byte 0xA0, progress 40 gives level 6 and 0xA6, and levels 15 and 16 both
                // send 0xAF. A level outside 0 to 16 matches no case and leaves the first byte
                // 0x00.
                int p = seekBar.getProgress() / 6;
                Log.i("rrr", "p=" + p);
                Log.i("rrr", "十六进制=" + Integer.toHexString(p));
                int[] cachCmd = {0x00, 0x01, 0x00};
                switch (p) {
                    case 0:
                        cachCmd[0] = 0xA0;
                        break;
                    case 1:
                        cachCmd[0] = 0xA1;
                        break;
                    case 2:
                        cachCmd[0] = 0xA2;
                        break;
                    case 3:
                        cachCmd[0] = 0xA3;
                        break;
                    case 4:
                        cachCmd[0] = 0xA4;
                        break;
                    case 5:
                        cachCmd[0] = 0xA5;
                        break;
                    case 6:
                        cachCmd[0] = 0xA6;
                        break;
                    case 7:
                        cachCmd[0] = 0xA7;
                        break;
                    case 8:
                        cachCmd[0] = 0xA8;
                        break;
                    case 9:
                        cachCmd[0] = 0xA9;
                        break;
                    case 10:
                        cachCmd[0] = 0xAA;
                        break;
                    case 11:
                        cachCmd[0] = 0xAB;
                        break;
                    case 12:
                        cachCmd[0] = 0xAC;
                        break;
                    case 13:
                        cachCmd[0] = 0xAD;
                        break;
                    case 14:
                        cachCmd[0] = 0xAE;
                        break;
                    case 15:
                        cachCmd[0] = 0xAF;
                        break;
                    case 16:
                        cachCmd[0] = 0xAF;
                        break;
                }
                // Sent once, when the user lifts the finger from the bar, not on each progress
                // step, and without the isOnResume guard.
                ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_MUSIC, cachCmd);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        Log.i("cqc", "onResume");
        // Keyed by this class's name, the same key onPause passes when unregistering.
        MiddleWare.getInstance().registerListener(EnableButtonEntry.class, this.getClass().getName(), this);
        isOnResume = true;

        // Without a tab there is nothing to restore, so the flag is cleared at once.
        if (tab == null) {
            isOnResume = false;
        } else {
            // setChecked does not fire cbPlay's click listener, and the storage check below is
            // muted by isOnResume, so restoring sends no commands.
            cbPlay.setChecked(tab.isOpen());
            if (tab.getStorageType() == 1) {
                rgTfInward.check(R.id.rbTf);
            } else if (tab.getStorageType() == 2) {
                rgTfInward.check(R.id.rbInward);
            }
            if (cbPlay.isChecked()) {
                startAnimation();
            } else {
                stopAnimation();
            }
            isOnResume = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MiddleWare.getInstance().unRegisterListener(EnableButtonEntry.class, this.getClass().getName());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCall(EnableButtonEntry enableButtonEntry) {
        // Each EnableButtonEntry locks the buttons for 500 ms; a second one before then restarts
        // the wait, e.g. calls at 0 and 300 ms re-enable them at 800 ms.
        disableButtons(500);
    }


    private View.OnClickListener lastNextOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Last sends first byte 0x06 and Next 0x05; only these two buttons are given this
            // listener.
            int[] cachCmd = {0x00, 0x01, 0x00};
            switch (v.getId()) {
                case R.id.btLast:
                    cachCmd[0] = 0x06;
                    break;
                case R.id.btNext:
                    cachCmd[0] = 0x05;
                    break;
            }
            //自动播放
            RadioButton rbTf = rgTfInward.findViewById(R.id.rbTf);
            // With TF selected, the play box is checked under the isOnResume flag, as onResume
            // does when restoring.
            if (rbTf.isChecked()) {
                isOnResume = true;
                cbPlay.setChecked(true);
                isOnResume = false;
                rgTfInward.findViewById(R.id.rbTf).setEnabled(true);
                rgTfInward.findViewById(R.id.rbInward).setEnabled(true);
            }
            // A track skip always leaves the UI in the playing state (play checked, wave running,
            // tab open, storage buttons enabled) before the command goes out.
            cbPlay.setChecked(true);
            startAnimation();
            tab.setOpen(true);
            rgTfInward.findViewById(R.id.rbTf).setEnabled(true);
            rgTfInward.findViewById(R.id.rbInward).setEnabled(true);
            ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_MUSIC, cachCmd);
        }
    };
    private View.OnClickListener volumeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Increase sends first byte 0x07 and Decrease 0x0A; the seek bar position is not
            // changed here.
            int[] cachCmd = {0x00, 0x01, 0x00};
            switch (v.getId()) {
                case R.id.btIncrease:
                    cachCmd[0] = 0x07;
                    break;
                case R.id.btDecrease:
                    cachCmd[0] = 0x0A;
                    break;
            }

            ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_MUSIC, cachCmd);

        }
    };

    /**
     * Handler bound to the creating thread's looper, used to post and cancel enableRunnable; it
     * holds the fragment only through a weak reference.
     */
    private static class InnerHandler extends Handler {
        private WeakReference<MusicFragment> weakReference;

        public InnerHandler(MusicFragment musicFragment) {
            weakReference = new WeakReference<>(musicFragment);
        }
    }

    @Override
    public void onDestroyView() {
        // Pending re-enable posts are dropped so they cannot reach the views after they are torn
        // down; with the handler then nulled, disableButtons must not run after this point.
        if (innerHandler != null) {
            innerHandler.removeCallbacksAndMessages(null);
        }
        innerHandler = null;
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * times is the delay in milliseconds before the five buttons are enabled again; the storage
     * radio buttons and the volume bar are left as they are.
     */
    private void disableButtons(long times) {
        if (enableRunnable == null) {
            enableRunnable = new Runnable() {
                @Override
                public void run() {
                    btLast.setEnabled(true);
                    cbPlay.setEnabled(true);
                    btNext.setEnabled(true);
                    btIncrease.setEnabled(true);
                    btDecrease.setEnabled(true);
                }
            };
        }
        // Removing the earlier post first keeps one re-enable pending, so the lock ends times
        // after the latest call.
        innerHandler.removeCallbacks(enableRunnable);
        btLast.setEnabled(false);
        cbPlay.setEnabled(false);
        btNext.setEnabled(false);
        btIncrease.setEnabled(false);
        btDecrease.setEnabled(false);
        innerHandler.postDelayed(enableRunnable, times);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * The click handlers and onEvent use tab directly, so it has to be set before they run; only
     * onResume checks it for null.
     */
    public void setTab(McView tab) {
        this.tab = tab;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only ACTION_UP starts a press animation, so the scale plays as the finger lifts; down
        // and move events do nothing.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                if (view.getId() == R.id.btLast) {
                    btLast.startAnimation(pressAnimation);
                }
                if (view.getId() == R.id.btNext) {
                    // Next uses the set whose listener pauses report handling while it runs.
                    btNext.startAnimation(nextPressAnimation);
                }
                if (view.getId() == R.id.cbPlay) {
                    cbPlay.startAnimation(pressAnimation);
                }
                break;
            default:
                break;
        }
        return false;
    }


    @Subscribe
    public void onEvent(DreamEvent dreamEvent) {
        // Reports arriving while the Next animation runs are discarded; otherwise mp3 status "00"
        // is taken as stopped and any other value as playing.
        if (receiveReport) {
            Log.i("cqc88", "dreamEvent=" + dreamEvent.toString());
            if (dreamEvent.getMp3_status().equals("00")) {
                // Applies the same UI changes as the play click handler but sends no command,
                // since this change came from the device.
                cbPlay.setChecked(false);
                stopAnimation();
                tab.setOpen(false);
                rgTfInward.findViewById(R.id.rbTf).setEnabled(false);
                rgTfInward.findViewById(R.id.rbInward).setEnabled(false);
            } else {
                cbPlay.setChecked(true);
                startAnimation();
                tab.setOpen(true);
                rgTfInward.findViewById(R.id.rbTf).setEnabled(true);
                rgTfInward.findViewById(R.id.rbInward).setEnabled(true);
            }
        }

    }
}
