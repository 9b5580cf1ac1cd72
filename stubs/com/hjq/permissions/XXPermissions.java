// Small replacement for a permission-request library: checks with the platform and asks through the activity.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XXPermissions {
    private static final int REQUEST_CODE = 1025;

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... names) {
        permissions.addAll(Arrays.asList(names));
        return this;
    }

    private static boolean granted(Context context, String permission) {
        // Every name goes through checkSelfPermission here, special ones such as
        // SYSTEM_ALERT_WINDOW included, unlike the library, which checks those through their own
        // settings.
        return Build.VERSION.SDK_INT < 23
                || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isHasPermission(Context context, String... names) {
        for (String name : names) {
            if (!granted(context, name)) {
                return false;
            }
        }
        return true;
    }

    // The activity, not this class, gets the user's answer, so the callback is told at once:
    // all granted, or the denied ones after asking for them (not "never": the user has not answered yet).
    public void request(OnPermission callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String name : permissions) {
            (granted(activity, name) ? granted : denied).add(name);
        }
        if (denied.isEmpty()) {
            callback.hasPermission(granted, true);
            return;
        }
        activity.requestPermissions(denied.toArray(new String[0]), REQUEST_CODE);
        callback.noPermission(denied, false);
    }

    public static void gotoPermissionSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
