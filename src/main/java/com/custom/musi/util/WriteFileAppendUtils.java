/*
 * Appends lines of text to files on one background thread. The static initializer starts a
 * HandlerThread when the class loads, and writeToFileAppend posts each write to its queue, so
 * callers return at once and writes run one at a time in posting order.
 */
package com.custom.musi.util;

import android.os.Handler;
import android.os.HandlerThread;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class WriteFileAppendUtils {

    static Handler mHandler;

    static {
        HandlerThread handlerThread = new HandlerThread(WriteFileAppendUtils.class.getName());
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
    }

    public static void writeToFileAppend(final File file, final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                printToFile(file, msg);
            }
        });
    }

    /**
     * Each call opens the file in append mode, creating it if absent, writes the text and a line
     * separator, and closes it, which flushes the buffer; errors are only printed, so callers
     * never learn that a write failed.
     */
    private synchronized static void printToFile(File file, String s) {
        BufferedWriter fw = null;
        try {
            fw = new BufferedWriter(new FileWriter(file, true));
            fw.write(s);
            fw.newLine();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
}
