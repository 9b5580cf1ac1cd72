/*
 * Checks network connectivity by delegating to Utils.isNetworkAvailable.
 */
package com.belnedor.sdk.util;

import android.content.Context;

public class UiPublicFunctions {

    public static boolean isNetworkConnected(Context context) {
        return Utils.isNetworkAvailable(context);
    }
}
