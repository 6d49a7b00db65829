/*
 * Hosts a device control screen made of a timer label, four tab views that each swap a child
 * fragment into container_dream_main, and a Bluetooth connect indicator. InnerHandler receives the
 * shared Bluetooth service's messages. Each read frame with 0x69 at byte 6 becomes a DreamEvent on
 * EventBus, which this fragment's onEvent shows as remaining minutes and HotCompressFragment uses
 * for its heating switch. Taps on the timer send DATA_DREAM_MODE commands, and the connect label
 * leads to search, enable or disconnect dialogs. While resumed, every EnableButtonEntry from
 * MiddleWare briefly disables all controls through a re-enable runnable posted on innerHandler, so
 * initData must create that handler before initView or initEvent run.
 */
package com.custom.musi.view.fragments.machine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.musi.MiddleWare.MiddleWare;
import com.custom.musi.MiddleWare.entry.EnableButtonEntry;
import com.custom.musi.R;
import com.custom.musi.base.BaseFragment;
import com.custom.musi.bluetooth.BluetoothManager;
import com.custom.musi.bluetooth.BluetoothService;
import com.custom.musi.bluetooth.BluetoothTool;
import com.custom.musi.bluetooth.ble.BluetoothLeService;
import com.custom.musi.event.DreamEvent;
import com.custom.musi.protocal.HexUtils;
import com.custom.musi.protocal.ProtocolTool;
import com.custom.musi.util.BreoUtil;
import com.custom.musi.util.ViewHolder;
import com.custom.musi.view.MainActivity;
import com.custom.musi.widget.ApView;
import com.custom.musi.widget.HcView;
import com.custom.musi.widget.KdView;
import com.custom.musi.widget.McView;
import com.custom.musi.widget.dialog.AlertDialog;

import java.text.MessageFormat;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

/**
 * Handles the four tab clicks itself and takes EnableButtonEntry calls from MiddleWare,
 * registering under its own class name as the key.
 */
public class DreamFragment extends BaseFragment implements View.OnClickListener, MiddleWare.MiddleWareListener<EnableButtonEntry> {
    private static final String TAG = "DreamFragment";
    /**
     * Set from outside through setmListener and cleared in onDetach; the house image opens the
     * disconnect dialog only while this is non-null.
     */
    private OnDreamFragmentInteractionListener mListener;
    private ImageView img_house_dream;
    private TextView tvTimer;
    private View v;
    private HcView tab_hotCompress;
    private KdView tab_knead;
    private ApView tab_airPressure;
    private McView tab_music;
    /**
     * Id of the tab whose child fragment is showing; onClick ignores a tap on this same id, and
     * initEvent seeds it with the hot-compress tab.
     */
    private int lastCheckedViewId;
    private CountDownTimer countDownTimer;
    /**
     * Created in initData and handed to the Bluetooth service as its message target; it also runs
     * the delayed re-enable of the buttons and is nulled in onDestroyView.
     */
    private InnerHandler innerHandler;
    private ImageView img_bt_conned;
    /**
     * Connect label whose text and colour switch between the connected and disconnected look; taps
     * on it go to conned_bt.
     */
    private TextView tv_conned;
    //点击间隔
    public static final long DISABLE_PRESS_TIME = 500;

    /**
     * Cycles the timer setting 15 → 10 → 5 → 15, based on the first run of digits in the label,
     * then sends the new minutes as the middle value of a DATA_DREAM_MODE command.
     */
    private View.OnClickListener timerOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //蓝牙解析协议数组
            int[] cachCmd = new int[]{0, 0, 0};
            Pattern p = Pattern.compile("\\d+");
            Matcher m = p.matcher(tvTimer.getText().toString());

            // find() must run before group(), and the label needs at least one digit, e.g.
            // "12\nMin" yields 12.
            m.find();
            int time = Integer.valueOf(m.group());
            // The ranges also snap in-between values left by countdown reports: 6–9 or 15 go to
            // 10, 1–4 or 10 go to 5, and 11–14 or 5 go to 15. For example, a label of 7 becomes 10
            // and sends {0, 10, 0}.
            if (time == 15 || (time >= 6 && time <= 9)) {
                tvTimer.setText(R.string.num_10);
                cachCmd[1] = 10;
            } else if (time == 10 || (time >= 1 && time <= 4)) {
                tvTimer.setText(R.string.num_5);
                cachCmd[1] = 5;
            } else if (time == 5 || (time >= 11 && time <= 14)) {
                tvTimer.setText(R.string.num_15);
                cachCmd[1] = 15;
            }
            // Sent even when no branch matched (e.g. a label of 0 or 16); the label then stays as
            // it is and the middle value stays 0.
            ProtocolTool.blueWrite(ProtocolTool.COMM_WRITE, ProtocolTool.FLAG_SEND, ProtocolTool.DATA_DREAM_MODE, cachCmd);
        }
    };
    private Animation anim_W2Y;
    private Runnable enableRunnable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dream, container, false);
    }

    @Override
    public String toString() {
        return "DreamFragment{" +
                "mListener=" + mListener +
                ", img_house_dream=" + img_house_dream +
                ", tvTimer=" + tvTimer +
                ", v=" + v +
                ", tab_hotCompress=" + tab_hotCompress +
                ", tab_knead=" + tab_knead +
                ", tab_airPressure=" + tab_airPressure +
                ", tab_music=" + tab_music +
                ", lastCheckedViewId=" + lastCheckedViewId +
                ", countDownTimer=" + countDownTimer +
                ", innerHandler=" + innerHandler +
                ", timerOnClickListener=" + timerOnClickListener +
                ", anim_W2Y=" + anim_W2Y +
                ", enableRunnable=" + enableRunnable +
                '}';
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, since onPause removes it, so EnableButtonEntry calls made
        // while paused never disable the buttons.
        MiddleWare.getInstance().registerListener(EnableButtonEntry.class, getClass().getName(), this);

    }

    @Override
    public void onPause() {
        super.onPause();
        MiddleWare.getInstance().unRegisterListener(EnableButtonEntry.class, getClass().getName());
    }

    @Override
    public void onDestroyView() {
        if (innerHandler != null) {
            // Drops any pending enableRunnable so it cannot touch the views after they are
            // destroyed.
            innerHandler.removeCallbacksAndMessages(null);
        }
        innerHandler = null;
        // Pairs with the register call in initEvent.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && getBaseActivity() != null) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setBackground(R.mipmap.musi_bg);
            }
            // The shown tab takes the shared service's state and data messages.
            if (BluetoothTool.bluetoothService != null) {
                BluetoothTool.bluetoothService.changeHandler(innerHandler);
            }
        }
    }

    @Override
    public void initData() {
        // Must exist before initEvent or initView run, since both pass or post to it.
        innerHandler = new InnerHandler();
        if (getBaseActivity() != null) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setBackground(R.mipmap.musi_bg);
                ((MainActivity) getBaseActivity()).setCurrentFragmentReference(this);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        // A second tap on the tab already shown returns early, so the child fragment is not
        // replaced again.
        if (lastCheckedViewId != v.getId()) {
            lastCheckedViewId = v.getId();
        } else {
            return;
        }
        // All four tabs are cleared before one is selected, so exactly one tab ends up marked
        // selected.
        resetChecked();
        switch (v.getId()) {
            case R.id.hcView:
                //热敷
                tab_hotCompress.setSelected(true);
                // The cast relies on replaceFragment returning an instance of the requested class.
                // setTab gives the child the tab view so it can mirror its on/off state there.
                HotCompressFragment hotCompressFragment = (HotCompressFragment) goToFragment(HotCompressFragment.class, false);
                hotCompressFragment.setTab(tab_hotCompress);
                break;
            case R.id.kdView:
                //揉捏
                tab_knead.setSelected(true);
                KneadFragment kneadFragment = (KneadFragment) goToFragment(KneadFragment.class, false);
                kneadFragment.setTab(tab_knead);
                break;
            case R.id.apView:
                //气压
                tab_airPressure.setSelected(true);
                AirPressureFragment airPressureFragment = (AirPressureFragment) goToFragment(AirPressureFragment.class, false);
                airPressureFragment.setTab(tab_airPressure);
                break;
            case R.id.mcView:
                //音乐疗法
                tab_music.setSelected(true);
                MusicFragment musicFragment = (MusicFragment) goToFragment(MusicFragment.class, false);
                musicFragment.setTab(tab_music);

                break;

            default:
                break;
        }
    }

    @Override
    public void initView() {
        img_house_dream = ViewHolder.get(rootView, R.id.image_house_dream);
        tvTimer = ViewHolder.get(rootView, R.id.text_timer_dream);
        tab_hotCompress = ViewHolder.get(rootView, R.id.hcView);
        tab_knead = ViewHolder.get(rootView, R.id.kdView);
        tab_airPressure = ViewHolder.get(rootView, R.id.apView);
        tab_music = ViewHolder.get(rootView, R.id.mcView);
        tv_conned = ViewHolder.get(rootView, R.id.dream_bt_conned);
        img_bt_conned = ViewHolder.get(rootView, R.id.dream_bt_conned_img);

        // A zero delay disables the five controls and posts their re-enable for the handler's next
        // pass, so they start out enabled.
        disableButtons(0);

    }

    /**
     * Disables the timer label and the four tabs, then re-enables them all after times ms. The
     * runnable is built once and any pending copy is removed first, so repeated calls restart the
     * window: calls at 0 and 300 ms with a 500 ms delay leave the controls off until 800 ms.
     */
    private void disableButtons(long times) {
        if (enableRunnable == null)
            enableRunnable = new Runnable() {
                @Override
                public void run() {
                    tvTimer.setEnabled(true);
                    tab_hotCompress.setEnabled(true);
                    tab_airPressure.setEnabled(true);
                    tab_knead.setEnabled(true);
                    tab_music.setEnabled(true);
                }
            };
        innerHandler.removeCallbacks(enableRunnable);

        tvTimer.setEnabled(false);
        tab_hotCompress.setEnabled(false);
        tab_airPressure.setEnabled(false);
        tab_knead.setEnabled(false);
        tab_music.setEnabled(false);

        innerHandler.postDelayed(enableRunnable, times);
    }


    @Override
    public void initEvent() {
        Timber.d("initEvent: is called");
        BluetoothTool.isAvailable(getBaseActivity());
        // Hands innerHandler to the shared Bluetooth service, so state, read and write messages
        // arrive in InnerHandler.
        BluetoothTool.setUpBluetoothService(getBaseActivity().getApplicationContext(), innerHandler);
        ProtocolTool.setDEVICE(66);
        initView();

        // From here on, DreamEvent posts reach onEvent; onDestroyView unregisters it.
        EventBus.getDefault().register(this);

        img_house_dream.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    showDisConnectDialog();
                }
            }
        });
        tvTimer.setOnClickListener(timerOnClickListener);

        tab_music.setOnClickListener(this);
        tab_hotCompress.setOnClickListener(this);
        tab_airPressure.setOnClickListener(this);
        tab_knead.setOnClickListener(this);

        // The hot-compress tab is the one shown at startup, so a tap on it is ignored.
        lastCheckedViewId = R.id.hcView;
        // Shows the hot-compress child at startup with its tab selected, the same steps onClick
        // takes for that tab.
        resetChecked();
        HotCompressFragment baseFragment = (HotCompressFragment) goToFragment(HotCompressFragment.class, false);
        baseFragment.setTab(tab_hotCompress);
        tab_hotCompress.setSelected(true);


        tv_conned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conned_bt();
            }
        });
    }

    /**
     * With a connected service, offers to disconnect; otherwise it starts a device search if the
     * adapter is on, or asks the user to turn the adapter on.
     */
    private void conned_bt() {
        // 30: connected
        if (BluetoothTool.bluetoothService.getState() == BluetoothService.STATE_CONNECTED) {
            showDisConnectDialog();
        } else {

            if (BluetoothManager.isBluetoothEnabled()) {
                BluetoothTool.searchDevice(this);
            } else {
                Timber.d("蓝牙没开....");
                BluetoothTool.enableBluetooth(this, MainActivity.REQUEST_ENABLE_BT);
            }
        }
    }

    /**
     * Handles the Bluetooth service's messages on the looper of the thread that creates it in
     * initData, and reads the fragment's views directly.
     */
    private class InnerHandler extends Handler {

        public InnerHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BluetoothService.MESSAGE_READ: {
                    // read
                    byte[] rbuffer = (byte[]) msg.obj;
                    // The hex form is only logged; the parsing below reads the raw bytes.
                    String rmsg = HexUtils.BinaryToHexString(rbuffer);

                    Log.i("cqc1","rmsg="+rmsg);
                    // Frames are parsed only when byte 6 is 0x69. Indexes 6–15 are read, so a
                    // shorter frame is not parsed.
                    if(rbuffer.length >= 16 && HexUtils.encodeHex(rbuffer[6]).toUpperCase().equals("69")){
                        // Bytes 8–15 become the eight DreamEvent fields as upper-cased hex text,
                        // except byte 12, which is passed as signed decimal: 0x0F arrives as "15"
                        // and 0x90 as "-112". Every registered subscriber, such as
                        // HotCompressFragment, receives it.
                        EventBus.getDefault().post(new DreamEvent(HexUtils.encodeHex(rbuffer[8]).toUpperCase(), HexUtils.encodeHex(rbuffer[9]).toUpperCase(), HexUtils.encodeHex(rbuffer[10]).toUpperCase(),
                                HexUtils.encodeHex(rbuffer[11]).toUpperCase(), Integer.toString(rbuffer[12]), HexUtils.encodeHex(rbuffer[13]).toUpperCase(),
                                HexUtils.encodeHex(rbuffer[14]).toUpperCase(), HexUtils.encodeHex(rbuffer[15]).toUpperCase()));
                        Log.i("cqc88","rsg="+new DreamEvent(HexUtils.encodeHex(rbuffer[8]).toUpperCase(), HexUtils.encodeHex(rbuffer[9]).toUpperCase(), HexUtils.encodeHex(rbuffer[10]).toUpperCase(),
                                HexUtils.encodeHex(rbuffer[11]).toUpperCase(), HexUtils.encodeHex(rbuffer[12]).toUpperCase(), HexUtils.encodeHex(rbuffer[13]).toUpperCase(),
                                HexUtils.encodeHex(rbuffer[14]).toUpperCase(), HexUtils.encodeHex(rbuffer[15]).toUpperCase()).toString());

                    }


                    Timber.e("read: " + rmsg);
                    break;
                }
                case BluetoothService.MESSAGE_STATE_CHANGE: {
                    // state change
                    switch (msg.arg1) {
                        case BluetoothService.STATE_CONNECTED:
                            Log.i("cqc", "STATE_CONNECTED");
                            break;
                        case BluetoothService.STATE_CONNECTING:
                            Timber.e("connecting ...");
                            break;
                        case BluetoothService.STATE_NONE:
                            Timber.e("connection none !");
                            break;
                        case BluetoothService.STATE_FAILED:
                            Timber.e("connection failed !");
                            break;
                        case BluetoothService.STATE_LOST:
                            // connection lost
                            tv_conned.setClickable(true);


                            // The dialog's only button stops the service. The indicator below is
                            // reset to the disconnected look right away, without waiting for that
                            // tap.
                            new AlertDialog(getBaseActivity())
                                    .builder()
                                    .setTitle(getBaseActivity().getString(R.string.alert_title_lost))
                                    .setMsg(getBaseActivity().getString(R.string.alert_msg_lost))
                                    .setNegativeButton(getBaseActivity().getString(R.string.text_btOk), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            BluetoothTool.bluetoothService.stop();
                                        }
                                    })
                                    .show();

                            img_bt_conned.setBackground(getResources().getDrawable(R.mipmap.bt));
                            tv_conned.setTextColor(getResources().getColor(R.color.dream_1));
                            Log.i("cqc", "STATE_CONNECTED");
                            tv_conned.setText(getResources().getText(R.string.bt_connection));
                            Timber.e("connection lost !");
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case BluetoothService.MESSAGE_WRITE: {
                    // write
                    byte[] wbuffer = (byte[]) msg.obj;
                    String hex_wmsg = HexUtils.BinaryToHexString(wbuffer);
                    Timber.e("write: " + hex_wmsg);
                    break;
                }
                default:
                    break;
            }
        }
    }

    public OnDreamFragmentInteractionListener getmListener() {
        return mListener;
    }

    public void setmListener(OnDreamFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }

    public interface OnDreamFragmentInteractionListener {
        public void onDreamFragmentInteraction();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Points the shared service's messages back at this fragment's handler before anything
        // else, whatever the request code or result.
        if (BluetoothTool.bluetoothService != null) {
            BluetoothTool.bluetoothService.changeHandler(innerHandler);
        }
        switch (requestCode) {
            case MachineFragment.REQUEST_SCAN_DEVICES:
                if (resultCode == Activity.RESULT_OK) {
                    // With RESULT_OK, data is expected to be non-null and to carry an int extra
                    // under KEY_DEVICE.
                    Bundle bundle = data.getExtras();
                    //获取返回值
                    int device = (int) bundle.get("KEY_DEVICE");
                    String connectedDeviceInfo = BluetoothTool.bluetoothService.connectedDeviceInfo;
                    String bleConnectedDeviceInfo = BluetoothLeService.bleConnectedDeviceInfo;

                    switch (device) {
                        case ProtocolTool.DEVICE_HM_MS: {
                            // Switches the indicator to the connected look only when the service's
                            // connected device info matches a name in R.array.idream5, as
                            // BreoUtil.matchDeviceName decides; other devices leave it unchanged.
                            if (BreoUtil.matchDeviceName(getActivity(), connectedDeviceInfo, R.array.idream5)) {
                                Timber.e("goToDreamFragment()");
                                img_bt_conned.setBackground(getResources().getDrawable(R.mipmap.bt_pressed));
                                tv_conned.setTextColor(getResources().getColor(R.color.dream_2));
                                tv_conned.setText(getResources().getText(R.string.bt_conned));
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 移除所有子fragment
     */
    private void removeAllFragment() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = fm.findFragmentByTag(UEHotCompressFragment.class.getName());
        if (fragment != null) {
            ft.remove(fragment);
        }
        fragment = fm.findFragmentByTag(UEKneadFragment.class.getName());
        if (fragment != null) {
            ft.remove(fragment);
        }
        fragment = fm.findFragmentByTag(UEAirPressureFragment.class.getName());
        if (fragment != null) {
            ft.remove(fragment);
        }
        fragment = fm.findFragmentByTag(UEMusicFragment.class.getName());
        if (fragment != null) {
            ft.remove(fragment);
        }
        ft.commit();
    }

    private void startTimber(long howlong) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(howlong, TimeUnit.SECONDS.toMillis(1)) {
            @Override
            public void onTick(long millisUntilFinished) {
                //millisUntilFinished 剩余的毫秒数
                long l = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                Log.d(TAG, "onTick: " + l);
                tvTimer.setText(MessageFormat.format("{0}", l + 1));
            }

            @Override
            public void onFinish() {
                tvTimer.setText(MessageFormat.format("{0}", 0));
            }
        };
        countDownTimer.start();
    }

    public void resetChecked() {
        tab_hotCompress.setSelected(false);
        tab_knead.setSelected(false);
        tab_airPressure.setSelected(false);
        tab_music.setSelected(false);
    }

    /**
     * Swaps the child into container_dream_main through BaseFragment.replaceFragment and returns
     * the child that was placed.
     */
    public BaseFragment goToFragment(Class<? extends BaseFragment> clazz, boolean addToBackStack) {
        return replaceFragment(R.id.container_dream_main, clazz, addToBackStack);
    }

    /**
     * Cancel only closes the dialog. OK stops the service, resets the indicator to the
     * disconnected look, then calls conned_bt, which starts a search or an enable request once the
     * service no longer reports connected.
     */
    private void showDisConnectDialog() {
        new AlertDialog(getActivity())
                .builder()
                .setTitle(getString(R.string.alert_title_disconnect))
                .setMsg(getString(R.string.alert_msg_disconnect))
                .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                })
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BluetoothTool.bluetoothService.stop();
                        tv_conned.setTextColor(getResources().getColor(R.color.dream_1));
                        img_bt_conned.setBackground(getResources().getDrawable(R.mipmap.bt));
                        tv_conned.setText(getResources().getText(R.string.bt_connection));

                        conned_bt();
                    }
                })
                .show();
    }

    @Subscribe
    public void onEvent(DreamEvent dreamEvent) {
        //更新主界面剩余时间

        if (!tvTimer.getText().equals(dreamEvent.getTime())) {
            // Shows the reported minutes with "Min" on a second line, e.g. time "12" shows as
            // "12\nMin", which the timer click listener later reads back as 12.
            tvTimer.setText(dreamEvent.getTime() + "\nMin");
        }

    }


    @Override
    public void onCall(EnableButtonEntry enableButtonEntry) {
        // Each EnableButtonEntry restarts the 500 ms disabled window.
        disableButtons(DISABLE_PRESS_TIME);
    }
}
