/*
 * Keeps one process-wide table of OnCommunicationListener objects keyed by string and mirrors it
 * onto a BluetoothLeService whenever one is attached. A listener added while no service is set
 * waits in the table and is passed on when a non-null service arrives; one added afterwards goes
 * straight through. Setting the service to null leaves the table intact, so the next non-null
 * service receives every stored listener again.
 */
package com.custom.musi.bluetooth.ble;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.custom.musi.bluetooth.OnCommunicationListener;

import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

public class MiddleWare {
    private static MiddleWare middleWare;
    private BluetoothLeService backService;
    /**
     * A ConcurrentHashMap iterator does not throw when the map changes during the replay loop; a
     * put with an existing key replaces the earlier listener.
     */
    private ConcurrentHashMap<String, OnCommunicationListener> onReciveMsgListeners = new ConcurrentHashMap<>();

    private MiddleWare() {

    }

    /**
     * Lazily creates the single instance with a check, a class lock and a second check, so only
     * the first caller constructs it.
     */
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

    public BluetoothLeService getBackService() {
        return backService;
    }

    /**
     * A non-null service is handed every listener already in the table; null only drops the
     * reference.
     */
    public void setBackService(@Nullable BluetoothLeService backService) {
        Timber.d("set OnlineService:%s",new Date(System.currentTimeMillis()));
        this.backService = backService;
        if (backService != null) {
            notifyMsgServiceOklisteners();
        }
    }

    private void notifyMsgServiceOklisteners() {
        Set<Map.Entry<String, OnCommunicationListener>> entrySet = onReciveMsgListeners.entrySet();
        // A NullPointerException from the service skips that listener; the rest are still
        // registered with this service.
        for (Map.Entry<String, OnCommunicationListener> listenerEntry : entrySet) {
            try {
                backService.registerMsgListener(listenerEntry.getKey(), listenerEntry.getValue());
            } catch (NullPointerException e) {
                Timber.d("Don't case OnlineService's or class extend OnlineService's NullPointException");
                e.printStackTrace();
                continue;
            }

        }
    }

    public void registerMsgListener(String key, @NonNull OnCommunicationListener onCommunicationListener) {
        onReciveMsgListeners.put(key, onCommunicationListener);
        if (backService != null) {
            try {
                backService.registerMsgListener(key, onCommunicationListener);
            } catch (NullPointerException e) {
                Timber.d("Don't case OnlineService's or class extend OnlineService's NullPointException");
                e.printStackTrace();
            }

        }
        Timber.d("注册service成功,key:%s", key);
    }

    /**
     * Removes the key from the table first, so a later setBackService will not hand this listener
     * to a new service.
     */
    public void unRegisterMsgListener(String key) {
        onReciveMsgListeners.remove(key);
        if (getBackService() != null) {
            Timber.d("反注册：%s", key);
            try {
                backService.unregisterMsgListener(key);
            } catch (NullPointerException e) {
                Timber.d("Don't case CommunicationLIstener's or class extend CommunicationLIstener's NullPointException");
                e.printStackTrace();
            }

        }
    }
}
