/*
 * Contract for anti-addiction handling: report the player's online state, store the login reply's
 * parameters, and store the real-name check result, returning a status code.
 */
package com.belnedor.sdk.util.antiaddiction;

import org.json.JSONObject;

/**
 * 防沉迷
 */
public interface AntiAddiction {
    int ID_SUCCESS = 0;
    int ID_ING = 1;
    int ID_FAILED = 2;

    /**
     * 用户在线状态上报
     *
     * @param isOnline true表示进入游戏，false表示离开游戏
     */
    void postOnlineStateChange(boolean isOnline);

    /**
     * 登录成功后保存防沉迷相关参数，调用这个方法，就会自动上报用户状态，相当于在postOnlineStateChange(true);
     */
    void saveLoginInfo(JSONObject jsonObject);

    /**
     * 实名认证完成后保存实名认证结果
     */
    int saveIDCheckInfo(JSONObject jsonObject);
}
