// Stand-in for the GDT ad tracking service: keeps and logs the actions it is handed, sends nothing.
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GDTAction {
    // Every action received, in order.
    public static final List<String> actions = Collections.synchronizedList(new ArrayList<String>());

    static void keep(String action) {
        actions.add(action);
        Log.d("GDTAction", action);
    }

    public static void init(Context context, String appKey, String appSecret, String channel) {
        // The appSecret is not kept, so actions shows only the key and the channel.
        keep("init " + appKey + " " + channel);
    }

    public static void logAction(String action) {
        keep(action);
    }
}
