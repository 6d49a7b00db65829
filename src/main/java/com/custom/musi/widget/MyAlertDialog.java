/*
 * Shows a message dialog from custom_alert_dialog with OK and Cancel buttons. Callers store the
 * message and listeners through the setters before the dialog is first shown, because onCreate
 * applies them once, when the content is built.
 */
package com.custom.musi.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.custom.musi.R;

public class MyAlertDialog extends Dialog {
    private Button okBtn;
    private Button cancelBtn;
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;
    private TextView msgTxv;
    private TextView titleTxv;
    private EditText msgEtv;
    private String titles;
    private String msgs;
    private String msgEt;
    private boolean isEtVisibility = false;
    private int etInputType = 0;

    public MyAlertDialog(Context context, int theme) {
        super(context, theme);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_alert_dialog);
        msgTxv = findViewById(R.id.title_alert);
        okBtn = findViewById(R.id.btAlertOK);
        cancelBtn = findViewById(R.id.btAlertCancel);
        // A null or empty message hides the message view.
        if (!TextUtils.isEmpty(msgs)) {
            msgTxv.setText(msgs);
        } else {
            msgTxv.setVisibility(View.GONE);
        }
        // Without an OK listener, no click listener is set on the OK button.
        if (okListener != null) {
            okBtn.setOnClickListener(okListener);
        }
        // This checks the button, not the listener, so a null cancel listener clears any click
        // listener on it.
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(cancelListener);
        }
    }

    public void setMyTitle(String titles) {
        this.titles = titles;
    }

    public void setMyMsg(String msg) {
        this.msgs = msg;
    }

    /**
     * Only View.VISIBLE turns the flag on; INVISIBLE and GONE both turn it off.
     */
    public void setMyEtVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            isEtVisibility = true;
        } else {
            isEtVisibility = false;
        }
    }

    public String getMyEtMsg() {
        // Returns null while msgEtv is unset, and its current text otherwise.
        return null != msgEtv ? msgEtv.getText().toString() : null;
    }

    public void setMyEtMsg(String msg) {
        this.msgEt = msg;
        // Setting text also turns the visibility flag on.
        isEtVisibility = true;
    }

    public void setMyEtInputType(int type) {
        etInputType = type;
    }

    public void setOkListener(View.OnClickListener listener) {
        this.okListener = listener;
    }


    public void setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }
}
