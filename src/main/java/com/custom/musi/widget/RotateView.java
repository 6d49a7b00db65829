package com.custom.musi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.custom.musi.R;

/**
 * The clockwise twin of RotateViewEastern: the same checkable icon, labelled clockwise.
 */
public class RotateView extends RotateViewEastern {

	/**
	 * The parent inflates the layout first; only the tvRotate label is replaced afterwards.
	 */
	public RotateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		((TextView) findViewById(R.id.tvRotate)).setText(R.string.text_clockwise);
	}
}
