/*
 * Keeps an activity for update checks and passes each check on to UpdateUtil.
 */
package com.belnedor.sdk.util;

import android.app.Activity;

import java.io.IOException;

/**
 * 版本更新：向服务器询问是否有新版本，有则提示玩家去下载（由UpdateUtil完成）
 */
public class UpdateManager {

    private Activity mActivity;

    public UpdateManager(Activity activity) {
        mActivity = activity;
    }

    public void checkUpdate(int appId, int coopId) throws IOException {
        // coopId is passed on as a string, and an IOException from UpdateUtil reaches the caller.
        UpdateUtil.checkUpdate(appId, String.valueOf(coopId), mActivity);
    }
}
