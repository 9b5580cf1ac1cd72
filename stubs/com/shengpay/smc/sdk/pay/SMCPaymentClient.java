// Stand-in for the Shengpay billing service: answers unpaid (the user cancelled) unless a test sets paid.
package com.shengpay.smc.sdk.pay;

import android.app.Activity;
import android.util.Log;

import com.shengpay.smc.sdk.callback.AbstractPaymentCallback;
import com.shengpay.smc.sdk.common.enums.Stage;

import org.json.JSONException;
import org.json.JSONObject;

public class SMCPaymentClient {
    private static volatile boolean paid;

    // For tests only: the answer the following payments get.
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    // The answer's "transStatus" is "01" when paid, "00" when the user cancelled.
    public static void performPay(Activity activity, AbstractPaymentCallback callback, JSONObject order, Stage stage) {
        Log.d("SMCPaymentClient", "performPay " + stage + " " + order);
        JSONObject result = new JSONObject();
        try {
            result.put("transStatus", paid ? "01" : "00");
        } catch (JSONException ignored) {
        }
        callback.deliver(result.toString());
    }
}
