/*
 * Result and status codes that the SDK reports to callers, in int and String forms. Values repeat
 * across events, for example "1" for init, login, logout and pay success, so a code is only
 * meaningful with the callback it arrives in.
 */
package com.belnedor.sdk.data;

public interface Information {
	/** 获取appid错误时， 让用户退出游戏 */
	int CODE_GET_APP_ID_ERROR = 1;

	int CODE_NET_TIME_OUT = 408;

	int CODE_SERVER_RETURN_DATA_ERROR = 500;

	// 登录成功
	int LOGIN_SUSECCED = 1;

	// 登录失败
	int LOGIN_FAILED = 2;

	// 登录验证成功
	int LOGIN_CHECK_SUSECCED = 3;

	// 登录验证失败
	int LOGIN_CHECK_FAILED = 4;

	// 未捕获的错误
	int LOGIN_ERROR = -1;

	/**
	 * The String init-success code is "1" while the int form INITSUCCESSED is 5, so the two forms
	 * can't be converted into each other.
	 */
	String INITSUCCESSEDS = "1";

	String INITFAILURES = "4";
	// 初始化成功
	int INITSUCCESSED = 5;

	// 初始化失败
	int INITFAILURE = 4;

	String LOGIN_SUSECCEDS = "1";

	// 未捕获的错误
	String LOGIN_ERRORS = "-1";

	String LOGCANCEL_SUSECCED = "1";

	String LOGOUT_SUSECCED = "1";

	String LOGOUT_FAILED = "-1";

	String PAY_SUSECCED = "1";

	String PAY_FAILED = "-1";

	String PAY_GOBACK = "3";

	String PAY_ING = "2";

	int MINOR_PLAY = 600;

    String WIN_ACCOUNT_COUNTRY_DALU_CODE="86";
    
    String WIN_ACCOUNT_COUNTRY_TAIWAN_CODE="886";
}
