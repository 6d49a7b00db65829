/*
 * A loading dialog with a looping image animation and a message line that cannot be dismissed by
 * the user. Both constructors are private, so createDialog is the only way to build one; it sets
 * the layout and blocks dismissal by touching outside or pressing back. show restarts the
 * animation each time the dialog appears, and setMessage writes into the most recently created
 * dialog.
 */
package com.custom.musi.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.musi.R;

public class ProgressDialog extends Dialog { 
	/**
	 * Each createDialog call overwrites this field; setMessage works on this reference rather than
	 * on the instance it is called on.
	 */
	static private ProgressDialog customProgressDialog = null; 
	private Context context = null; 
	private ProgressDialog(Context context) { 
		super(context); 
		this.context = context; 
	} 
   
	private ProgressDialog(Context context, int theme) { 
		super(context, theme); 
		this.context = context; 
	} 
   
	static public ProgressDialog createDialog(Context context){ 
		customProgressDialog = new ProgressDialog(context,R.style.MyPgDialog); 
		customProgressDialog.setContentView(R.layout.custom_progress_dialog); 
		
		customProgressDialog.setCanceledOnTouchOutside(false);//触摸屏幕，不消失
		customProgressDialog.setCancelable(false);//连返回键都不消失
		
		return customProgressDialog; 
	} 
 
	@Override 
	public void show() {  
		super.show();  
		
		// This runs after super.show, so the animation is attached and started again every time
		// the dialog is shown.
		ImageView imageView = findViewById(R.id.img_link); 
		Animation hyperspaceJumpAnimation =	    AnimationUtils.loadAnimation(context, R.anim.progress_link);  
		imageView.setAnimation(hyperspaceJumpAnimation);
		hyperspaceJumpAnimation.start();
	 } 
   
	/** 
	 *setMessage 提示内容 
	 */ 
	public ProgressDialog setMessage(String strMessage){ 
		TextView tvMsg = customProgressDialog.findViewById(R.id.text_progress); 
           if (tvMsg!=null){
           	tvMsg.setText(strMessage);
           }
           return customProgressDialog; 
   }
}
