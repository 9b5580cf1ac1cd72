/*
 * Applies anti-addiction rules from server JSON. saveLoginInfo saves the identifiers and the
 * forced real-name flag, puts age and play-time limits on the shared config, reports the user
 * online, and starts the minor play-time check when the rules apply. saveIDCheckInfo can start the
 * same check later, once verification succeeds. The saved forced flag controls both online-state
 * reporting and forceExit.
 */
package com.belnedor.sdk.util.antiaddiction;

import android.content.Context;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.data.Information;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.TextUtil;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AntiAddictionImp implements AntiAddiction {
    private static final int MINOR_AGE = 18;
    public static final int ONE_MINUTE = 60 * 1000;
    public static final int MINOR_MIN_PLAY_TIME = 60 * 6;
    /**
     * 360 minutes times ONE_MINUTE gives 21,600,000 ms.
     */
    public static final int MINOR_MIN_PLAY_TIME_LONG = MINOR_MIN_PLAY_TIME * ONE_MINUTE;
    private static final int MINOR_PER_MIN_CHECK_PLAY_TIME = 1 * 1000;
    public static boolean haveUploadOnlineState = false;
    private static final int LOGIN_DELAY_180S_TO_UPLOAD = 180 * 1000;
    public static boolean AA_Debug = false;

    @Override
    public void postOnlineStateChange(final boolean isOnline) {
        if (SpModel.isForceShiMing(GMcenter.getGMApplicationContext())) {//是否开启了防沉迷
            // Going online is reported after 180,000 ms on the main handler, or 2,000 ms with
            // AA_Debug; going offline is reported at once. Nothing is sent when the forced flag is
            // off.
            if (isOnline) {//上线时延迟上报
                int delay;
                if (AA_Debug) {
                    delay = 2 * 1000;
                } else {
                    delay = LOGIN_DELAY_180S_TO_UPLOAD;
                }
                GMcenter.getInstance(null).getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MarketAPI.postOnlineState(GMcenter.getGMApplicationContext(), isOnline);
                    }
                }, delay);
            } else {
                MarketAPI.postOnlineState(GMcenter.getGMApplicationContext(), isOnline);
            }
        }
    }

    /**
     * 登录成功后保存防沉迷相关参数
     */
    @Override
    public void saveLoginInfo(JSONObject jsonObject) {
        String pi = jsonObject.optString("pi", "");
        Context applicationContext = GMcenter.getGMApplicationContext();
        if (!TextUtil.isEmpty(pi)) {
            SpModel.saveAAPi(applicationContext, pi);
        }
        String si = "";
        // A UUID string is 36 characters with four hyphens, so removing them leaves 32 hex digits
        // and the loop normally runs once.
        while (si.length() != 32) {//一直生成到得到一个32位的si为止
            si = UUID.randomUUID().toString().trim().replace("-", "");
        }
        SpModel.saveAASi(applicationContext, si);
        boolean forceShiMing = false;
        int loginCheck = jsonObject.optInt("logincheck", 0);
        if (loginCheck == 1) {//logincheck 是1表示强制实名制
            forceShiMing = true;
        }
        // A missing age defaults to 1, which counts as a minor in the check below.
        int age = jsonObject.optInt("age", 1);
        GMcenter.getConfigInfo().setAge(age);
        // Saved before postOnlineStateChange, which reads this saved flag to decide whether to
        // report at all.
        SpModel.saveForceShiMing(applicationContext, forceShiMing);//做强制实名剔退判断用
        postOnlineStateChange(true);
        // logintime2 is in minutes, so 90 becomes 5,400,000 ms; with AA_Debug the lines below
        // overwrite it with 2 minutes.
        GMcenter.getConfigInfo().setMinorPlayTime(jsonObject.optInt("logintime2", 0) * ONE_MINUTE);
        GMcenter.getConfigInfo().setForceMinorExit(jsonObject.optInt("isloginout", 0));
        int isshiming = jsonObject.optInt("isshiming");
        if (AA_Debug) {
            GMcenter.getConfigInfo().setMinorPlayTime(2 * ONE_MINUTE);
        }
        //isshiming为1、未成年且开启强制实名时才开始计时
        if (isshiming == 1 && age < MINOR_AGE && forceShiMing) {
            startCheckPlayTime();
        }
    }

    /**
     * 实名认证完成后保存实名认证结果
     */
    @Override
    public int saveIDCheckInfo(JSONObject jsonObject) {

        int status = jsonObject.optInt("status", 0);
        Context applicationContext = GMcenter.getGMApplicationContext();

        if (AA_Debug) {
            try {
                jsonObject.put("age", 10);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            status = 1;
        }
        //当status为0或1的时候才证明实名成功
        SpModel.saveAAShiMingStatus(applicationContext, status);
        if (status == 0 || status == 1) {
            boolean forceShiMing = SpModel.isForceShiMing(applicationContext);
            int age = jsonObject.optInt("age", 1);
            if (age < MINOR_AGE && forceShiMing) {
                startCheckPlayTime();
            }
        }
        return status;
    }

    private void startCheckPlayTime() {
        // Only sends Information.MINOR_PLAY to the main handler; the play-time check itself runs
        // wherever that message is handled.
        GMcenter.getCenter(null).getMainHandler().sendEmptyMessage(Information.MINOR_PLAY);
    }

    public static boolean forceExit() {
        Context applicationContext = GMcenter.getGMApplicationContext();
        // Reads the isshiming flag from the shared config, not from the login JSON that
        // saveLoginInfo parses.
        return SpModel.isForceShiMing(applicationContext) && GMcenter.getConfigInfo().getISSHIMING() == 1;//是否开启实名制&&isshiming==1
    }

}
