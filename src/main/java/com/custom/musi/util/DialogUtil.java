/*
 * Keeps one shared progress dialog in a static field, so any caller can show a loading message and
 * any other caller can dismiss it.
 */
package com.custom.musi.util;

import android.content.Context;

import com.custom.musi.widget.ProgressDialog;

public class DialogUtil {

    private static ProgressDialog progressDialog;


    public static ProgressDialog loading(Context context, String message) {
        // A dialog that is still showing is returned unchanged, so a second call keeps the first
        // message; otherwise a new dialog is built.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.createDialog(context);
            progressDialog.setMessage(message);
            progressDialog.show();
        }
        return progressDialog;
    }

    public static void dismissLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
