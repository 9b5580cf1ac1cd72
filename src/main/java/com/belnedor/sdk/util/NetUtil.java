/*
 * Names the active connection for reporting, using ConnectivityManager's current network info.
 */
package com.belnedor.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

    /** 当前网络的接入点类型：wifi，移动网络的APN名（没有时为网络类型名），无网络为空串 */
    public static String getAccessPointTypeName(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        String apn = info.getExtraInfo();
        // A mobile network reports its APN through getExtraInfo. Without an APN the type name is
        // used, so "MOBILE" becomes "mobile".
        return apn != null ? apn.toLowerCase() : info.getTypeName().toLowerCase();
    }
}
