// Stand-in for the Alipay billing service: answers unpaid (the user cancelled) unless a test sets paid.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
    private static volatile boolean paid;

    // For tests only: the answer the following payments get.
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    public PayTask(Activity activity) {
    }

    /**
     * Returns at once without any payment page, unlike the real call, which blocks while Alipay
     * takes the payment.
     */
    public String pay(String orderInfo, boolean showLoading) {
        Log.d("PayTask", "pay " + orderInfo);
        return paid ? "resultStatus={9000};memo={};result={}"
                : "resultStatus={6001};memo={user cancelled};result={}";
    }
}
