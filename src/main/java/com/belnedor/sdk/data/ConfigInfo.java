/*
 * Holds one app's server-driven configuration. The game service URL and the two ids are fixed at
 * construction, and setters later fill switches for third-party login, registration, login,
 * payment, phone binding, real-name checks, the bulletin popup and minor play limits. Most
 * switches are ints, and the boolean helpers test for one exact value, so any other value reads as
 * the opposite state. getFormatContent turns the bulletin text into styled text, and getChildts
 * falls back to a built-in notice when the server sent none.
 */
package com.belnedor.sdk.data;

import android.text.Html;

import com.belnedor.sdk.util.TextUtil;

import java.util.ArrayList;

public class ConfigInfo {

	private String URL_GAMESERVICE = "";
	private int APPID = 0;
	private int COOPID = 0;

	private String SINA_APPID = "";
	private String SINA_APPSECRET = "";

	private String QQ_APPID = "";
	private String QQ_APPSECRET = "";

	private int THIRDSTATUS = 0; // 第三方功能开关
	/**
	 * These four login switches are described as only mattering when THIRDSTATUS > 0, but no
	 * getter here checks that; callers must combine the two values themselves.
	 */
	private int QQ_LOGIN_STATUS = 0; // qq第三方登录开关(THIRDSTATUS>0时有效)
	private int WEIBO_LOGIN_STATUS = 0; // 新浪微博第三方登录开关(THIRDSTATUS>0时有效)
	private int JVER_LOGIN_STATUS = 0; // 极光登录开关(THIRDSTATUS>0时有效)
	private int WEIXIN_LOGIN_STATUS = 0; // 微信登录开关(THIRDSTATUS>0时有效)
	private int BBS = 0;
	private int MOREAPP = 0;
	private int MANAGE = 0;
	private int PLAYLOG = 0;
	private int PACK = 0;
	private int CLOSEREG = 0; // 是否关闭游戏帐号注册
	private int CLOSELOGIN = 0; // 是否关闭游戏帐号登录
	private int CLOSEPAY = 0; // 是否关闭支付
	private int ISCHECK = 0; // 是否需要绑定手机
	private int ISSHIMING = 0; // 是否开启实名
	/**
	 * Unlike the fields above, isapppay, the two Referer strings, childts and content start as 0
	 * or null rather than an explicit default.
	 */
	private int isapppay; // 是否开启支付宝APP支付
	private String alipay_Referer; // 支付宝APP支付Referer
	private String wechat_Referer; // 微信支付Referer
	private String childts;
	private String content;// 游戏公告弹窗控制
	private int isclosecon;// 0可以关闭弹窗，1无法关闭

	private int GONG_GAO_STATUS = 0; // 广告开关
	private String GONG_GAO_URL = ""; // 公告URL

	private int ISUSEONEREGISTER = 0; // 是否开启一键注册
	private int ISUSEPHONEREGISTER = 0; // 是否开启手机验证码注册
	private int ISOPENSHIMING = 0; //是否开启实名
	private String KEFU = "";// 客服
	/**
	 * age starts at 1, while every other int switch here starts at 0.
	 */
	private int age = 1;
	private int forceMinorExit = 0; // 0:不强制退出；1：强制退出
	private int minorPlayTime = 0;

	/**
	 * Only these three values are set here; every other field keeps its default until a setter
	 * runs, so reads made before the server data is applied return 0, empty or null.
	 */
	public ConfigInfo(String URL_GAMESERVICE, int APPID, int COOPID) {
		this.URL_GAMESERVICE = URL_GAMESERVICE;
		this.APPID = APPID;
		this.COOPID = COOPID;
	}
	
	public int getIsapppay() {
		return isapppay;
	}

	public void setIsapppay(int isapppay) {
		this.isapppay = isapppay;
	}
	
	public String getAlipay_Referer() {
		return alipay_Referer;
	}

	public void setAlipay_Referer(String alipay_Referer) {
		this.alipay_Referer = alipay_Referer;
	}
	
	public String getWechat_Referer() {
		return wechat_Referer;
	}
	public void setWechat_Referer(String wechat_Referer) {
		this.wechat_Referer = wechat_Referer;
	}

	public String getChildts() {
		// A null or empty childts is replaced by the built-in notice and stored, so later calls
		// return that text even if no server text ever arrives; the text matches AA_NOTICE.
		if(TextUtil.isEmpty(childts)){
			childts = "国家新闻出版总署要求所有网络游戏企业仅可在周五、周六、周日和法定节假日每日20时至21时向未成年人提供1小时服务，根据您的实名信息未满18岁不得进入游戏，敬请谅解。";
		}
		return childts;
	}

	public void setChildts(String childts) {
		this.childts = childts;
	}
	
	public String getContent() {
		return content;
	}
	
	public CharSequence getFormatContent(){
		// showBulletinDialog repeats the emptiness test, so only non-empty content is formatted.
		if(!TextUtil.isEmpty(content) && showBulletinDialog()){
			// Braces mark red spans: "Open {now}" becomes "Open <font color='red'>now</font>"
			// before HTML parsing. Every { opens a span and every } closes one, independently of
			// each other.
			return Html.fromHtml(content.replace("{", "<font color='red'>").replace("}", "</font>"));
		}
		// Empty or null content gives an empty CharSequence, never null.
		return "";
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getIsclosecon() {
		return isclosecon;
	}

	public void setIsclosecon(int isclosecon) {
		this.isclosecon = isclosecon;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getForceMinorExit() {
		return forceMinorExit;
	}

	public void setForceMinorExit(int forceMinorExit) {
		this.forceMinorExit = forceMinorExit;
	}

	public int getMinorPlayTime() {
		return minorPlayTime;
	}

	public void setMinorPlayTime(int minorPlayTime) {
		this.minorPlayTime = minorPlayTime;
	}

	public String getURL_GAMESERVICE() {
		return URL_GAMESERVICE;
	}

	public void setURL_GAMESERVICE(String uRLGAMESERVICE) {
		URL_GAMESERVICE = uRLGAMESERVICE;
	}

	public int getAPPID() {
		return APPID;
	}

	public void setAPPID(int aPPID) {
		APPID = aPPID;
	}

	public int getCOOPID() {
		return COOPID;
	}

	public void setCOOPID(int cOOPID) {
		COOPID = cOOPID;
	}

	public String getSINA_APPID() {
		return SINA_APPID;
	}
	public void setISSHIMING(int value) {
		ISSHIMING = value;
	}
	public int getISSHIMING() {
		return ISSHIMING;
	}
	public void setISOPENSHIMING(int value) {
		ISOPENSHIMING = value;
	}
	public void setGongGaoStatus(int value){
		GONG_GAO_STATUS = value;
	}
	public int getGongGaoStatus(){
		return GONG_GAO_STATUS;
	}
	public void setGongGaoUrl(String value){
		GONG_GAO_URL = value;
	}
	public String getGongGaoUrl(){
		return GONG_GAO_URL;
	}
	public int getISOPENSHIMING() {
		return ISOPENSHIMING;
	}

	public void setSINA_APPID(String sINAAPPID) {
		SINA_APPID = sINAAPPID;
	}

	public String getSINA_APPSECRET() {
		return SINA_APPSECRET;
	}

	public void setSINA_APPSECRET(String sINAAPPSECRET) {
		SINA_APPSECRET = sINAAPPSECRET;
	}

	public String getQQ_APPID() {
		return QQ_APPID;
	}

	public void setQQ_APPID(String qQAPPID) {
		QQ_APPID = qQAPPID;
	}

	public String getQQ_APPSECRET() {
		return QQ_APPSECRET;
	}

	public void setQQ_APPSECRET(String qQAPPSECRET) {
		QQ_APPSECRET = qQAPPSECRET;
	}

	public int getISCHECK() {
		return ISCHECK;
	}

	public void setISCHECK(int iSCHECK) {
		ISCHECK = iSCHECK;
	}

	public int getTHIRDSTATUS() {
		return THIRDSTATUS;
	}

	public void setTHIRDSTATUS(int tHIRDSTATUS) {
		THIRDSTATUS = tHIRDSTATUS;
	}

	public int getQQ_LOGIN_STATUS() {
		return QQ_LOGIN_STATUS;
	}

	public void setQQ_LOGIN_STATUS(int qQ_LOGIN_STATUS) {
		this.QQ_LOGIN_STATUS = qQ_LOGIN_STATUS;
	}

	public int getWEIBO_LOGIN_STATUS() {
		return WEIBO_LOGIN_STATUS;
	}

	public void setWEIBO_LOGIN_STATUS(int wEIBO_LOGIN_STATUS) {
		WEIBO_LOGIN_STATUS = wEIBO_LOGIN_STATUS;
	}

	public int getJVER_LOGIN_STATUS() {
		return JVER_LOGIN_STATUS;
	}

	public void setJVER_LOGIN_STATUS(int jVER_LOGIN_STATUS) {
		JVER_LOGIN_STATUS = jVER_LOGIN_STATUS;
	}

	public int getWEIXIN_LOGIN_STATUS() {
		return WEIXIN_LOGIN_STATUS;
	}

	public void setWEIXIN_LOGIN_STATUS(int wEIXIN_LOGIN_STATUS) {
		WEIXIN_LOGIN_STATUS = wEIXIN_LOGIN_STATUS;
	}

	public int getBBS() {
		return BBS;
	}

	public void setBBS(int bBS) {
		BBS = bBS;
	}

	public int getMOREAPP() {
		return MOREAPP;
	}

	public void setMOREAPP(int mOREAPP) {
		MOREAPP = mOREAPP;
	}

	public int getMANAGE() {
		return MANAGE;
	}

	public void setMANAGE(int mANAGE) {
		MANAGE = mANAGE;
	}

	public int getPLAYLOG() {
		return PLAYLOG;
	}

	public void setPLAYLOG(int pLAYLOG) {
		PLAYLOG = pLAYLOG;
	}

	public int getPACK() {
		return PACK;
	}

	public int getCLOSEREG() {
		return CLOSEREG;
	}

	public int getCLOSELOGIN() {
		return CLOSELOGIN;
	}

	public int getCLOSEPAY() {
		return CLOSEPAY;
	}

	public void setPACK(int pACK) {
		PACK = pACK;
	}

	public void setCLOSEREG(int CLOSEREG) {
		this.CLOSEREG = CLOSEREG;
	}

	public void setCLOSELOGIN(int CLOSELOGIN) {
		this.CLOSELOGIN = CLOSELOGIN;
	}

	public void setCLOSEPAY(int CLOSEPAY) {
		this.CLOSEPAY = CLOSEPAY;
	}

	public int getISUSEONEREGISTER() {
		return ISUSEONEREGISTER;
	}

	public void setISUSEONEREGISTER(int iSUSEONEREGISTER) {
		ISUSEONEREGISTER = iSUSEONEREGISTER;
	}

	public int getISUSEPHONEREGISTER() {
		return ISUSEPHONEREGISTER;
	}

	public void setISUSEPHONEREGISTER(int iSUSEPHONEREGISTER) {
		ISUSEPHONEREGISTER = iSUSEPHONEREGISTER;
	}

	
	public String getKEFU() {
		return KEFU;
	}

	
	public void setKEFU(String kEFU) {
		KEFU = kEFU;
	}

    /**
     * Same wording as the fallback in getChildts, kept as a separate public constant.
     */
    public static final String AA_NOTICE="国家新闻出版总署要求所有网络游戏企业仅可在周五、周六、周日和法定节假日每日20时至21时向未成年人提供1小时服务，根据您的实名信息未满18岁不得进入游戏，敬请谅解。";
	//    国内：86，台湾：886
    public static final ArrayList<String> getCountryCodes(){
    	ArrayList<String> tempList = new ArrayList<String>();
    	tempList.add("886");
    	tempList.add("86");
    	return tempList;
    }
    
    public boolean showBulletinDialog(){
    	return !TextUtil.isEmpty(content);
    }
    
    /**
     * Only isclosecon 0 lets the popup be closed; 1 or any other value keeps it open.
     */
    public boolean allowBulletinDialogClose(){
    	return isclosecon == 0;
    }
    
	/**
	 * Strict comparison with 1: a value of 2 or -1 counts as not required, and the same holds for
	 * isBindPhone and isNewAppPay.
	 */
	public boolean isShiMing() {
		return ISSHIMING == 1;
	}
	
	public boolean isBindPhone(){
		return ISCHECK == 1;
	}

	public boolean isNewAppPay() {
		return isapppay == 1;
	}
}
