/*
 * Abstract receiver for request results: subclasses must implement onFailed and onSuccess, and may
 * override the empty onLoading progress hook.
 */
package com.custom.musi.network;

import com.alibaba.fastjson.TypeReference;

import java.lang.reflect.Type;

public abstract class CallBack<T> {

    private Type requestType;

    public CallBack(TypeReference<T> typeReference) {
        requestType = typeReference.getType();
    }

    /**
     * Leaves requestType null, so getRequestType returns null.
     */
    public CallBack() {

    }

    public Type getRequestType() {
        return requestType;
    }

    public abstract void onFailed(int errorCode, String errorMsg);

    public abstract void onSuccess(T data, int errorCode, String errorMsg);

    /**
     * @param fileSize 总大小
     * @param upLoad   当前进度
     */
    public void onLoading(long fileSize, long upLoad) {
    }
}
