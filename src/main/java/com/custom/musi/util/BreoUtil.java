/*
 * Static helpers that read Android resources: one tests whether a name contains any entry of a
 * string-array resource, and one maps the current configuration locale to a one-byte language
 * code.
 */
package com.custom.musi.util;

import android.content.Context;

import java.util.Locale;

public class BreoUtil {

    private static final int MAX_REQUEST_COUNT = 3;
    private static final String TAG = "BreoUtil";

    static int reqeustCount = 0;

    /**
     * Lowercases btName and returns true at the first array entry found as a substring; entries
     * are not lowercased, so one with capitals never matches, and a null name returns false.
     */
    public static boolean matchDeviceName(Context context, String btName, int strRes) {
        boolean ret = false;
        String[] strArray = context.getResources().getStringArray(strRes);
        if (btName != null) {
            for (String array : strArray) {
                if (btName.toLowerCase().contains(array)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }


    public static int getLanguageCode(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        int lang;
        // Compares language only, so any Chinese locale but traditional Chinese yields 0x01.
        if (Locale.CHINA.getLanguage().equals(locale.getLanguage()) && !Locale.TRADITIONAL_CHINESE.equals(locale)) {
            lang = 0x01;
        } else if ("ru".equals(locale.getLanguage())) {
            lang = 0x02;
        } else if (Locale.FRANCE.equals(locale)) {
            lang = 0x03;
        } else if (Locale.KOREA.equals(locale)) {
            lang = 0x05;
        } else if (Locale.TRADITIONAL_CHINESE.equals(locale)) {
            lang = 0x06;
        } else {
            lang = 0x00;
        }
        return lang;
    }


    public interface ConneckRongYunListener {
        void onSuccess();
    }

}
