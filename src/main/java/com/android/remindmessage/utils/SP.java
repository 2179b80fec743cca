package com.android.remindmessage.utils;

import com.transsion.core.utils.SharedPreferencesUtil;

/**
 * Process-wide facade over the preference file named by SP_NAME; every accessor falls back to the
 * caller's default (or "" for getString(key)) if the store handle is null.
 */
public class SP {

    private static final String SP_NAME = "RemindMessage";

    private SharedPreferencesUtil sp;

    /**
     * volatile so the double-checked lock in getSP never hands out a partly built instance to
     * another thread.
     */
    private static volatile SP mInstance;

    private SP() {
        sp = SharedPreferencesUtil.getInstance(SP_NAME);
    }

    public static SP getSP() {
        if (mInstance == null) {
            synchronized (SP.class) {
                if (mInstance == null) {
                    mInstance = new SP();
                }
            }
        }
        return mInstance;
    }

    public String getString(String key) {
        if (null != sp) {
            return sp.getString(key);
        }
        // No default was given, so an empty string stands in for a missing store.
        return "";
    }


    public String getString(String key, String def) {
        if (null != sp) {
            return sp.getString(key, def);
        }
        return def;
    }

    public void putString(String key, String value) {
        if (null != sp) {
            sp.putString(key, value);
        }
    }

    public int getInt(String key, int def) {
        if (null != sp) {
            return sp.getInt(key, def);
        }
        return def;
    }

    public void putInt(String key, int value) {
        if (null != sp) {
            sp.putInt(key, value);
        }
    }

    public void putLong(String key, long value) {
        if (null != sp) {
            sp.putLong(key, value);
        }
    }

    public long getLong(String key, long def) {
        if (null != sp) {
            return sp.getLong(key, def);
        }
        return def;
    }


    public boolean getBoolean(String key, boolean def) {
        if (null != sp) {
            return sp.getBoolean(key, def);
        }
        return def;
    }

    public void putBoolean(String key, boolean value) {
        if (null != sp) {
            sp.putBoolean(key, value);
        }
    }

    public void removeKey(String key) {
        if (sp != null) {
            sp.remove(key);
        }
    }
}
