// Stand-in for the TouTiao channel reader: this apk carries no channel.
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {
    public static String getChannel(Context context) {
        return "";
    }

    public static String getVersion() {
        // The version is empty in this stub, unlike the library, which reports its own version
        // string.
        return "";
    }
}
