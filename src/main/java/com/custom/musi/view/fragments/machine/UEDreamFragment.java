/*
 * Hosts the dream page: four tab views (hot compress, knead, air pressure, music), a countdown
 * timer label, and a container that holds one child fragment at a time. initView binds the views,
 * then initEvent wires the clicks and opens the hot compress child as the default. Each tab click
 * clears the selection on all tabs, selects the clicked one, replaces the container content
 * through goToFragment and passes that tab view to the new child. The child can then read and
 * update the state kept on the tab. The home image pops the back stack of the manager that holds
 * this fragment.
 */
package com.custom.musi.view.fragments.machine;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.musi.R;
import com.custom.musi.base.BaseFragment;
import com.custom.musi.util.FlickerTextView;
import com.custom.musi.util.ViewHolder;
import com.custom.musi.view.MainActivity;
import com.custom.musi.widget.ApView;
import com.custom.musi.widget.HcView;
import com.custom.musi.widget.KdView;
import com.custom.musi.widget.McView;

import java.text.MessageFormat;
import java.util.concurrent.TimeUnit;

public class UEDreamFragment extends BaseFragment implements View.OnClickListener {

    private final String TAG = "UEDreamFragment";

    private FlickerTextView tvTimer;
    /**
     * Only one countdown runs at a time, because startTimber cancels the existing instance before
     * replacing it.
     */
    private CountDownTimer countDownTimer;
    private ImageView img_house_dream;
    private TextView title_dream;
    private View v;

    private OnUEDreamFragmentInteractionListener mListener;
    /**
     * Id of the tab view that is currently selected; onClick compares a click against it to ignore
     * a second click on the same tab.
     */
    private int lastCheckedViewId;
    private KdView tab_knead;
    private HcView tab_hotCompress;
    private ApView tab_airPressure;
    private McView tab_music;

    public UEDreamFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dream, container, false);

    }


    @Override
    public void onResume() {
        super.onResume();
    }



    @Override
    public void onDestroyView() {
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
        if (!hidden && getActivity() != null && getActivity() instanceof MainActivity) {

        }
    }

    @Override
    public void initData() {
        // Registers this fragment as the current one with the hosting MainActivity; any other host
        // skips the call.
        if (getActivity() instanceof MainActivity){
            ((MainActivity) getBaseActivity()).setCurrentFragmentReference(this);
        }
    }

    @Override
    public void initView() {
        img_house_dream = (ImageView) ViewHolder.get(rootView, R.id.image_house_dream);
        tvTimer = (FlickerTextView) ViewHolder.get(rootView, R.id.text_timer_dream);
        tab_hotCompress = (HcView) ViewHolder.get(rootView, R.id.hcView);
        tab_knead = (KdView) ViewHolder.get(rootView, R.id.kdView);
        tab_airPressure = (ApView) ViewHolder.get(rootView, R.id.apView);
        tab_music = (McView) ViewHolder.get(rootView, R.id.mcView);
    }

    @Override
    public void initEvent() {
        img_house_dream.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the outer fragment manager, not the child manager that holds the tab
                // fragments, so this leaves the whole dream page.
                getFragmentManager().popBackStack();
            }
        });

        // Clicking the timer label steps through the preset durations; see timerOnClickListener.
        tvTimer.setOnClickListener(timerOnClickListener);

        tab_music.setOnClickListener(this);
        tab_hotCompress.setOnClickListener(this);
        tab_airPressure.setOnClickListener(this);
        tab_knead.setOnClickListener(this);

        // Dream page shows the hot compress tab by default
        lastCheckedViewId = R.id.hcView;
        // lastCheckedViewId is set to the hot compress id first, so a click on that already shown
        // tab is treated as a repeat and ignored. The selections are cleared so that only this tab
        // shows as selected.
        resetChecked();
        tab_hotCompress.setSelected(true);
        // Passing false keeps this swap off the back stack. The cast assumes replaceFragment
        // returns an instance of the requested class.
        UEHotCompressFragment baseFragment = (UEHotCompressFragment) goToFragment(UEHotCompressFragment.class, false);
        baseFragment.setTab(tab_hotCompress);
    }

    /**
     * Looks up a child fragment under the class-name tag of each of the four tab fragments, skips
     * any tag with nothing found, and removes all matches in one committed transaction.
     */
    private void removeAllFragment(){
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

    /**
     * Starts a countdown of howlong milliseconds that updates the timer label every second; any
     * earlier countdown is cancelled first.
     */
    private void startTimber(long howlong) {
        if (countDownTimer != null) countDownTimer.cancel();

        countDownTimer = new CountDownTimer(howlong, TimeUnit.SECONDS.toMillis(1)) {
            @Override
            public void onTick(long millisUntilFinished) {
                // toMinutes truncates. With 90,000 ms left it gives 1 and the label shows 2; with
                // under a minute left the label shows 1 until onFinish writes 0.
                long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);

                Log.d(TAG, "onTick: "+minutes);
                tvTimer.setText(MessageFormat.format("{0}", 1+minutes));
            }

            @Override
            public void onFinish() {
                tvTimer.setText(MessageFormat.format("{0}", 0));
            }
        };
        countDownTimer.start();
    }

    /**
     * Clears the selected state on all four tabs; each caller then selects exactly one.
     */
    private void resetChecked() {
        tab_hotCompress.setSelected(false);
        tab_knead.setSelected(false);
        tab_airPressure.setSelected(false);
        tab_music.setSelected(false);
    }

    /**
     * Swaps the dream page's child container to an instance of clz through
     * BaseFragment.replaceFragment, passing isAdd2BackStack through unchanged.
     */
    private BaseFragment goToFragment(Class<? extends BaseFragment> clz, boolean isAdd2BackStack){

        return replaceFragment(R.id.container_dream_main, clz, isAdd2BackStack);
    }

    public OnUEDreamFragmentInteractionListener getmListener() {
        return mListener;
    }

    public void setmListener(OnUEDreamFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Cycles the label from 15 to 10, 10 to 5, and 5 back to 15, based on the integer shown now.
     * cachCmd's middle slot gets the new number. Any other number leaves the label unchanged, and
     * text that is not an integer makes Integer.valueOf throw NumberFormatException.
     */
    private View.OnClickListener timerOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int[] cachCmd = {0x00, 0x00, 0x00};
            int time = Integer.valueOf(tvTimer.getText().toString());
            if (time == 15) {
                tvTimer.setText(R.string.num_10);
                cachCmd[1] = 0x0A;
            } else if (time == 10) {
                tvTimer.setText(R.string.num_5);
                cachCmd[1] = 0x05;

            } else if (time == 5) {
                tvTimer.setText(R.string.num_15);
                cachCmd[1] = 0x0F;

            }
        }
    };

    @Override
    public void onClick(View v) {
        // A click on the tab that is already selected returns early, so its child fragment is not
        // replaced again.
        if (lastCheckedViewId != v.getId()) {
            lastCheckedViewId = v.getId();
        } else {
            return;
        }
        resetChecked();
        // Each case selects its tab, replaces the container with the matching child fragment and
        // hands the tab view to it. Any other id would leave every tab cleared, with
        // lastCheckedViewId already updated.
        switch (v.getId()) {
            case R.id.hcView:
                tab_hotCompress.setSelected(true);
                UEHotCompressFragment hotCompressFragment = (UEHotCompressFragment) goToFragment(UEHotCompressFragment.class, false);
                hotCompressFragment.setTab(tab_hotCompress);
                break;
            case R.id.kdView:
                tab_knead.setSelected(true);
                UEKneadFragment kneadFragment = (UEKneadFragment) goToFragment(UEKneadFragment.class, false);
                kneadFragment.setTab(tab_knead);
                break;
            case R.id.apView:
                tab_airPressure.setSelected(true);
                UEAirPressureFragment airPressureFragment = (UEAirPressureFragment) goToFragment(UEAirPressureFragment.class, false);
                airPressureFragment.setTab(tab_airPressure);
                break;
            case R.id.mcView:
                tab_music.setSelected(true);
                UEMusicFragment musicFragment = (UEMusicFragment) goToFragment(UEMusicFragment.class, false);
                musicFragment.setTab(tab_music);
                break;
            default:
                break;

        }
    }

    /**
     * Callback for the host. The listener is kept in mListener through setmListener and cleared in
     * onDetach.
     */
    public interface OnUEDreamFragmentInteractionListener {
        void onUEDreamFragmentInteraction();
    }
}
