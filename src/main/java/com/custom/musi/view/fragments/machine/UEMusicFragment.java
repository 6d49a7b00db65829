/*
 * Drives a music-player panel: initView looks up the views and takes the wave image's frame
 * animation, initEvent wires the listeners, and onResume copies the state held by the McView given
 * through setTab back into the play checkbox and the storage radio group. initEvent and onResume
 * rely on the fields that initView fills. The isOnResume flag is raised while state is pushed into
 * views from code, so listeners can tell that apart from a user tap. Handlers build three-int
 * command arrays but only act on tab, the views and the animation.
 */
package com.custom.musi.view.fragments.machine;

import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.custom.musi.R;
import com.custom.musi.base.BaseFragment;
import com.custom.musi.util.ViewHolder;
import com.custom.musi.widget.McView;

import java.util.Locale;

import timber.log.Timber;

public class UEMusicFragment extends BaseFragment implements View.OnTouchListener {

	private final String TAG = UEMusicFragment.class.getSimpleName();
    private OnFragmentInteractionListener mListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_music, container, false);
	}

	@Override
	public void initData() {


	}

	/**
	 * Frame animation taken from imageView's background in initView; startAnimation and
	 * stopAnimation use it, so they cannot run before initView.
	 */
	private AnimationDrawable animPlay;
	private RadioGroup rgTfInward;
	private RadioButton rbInward;
	private View contentView;
	private FrameLayout frameLayout;
	private ImageView imageView;
	private ImageButton btLast;//上一首
	private ImageButton btNext;//下一首
	private CheckBox cbPlay;//播放暂停
	private CheckBox cbVoice;//音量调节
	private LinearLayout llVolume;//音量布局
	private ImageButton btIncrease;//音量加
	private ImageButton btDecrease;//音量减
	/**
	 * Starts only when not already running, so a second call, such as from onResume after the play
	 * listener, leaves a running animation alone.
	 */
	private void startAnimation() {
		if(!animPlay.isRunning()){
			animPlay.start();
		}
	}

	private void stopAnimation() {
		animPlay.stop();
	}


	@Override
	public void initView() {
		rgTfInward = ViewHolder.get(rootView, R.id.rgTfInward);
		rbInward = ViewHolder.get(rootView, R.id.rbInward);
		frameLayout = ViewHolder.get(rootView, R.id.container_wave);
		imageView = ViewHolder.get(rootView, R.id.img_wave);
		cbVoice = ViewHolder.get(rootView, R.id.cbVoice);
		btLast = ViewHolder.get(rootView, R.id.btLast);
		btNext = ViewHolder.get(rootView, R.id.btNext);
		cbPlay = ViewHolder.get(rootView, R.id.cbPlay);
		llVolume = ViewHolder.get(rootView, R.id.llVolume);
		btIncrease = ViewHolder.get(rootView, R.id.btIncrease);
		btDecrease = ViewHolder.get(rootView, R.id.btDecrease);
		//执行动画
		animPlay = (AnimationDrawable) imageView.getBackground();
		// hide the storage selection for the French locale
		Locale curLocale = getResources().getConfiguration().locale;
		// Locale.FRANCE is only fr_FR, so other French locales such as fr_CA still show the
		// storage buttons.
		if (Locale.FRANCE.equals(curLocale)) {
			rgTfInward.setVisibility(View.GONE);
		}
	}


	@Override
	public void initEvent() {
		rgTfInward.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Timber.d("rgTfInward.onCheckedChanged: isOnResume:"+isOnResume);
				// Code defaults to 11; a checked id matching neither case keeps 11 and leaves
				// tab's storage type unchanged.
				int[] cachCmd = new int[3];
				cachCmd[0] = 11;
				cachCmd[1] = 0;
				cachCmd[2] = 0;
				switch(checkedId) {
					case R.id.rbTf:
						cachCmd[0] = 11;
						tab.setStorageType(1);
						break;
					case R.id.rbInward:
						cachCmd[0] = 12;
						tab.setStorageType(2);
						break;
				}
				if(isOnResume) return;
			}
		});
		cbVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					Timber.e("cbVoiceWidth:" + cbVoice.getWidth() + "\ncbVoiceHeight:" + cbVoice.getHeight());
					llVolume.setVisibility(View.VISIBLE);
				}else{
					llVolume.setVisibility(View.GONE);
				}
			}
		});
		btLast.setOnClickListener(lastNextOnClickListener);
		btNext.setOnClickListener(lastNextOnClickListener);
		cbPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Timber.d("cbPlay.onCheckedChanged: isOnResume:"+isOnResume);
				int[] cachCmd = new int[3];
				cachCmd[0] = 1;
				cachCmd[1] = 0;
				cachCmd[2] = 0;
			// Checking starts the wave, marks tab open and enables both storage buttons;
			// unchecking reverses all three, so storage can only be picked while playing.
			if(isChecked){
				cachCmd[1] = 1;
				startAnimation();
				tab.setOpen(true);
				rgTfInward.findViewById(R.id.rbTf).setEnabled(true);
				rgTfInward.findViewById(R.id.rbInward).setEnabled(true);
			}else{
				stopAnimation();
				tab.setOpen(false);
				rgTfInward.findViewById(R.id.rbTf).setEnabled(false);
				rgTfInward.findViewById(R.id.rbInward).setEnabled(false);
			}
			if(isOnResume) return;
			}
		});
		btDecrease.setOnClickListener(volumeOnClickListener);
		btIncrease.setOnClickListener(volumeOnClickListener);
		//播放动画效果
		set = new AnimationSet(true);
		ScaleAnimation scaleAni = new ScaleAnimation(1.0f, 1.15f, 1.0f, 1.15f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAni.setDuration(350);
		set.addAnimation(scaleAni);
		cbPlay.setOnTouchListener(this);
		btNext.setOnTouchListener(this);
		btLast.setOnTouchListener(this);
	}
	private AnimationSet set;
	@Override
	public void onResume() {
		super.onResume();
		isOnResume = true;
		// With no tab there is nothing to restore; the flag is cleared before returning so later
		// taps are not mistaken for a restore.
		if(null == tab){
			isOnResume = false;
			return;
		}
		// setChecked fires cbPlay's listener only when the value changes; the branch below still
		// syncs the animation when it did not change.
		cbPlay.setChecked(tab.isOpen());
		// Type 1 selects rbTf and type 2 selects rbInward; any other value leaves the selection as
		// it was.
		if(tab.getStorageType() == 1){
			rgTfInward.check(R.id.rbTf);
		}else if(tab.getStorageType() == 2){
			rgTfInward.check(R.id.rbInward);
		}
		if(cbPlay.isChecked()){
			startAnimation();
		}else {
			stopAnimation();
		}
		isOnResume = false;
	}

	public interface OnFragmentInteractionListener {
	    void onFragmentInteraction(Uri uri);
	}

	private boolean isOnResume;

	private View.OnClickListener lastNextOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Code 5 means next and is replaced by 6 when btLast was clicked.
			int[] cachCmd = new int[3];
			cachCmd[0] = 5;
			cachCmd[1] = 0;
			cachCmd[2] = 0;
			switch(v.getId()){
				case R.id.btLast:
					cachCmd[0] = 6;
					break;
			}

			// With TF storage selected, play is checked with the flag raised so its listener sees
			// a restore, and the later setChecked(true) fires nothing because the box is already
			// checked. Otherwise only the last call runs, as a normal check.
			if (((RadioButton) rgTfInward.findViewById(R.id.rbTf)).isChecked()) {
				isOnResume = true;
				cbPlay.setChecked(true);
				isOnResume = false;
				rgTfInward.findViewById(R.id.rbTf).setEnabled(true);
				rgTfInward.findViewById(R.id.rbInward).setEnabled(true);
			}
			cbPlay.setChecked(true);
		}
	};

	private View.OnClickListener volumeOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int[] cachCmd = new int[3];
			// Code 7 means increase and is replaced by 10 for btDecrease.
			cachCmd[0] = 7;
			cachCmd[1] = 0;
			cachCmd[2] = 0;
			switch(v.getId()){
				case R.id.btDecrease:
					cachCmd[0] = 10;
					break;
			}
		}
	};
	@Override
	public void onPause() {
		super.onPause();
		Timber.e("onPause");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Timber.e("onDestroy");
	}
	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the listener keeps the fragment from holding the host after detaching.
		mListener = null;
		Timber.e("onDetach");
	}

	public OnFragmentInteractionListener getmListener() {
		return mListener;
	}

	public void setmListener(OnFragmentInteractionListener mListener) {
		this.mListener = mListener;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch(motionEvent.getAction()){
			case MotionEvent.ACTION_UP:
				if(view.getId() == R.id.btLast) {
					btLast.startAnimation(set);
				}
				if(view.getId() == R.id.btNext) {
					btNext.startAnimation(set);
				}
				if(view.getId() == R.id.cbPlay) {
					cbPlay.startAnimation(set);
				}
				break;
		}
		return false;
	}

	private McView tab;
	/**
	 * tab is read by every listener and by onResume, where its stored state overrides what the
	 * views show.
	 */
	public void setTab(McView tab){
		this.tab = tab;
	}
}
