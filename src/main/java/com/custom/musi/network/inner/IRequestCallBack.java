package com.custom.musi.network.inner;

import android.content.Context;

import com.custom.musi.network.CallBack;

/**
 * What ARequest calls around one request, on the main thread.
 */
public interface IRequestCallBack<T> {
    /**
     * Its request type decides how ARequest parses the body; null means the body is not parsed.
     */
    CallBack<T> getCallBack();

    void before(Context ctx);

    void onLoading(long count, long current);

    void onSuccess(T data, int errorCode, String errorMsg);

    void onFailed(int errorCode, String errorMsg);

    void after(Context ctx);
}
