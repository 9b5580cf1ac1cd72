// Stand-in for the one-click sign-in service: the token is "jv-" and the device's own number, which the SDK server stand-in reads back.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

public class JVerificationInterface {
    private static final int INIT_SUCCESS = 8000;
    private static final int PRELOGIN_SUCCESS = 7000;
    private static final int PRELOGIN_FAILED = 7001;
    private static final int LOGIN_SUCCESS = 6000;
    private static final int LOGIN_FAILED = 6001;
    private static final String TAG = "JVerification";

    static JVerifyUIConfig uiConfig;

    // The device's own number, or null without a SIM, a number or the permission to read it.
    private static String phoneNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            return number == null || number.isEmpty() ? null : number;
        } catch (SecurityException e) {
            return null;
        }
    }

    private static String operator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Always answers 8000 at once in this stub; the real SDK answers after its own setup and can
     * report failure.
     */
    public static void init(Context context, RequestCallback<String> callback) {
        callback.onResult(INIT_SUCCESS, "init success");
    }

    public static boolean checkVerifyEnable(Context context) {
        return phoneNumber(context) != null;
    }

    public static void clearPreLoginCache() {
    }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        if (phoneNumber(context) != null) {
            listener.onResult(PRELOGIN_SUCCESS, "prelogin success");
        } else {
            listener.onResult(PRELOGIN_FAILED, "no phone number on this device");
        }
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
        uiConfig = config;
    }

    /**
     * Shows no authorization page and ignores settings, so neither the timeout nor page events
     * apply; the real loginAuth waits for the user on its page.
     */
    public static void loginAuth(Context context, LoginSettings settings, VerifyListener listener) {
        String number = phoneNumber(context);
        Log.d(TAG, "loginAuth: " + (number != null ? "number found" : "no number"));
        if (number != null) {
            listener.onResult(LOGIN_SUCCESS, "jv-" + number, operator(context));
        } else {
            listener.onResult(LOGIN_FAILED, "no phone number on this device", operator(context));
        }
    }

    public static void dismissLoginAuthActivity() {
    }
}
