/*
 * Adapts a CallBack to IRequestCallBack by forwarding onLoading, onSuccess and onFailed to it
 * unchanged, error code and message included, while before and after have empty bodies.
 */
package com.custom.musi.network;

import android.content.Context;

import com.custom.musi.network.inner.IRequestCallBack;

public class DefaultRequestCallBack<T> implements IRequestCallBack<T> {

    /**
     * Must be non-null, since every forwarding method dereferences it without a check.
     */
    private final CallBack<T> callBack;

    public DefaultRequestCallBack(CallBack<T> callBack) {
        this.callBack = callBack;
    }

    @Override
    public CallBack<T> getCallBack() {
        return callBack;
    }

    @Override
    public void before(Context ctx) {
    }

    @Override
    public void onLoading(long count, long current) {
        // count 总大小 current 进度
        callBack.onLoading(count, current);
    }

    @Override
    public void onSuccess(T data, int errorCode, String errorMsg) {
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
