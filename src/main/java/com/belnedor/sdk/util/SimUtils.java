/*
 * Tells whether a SIM card is ready. Absent, locked or unknown cards count as none.
 */
package com.belnedor.sdk.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimUtils {

    /** 是否插有可用的SIM卡 */
    public static boolean simExist(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
