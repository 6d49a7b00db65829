/*
 * A FrameLayout item that shows an icon, a label and a content area, built from the custom_item
 * layout and styled by XML attributes for background, icon, text and checked state. The
 * constructor reads those attributes, then init inflates the layout, fills in the icon and text,
 * and records the content area's starting width. setChecked swaps the text colour and background
 * and plays an animation: checking widens the content area by 30 pixels while the icon pulses, and
 * unchecking shrinks it back to the recorded width.
 */
package com.custom.musi.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.custom.musi.R;

public class MyItemView extends FrameLayout{
	
	private View rootView;//使用inflater加载的自定布局
	public ImageView imageButton;//按钮
	private TextView textView;//文本
	private RelativeLayout rlcontent;//内容
	/**
	 * Taken from the content area's layout params right after inflation; both animations widen
	 * from this base and return to it.
	 */
	private int rlContentWidth;//内容宽度
	
	private boolean isChecked = false;
	
	//Properties属性（置于xml）
	private Drawable bgDrawable;//背景图片
	private Drawable icDrawable;//按钮图片
	private String text;//显示文字
	
  	private Bitmap bgBitmap;
    private Bitmap icBitmap;
	 
	public MyItemView(Context context) {
		this(context, null);
	}
	
	public MyItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public MyItemView(Context context, AttributeSet attrs, int defStyle)  {
		super(context, attrs, defStyle);
		
        // Attributes are read before init because init applies the icon and text; recycle in
        // finally returns the TypedArray even if a read throws.
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.MyItemView);
        
        try {
        	bgDrawable = typeArray.getDrawable(R.styleable.MyItemView_itemBackground);
            icDrawable = typeArray.getDrawable(R.styleable.MyItemView_itemIcon);
            text = typeArray.getString(R.styleable.MyItemView_itemText);
            isChecked = typeArray.getBoolean(R.styleable.MyItemView_itemChecked, false);
	} finally {
            typeArray.recycle();
        }
        
		init(context);
		invalidate();
	}
	
	private void init(Context context){
		// Inflated with a null parent, so the root's layout_ attributes from XML are not used when
		// it is added to this frame.
		rootView = LayoutInflater.from(context).inflate(R.layout.custom_item, null);
		this.addView(rootView);

		imageButton = rootView.findViewById(R.id.ibtItem);
		textView = rootView.findViewById(R.id.tvItem);
		rlcontent = rootView.findViewById(R.id.rlcontent);
		
		imageButton.setImageDrawable(icDrawable);
		textView.setText(text);
		
		//设置内容宽度
		rlContentWidth = rlcontent.getLayoutParams().width;
    }
	
	public boolean isChecked() {
		return isChecked;
	}

	/**
	 * The Boolean is unboxed, so a null argument throws NullPointerException. Checking uses the
	 * itemBackground drawable, and unchecking restores white text and the default item background.
	 */
	public void setChecked(Boolean isChecked) {
		this.isChecked = isChecked;
		if(isChecked){
			textView.setTextColor(0xFFFFB600);
			rlcontent.setBackground(bgDrawable);
			startShowAnimation();
		}
		else{
			// Hide starts from the current width, so after a show on a recorded width of 100 it
			// runs from 130 back to 100.
			startHideAnimation();
			textView.setTextColor(0xFFFFFFFF);
			rlcontent.setBackground(getResources().getDrawable(R.mipmap.wowo_bg_item));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	/**
	 * 选中动画
	 * 宽度动画,宽度增大,同时图标缩放为原来 0.8，然后变回 1.0
	 */
	public void startShowAnimation(){
		
		// For a recorded width of 100 this runs from 100 to 130; each frame writes the width into
		// the layout params and calls requestLayout, because changing the params alone does not
		// trigger a new layout.
		ValueAnimator valueAnimator = ValueAnimator.ofInt(rlContentWidth, rlContentWidth+30);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				int currentValue = (Integer) animator.getAnimatedValue();
				
				rlcontent.getLayoutParams().width = currentValue;
				rlcontent.requestLayout();
			}
		});
        
        //图片变化
		ObjectAnimator Xanimator = ObjectAnimator.ofFloat(imageButton, "scaleX", 1.0f, 0.8f, 1.0f);
		ObjectAnimator Yanimator = ObjectAnimator.ofFloat(imageButton, "scaleY", 1.0f, 0.8f, 1.0f);
		
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(valueAnimator,Xanimator,Yanimator);
		// Setting the duration on the set applies it to all three children, so they finish
		// together.
		animatorSet.setDuration(300);
		animatorSet.start();
	}
	
	/**
	 * 隐藏动画，宽度恢复原值
	 */
	public void startHideAnimation(){
		
		ValueAnimator valueAnimator = ValueAnimator.ofInt(rlcontent.getLayoutParams().width, rlContentWidth);
		valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				int currentValue = (Integer) animator.getAnimatedValue();
				
				rlcontent.getLayoutParams().width = currentValue;
				rlcontent.requestLayout();
			}
		});
        
        valueAnimator.start();
	}
}
