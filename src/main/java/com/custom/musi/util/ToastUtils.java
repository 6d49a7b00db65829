/*
 * Builds a Toast with the caller's duration and shows it immediately.
 */
package com.custom.musi.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showInfo(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
