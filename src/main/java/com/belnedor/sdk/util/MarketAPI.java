/*
 * Wraps each SDK server call in a static helper that fills a string map of request fields and
 * starts one ApiAsyncTask for it. Every task gets an integer action code, which selects the
 * request's entry in API_URLS, plus the caller's listener or a built-in one. Most helpers put an
 * "ac" field naming the server operation, and many take a pre-built "params" string from the
 * caller. Some fields come from shared state instead of arguments: the session id stored in
 * SpModel, and the uid and app config held by GMcenter. Results come back asynchronously through
 * the listener's onSuccess or onError, each tagged with the action code.
 */
package com.belnedor.sdk.util;

import android.content.Context;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.data.RoleInfo;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.util.antiaddiction.AntiAddictionImp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 与SDK服务器交互所需的功能
 */
public class MarketAPI {

    /**
     * Each action code is also the position of its URL in API_URLS: GET_LOGIN_KEY is 0 and uses
     * slot 0, and OAUTH_WEIBO is 17, the Weibo token slot. The constants are declared out of
     * numeric order, so a new action needs both an unused value and a URL at exactly that index.
     */
    public static final int ACTION_GET_LOGIN_KEY = 0;

    public static final int ACTION_GET_ORDER_ID = 2;

    public static final int ACTION_CHECK_LOGIN = 3;

    public static final int ACTION_GET_LOGIN_KEY_PARAM = 23;

    public static final int ACTION_QUICKPAY_18ZFWX = 22;

    public static final int ACTION_QUICKPAY_ALIPAY = 21;

    public static final int ACTION_QUICKPAY_HEEPAYWX = 18;

    public static final int ACTION_QUICKPAY_HEEPAYZFB = 19;

    public static final int ACTION_QUICKPAY_SHENGPAY = 20;

    /**
     * Code 34 points at API_URLS slot 34, which comes right after the QQ slots 31 and 32 and the
     * SHIMING slot 33.
     */
    public static final int ACTION_CHECK_ORDER = 34;


    public static final int ACTION_GET_SOFT_UPDATE = 1;
    public static final int ACTION_LOGOUT_SERVER = 4;

    public static final int ACTION_GET_BAR_URL = 5;

    public static final int ACTION_SUBMIT_ROLEINFO = 6;

    public static final int ACTION_ACCOUNT_BIND = 7;

    public static final int ACTION_GET_VERIFY_CODE = 8;

    public static final int ACTION_ACCOUNT_THIRD_BOUND = 9;

    public static final int ACTION_VERIFY_CODE = 10;

    public static final int ACTION_PWD_RESET = 11;

    public static final int ACTION_ACCOUNT_FIND = 12;

    public static final int ACTION_PWD_CHANGE = 13;


    /**
     * The three register codes 14, 15 and 16 are used by registerOne, registerPhone and register,
     * each sending only the caller's params string.
     */
    public static final int ACTION_REGISTER_ONE = 14;
    public static final int ACTION_REGISTER_PHONE = 15;
    public static final int ACTION_REGISTER_ACTION = 16;

    /**
     * 新浪微博授权
     */
    public static final int ACTION_OAUTH_WEIBO = 17;

    /**
     * Codes 31 and 32 select the two QQ endpoints in API_URLS: the token endpoint in slot 31 and
     * the "me" endpoint in slot 32. They are the only entries besides slot 17 that leave the SDK
     * server.
     */
    public static final int ACTION_OAUTH_QQ = 31;

    public static final int ACTION_ACCESS_TOKEN_QQ = 32;

    /**
     * Value 30 sits after six unlabeled slots (24 to 29) in API_URLS, so the table counts those
     * slots even though no constant here uses them.
     */
    public static final int ACTION_GET_BALANCE = 30;
    public static final int ACTION_SHIMING = 33;
    public static final int ACTION_ACTIVITY_COUNT = 35;

    //### 是否上报TT
    public static final int ACTION_IS_TT_UP_LOG = 36;
    //### JVer登录
    public static final int ACTION_JVER_LOGIN = 37;
    //### 消息上报 发送
    public static final int ACTION_POST_MESSAGE = 38;
    //### 查询消息列表
    public static final int ACTION_QUERY_MESSAGE_LIST = 39;
    //### 消息已读上报
    public static final int ACTION_POST_MESSAGE_READ = 40;
    //### 访客登录注册
    public static final int ACTION_VISITOR_REG = 41;
    //### 防沉迷上传/在线时间上报
    public static final int ACTION_ANTI_ADDICTION_ONLINE_CHANGE = 42;
    //### 保存一些日志
    public static final int ACTION_SAVE_LOG = 43;
    //游客绑定正式账号
    public static final int ACTION_GUESTUP = 44;
    //支付接口
    public static final int ACTION_PAY_APP = 45;

    // 按action下标取请求地址
    static final String[] API_URLS = new String[]{

            //#####GET_LOGIN_KEY
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",

            //####GET_SOFT_UPDATE
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",

            //#####GET_ORDER_ID
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",

            //####CHECK_LOGIN
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",

            //#####LOGOUT_SERVER
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",

            //#####GET_BAR_URL
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",

            //#####SUBMIT_ROLEINFO
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",

            //#####ACCOUNT_BIND
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",

            //#####GET_VERIFY_CODE
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",

            //#####ACCOUNT_THIRD_BOUND
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",

            //#####VERIFY_CODE
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",

            //#####PWD_RESET
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",

            //#####ACCOUNT_FIND
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",

            //#####PWD_CHANGE
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",

            //#####REGISTER_ONE
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",

            //#####REGISTER_PHONE
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",

            //#####REGISTER_ACTION
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",

            //#####OAUTH_WEIBO
            "https://api.weibo.com/oauth2/access_token",

            //#####QUICKPAY_HEEPAYWX
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            //#####QUICKPAY_HEEPAYZFB
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            //#####QUICKPAY_SHENGPAY
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            //#####QUICKPAY_ALIPAY
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            //#####QUICKPAY_18ZFWX
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            //#####GET_LOGIN_KEY_PARAM
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            //#####GET_BALANCE
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            //QQ登陆
            "https://graph.qq.com/oauth2.0/token",

            "https://graph.qq.com/oauth2.0/me",

            //#####ACTION_SHIMING
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            //#####ACTION_CHECK_ORDER
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            //#####ACTION_ACTIVITY_COUNT
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            //#####ACTION_IS_TT_UP_LOG
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            //#####ACTION_JVER_LOGIN
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            //#####ACTION_POST_MESSAGE
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            //#####ACTION_QUERY_MESSAGE_LIST
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            //#####ACTION_POST_MESSAGE_READ
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            //#####ACTION_VISITOR_REG
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            //#####ACTION_ANTI_ADDICTION_ONLINE_CHANGE
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            //#####ACTION_SAVE_LOG
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            //#####ACTION_GUESTUP
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            //#####ACTION_PAY_APP
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68",
            "http://sdkapi.platform.example/sdkapi.php?sdkversion=5.68"

    };


    /**
     * Holds action codes by value, not URL indexes, and is not sorted: OAUTH_WEIBO (17) is
     * followed by GET_LOGIN_KEY_PARAM (23) and then SHIMING (33). A code's place in this list or
     * in API_GET_ACTION is the only thing that sets it apart from the others in these tables.
     */
    static final int[] API_POST_ACTION = new int[]{ACTION_GET_LOGIN_KEY,
            ACTION_GET_SOFT_UPDATE, ACTION_GET_ORDER_ID,
            ACTION_CHECK_LOGIN, ACTION_LOGOUT_SERVER,
            ACTION_GET_BAR_URL, ACTION_SUBMIT_ROLEINFO,
            ACTION_ACCOUNT_BIND, ACTION_GET_VERIFY_CODE,
            ACTION_ACCOUNT_THIRD_BOUND, ACTION_VERIFY_CODE, ACTION_PWD_RESET,
            ACTION_ACCOUNT_FIND, ACTION_PWD_CHANGE,
            ACTION_REGISTER_ONE, ACTION_REGISTER_PHONE,
            ACTION_REGISTER_ACTION, ACTION_OAUTH_WEIBO, ACTION_GET_LOGIN_KEY_PARAM, ACTION_SHIMING,
            ACTION_ACTIVITY_COUNT,ACTION_IS_TT_UP_LOG, ACTION_JVER_LOGIN, ACTION_POST_MESSAGE, ACTION_QUERY_MESSAGE_LIST, ACTION_POST_MESSAGE_READ,
            ACTION_VISITOR_REG, ACTION_ANTI_ADDICTION_ONLINE_CHANGE, ACTION_SAVE_LOG, ACTION_GUESTUP, ACTION_PAY_APP};

    /**
     * Second group of action codes, holding the payment, balance, QQ and order-check actions;
     * entries are compared by value, so repeating a code adds nothing.
     */
    static final int[] API_GET_ACTION = new int[]{
            ACTION_QUICKPAY_HEEPAYWX,
            ACTION_QUICKPAY_ALIPAY,
            ACTION_QUICKPAY_HEEPAYWX,
            ACTION_QUICKPAY_HEEPAYZFB,
            ACTION_QUICKPAY_SHENGPAY,
            ACTION_GET_BALANCE,
            ACTION_OAUTH_QQ, ACTION_ACCESS_TOKEN_QQ, ACTION_CHECK_ORDER};

    /**
     * Holds no codes, so membership here is never true for any action.
     */
    static final int[] API_CACHE = new int[]{};
    /**
     * logType values for postServerReport, sent as the "logtype" field: 1 activate, 2 register, 3
     * login, 4 pay.
     */
    public static final String REPORT_LOG_TYPE_ACTIVE = "1";

    public static final String REPORT_LOG_TYPE_REGISTER = "2";

    public static final String REPORT_LOG_TYPE_LOGIN = "3";

    public static final String REPORT_LOG_TYPE_PAY = "4";


    public static final String REPORT_LOG_SDK_TYPE_GDT = "gdt";

    public static final String REPORT_LOG_SDK_TYPE_REYUN = "reyun";

    public static final String REPORT_LOG_SDK_TYPE_TOUTIAO = "toutiao";

    /**
     * 获取登录key
     * @param ctx
     * @param requestListener
     * @param username
     */
    public static void getLoginKey(Context ctx,
                                   ApiAsyncTask.ApiRequestListener requestListener, String username, String appid, String coopid) {

        // The capacity 4 is only a sizing hint; up to five entries go in and HashMap grows as
        // needed.
        Map<String, String> params = new HashMap<String, String>(4);
        params.put("ac", "getloginkey");
        // uid, appid and coopid are each left out when null or empty, so the server only sees the
        // identifiers the caller actually has.
        if (username != null && !username.equals("")) {
            params.put("uid", username);
        }

        if (appid != null && !appid.equals("")) {
            params.put("appid", appid);
        }
        if (coopid != null && !coopid.equals("")) {
            params.put("coopid", coopid);
        }

        params.put("sdkversion", "5.68");
        // Both getLoginKey and getLoginKeyByBar use action 0, so a shared listener can't tell
        // their replies apart by action code.
        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_GET_LOGIN_KEY,
                requestListener, params);
        task.execute();
    }

    /**
     * 获取登录key
     *
     * @param ctx
     * @param requestListener
     * @param username
     */
    public static void getLoginKeyByBar(Context ctx,
                                        ApiAsyncTask.ApiRequestListener requestListener, String username, boolean isRight) {

        Map<String, String> params = new HashMap<String, String>(4);
        params.put("ac", "getloginkey");
        if (username != null && !username.equals("")) {
            params.put("uid", username);
        }
        // The boolean goes out as the text "true" or "false" through string concatenation.
        params.put("isright", isRight + "");

        params.put("sdkversion", "5.68");
        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_GET_LOGIN_KEY,
                requestListener, params);
        task.execute();
    }

    /**
     * 参数获取登录key
     *
     * @param ctx
     * @param requestListener
     * @param username
     * @param params
     */
    public static void getLoginKeyParams(Context ctx,
                                         ApiAsyncTask.ApiRequestListener requestListener, String username, String params) {

        // The same "getloginkey" operation as getLoginKey, but tagged ACTION_GET_LOGIN_KEY_PARAM
        // (23), so the listener can tell this variant apart. The opaque params string is sent only
        // when it is non-empty.
        Map<String, String> parameters = new HashMap<String, String>(4);
        parameters.put("ac", "getloginkey");
        if (username != null && !username.equals("")) {
            parameters.put("uid", username);
        }

        if (params != null && !params.equals("")) {
            parameters.put("params", params);
        }

        parameters.put("sdkversion", "5.68");
        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_GET_LOGIN_KEY_PARAM,
                requestListener, parameters);
        task.execute();
    }

    /**
     * 获取更新消息地址
     *
     * @param ctx
     * @param requestListener
     * @param appID
     * @param coopID
     * @param version
     */
    public static void getSoftUpdate(Context ctx,
                                     ApiAsyncTask.ApiRequestListener requestListener, String appID,
                                     String coopID, String version) {

        // appID, coopID and version are put in unchecked; HashMap accepts nulls, so a null
        // argument is still passed on to the task as a null value.
        Map<String, String> params = new HashMap<String, String>(4);
        params.put("ac", "version");
        params.put("appid", appID);
        params.put("coopid", coopID);
        params.put("version", version);

        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_GET_SOFT_UPDATE,
                requestListener, params);
        task.execute();
    }

    /**
     * 查询余额
     *
     * @param ctx
     * @param requestListener
     * @param appID
     * @param sid
     */
    public static void getBalance(Context ctx, ApiAsyncTask.ApiRequestListener requestListener,
                                  String appID, String sid) {

        // Unlike the login helpers, no sdkversion field is added here; only the operation, app id
        // and session id are sent.
        Map<String, String> params = new HashMap<String, String>(3);

        params.put("ac", "getyue");
        params.put("appid", appID);
        params.put("sessionid", sid);

        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_GET_BALANCE,
                requestListener, params);
        task.execute();
    }

    /**
     * 获取订单
     *
     * @param ctx
     * @param requestListener
     * @param params
     */
    public static void getOrderId(Context ctx,
                                  ApiAsyncTask.ApiRequestListener requestListener, String params) {

        // Sends only the caller's params string, with no "ac" field, so the operation must be
        // carried inside params or implied by the action.
        Map<String, String> parameters = new HashMap<String, String>(2);
        parameters.put("params", params);

        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_GET_ORDER_ID,
                requestListener, parameters);
        task.execute();
    }

    /**
     * 验证登录
     *
     * @param ctx
     * @param requestListener
     * @param params
     */
    public static ApiAsyncTask checkLogin(Context ctx,
                                          ApiAsyncTask.ApiRequestListener requestListener, String params) {

        // Sends the opaque login params string plus sdkversion under action 3.
        Map<String, String> parameters = new HashMap<String, String>(2);
        parameters.put("params", params);
        parameters.put("sdkversion", "5.68");

        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_CHECK_LOGIN,
                requestListener, parameters);
        // The task is started before it is returned, so the caller gets a handle to a request
        // already running. This is the only helper in the class that returns its task.
        task.execute();

        return task;
    }

    /**
     * 退出登录
     *
     * @param ctx
     * @param requestListener
     * @param username
     */
    public static void logoutServer(Context ctx,
                                    ApiAsyncTask.ApiRequestListener requestListener, String username) {
        // The caller's username goes out as is; a null is kept as a null map value.
        Map<String, String> parameters = new HashMap<String, String>(2);
        parameters.put("ac", "logout");
        parameters.put("username", username);

        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_LOGOUT_SERVER,
                requestListener, parameters);
        task.execute();

    }

    /**
     * 获取bar地址
     *
     * @param ctx
     * @param requestListener
     * @param appid
     */
    public static void getBarUrl(Context ctx,
                                 ApiAsyncTask.ApiRequestListener requestListener, String appid) {
        Map<String, String> parameters = new HashMap<String, String>(2);
        parameters.put("ac", "barurl");
        parameters.put("appid", appid);

        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_GET_BAR_URL,
                requestListener, parameters);
        task.execute();

    }

    /**
     * 上报当前用户所选择的服务器
     *
     * @param ctx
     * @param requestListener
     * @param roleinfo
     */
    public static void submitRoleinfo(Context ctx,
                                      ApiAsyncTask.ApiRequestListener requestListener, RoleInfo roleinfo, String sessionid) {
        // Every RoleInfo getter is read at once, so roleinfo must be non-null. appid is turned
        // into text with + "", so a numeric id such as 1001 becomes "1001".
        Map<String, String> parameters = new HashMap<String, String>(2);
        parameters.put("ac", "roleinfo");
        parameters.put("sessionid", sessionid);
        parameters.put("serverid", roleinfo.getServerid());
        parameters.put("servername", roleinfo.getServername());
        parameters.put("roleid", roleinfo.getRoleid());
        parameters.put("rolename", roleinfo.getRolename());
        parameters.put("rolelevel", roleinfo.getRolelevel());
        parameters.put("rolectime", roleinfo.getRolectime());
        parameters.put("appid", roleinfo.getAppid() + "");

        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_SUBMIT_ROLEINFO,
                requestListener, parameters);
        task.execute();
    }

    /**
     * 账号绑定
     *
     * @param ctx
     * @param requestListener
     * @param code
     * @param phone
     * @param countryCode
     */
    public static void accountBind(Context ctx,
                                   ApiAsyncTask.ApiRequestListener requestListener,
                                   GMcenter gmcenter, String code, String phone, String countryCode) {
        // The phone number is sent under the key "email", with its countryCode alongside. type is
        // fixed at "2". username and session id come from the passed GMcenter, and appid from the
        // shared config.
        Map<String, String> parameters = new HashMap<String, String>(8);
        parameters.put("ac", "bindaccount");
        parameters.put("username", gmcenter.getUsername());
        parameters.put("code", code);
        parameters.put("email", phone);
        parameters.put("countryCode", countryCode);
        parameters.put("sessionid", gmcenter.getSid());
        parameters.put("appid", GMcenter.getConfigInfo().getAPPID() + "");
        parameters.put("type", "2");
        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_ACCOUNT_BIND,
                requestListener, parameters);
        task.execute();
    }

    /**
     * 账号绑定
     *
     * @param ctx
     * @param requestListener
     * @param code
     * @param phone
     * @param countryCode
     */
    public static void accountBind(Context ctx,
                                   ApiAsyncTask.ApiRequestListener requestListener,
                                   GMcenter gmcenter, String code, String phone, String countryCode, boolean isguest) {
        // Same fields as the six-argument accountBind, plus isguest as "1" or "0", so the server
        // can tell a guest account binding from a normal one.
        Map<String, String> parameters = new HashMap<String, String>(8);
        parameters.put("ac", "bindaccount");
        parameters.put("username", gmcenter.getUsername());
        parameters.put("code", code);
        parameters.put("email", phone);
        parameters.put("countryCode", countryCode);
        parameters.put("sessionid", gmcenter.getSid());
        parameters.put("appid", GMcenter.getConfigInfo().getAPPID() + "");
        parameters.put("type", "2");
        parameters.put("isguest", isguest ? "1" : "0");
        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_ACCOUNT_BIND,
                requestListener, parameters);
        task.execute();
    }

    /**
     * 验证验证码是否正确
     *
     * @param ctx
     * @param requestListener
     * @param gmcenter
     * @param mail
     */
    public static void verifyCodeCheck(Context ctx,
                                       ApiAsyncTask.ApiRequestListener requestListener,
                                       GMcenter gmcenter, String mail, String countryCode) {
        // Sends ac "checkcode" under ACTION_GET_VERIFY_CODE (8). verifyCodeGet sends the same ac
        // under ACTION_VERIFY_CODE (10), so a listener can only tell the two replies apart by
        // action code.
        Map<String, String> parameters = new HashMap<String, String>(8);
        parameters.put("ac", "checkcode");
        parameters.put("username", gmcenter.getUsername());
        parameters.put("email", mail);
        parameters.put("countryCode", countryCode);
        parameters.put("sessionid", gmcenter.getSid());
        parameters.put("appid", GMcenter.getConfigInfo().getAPPID() + "");
        parameters.put("type", "2");

        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_GET_VERIFY_CODE,
                requestListener, parameters);
        task.execute();
    }

    /**
     * 获取验证码
     *
     * @param ctx
     * @param requestListener
     * @param mail
     */
    public static void verifyCodeGet(Context ctx,
                                     ApiAsyncTask.ApiRequestListener requestListener, String mail, String username, String phonebind, String countryCode) {
        Map<String, String> parameters = new HashMap<String, String>(4);
        parameters.put("ac", "checkcode");
        parameters.put("email", mail);
        parameters.put("countryCode", countryCode);
        // username and type are optional and skipped when null or empty. email and countryCode are
        // always put, even when null.
        if (username != null && !username.equals("")) {
            parameters.put("username", username);
        }
        if (phonebind != null && !phonebind.equals("")) {
            parameters.put("type", phonebind);
        }

        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_VERIFY_CODE,
                requestListener, parameters);
        task.execute();
    }

    /**
     * 第三方账号绑定
     *
     * @param ctx
     * @param requestListener
     * @param userInfo        参数，
     */
    public static void accountThirdBind(Context ctx,
                                        ApiAsyncTask.ApiRequestListener requestListener, String sid, String userInfo) {
        // The third-party account data goes in as a single userInfo string next to the session id;
        // appid comes from the shared GMcenter config, not from the caller.
        Map<String, String> parameters = new HashMap<String, String>(5);
        parameters.put("ac", "binduser");
        parameters.put("appid", GMcenter.getConfigInfo().getAPPID() + "");
        parameters.put("sessionid", sid);
        parameters.put("userInfo", userInfo);
        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_ACCOUNT_THIRD_BOUND,
                requestListener, parameters);
        task.execute();
    }

    /**
     * 密码重置
     *
     * @param ctx
     * @param requestListener
     * @param checkcode
     * @param email
     * @param password
     * @param password2
     * @param account
     */
    public static void pwdReset(Context ctx,
                               ApiAsyncTask.ApiRequestListener requestListener,
                               String checkcode, String email, String password, String password2, String account) {
        // Both password and password2 are sent to the server without a local equality check.
        Map<String, String> parameters = new HashMap<String, String>(5);
        parameters.put("ac", "reset");
        parameters.put("checkcode", checkcode);
        parameters.put("email", email);
        parameters.put("password", password);
        parameters.put("password2", password2);
        parameters.put("username", account);
        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_PWD_RESET,
                requestListener, parameters);
        task.execute();
    }

    /**
     * 查询帐号
     *
     * @param ctx
     * @param requestListener
     * @param email
     */
    public static void accountFind(Context ctx,
                                   ApiAsyncTask.ApiRequestListener requestListener, String email) {
        // Looks an account up by email alone; no session id or appid is sent.
        Map<String, String> parameters = new HashMap<String, String>(3);
        parameters.put("ac", "findaccount");
        parameters.put("email", email);
        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_ACCOUNT_FIND,
                requestListener, parameters);
        task.execute();
    }

    /**
     * 修改密码
     *
     * @param ctx
     * @param requestListener
     * @param oldpassword
     * @param password
     * @param password2
     * @param sessionid
     */
    public static void pwdChange(Context ctx,
                                 ApiAsyncTask.ApiRequestListener requestListener, String appid, String oldpassword,
                                 String password, String password2, String sessionid) {
        // Sends the old password, the new one and its repeat under ac "changepassword", with the
        // caller's session id and appid.
        Map<String, String> parameters = new HashMap<String, String>(6);
        parameters.put("ac", "changepassword");
        parameters.put("oldpassword", oldpassword);
        parameters.put("password", password);
        parameters.put("password2", password2);
        parameters.put("sessionid", sessionid);
        parameters.put("appid", appid);

        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_PWD_CHANGE,
                requestListener, parameters);
        task.execute();
    }

    /**
     * 修改密码-加密
     * ac,appid，  oldpwd，newpwd，sessionid，params
     */
    public static void pwdUpdate(Context ctx, ApiAsyncTask.ApiRequestListener requestListener, String appId, String oldpwd,
                                 String password, String password2, String sessionId) {
        // Shares ACTION_PWD_CHANGE (13) with pwdChange but sends ac "updatePwd", with the plain
        // fields renamed to oldpwd and newpwd.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("ac", "updatePwd");
        parameters.put("oldpwd", oldpwd);
        parameters.put("newpwd", password);
        parameters.put("password2", password2);
        parameters.put("sessionid", sessionId);
        parameters.put("appid", appId);

        // If Utils throws UnsupportedEncodingException, the stack trace is printed and the request
        // still goes out without a "params" field.
        try {
            String params = Utils.getPwdUpdateJsonInfo(ctx, "updatePwd"
                    , appId, oldpwd, password);
            parameters.put("params", params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_PWD_CHANGE,
                requestListener, parameters);
        task.execute();
    }

    /**
     * 修改密码-加密
     * ac,appid，  oldpwd，newpwd，sessionid，params
     */
    public static void pwdUpdateForJVer(Context ctx, ApiAsyncTask.ApiRequestListener requestListener, String appId, String oldpwd,
                                        String password, String password2, String sessionId, String extraVal) {
        // Same request as pwdUpdate, except the encoded params also take extraVal through
        // getPwdUpdateJsonInfoNew.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("ac", "updatePwd");
        parameters.put("oldpwd", oldpwd);
        parameters.put("newpwd", password);
        parameters.put("password2", password2);
        parameters.put("sessionid", sessionId);
        parameters.put("appid", appId);

        // An encoding failure is handled as in pwdUpdate: "params" is left out and the other
        // fields are still sent.
        try {
            String params = Utils.getPwdUpdateJsonInfoNew(ctx, "updatePwd"
                    , appId, oldpwd, password, extraVal);
            parameters.put("params", params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_PWD_CHANGE,
                requestListener, parameters);
        task.execute();
    }

    /**
     * 一键注册
     *
     * @param ctx
     * @param requestListener
     * @param params
     */
    public static void registerOne(Context ctx,
                                   ApiAsyncTask.ApiRequestListener requestListener, String params) {
        // One of several helpers (registerOne, guestRegister, JVerLogin, registerPhone,
        // verifyCodeGet2, register) that send only the caller's params string. They differ solely
        // in action code, so params must already hold everything the server needs.
        Map<String, String> parameters = new HashMap<String, String>(2);

        parameters.put("params", params);

        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_REGISTER_ONE,
                requestListener, parameters);
        task.execute();
    }

    //访客登录注册
    public static void guestRegister(Context ctx,
                                     ApiAsyncTask.ApiRequestListener requestListener, String params) {
        Map<String, String> parameters = new HashMap<>(2);

        parameters.put("params", params);

        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_VISITOR_REG,
                requestListener, parameters);
        task.execute();
    }

    //### JVer登录
    public static void JVerLogin(Context ctx,
                                 ApiAsyncTask.ApiRequestListener requestListener, String params) {
        Map<String, String> parameters = new HashMap<>(2);
        parameters.put("params", params);
        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_JVER_LOGIN,
                requestListener, parameters);
        task.execute();
    }

    /**
     * 实名绑定
     *
     * @param ctx
     * @param requestListener
     * @param params
     * @param realnamesm
     */
    public static void bindShiming(Context ctx,
                                   ApiAsyncTask.ApiRequestListener requestListener, String params, String realnamesm) {
        // Real-name binding adds a realnamesm field next to params, under ACTION_SHIMING (33).
        Map<String, String> parameters = new HashMap<String, String>(3);
        parameters.put("params", params);
        parameters.put("realnamesm", realnamesm);

        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_SHIMING,
                requestListener, parameters);
        task.execute();
    }

    /**
     * 手机注册
     *
     * @param ctx
     * @param requestListener
     * @param params
     */
    public static void registerPhone(Context ctx,
                                     ApiAsyncTask.ApiRequestListener requestListener, String params) {
        Map<String, String> parameters = new HashMap<String, String>(2);

        parameters.put("params", params);

        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_REGISTER_PHONE,
                requestListener, parameters);
        task.execute();
    }

    /**
     * 获取验证码
     *
     * @param ctx
     * @param requestListener
     * @param params
     */
    public static void verifyCodeGet2(Context ctx,
                                      ApiAsyncTask.ApiRequestListener requestListener, String params) {
        // Reuses ACTION_VERIFY_CODE (10) from verifyCodeGet, but sends only a pre-built params
        // string instead of separate email and username fields.
        Map<String, String> parameters = new HashMap<String, String>(2);

        parameters.put("params", params);

        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_VERIFY_CODE,
                requestListener, parameters);
        task.execute();
    }

    /**
     * 注册
     *
     * @param ctx
     * @param requestListener
     * @param params
     */
    public static void register(Context ctx,
                                ApiAsyncTask.ApiRequestListener requestListener, String params) {
        Map<String, String> parameters = new HashMap<String, String>(2);

        parameters.put("params", params);

        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_REGISTER_ACTION,
                requestListener, parameters);
        task.execute();
    }

    /**
     * QQ授权
     *
     * @param ctx
     * @param requestListener
     * @param clientId        应用的唯一标识
     * @param clientSecret    应用的密钥
     * @param grantType       表示使用授权码方式获取accesstoken
     * @param redirectUri     授权成功后的回调地址
     * @param code            用户授权时生成的一次性Token;
     */
    public static void oauthQQ(Context ctx,
                               ApiAsyncTask.ApiRequestListener requestListener, String clientId,
                               String clientSecret, String grantType, String redirectUri, String code) {
        // A LinkedHashMap keeps insertion order, so anything that iterates these fields sees
        // grant_type, client_id, redirect_uri, client_secret, code in that order. oauthWb uses a
        // plain HashMap, which keeps no such order.
        Map<String, String> parameters = new LinkedHashMap<String, String>(5);
        parameters.put("grant_type", grantType);
        parameters.put("client_id", clientId);
        parameters.put("redirect_uri", redirectUri);
        parameters.put("client_secret", clientSecret);
        parameters.put("code", code);

        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_OAUTH_QQ,
                requestListener, parameters);
        task.execute();
    }

    /**
     * Sends the access token obtained from the oauthQQ step to slot 32, the QQ "me" endpoint,
     * under ACTION_ACCESS_TOKEN_QQ.
     */
    public static void accessTokenQQ(Context ctx,
                                     ApiAsyncTask.ApiRequestListener requestListener, String access_token) {
        Map<String, String> parameters = new HashMap<String, String>(2);
        parameters.put("access_token", access_token);

        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_ACCESS_TOKEN_QQ,
                requestListener, parameters);
        task.execute();
    }

    /**
     * 新浪授权
     *
     * @param ctx
     * @param requestListener
     * @param clientId        应用的唯一标识
     * @param clientSecret    应用的密钥
     * @param grantType       表示使用授权码方式获取accesstoken
     * @param redirectUri     授权成功后的回调地址
     * @param code            用户授权时生成的一次性Token;
     */
    public static void oauthWb(Context ctx,
                               ApiAsyncTask.ApiRequestListener requestListener, String clientId,
                               String clientSecret, String grantType, String redirectUri, String code) {
        // The same five OAuth fields as oauthQQ, sent under ACTION_OAUTH_WEIBO (17), whose URL
        // slot is the Weibo token endpoint and not the SDK server.
        Map<String, String> parameters = new HashMap<String, String>(5);
        parameters.put("client_id", clientId);
        parameters.put("client_secret", clientSecret);
        parameters.put("grant_type", grantType);
        parameters.put("redirect_uri", redirectUri);
        parameters.put("code", code);

        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_OAUTH_WEIBO,
                requestListener, parameters);
        task.execute();
    }

    /**
     * 18zfwx
     *
     * @param ctx
     * @param requestListener
     * @param ac
     */
    public static void quickpay18ZFWX(Context ctx,
                                      ApiAsyncTask.ApiRequestListener requestListener, String ac) {

        // The caller supplies the whole "ac" value. This helper and the other quickpay methods and
        // checkOrder differ only in the action code they start.
        Map<String, String> parameters = new HashMap<String, String>(2);
        parameters.put("ac", ac);

        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_QUICKPAY_18ZFWX,
                requestListener, parameters);
        task.execute();
    }

    /**
     * 查询订单号
     * @param ctx
     * @param requestListener
     * @param ac
     */
    public static void checkOrder(Context ctx,
                                      ApiAsyncTask.ApiRequestListener requestListener, String ac) {

        // checkOrder sends only the caller's ac value, under action 34.
        Map<String, String> parameters = new HashMap<String, String>(2);
        parameters.put("ac", ac);

        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_CHECK_ORDER,
                requestListener, parameters);
        task.execute();
    }

    /**
     * alipay
     *
     * @param ctx
     * @param requestListener
     * @param ac
     */
    public static void quickpayAlipay(Context ctx,
                                      ApiAsyncTask.ApiRequestListener requestListener, String ac) {

        // Under action 21; the caller's ac string is the only field sent.
        Map<String, String> parameters = new HashMap<String, String>(2);
        parameters.put("ac", ac);

        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_QUICKPAY_ALIPAY,
                requestListener, parameters);
        task.execute();
    }

    public static void quickpayHeepaywx(Context ctx,
                                        ApiAsyncTask.ApiRequestListener requestListener, String ac) {
        // Under action 18; like the other quickpay helpers, only "ac" is sent.
        Map<String, String> parameters = new HashMap<String, String>(2);
        parameters.put("ac", ac);

        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_QUICKPAY_HEEPAYWX,
                requestListener, parameters);
        task.execute();
    }

    public static void quickpayHeepayzfb(Context ctx,
                                         ApiAsyncTask.ApiRequestListener requestListener, String ac) {

        // Under action 19; only the caller's ac string is sent.
        Map<String, String> parameters = new HashMap<String, String>(2);
        parameters.put("ac", ac);

        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_QUICKPAY_HEEPAYZFB,
                requestListener, parameters);
        task.execute();
    }

    public static void quickpayShengpay(Context ctx,
                                        ApiAsyncTask.ApiRequestListener requestListener, String ac) {

        // Under action 20; only the caller's ac string is sent.
        Map<String, String> parameters = new HashMap<String, String>(2);
        parameters.put("ac", ac);

        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_QUICKPAY_SHENGPAY,
                requestListener, parameters);
        task.execute();
    }

    /**
     * 活跃统计(auth)
     *
     * @param ctx
     * @param requestListener
     * @param params
     */
    public static void activityCount(Context ctx,
                                     ApiAsyncTask.ApiRequestListener requestListener, String params) {
        // The operation is fixed to "activeCount" here, unlike the quickpay helpers, and the
        // caller's params string goes alongside it.
        Map<String, String> parameters = new HashMap<String, String>(2);
        parameters.put("ac", "activeCount");
        parameters.put("params", params);

        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_ACTIVITY_COUNT,
                requestListener, parameters);
        task.execute();
    }

    //### 是否上报TT
    public static void getIsUploadLogToTT(Context ctx,
                                          ApiAsyncTask.ApiRequestListener requestListener, String userId, String appId) {
        // Asks the server, with ac "checkOrderType", whether logs should be uploaded for this user
        // and app. The answer is left entirely to the caller's listener.
        Map<String, String> parameters = new HashMap<String, String>(2);
        parameters.put("ac", "checkOrderType");
        parameters.put("userId", userId);
        parameters.put("appid", appId);

        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_IS_TT_UP_LOG,
                requestListener, parameters);
        task.execute();
    }

    //### 消息上报 发送
    public static void postMessage(Context ctx,
                                   ApiAsyncTask.ApiRequestListener requestListener, String params, String title, String content) {
        // title and content go as separate fields beside the encoded params, under ac
        // "saveMessage".
        Map<String, String> parameters = new HashMap<String, String>(2);
        parameters.put("ac", "saveMessage");
        parameters.put("title", title);
        parameters.put("content", content);
        parameters.put("params", params);

        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_POST_MESSAGE,
                requestListener, parameters);
        task.execute();
    }

    //### 查询消息列表
    public static void queryMessage(Context ctx,
                                    ApiAsyncTask.ApiRequestListener requestListener, String params) {
        // Fetches the message list with ac "replyMessage"; the caller's params string must
        // identify the user.
        Map<String, String> parameters = new HashMap<String, String>(2);
        parameters.put("ac", "replyMessage");
        parameters.put("params", params);

        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_QUERY_MESSAGE_LIST,
                requestListener, parameters);
        task.execute();
    }

    //消息已读上报
    public static void postMessageRead(Context ctx,
                                       ApiAsyncTask.ApiRequestListener requestListener, String params) {
        // Unlike the other message helpers, the session id is read from SpModel storage here
        // instead of coming from the caller.
        Map<String, String> parameters = new HashMap<String, String>(2);
        parameters.put("ac", "readMessage");
        parameters.put("params", params);
        parameters.put("sessionid", SpModel.getSessionId(ctx));

        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_POST_MESSAGE_READ,
                requestListener, parameters);
        task.execute();
    }

    //### 防沉迷上传/在线时间上报
    public static void postOnlineState(final Context context, final boolean isOnline) {
        // Sends ac "shiMingData" with an encoded online or offline state; isOnline is final so the
        // anonymous listener below can read it.
        Map<String, String> parameters = new HashMap<String, String>(3);
        parameters.put("ac", "shiMingData");
        // On an encoding failure "params" is skipped, but the session id is still added and the
        // request still goes out.
        try {
            parameters.put("params", Utils.getAntiAddictionJson(context, isOnline));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        parameters.put("sessionid", SpModel.getSessionId(context));

        ApiAsyncTask task = new ApiAsyncTask(context, ACTION_ANTI_ADDICTION_ONLINE_CHANGE,
                new ApiAsyncTask.ApiRequestListener() {
                    @Override
                    public void onSuccess(int action, Object result) {
                        Utils.E("上报成功" + result);
                        JSONObject responseJSON = null;
                        try {
                            responseJSON = new JSONObject(result.toString());
                            // A reply with no "code" counts as 1, so only an explicit 0 marks the
                            // online state as uploaded. For example, {"code":0} sets the flag,
                            // while {} leaves it unchanged.
                            int code = responseJSON.optInt("code", 1);
                            if (code == 0) {
                                AntiAddictionImp.haveUploadOnlineState = true;
                            }
                            // 下线上报完成后退出进程
                            if (!isOnline) {
                                System.exit(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int action, int errorCode) {
                        Utils.E("上报失败");
                        try {
                            // A failed offline report also ends the process, so a shutdown path
                            // that reports offline always ends in exit once the task reports an
                            // error.
                            if (!isOnline) {
                                System.exit(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                parameters);
        task.execute();
    }


    //上报1：激活 2：注册 3：登录 4：付费
    public static void postServerReport(String logType, final String channelName) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("ac", "saveLog");
        // Takes its context from GMcenter instead of a parameter, so this can be called from
        // anywhere once the SDK holds its application context.
        Context ctx = GMcenter.getGMApplicationContext();
        // The JSON is built for "saveLog" with empty user and password arguments, then run through
        // Utils.toEncode and URL-encoded with the one-argument URLEncoder.encode, which uses the
        // platform default charset.
        String jsonInfo = Utils.getJsonInfo("saveLog", ctx, "", "", GMcenter.getConfigInfo());
        String newJsonInfo = URLEncoder.encode(Utils.toEncode(jsonInfo));
        parameters.put("params", newJsonInfo);
        parameters.put("logtype", logType);
        parameters.put("qudao", channelName);
        int uid = GMcenter.getInstance(null).getUid();
        // A uid of 0 or less is taken as no logged-in user and left out. For example, uid 0 sends
        // no "uid" field, while 12345 sends "12345".
        if (uid > 0) {
            parameters.put("uid", String.valueOf(uid));
        }
        String username = SpModel.getUserName4Report(ctx);
        if (!TextUtil.isEmpty(username)) {
            parameters.put("username", username);
        }
        // The stored bound phone is sent as "tell" only when the config enables phone binding and
        // a non-empty number is saved; otherwise the field is absent.
        if (GMcenter.getConfigInfo().isBindPhone()) {
            String bindedPhone = SpModel.getBindedPhone(ctx);
            if (!TextUtil.isEmpty(bindedPhone)) {
                parameters.put("tell", bindedPhone);
            }
        }

        ApiAsyncTask task = new ApiAsyncTask(ctx, ACTION_SAVE_LOG,
                new ApiAsyncTask.ApiRequestListener() {
                    @Override
                    public void onSuccess(int action, Object result) {
                        Utils.E("postServerReport上报成功" + result);
                    }

                    @Override
                    public void onError(int action, int errorCode) {
                        Utils.E("postServerReport上报失败");
                    }
                },
                parameters);
        task.execute();
    }


    //游客绑定
    public static void postGuestUp(Context context, String username, String password, ApiAsyncTask.ApiRequestListener requestListener) {
        Map<String, String>
                parameters = new HashMap<>();
        // Builds the GuestUp JSON from the chosen username and password and the current uid as
        // text (uid 0 becomes "0"), then encodes it the same way as postServerReport.
        String params = URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("GuestUp", context, username, password, String.valueOf(GMcenter.getInstance(context).getUid()), GMcenter.getConfigInfo())));
        parameters.put("ac", "GuestUp");
        parameters.put("params", params);
        // The guest's current session id, read from SpModel, goes with the request so the server
        // can tie the new account to that guest session.
        parameters.put("sessionid", SpModel.getSessionId(context));
        ApiAsyncTask task = new ApiAsyncTask(context, ACTION_GUESTUP,
                requestListener,
                parameters);
        task.execute();
    }

    //支付接口
    public static void pay(Context context, int payType, float money, String productName, String charId, String serverId,
                           String callbackInfo, String cPorderId, ApiAsyncTask.ApiRequestListener requestListener) {
        Map<String, String>
                parameters = new HashMap<>();
        // The "payApp" JSON carries the current uid but empty username and password; the plain
        // fields below carry the order details.
        String params = URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("payApp", context, "", "", String.valueOf(GMcenter.getInstance(context).getUid()), GMcenter.getConfigInfo())));
        parameters.put("ac", "payApp");
        parameters.put("sessionid", SpModel.getSessionId(context));
        parameters.put("params", params);
        parameters.put("appid", String.valueOf(GMcenter.getConfigInfo().getAPPID()));
        parameters.put("coopid", String.valueOf(GMcenter.getConfigInfo().getCOOPID()));
        parameters.put("sdkversion", "5.68");
        // Numbers are turned into text with String.valueOf: payType 2 becomes "2", and money 6.0f
        // becomes "6.0", so a whole amount is still sent with a trailing ".0".
        parameters.put("paytype", String.valueOf(payType));
        parameters.put("money", String.valueOf(money));
        parameters.put("productname", productName);
        parameters.put("charId", charId);
        parameters.put("serverId", serverId);
        parameters.put("callbackInfo", callbackInfo);
        // cPorderId, charId, serverId and callbackInfo are sent as given, with no null or empty
        // check, so a null becomes a null map value.
        parameters.put("cporderid", cPorderId);

        ApiAsyncTask task = new ApiAsyncTask(context, ACTION_PAY_APP, requestListener, parameters);
        task.execute();
    }
}
