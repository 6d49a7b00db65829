/*
 * A themed dialog that shows the custom_tips_dialog layout with a message line and a close button.
 * onCreate reads the message and close-listener fields once, when it builds the views, so callers
 * set them through the setters before the dialog is first shown. The remaining setters store their
 * values in fields.
 */
package com.custom.musi.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.custom.musi.R;

public class MyTipsDialog extends Dialog {
	private ImageButton ibtClose;//关闭提示框按钮
	private String titles;//提示框标题
	private String msgs;//提示消息
	private boolean isEtVisibility = false;//输入框是否显示，默认为N
	private String msgEt;//输入框信息
	private int etInputType = 0;//输入类型控制
	private Button cancelBtn, okBtn;
	private TextView titleTxv, msgTxv;
    private EditText msgEtv;

    public MyTipsDialog(Context context, int theme) {
        super(context, theme);
    } 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.custom_tips_dialog);
        
        /**
         * 获取Dialog中的内容文本控件，并赋值
         */
        msgTxv = findViewById(R.id.tvMessage);
        ibtClose = findViewById(R.id.btTipsClose);
        // A null or empty message hides the text view with GONE, so it takes no space in the
        // layout.
        if (!TextUtils.isEmpty(msgs)) {
            msgTxv.setText(msgs);
        } else {
        	msgTxv.setVisibility(View.GONE);
        }
 
        /**
         * 获取Dialog中的关闭按钮，并设置关闭监听器
         */
        if(ibtClose != null){
        	// closeListener is read only here, so setCloseListener must be called before the first
        	// show; if it is still null, a click on the close button does nothing.
        	ibtClose.setOnClickListener(closeListener);

        }
        
    }
    
    public void setMyTitle(String str) {
        this.titles = str;
    }
     
    public void setMyMsg(String str) {
        this.msgs = str;
    }
    
    /**
     * The mapping is inverted: type 0 turns the input field on, and any other value turns it off.
     */
    public void setMyEtVisibility(int type) {
    	if(type == 0)
    		this.isEtVisibility = true;
    	else
    		this.isEtVisibility = false;
    }
    
    /**
     * Reads the input field's current text, or returns null when no field is attached.
     */
    public String getMyEtMsg( ) {
    	if(msgEtv!=null){
    		return msgEtv.getText().toString();
    	}
        return null;
    }
    
    /**
     * Setting the input text also forces the input field to be visible.
     */
    public void setMyEtMsg(String str) {
    	this.isEtVisibility = true;
        this.msgEt = str;
    }

    
	/**
	 * 输入类型设置，控制输入时样式
	 */
	public void setMyEtInputType(int type) {
		this.etInputType = type;
	}
    
    /**
     * 普通对话框
     */
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;
    private View.OnClickListener closeListener;
     
    /**
     * 为确认按钮添加监听器
     */
    public void setOkListener(View.OnClickListener listener) {
        this.okListener = listener;
    }
     
    /**
     * 为取消按钮添加监听器
     */
    public void setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }
    
    /**
     * 为关闭按钮添加监听器
     */
    public void setCloseListener(View.OnClickListener listener) {
        this.closeListener = listener;
    }
    


}
