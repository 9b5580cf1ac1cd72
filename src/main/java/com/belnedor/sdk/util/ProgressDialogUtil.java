/*
 * Keeps one static loading dialog, which startLoad replaces and stopLoad dismisses.
 */
package com.belnedor.sdk.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 请求期间的加载框，同一时间只有一个
 */
public class ProgressDialogUtil {

    private static ProgressDialog dialog;

    public static void startLoad(Context context, String msg) {
        // Closing any earlier dialog first keeps at most one showing.
        stopLoad();
        // A finishing activity cannot show a new window, so nothing opens in that case.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        // Not cancelable, so only stopLoad closes it.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void stopLoad() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
