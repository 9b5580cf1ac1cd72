/*
 * Compile-time constants shared across the SDK: the SDK version, service URLs built from HOST and
 * SDKVERSION, third-party login callback addresses, codes for where the floating bar or ball is
 * shown, and several keys and package names.
 */
package com.belnedor.sdk.data;

public interface Config {
	int APPKEY = 123;
	String PRE_SDK = "GAMEHUB";
	
	//sdk版本
	String SDKVERSION = "5.68";
	boolean showLog = false;
	String HOST = "sdkapi.example";
	String HOST_NAME = "GAMEHUB";
	/**
	 * Interface fields are implicitly static final, so this concatenation is inlined at compile
	 * time; changing HOST or SDKVERSION needs every reader recompiled.
	 */
	String URL_MAIN = "http://" + HOST + "/sdkapi.php?sdkversion=" + Config.SDKVERSION;
	
	// 微信H5支付
	String WX_H5_URL = "http://" + HOST;
	
	String SINA_CALLBACKURL = "http://" + HOST + "/sdkapi.php?sdkversion="+SDKVERSION;
	String QQ_CALLBACKURL = "http://" + HOST + "/sdkapi.php?sdkversion="+SDKVERSION+"?ac=qqlogin";
	int SHOW_BAR_LEFT = 0; // 左上角bar显示
	int SHOW_BAR_RIGHT = 1; // 右上角bar显示
	int SHOW_BTN = 2; // 悬浮球显示
	
	
	
	String USERNAME_PREFIX = "IW";		// 帐号前缀
	
	//渠道sdk apk文件名
	String MEDIATOR_SDK_APK_NAME = "MediatorSDK.apk";
	//渠道sdk包名
	String MEDIATOR_SDK_PACKAGE_NAME = "com.cy.sdk.iwanhudong";

	String APP_KEY = "YOUR_APP_KEY";
	String PUBLIC_KEY = "";
	String TRACKING_SDK_KEY = "";
}
