/*
 * Reads phone identifiers through TelephonyManager and the CPU hardware name from /proc/cpuinfo.
 * Any failure gives null for the identifiers and Build.HARDWARE for the CPU.
 */
package com.belnedor.sdk.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 设备标识与硬件信息；系统不给时返回null
 */
public class DeviceInfo {

    public static String initIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (Exception e) {
            // Catching every exception covers both a missing telephony service and a refused
            // permission, which throws SecurityException.
            return null;
        }
    }

    public static String initIMSI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }

    /** /proc/cpuinfo的Hardware行，读不到时为Build.HARDWARE */
    public static String getCpuModel() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Hardware")) {
                    reader.close();
                    // Takes the trimmed text after the first colon, so "Hardware\t: abc" gives
                    // "abc". A line without a colon is returned whole, trimmed.
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no line starts with Hardware or when reading fails.
        return Build.HARDWARE;
    }
}
