/*
 * Text view that swaps its text color between two color resources every 500 ms. A Timer thread
 * posts an empty message each tick to a Handler, whose dispatchMessage flips the change flag and
 * sets the next color on the handler's thread. Every constructor starts the timer, detaching stops
 * it, and attaching restarts it only when it was stopped.
 */
package com.custom.musi.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.custom.musi.R;

import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class FlickerTextView extends TextView
{
	private Handler handler = null; // 处理器
	private Timer timer = null;
	/**
	 * True while dream_2 is shown; it starts false, so the first tick sets dream_2.
	 */
	boolean change = false; // 更换颜色，默认前面颜色
	private final static String LOG_TAG = "FlickerTextView";

	public FlickerTextView(Context context)
	{
		super(context);
		startFlicker();
		Timber.e("FlickerTextView(Context context)");
	}

	public FlickerTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		startFlicker();
		Timber.e("super(context, attrs)");
	}

	public FlickerTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		Timber.e("super(context, attrs, defStyle)");
		startFlicker();
	}
	
	public void startFlicker() {
		// The no-argument Handler binds to the looper of the thread that calls startFlicker, so
		// color changes run there rather than on the timer thread.
		handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				if(change){
					change = false;
					setTextColor(getResources().getColor(R.color.dream_1));
				}else{
					change = true;
					setTextColor(getResources().getColor(R.color.dream_2));
				}
			}
		};
		timer = new Timer();
		TimerTask task = new TimerTask() {
			
			@Override
			public void run() {
				Message msg = new Message();
				handler.sendMessage(msg);
			}
		};
		// The first tick comes after 1 ms and then every 500 ms, so one full two-color cycle takes
		// one second.
		timer.schedule(task, 1 , 500);
	}

	/**
	 * The timer holds this view, so it ends when the view leaves the window and starts again if
	 * the view comes back.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		timer.cancel();
		timer = null;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Constructors have already started a timer before the first attach, so this check avoids
		// a second one; after a detach timer is null and flickering resumes.
		if (timer == null) {
			startFlicker();
		}
	}

}
