/*
 * Wraps an Android Dialog inflated from custom_alert_dialog and exposes chainable setters. builder
 * has to run first, because it creates the dialog and looks up the title, the message and both
 * buttons, and every other method dereferences those fields. Both buttons start hidden and appear
 * only once they are set. A null or empty title or message hides its view.
 */
package com.custom.musi.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.custom.musi.R;

/**
 * Message box built in a chain: builder(), then title, message and buttons, then show(). A button
 * runs its listener and closes the box.
 */
public class AlertDialog {
    private final Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private TextView txtMsg;
    private Button btnNeg;
    private Button btnPos;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        // Each call creates a fresh dialog and drops the views of any earlier one.
        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.custom_alert_dialog);
        txtTitle = dialog.findViewById(R.id.tvAlertTitle);
        txtMsg = dialog.findViewById(R.id.title_alert);
        btnNeg = dialog.findViewById(R.id.btAlertCancel);
        btnPos = dialog.findViewById(R.id.btAlertOK);
        // Hidden until setNegativeButton or setPositiveButton gives them text.
        btnNeg.setVisibility(View.GONE);
        btnPos.setVisibility(View.GONE);
        return this;
    }

    public AlertDialog setTitle(String title) {
        txtTitle.setText(title);
        // TextUtils.isEmpty counts both null and "" as empty.
        txtTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        txtMsg.setText(msg);
        txtMsg.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        return this;
    }

    public AlertDialog setCancelOnTouch(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        return setButton(btnNeg, text, listener);
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(btnPos, text, listener);
    }

    /**
     * Installs a new wrapper on each call, so setting the same button twice keeps only the last
     * listener.
     */
    private AlertDialog setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs, and it still closes when the
                // listener is null.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }

    public void show() {
        // Nothing appears on screen until this call.
        dialog.show();
    }
}
