/*
 * Checks for null or empty strings by delegating to TextUtils.isEmpty.
 */
package com.belnedor.sdk.util;

import android.text.TextUtils;

public class TextUtil {

    /** null或空串 */
    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }
}
