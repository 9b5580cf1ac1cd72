// Stand-in for the device identifier service (MSA): answers as a device would, with ids made once for this device.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
    // InitSdk's answer: the listener has been told.
    public static final int INIT_OK = 0;

    private static String deviceSeed;

    // Made once from the device's ANDROID_ID (a random one where the device has none) and kept.
    private static synchronized String seed(Context context) {
        if (deviceSeed == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            deviceSeed = androidId != null ? androidId : UUID.randomUUID().toString();
        }
        return deviceSeed;
    }

    private static String id(String kind, String seed) {
        return UUID.nameUUIDFromBytes((kind + ":" + seed).getBytes()).toString();
    }

    public static int InitSdk(Context context, boolean logOn, IIdentifierListener listener) {
        final String seed = seed(context);
        final String pkg = context.getPackageName();
        if (logOn) {
            Log.d("MdidSdkHelper", "InitSdk for " + pkg);
        }
        // This stub always reports support and answers before InitSdk returns, unlike real
        // devices, which may lack support or answer later. Each id is a name-based UUID of its
        // kind and the seed.
        listener.OnSupport(true, new IdSupplier() {
            public boolean isSupported() {
                return true;
            }

            public String getOAID() {
                return id("oaid", seed);
            }

            public String getVAID() {
                return id("vaid", seed);
            }

            public String getAAID() {
                return id("aaid", seed + pkg);
            }
        });
        return INIT_OK;
    }
}
