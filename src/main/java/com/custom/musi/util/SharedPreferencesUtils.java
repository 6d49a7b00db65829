package com.custom.musi.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import java.util.HashSet;
import java.util.Set;

public class SharedPreferencesUtils {
    private final SharedPreferences sharedPreferences;

    public SharedPreferencesUtils(Context context, String name) {
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void setValue(String key, String value) {
        // apply updates the in-memory value at once and writes to disk later, without reporting
        // errors.
        sharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * A copy that the caller may change and store back with setStringSet; empty when absent.
     */
    public Set<String> getStringSet(String key) {
        // The set the platform returns must not be changed in place, hence the copy.
        return new HashSet<>(sharedPreferences.getStringSet(key, new HashSet<String>()));
    }

    public void setStringSet(String key, Set<String> value) {
        // Copied so that later changes to the caller's set do not alter what is stored.
        sharedPreferences.edit().putStringSet(key, new HashSet<>(value)).apply();
    }

    /**
     * The object stored as JSON under the key, or null when absent.
     */
    public <T> T getObject(String key, Class<T> clazz) {
        String json = sharedPreferences.getString(key, null);
        // A stored string that is not valid JSON for clazz makes the parse throw rather than
        // return null.
        return json == null ? null : JSON.parseObject(json, clazz);
    }
}
