/*
 * Holds the fixed strings and integers the SDK shares: map and request parameter key names,
 * request action values, status codes, small numbers in both int and String form, colours, a scope
 * list, a URL and SharedPreferences names. Every member is public static final and set from a
 * literal, so each one is a compile-time constant that javac copies into any class that uses it. A
 * changed value reaches callers only after they are recompiled. The same property lets these
 * members serve as switch case labels. The class holds no state, and several names share one
 * value, so those names address the same key.
 */
package com.belnedor.sdk.util;

/**
 * 常量类
 */
public class Constants {
	/**
	 * Same text as KEY_TOKEN further down; String.equals compares content, so a value stored under
	 * one name is found under the other.
	 */
	public final static String KEY_ACCESS_TOKEN = "access_token";
	public final static String PARAM_Close = "panClose";
	public final static String PARAM_New = "panNew";
	public final static String PARAM_B = "b";
	public final static String PARAM_PS = "ps";
	public final static String PARAM_L = "l";
	public final static String PARAM_E = "e";
	public final static String PARAM_A = "a";
	public final static String PARAM_M = "m";
	public final static String PARAM_U = "u";
	public final static String PARAM_FOR_REPORT = "u_r";
	public final static String PARAM_P = "p";
	public final static String PARAM_F = "f";
	/**
	 * Starts with an underscore and is upper case, so it differs from REQUEST_KEY_APPID ("appid");
	 * string keys are case sensitive.
	 */
	public final static String KEY_APPID = "_APPID";
	public final static String KEY_ISCHECKED = "isChecked";
	public final static String KEY_LOGO = "logo";
	public final static String KEY_JVERLOGIN = "jverlogin";
	public final static String KEY_LOGIN = "login";
	/**
	 * KEY_QQ_LOGIN and KEY_QQLOGIN both hold "qqlogin", so either name reads and writes the same
	 * entry.
	 */
	public final static String KEY_QQ_LOGIN = "qqlogin";
	public final static String KEY_APPKEFU = "appkefu";
	public final static String KEY_KEFU = "kefu";
	public final static String KEY_SFZ = "sfz";
	public final static String KEY_CLOSEPAY = "closepay";
	public final static String KEY_CLOSEREG = "closereg";
	public final static String KEY_CLOSELOGIN = "closelogin";
	public final static String KEY_GON_GAO_URL = "gonggaourl";
	public final static String KEY_GONG_GAO_STATUS = "gonggaostatus";
	public final static String KEY_MOREAPP = "moreapp";
	public final static String KEY_REG = "reg";
	public final static String KEY_PAY = "pay";
	public final static String KEY_THIRDSTATUS = "thirdstatus";
	public final static String KEY_QQLOGIN = "qqlogin";
	public final static String KEY_WXLOGIN = "wxlogin";
	public final static String KEY_SINALOGIN = "sinalogin";
	public final static String KEY_MANAGE = "manage";
	public final static String KEY_LETTERNUM = "letternum";
	public final static String KEY_BBS = "bbs";
	/**
	 * This is "logintype", while REQUEST_KEY_LOGINTYPE is "logtype"; the two names do not address
	 * the same key.
	 */
	public final static String KEY_LOGINTYPE = "logintype";
	public final static String KEY_PAYLOG = "paylog";
	public final static String KEY_ONEREGISTER = "oneregister";
	public final static String KEY_PHONEREGISTER = "phoneregister";
	public final static String KEY_RMB = "rmb";
	public final static String KEY_PRODUCTNAME = "productname";
	public final static String KEY_COUNTRY = "country";
	public final static String KEY_BILLNO = "billno";
	public final static String KEY_PAYORDER = "payorder";
	public final static String KEY_AGENT_ID = "agent_id";
	public final static String KEY_YYJIACHANNEL = "yyjiachannel";
	public final static String KEY_USERNAME = "username";
	public final static String KEY_UNIQUEID = "uniqueid";
	public final static String KEY_REALNAME = "realname";
	public final static String KEY_PASSWORD = "password";
	public final static String KEY_PACK = "pack";

	/**
	 * An int, so it can be used directly in arithmetic or as a case label; no String counterpart
	 * exists for it.
	 */
	public final static int DIGIT_600 = 600;
	public final static String KEY_SIGN = "sign";
	public final static String KEY_TIMESTAMP = "timestamp";
	public final static String KEY_OPENID = "openid";
	public final static String KEY_ACCOUNTBOUND = "accountBound";
	public final static String KEY_ACCOUNTTYPE = "accountType";
	public final static String KEY_SOURCEID = "sourceid";
	public final static String KEY_DRAWABLE = "drawable";
	public final static String KEY_PAY_APP = "payApp";
	public final static String KEY_BBSURL = "bbsUrl";
	public final static String KEY_MOREAPPURL = "moreappUrl";
	public final static String KEY_PAYLOGURL = "paylogUrl";
	public final static String KEY_ACTIVETIME = "activeTime";
	public final static String KEY_STAUTS = "stauts";
	public final static String KEY_ISSHIMING = "shimingrenzheng";
	public final static String KEY_ISOPENSHIMING = "isopenshiming";
	/**
	 * Status and result codes are 200 here, with 2001, 2002, 2003 and 3001 further down; all five
	 * differ, so a switch over them has no duplicate labels.
	 */
	public final static int STATUS_SUCCESS = 200;
	public final static int SEND_ERROR = 2003;
	public final static String KEY_HEIGHT = "height";
	public final static String KEY_WIDTH = "width";
	public final static String KEY_LEFT = "left";
	/**
	 * DIGIT_0 to DIGIT_5 and DIGIT_NEGATIVE_1 are ints, while the NUMBER_ constants hold text.
	 * Integer.parseInt(NUMBER_3) equals DIGIT_3, but "3".equals(3) is false, so pick the form that
	 * matches the type of the value being compared.
	 */
	public final static int DIGIT_1 = 1;
	public final static int DIGIT_2 = 2;
	public final static int DIGIT_3 = 3;
	public final static int DIGIT_4 = 4;
	public final static int DIGIT_5 = 5;


	public final static String KEY_UUID = "uuid";
	public final static String KEY_PHONE = "phone";
	public final static String KEY_SHIMING = "shiming";
	public final static String KEY_MEMO = "memo";
	public final static String KEY_RESULT = "result";
	/**
	 * A charset name in the form that Charset.forName and URLEncoder.encode accept; a misspelt
	 * name would make those calls throw.
	 */
	public final static String KEY_UTF_8 = "UTF-8";

	public final static String KEY_STYLE = "style";

	public final static String KEY_MONEY = "money";

	public final static String KEY_MODEL = "model";

	/**
	 * These are the four letters n, u, l, l, not a null reference. String.valueOf on a null Object
	 * produces this same text, so it matches values that were turned into strings from null.
	 */
	public final static String KEY_NULL = "null";

	public final static String KEY_EDITIONID = "editionId";
	
	public final static String KEY_MOBILEINFO = "mobileInfo";
	
	public final static String KEY_CLIENTINFO = "clientInfo";
	
	public final static String KEY_PROPERTIES = "properties";
	
	public final static String KEY_OSVERSION = "osversion";
	
	public final static String KEY_EMPTY = "";
		
	public final static String KEY_ANDROIDID = "androidid";
	
	public final static String KEY_CPORDERID = "cporderid";
	
	public final static String KEY_ORDERID = "orderid";
	
	public final static String KEY_PRODUCTID = "productId";
	
	public final static String KEY_RESPCODE = "respCode";
	
	public final static String KEY_RESPMESSAGE = "respMessage";
	
	public final static String KEY_PAYTYPE = "paytype";
	
	public final static String KEY_IMSI = "imsi";
	
	public final static String KEY_IMEI = "imei";
	
	public final static String KEY_CPU = "cpu";
	
	public final static String KEY_APN = "apn";
	
	public final static String KEY_SMSCENTER = "smsCenter";
	
	public final static String KEY_REYUN_IMEI = "reyun_imei";
	
	public final static String KEY_OAID = "oaid";
	
	public final static String KEY_TOUTIAO_IMEI = "toutiao_imei";
	
	public final static String KEY_LANGUAGE = "language";
	
	public final static String KEY_GAMEINFO = "gameInfo";
	
	public final static String KEY_TOKEN = "access_token";
	
	public final static String KEY_EXPIRES_IN = "expires_in";
	
	public final static String KEY_SERVICEINFO = "serviceInfo";
	
	public final static String KEY_END = "end";
	
	public final static String KEY_TIME = "time";
	
	public final static int DIGIT_0 = 0;
	
	public final static int DIGIT_NEGATIVE_1 = -1;
	
	/**
	 * Text forms of -1 and of 1 through 7; NUMBER_6 and NUMBER_7 have no int DIGIT_ counterpart.
	 */
	public final static String NUMBER_NEGATIVE_1 = "-1";
	
	public final static String NUMBER_1 = "1";
	
	public final static String NUMBER_2 = "2";
	
	public final static String NUMBER_3 = "3";
	
	public final static String NUMBER_4 = "4";
	
	public final static String NUMBER_5 = "5";
	
	public final static String NUMBER_6 = "6";
	
	public final static String NUMBER_7 = "7";
	
	public final static String KEY_TIPS = "tips";
	
	public final static String KEY_UID = "uid";
	
	public final static String KEY_URL = "url";
	
	public final static String KEY_COMMAND = "command";
	
	public final static String KEY_QQ_APPID = "qq_appid";
	
	public final static String KEY_QQ_APPSECRET = "qq_appsecret";
	
	public final static String KEY_SINA_APPID = "sina_appid";
	
	public final static String KEY_SINA_APPSECRET = "sina_appsecret";
	
	public final static String KEY_SPLASH_TAG = "belnedor_splash";
	
	/**
	 * KEY_ID and REQUEST_KEY_ID are both "id", and KEY_UID and REQUEST_KEY_UID are both "uid", so
	 * the KEY_ and REQUEST_KEY_ groups overlap on these names.
	 */
	public final static String KEY_ID = "id";
	
	public final static String KEY_CODE = "code";
	
	public final static String KEY_REGISTTYPE = "registType";
	
	public final static String REQUEST_KEY_ISAPPPAY = "isapppay";
	
	public final static String KEY_CHECKCODE = "checkcode";
	
	/**
	 * Ends in an underscore, so appending a suffix such as "1" gives "game_sdk_toolbaricon_1".
	 */
	public final static String KEY_GAME_SDK_TOOLBARICON_ = "game_sdk_toolbaricon_";
	
	public final static String KEY_RESOURCEUPDATETIME = "resourceUpdateTime";
	
	public final static String KEY_GAME_SDK_PLUGIN_SPLASH = "game_sdk_plugin_splash";
	
	public final static String COUNTRY_CODE = "countryCode";
	
	public final static String KEY_CALLBACKINFO = "callbackInfo";
	
	public final static String KEY_SUBCOOPID = "subCoopId";

	public final static String KEY_RESULTSTATUS = "resultStatus";
	
	/**
	 * Colours are held as #RRGGBB hex text with the leading '#', the format that Android's
	 * Color.parseColor reads.
	 */
	public final static String COLOR_047FEF = "#047fef";
	
	public final static String COLOR_0086FF = "#0086ff";
	
	public final static int SUCCESS_SEND = 2002;
	
	public final static int ERROR_BIND = 3001;
	
	public final static int SUCCESS_BIND = 2001;
	
	public final static String KEY_PLATFORMID = "platformId";
	
	public final static String KEY_CALLBACK = "callback";
	
	public final static String KEY_MANAGE_LETTER = "manage_letter";
	
	public final static String KEY_LAYOUT = "layout";
	  
	public final static String KEY_UPLOAD_TO_TT = "upload_to_tt";
	
	public final static String KEY_TOKEN_ID = "token_id";
	
	public final static String KEY_THIRD_PART_ID = "thirdPartId";
	
	public final static String KEY_CHARID = "charId";
	
	public final static String KEY_CELLID = "cellId";
	
	public final static String KEY_DEBUG_TYPE = "debug_type";
	
	public final static String KEY_CACHE = "cache";
	
	public final static String KEY_WEIBO_LOGIN = "weibologin";
	
	/**
	 * KEY_SINA_, KEY_WX and KEY_QQ_ all end in an underscore. For example, "qq_" + "appid" gives
	 * "qq_appid", the same text as KEY_QQ_APPID, and KEY_SINA_ + "appsecret" equals
	 * KEY_SINA_APPSECRET.
	 */
	public final static String KEY_SINA_ = "sina_";
	
	public final static String KEY_WX = "wx_";
	
	public final static String KEY_QQ_ = "qq_";
	
	/**
	 * "weixinlogin" differs from KEY_WXLOGIN ("wxlogin"), just as KEY_WEIBO_LOGIN differs from
	 * KEY_SINALOGIN, so each pair names separate keys.
	 */
	public final static String KEY_WEIXIN_LOGIN = "weixinlogin";
	/**参数字段*/
	
	public final static String REQUEST_KEY_SERVERNAME = "servername";
	
	public final static String REQUEST_KEY_VERSIONUPDATE = "versionUpdate";
	
	public final static String REQUEST_KEY_ID = "id";
	
	public final static String REQUEST_KEY_UID = "uid";
	
	public final static String REQUEST_KEY_BIND_ACCOUNT = "isguest";
	
	/**
	 * Same text as KEY_CALLBACKINFO; KEY_CPORDERID and REQUEST_KEY_CPORDERID, and KEY_CODE and
	 * REQUEST_KEY_CODE, pair up the same way.
	 */
	public final static String REQUEST_KEY_CALLBACKINFO = "callbackInfo";
	
	public final static String REQUEST_KEY_CHILDTS = "childts";
	
	public final static String REQUEST_KEY_AC = "ac";
	
	public final static String REQUEST_KEY_APPID = "appid";
	
	public final static String REQUEST_KEY_SDKVERSION = "sdkversion";
	
	public final static String REQUEST_KEY_COOPID = "coopid";
	
	public final static String REQUEST_KEY_CPORDERID = "cporderid";
	
	public final static String REQUEST_KEY_REDIRECT_URI = "redirect_uri";
	
	public final static String REQUEST_KEY_GRANT_TYPE = "grant_type";
	
	public final static String REQUEST_KEY_CLIENT_SECRET = "client_secret";
	
	public final static String REQUEST_KEY_CLIENT_ID = "client_id";
	
	public final static String REQUEST_KEY_PASSWORD2 = "password2";
		
	/**
	 * "serverId" has a capital I, while REQUEST_KEY_SERVERID is all lower case; since keys compare
	 * case-sensitively, they are two different parameters.
	 */
	public final static String REQUEST_KEY_SERVERID_UP = "serverId";
	
	public final static String REQUEST_KEY_TOKEN = "token";
	public final static String REQUEST_KEY_USERNUM_ID = "userNumId";
	  
	public final static String REQUEST_KEY_SDK_CHANNEL = "qudao";
	  
	public final static String REQUEST_KEY_USERINFO = "userInfo";
	  
	public final static String REQUEST_KEY_RESET = "reset";
	  
	public final static String REQUEST_KEY_GETYUE = "getyue";
	
	public final static String REQUEST_KEY_TELL = "tell";
	
	public final static String REQUEST_KEY_NEW_PWD = "newpwd";
	
	public final static String REQUEST_KEY_OLDPASSWORD = "oldpassword";
	
	public final static String REQUEST_KEY_ISCLOSECON = "isclosecon";
	  
	public final static String REQUEST_KEY_OLD_PWD = "oldpwd";
	
	public final static String REQUEST_KEY_TYPE = "type";
	
	public final static String REQUEST_KEY_ROLELEVEL = "rolelevel";
	
	public final static String REQUEST_KEY_SERVERID = "serverid";

	public final static String REQUEST_KEY_SESSIONID = "sessionid";
	
	public final static String REQUEST_KEY_ROLENAME = "rolename";
	
	public final static String REQUEST_KEY_TITLE = "title";
	
	public final static String REQUEST_KEY_ROLECTIME = "rolectime";
	
	public final static String REQUEST_KEY_ROLEID = "roleid";
	
	public final static String REQUEST_KEY_LOGINTYPE = "logtype";
	
	public final static String REQUEST_KEY_EMAIL = "email";
	
	public final static String REQUEST_KEY_PARAMS = "params";
	
	public final static String REQUEST_KEY_WECHAT_REFERER = "wechat_Referer";
	
	public final static String REQUEST_KEY_ALIPAY_REFERER = "alipay_Referer";
	  
	public final static String REQUEST_KEY_CODE = "code";
	  
	public final static String REQUEST_KEY_CONTENT = "content";

	/**
	 * REQUEST_VALUE_ names refer to the string itself, not to a key. REQUEST_VALUE_JVERLOGIN, for
	 * instance, is "loginTokenVerify", while KEY_JVERLOGIN is "jverlogin", so the two cannot stand
	 * in for each other.
	 */
	public final static String REQUEST_VALUE_MESSAGE_LIST = "replyMessage";
	
	public final static String REQUEST_VALUE_MESSAGE_READED = "readMessage";
	
	public final static String REQUEST_VALUE_SAVE_MESSAGE = "saveMessage";
	
	public final static String REQUEST_VALUE_SHIMINGDATA = "shiMingData";
	
	public final static String REQUEST_VALUE_JVERLOGIN = "loginTokenVerify";

	public final static String REQUEST_VALUE_ACTIVECOUNT = "activeCount";
	
	public final static String REQUEST_VALUE_BINDACCOUNT = "bindaccount";
	
	public final static String REQUEST_VALUE_BINDUSER = "binduser";
	
	public final static String REQUEST_VALUE_REPORT = "saveLog";
	  
	public final static String REQUEST_VALUE_ROLEINFO = "roleinfo";
	  
	public final static String REQUEST_VALUE_BARURL = "barurl";
	  
	public final static String REQUEST_VALUE_LOGOUT = "logout";
	
	public final static String REQUEST_VALUE_CHECKORDERTYPE = "checkOrderType";
	
	public final static String REQUEST_VALUE_FINDACCOUNT = "findaccount";
	
	public final static String REQUEST_VALUE_GETLOGINKEY = "getloginkey";
	
	public final static String REQUEST_VALUE_GUESTUP = "GuestUp";

	/**
	 * "updatePwd" and REQUEST_VALUE_CHANGEPASSWORD's "changepassword" are distinct values, so one
	 * cannot be sent in place of the other.
	 */
	public final static String REQUEST_VALUE_UPDATEPASSWORD = "updatePwd";


	public final static String REQUEST_VALUE_CHANGEPASSWORD = "changepassword";

	public final static String REQUEST_KEY_VERSION = "version";
		
	/**
	 * Starts with a capital R, unlike most keys here, so it must be matched with that exact case.
	 */
	public final static String KEY_REG_GUEST = "RegGuest";
	
	/**
	 * Adjacent literals are joined at compile time into one comma-separated list with no spaces,
	 * running from "email,direct_messages_read" to "invitation_write". Each piece except the last
	 * ends in a comma, so appending a scope needs a comma added after what is now the last piece.
	 */
	public final static String SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";

	/**
	 * The URL already carries a query string whose parameter name equals REQUEST_KEY_SDKVERSION,
	 * so any further parameter joins it with '&', not '?'.
	 */
	public final static String REDIRECT_URL = "http://sdkapi.sdkvendor.example/sdkapi.php?sdkversion=5.68";
	
    
    public final static String APP_KEY = "YOUR_APP_KEY";

	
	/**
	 * The name of the SharedPreferences file; the three keys below are entries inside that file,
	 * each looked up by its exact string.
	 */
	public static final String SHAREDPREFERENCES_NAME = "abc";
	
	public static final String SHAREDPREFERENCES_KEY_APP_ACTIVE = "app_active";
	
	public static final String SHAREDPREFERENCES_KEY_APP_ISOLD_FIRST_NEED_REPORT = "app_is_old_first_report";

    /**
     * The stored key text differs from this constant's name, so stored preferences must be looked
     * up by the value, not by the constant's name.
     */
    public static final String SHAREDPREFERENCES_KEY_IS_JG_LOGIN_ERROR = "JPUSH_login_error_can_set_pwd";
}
