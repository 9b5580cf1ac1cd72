/*
 * Thin wrapper over one private SharedPreferences file, opened by name or as spUtils by default.
 * Each put writes one key in its own editor with apply. The getters fall back to the given
 * default, or to an empty string or false.
 */
package com.belnedor.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按文件名取SharedPreferences的读写工具
 */
public class SPUtils {

    private static final String DEFAULT_NAME = "spUtils";

    private SharedPreferences sp;

    private SPUtils(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(Context context) {
        return getInstance(context, DEFAULT_NAME);
    }

    public static SPUtils getInstance(Context context, String name) {
        // Nothing is cached: every call builds a new wrapper over the same named file.
        return new SPUtils(context, name);
    }

    public void put(String key, String value) {
        // apply saves in the background and returns at once, and a later get in the same process
        // already sees the value.
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void put(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    /**
     * Reading a key that was stored under another type throws ClassCastException.
     */
    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
