/*
 * Routes message objects to listeners grouped by the message's runtime class and a string key,
 * through one lazily created shared instance. Callers register a listener under a class and a key,
 * post any object with notifyForAll, and every listener stored under that object's exact class
 * receives it, while unregistering removes one key. Both map levels are concurrent, so
 * registration and dispatch may come from different threads.
 */
package com.custom.musi.MiddleWare;

import android.support.annotation.NonNull;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 描述: 按消息类型分发数据的中间件
 */

public class MiddleWare {
    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile MiddleWare middleWare;
    /**
     * 按消息类型和 key 保存的监听
     */
    private ConcurrentHashMap<Class, ConcurrentHashMap<String, MiddleWareListener>> onReciveMsgListeners;

    private MiddleWare() {
        onReciveMsgListeners = new ConcurrentHashMap<>();
    }

    public static MiddleWare getInstance() {
        if (middleWare == null) {
            synchronized (MiddleWare.class) {
                if (middleWare == null) {
                    middleWare = new MiddleWare();
                }
            }
        }
        return middleWare;
    }

    /**
     * 为指定的消息类型注册监听
     */
    @SuppressWarnings("unchecked")
    public void registerListener(@NonNull Class<?> registBeanClass, @NonNull String key, @NonNull MiddleWareListener middleWareListener) {
        ConcurrentHashMap<String, MiddleWareListener> middleWareTypeMap = onReciveMsgListeners.get(registBeanClass);
        if (middleWareTypeMap == null) {
            middleWareTypeMap = new ConcurrentHashMap<>();
            // If two threads register at once, the map the other thread put first is used.
            ConcurrentHashMap<String, MiddleWareListener> raced = onReciveMsgListeners.putIfAbsent(registBeanClass, middleWareTypeMap);
            if (raced != null) {
                middleWareTypeMap = raced;
            }
        }
        // A second registration with the same class and key replaces the earlier listener.
        middleWareTypeMap.put(key, middleWareListener);
    }

    public void unRegisterListener(@NonNull Class<?> registBeanClass, @NonNull String key) {
        ConcurrentHashMap<String, MiddleWareListener> middleWareMap = onReciveMsgListeners.get(registBeanClass);
        if (middleWareMap != null) {
            middleWareMap.remove(key);
        }
    }

    @SuppressWarnings("unchecked")
    public void notifyForAll(Object o) {
        // Matching uses the exact runtime class, so a listener registered for a superclass or
        // interface is not called, and a null message throws NullPointerException here.
        ConcurrentHashMap<String, MiddleWareListener> middleWareMap = onReciveMsgListeners.get(o.getClass());
        if (middleWareMap != null) {
            for (MiddleWareListener middleWareListener : middleWareMap.values()) {
                middleWareListener.onCall(o);
            }
        }
    }

    public interface MiddleWareListener<T> {
        void onCall(T message);
    }
}
