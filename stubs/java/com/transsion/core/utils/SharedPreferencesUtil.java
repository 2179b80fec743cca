/*
 * Stand-in for the outside core library's SharedPreferencesUtil: one instance per preference file
 * name, over the platform's SharedPreferences of CoreUtil's context.
 */
package com.transsion.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.transsion.core.CoreUtil;

import java.util.HashMap;
import java.util.Map;

public class SharedPreferencesUtil {

    private static final Map<String, SharedPreferencesUtil> INSTANCES = new HashMap<>();

    private final String name;

    private SharedPreferencesUtil(String name) {
        this.name = name;
    }

    public static synchronized SharedPreferencesUtil getInstance(String name) {
        SharedPreferencesUtil instance = INSTANCES.get(name);
        if (instance == null) {
            instance = new SharedPreferencesUtil(name);
            INSTANCES.put(name, instance);
        }
        return instance;
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String def) {
        return preferences().getString(key, def);
    }

    public void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public int getInt(String key, int def) {
        return preferences().getInt(key, def);
    }

    public void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long def) {
        return preferences().getLong(key, def);
    }

    public void putLong(String key, long value) {
        preferences().edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return preferences().getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        preferences().edit().remove(key).apply();
    }

    /**
     * Looked up on each call, so the file always belongs to the running application.
     */
    private SharedPreferences preferences() {
        return CoreUtil.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
