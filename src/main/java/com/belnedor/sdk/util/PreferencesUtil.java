/*
 * Stores and reads ints in a named preferences file, through an SPUtils bound to that name at
 * construction.
 */
package com.belnedor.sdk.util;

import android.content.Context;

/**
 * 按文件名存取整数，交给SPUtils
 */
public class PreferencesUtil {

    private SPUtils sp;

    public PreferencesUtil(Context context, String name) {
        sp = SPUtils.getInstance(context, name);
    }

    public void putInt(String key, int value) {
        sp.put(key, value);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }
}
