/*
 * Packs request data into AjaxParams form fields and hands them to the post or postArray methods
 * inherited from ARequest. Every helper serializes its auth value with fastjson into an "auth"
 * field, then adds the payload as "body" or, for a file, as "file_upload". postRequestArray is the
 * public entry point and prefixes the relative path with NetConfig.HTTP_ROOT_ADDR before sending.
 */
package com.custom.musi.network;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.custom.musi.network.inner.ARequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

public class AppARequest extends ARequest {

    public enum RequestType {
        AUTH, BODY, FILE, STRING;
    }

    public static <V, T> void postRequestArray(Context ctx, String relativePath, V body,
                                               CallBack<T> callBack) {
        // For example, RelativePath.LOGIN becomes HTTP_ROOT_ADDR followed by "/app/login"; no
        // slash is added, so relativePath must start with one.
        String realPath = NetConfig.HTTP_ROOT_ADDR + relativePath;
        // A bare Object has no properties, so the auth field carries an empty JSON object.
        postJsonArray(ctx, realPath, new Object(), body, callBack);
    }

    private static void postJson(Context ctx, String url, Object auth, Object body,
                                 CallBack callBack) {
        AjaxParams params = new AjaxParams();
        params.put("auth", JSON.toJSONString(auth));
        params.put("body", JSON.toJSONString(body));
        post(ctx, url, params, callBack);
    }

    private static void postJsonString(Context ctx, String url, Object auth, String body,
                                       CallBack callBack) {
        AjaxParams params = new AjaxParams();
        params.put("auth", JSON.toJSONString(auth));
        // body goes in as given, not through JSON.toJSONString, so it must already be in its final
        // text form.
        params.put("body", body);
        post(ctx, url, params, callBack);
    }

    private static void postJsonAndFile(Context ctx, String url, Map<String, String> auth, File file, CallBack callBack) throws FileNotFoundException {
        AjaxParams params = new AjaxParams();
        params.put("auth", JSON.toJSONString(auth));
        params.put("file_upload", file);
        post(ctx, url, params, callBack);
    }

    private static void postJsonArray(Context ctx, String url, Object auth, Object body,
                                      CallBack callBack) {
        AjaxParams params = new AjaxParams();
        params.put("auth", JSON.toJSONString(auth));
        params.put("body", JSON.toJSONString(body));
        postArray(ctx, url, params, callBack);
    }
}
