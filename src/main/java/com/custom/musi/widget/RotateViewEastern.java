/*
 * A two-state item that pairs an image with a label from the custom_rotate_eastern layout and
 * switches both between two looks. init inflates the layout, finds both views and calls
 * setChecked(false), so every instance starts unchecked.
 */
package com.custom.musi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.musi.R;

public class RotateViewEastern extends FrameLayout{
	
	private View rootView;
	private ImageView imageView;
	private TextView textView;
	
	private boolean isChecked = false;

	public RotateViewEastern(Context context) {
		this(context, null);
	}
	
	public RotateViewEastern(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public RotateViewEastern(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	
	private void init(Context context){
		rootView = LayoutInflater.from(context).inflate(R.layout.custom_rotate_eastern, null);
		this.addView(rootView);
		
		imageView = rootView.findViewById(R.id.imgRotate);
		textView = rootView.findViewById(R.id.tvRotate);
		// This is called only after both views are found, because setChecked writes to each of
		// them.
		setChecked(false);
	}
	
	public boolean isChecked() {
		return isChecked;
	}

	/**
	 * The Boolean is unboxed, so null throws NullPointerException. Checked shows the rool1 image
	 * with one text colour; unchecked shows the rool image with another.
	 */
	public void setChecked(Boolean isChecked) {
		this.isChecked = isChecked;
		if(isChecked){
			imageView.setBackgroundResource(R.mipmap.dream_ic_left_rool1);
			textView.setTextColor(0xFF3E78FF);
		}
		else{
			imageView.setBackgroundResource(R.mipmap.dream_ic_left_rool);
			textView.setTextColor(0xFF40458D);
		}
	}

}
