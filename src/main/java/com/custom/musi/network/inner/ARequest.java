/*
 * Runs one form POST on a new thread, turns the JSON envelope into a code, message and typed body,
 * and posts the outcome back to the main looper. post and postArray both wrap the caller's
 * CallBack in a DefaultRequestCallBack and go through request. request calls before at once, then
 * onSuccess or onFailed on the main thread, then after. send does the blocking HTTP exchange and
 * returns the raw answer as UTF-8 text.
 */
package com.custom.musi.network.inner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.custom.musi.network.CallBack;
import com.custom.musi.network.DefaultRequestCallBack;
import com.custom.musi.network.NetConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import net.tsz.afinal.http.AjaxParams;

/**
 * Posts form fields to the server off the main thread and reads the answer's envelope:
 * errorCode (NetConfig.ErrorCode, 1 is success), errorMsg and body, which becomes the callback's
 * type.
 */
public class ARequest {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static <T> void post(Context ctx, String url, AjaxParams params, CallBack<T> callBack) {
        request(ctx, url, params, new DefaultRequestCallBack<>(callBack));
    }

    /**
     * Takes the same path as post in every step.
     */
    public static <T> void postArray(Context ctx, String url, AjaxParams params, CallBack<T> callBack) {
        request(ctx, url, params, new DefaultRequestCallBack<>(callBack));
    }

    private static <T> void request(final Context ctx, final String url, final AjaxParams params,
                                    final IRequestCallBack<T> requestCallBack) {
        // Bound to the main looper, so the result callbacks run there whichever thread called
        // post.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Runs synchronously on the caller's thread, before any network work starts.
        requestCallBack.before(ctx);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                T data = null;
                try {
                    // send blocks here on the worker thread, never on the caller's thread.
                    JSONObject envelope = JSON.parseObject(send(url, params));
                    code = envelope.getIntValue("errorCode");
                    msg = envelope.getString("errorMsg");
                    // The body is parsed only on success and only when the CallBack names a type;
                    // in any other case onSuccess receives null data.
                    if (code == NetConfig.ErrorCode.ERROR_CODE_SUCCESS.getCode()
                            && requestCallBack.getCallBack().getRequestType() != null) {
                        data = JSON.parseObject(envelope.getString("body"), requestCallBack.getCallBack().getRequestType());
                    }
                } catch (Exception e) {
                    // Every failure ends up here with the failure code and the exception text as
                    // the message: network errors, a non-200 status, malformed JSON, or a body
                    // that does not fit the type.
                    code = NetConfig.ErrorCode.ERROR_CODE_FAILURE.getCode();
                    msg = e.toString();
                }
                // Copied into finals so the anonymous Runnable can capture them.
                final int resultCode = code;
                final String resultMsg = msg;
                final T resultData = data;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCode == NetConfig.ErrorCode.ERROR_CODE_SUCCESS.getCode()) {
                            requestCallBack.onSuccess(resultData, resultCode, resultMsg);
                        } else {
                            requestCallBack.onFailed(resultCode, resultMsg);
                        }
                        // Runs on both paths, always after the result callback.
                        requestCallBack.after(ctx);
                    }
                });
            }
        }).start();
    }

    /**
     * Blocking. Both timeouts are 10 seconds, and any status other than 200 throws an IOException
     * that names the code.
     */
    private static String send(String url, AjaxParams params) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(params.getParamString().getBytes(UTF_8));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // read returns -1 at end of stream; a zero-length read only loops again.
            while ((count = in.read(buffer)) >= 0) {
                answer.write(buffer, 0, count);
            }
            in.close();
            return new String(answer.toByteArray(), UTF_8);
        } finally {
            // Runs in finally, so the connection is released even when writing or reading throws.
            connection.disconnect();
        }
    }
}
