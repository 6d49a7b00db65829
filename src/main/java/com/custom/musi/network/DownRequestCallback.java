/*
 * Passes progress, success and failure straight through to the wrapped CallBack, with before and
 * after left empty.
 */
package com.custom.musi.network;

import android.content.Context;

import com.custom.musi.network.inner.IRequestCallBack;

/**
 * File here is a type parameter that hides java.io.File, so it can stand for any type and data
 * need not be a file.
 */
public class DownRequestCallback<File> implements IRequestCallBack<File> {
    private final CallBack<File> callBack;

    public DownRequestCallback(CallBack<File> callBack) {
        this.callBack = callBack;
    }

    @Override
    public CallBack<File> getCallBack() {
        return callBack;
    }

    @Override
    public void before(Context ctx) {
    }

    /**
     * count becomes fileSize and current becomes upLoad.
     */
    @Override
    public void onLoading(long count, long current) {
        // count 总大小 current 进度
        callBack.onLoading(count, current);
    }

    @Override
    public void onSuccess(File data, int errorCode, String errorMsg) {
        callBack.onSuccess(data, errorCode, errorMsg);
    }

    @Override
    public void onFailed(int errorCode, String errorMsg) {
        callBack.onFailed(errorCode, errorMsg);
    }

    @Override
    public void after(Context ctx) {
    }
}
