// Stand-in for the Reyun tracking service: keeps and logs the events it is handed, sends nothing.
package com.reyun.tracking.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tracking {
    // Every event received, in order.
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private static void keep(String event) {
        events.add(event);
        Log.d("Tracking", event);
    }

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        keep("init " + appKey + " " + channelId);
    }

    public static void setRegisterWithAccountID(String accountId) {
        keep("register " + accountId);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        keep("login " + accountId);
    }

    public static void setOrder(String orderId, String currency, float amount) {
        keep("order " + orderId + " " + currency + " " + amount);
    }

    public static void setPayment(String orderId, String payType, String currency, float amount) {
        keep("payment " + orderId + " " + payType + " " + currency + " " + amount);
    }

    // No device id is given out before the service's server has answered.
    public static String getDeviceId() {
        return "";
    }
}
