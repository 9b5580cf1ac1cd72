/*
 * Tells whether the app may draw over other apps; below API 23 the answer is always true.
 */
package com.belnedor.sdk.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class OverlayPermissionCompat {

    /** 是否可以显示悬浮窗（6.0以下无需授权） */
    public static boolean check(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }
}
