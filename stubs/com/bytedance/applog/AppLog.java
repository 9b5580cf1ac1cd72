// Stand-in for the TouTiao tracking service: keeps and logs the events it is handed, sends nothing.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLog {
    // Every event received, in order.
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    static void keep(String event) {
        events.add(event);
        Log.d("AppLog", event);
    }

    public static void init(Context context, InitConfig config) {
        keep("init " + config);
    }

    public static void onResume(Context context) {
        keep("onResume");
    }

    public static void onPause(Context context) {
        keep("onPause");
    }

    public static void onEventV3(String event, JSONObject params) {
        keep(event + " " + params);
    }

    public static void setUserUniqueID(String id) {
        keep("setUserUniqueID " + id);
    }

    // No device id is given out before the service's server has answered.
    public static String getUdid() {
        return "";
    }
}
