package com.custom.musi.util.log;

import android.util.Log;

import com.custom.musi.util.FileUtils;
import com.custom.musi.util.WriteFileAppendUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 将日志追加写入 /breo/log 目录下按小时命名的文件。
 * 每行格式：时:分:秒--|--日志级别/TAG:日志内容
 */
public final class FakeCrashLibrary {

    /**
     * The file name changes each hour, so each hour's lines go to their own file, e.g.
     * 2024-05-01-14 gives "2024-05-01-14.log".
     */
    static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH", Locale.CHINA);
    /**
     * Both SimpleDateFormat fields are shared statics, and SimpleDateFormat is not thread-safe, so
     * log formats under the class lock.
     */
    static SimpleDateFormat timePormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);


    /**
     * Appends one formatted log line to the current hour's log file.
     */
    public static synchronized void log(int priority, String tag, String message) {
        // One Date serves both the file name and the line's time, so a line written at the turn of
        // an hour still lands in the file that matches its timestamp.
        Date date = new Date();
        WriteFileAppendUtils.writeToFileAppend(FileUtils.getStorageFile("/breo/log", simpleDateFormat.format(date) + ".log"), timePormat.format(date) + "--|--" + getPriority(priority) + tag + ":" + message);
    }

    /**
     * Any priority outside the six Log levels gets an empty prefix, so the line starts directly
     * with the tag.
     */
    private static String getPriority(int priority) {
        switch (priority) {
            case Log.VERBOSE:
                return "V/";
            case Log.DEBUG:
                return "D/";
            case Log.INFO:
                return "I/";
            case Log.WARN:
                return "W/";
            case Log.ERROR:
                return "E/";
            case Log.ASSERT:
                return "A/";
            default:
                return "";
        }
    }

    /**
     * Writes the exception message and its stack trace to the log file.
     *
     * @param t An exception to log
     */
    public static void logWarning(Throwable t) {
        // String.valueOf turns a null message into the text "null", so a Throwable without a
        // message still gets logged.
        StringBuilder stringBuilder = new StringBuilder(String.valueOf(t.getMessage()));
        for (StackTraceElement stackTranceElement : t.getStackTrace()) {
            stringBuilder.append("\n").append(stackTranceElement.toString());
        }

        // This file name has no ".log" suffix, so stack traces go to a different file from the one
        // log() writes to in the same hour.
        WriteFileAppendUtils.writeToFileAppend(FileUtils.getStorageFile("/breo/log", simpleDateFormat.format(new Date())), stringBuilder.toString());
    }

    /**
     * Writes the exception message and its stack trace to the log file.
     *
     * @param t An exception to log
     */
    public static void logError(Throwable t) {
        StringBuilder stringBuilder = new StringBuilder(String.valueOf(t.getMessage()));
        for (StackTraceElement stackTranceElement : t.getStackTrace()) {
            stringBuilder.append("\n").append(stackTranceElement.toString());
        }

        WriteFileAppendUtils.writeToFileAppend(FileUtils.getStorageFile("/breo/log", simpleDateFormat.format(new Date())), stringBuilder.toString());
    }


    private FakeCrashLibrary() {
        // Throwing here also blocks instances created through reflection.
        throw new AssertionError("No instances.");
    }
}
