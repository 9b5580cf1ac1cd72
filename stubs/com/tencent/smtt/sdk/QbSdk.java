// Stand-in for the X5 browser core's loader: nothing to load, the platform WebView is the renderer.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.Log;

public class QbSdk {
    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean x5Core);
    }

    // Answers at once: no X5 core is loaded (false), pages are shown by the platform WebView.
    public static void initX5Environment(Context context, PreInitCallback callback) {
        Log.d("QbSdk", "initX5Environment: using the platform WebView");
        callback.onCoreInitFinished();
        callback.onViewInitFinished(false);
    }
}
