/*
 * Shows a full-screen popup holding a WebView for the SDK's account, forum, gift pack, pay log,
 * social login and payment pages, and turns special URLs the page navigates to into native login
 * and payment calls. A caller gets an instance through getInstance, then one setParam overload
 * stores the action and order fields, rebuilds the WebView and layout, sets the title and shows
 * the popup at a URL built from the action. The WebViewClient scans each URL for marker substrings
 * and posts coded messages to mHandler. On its thread, mHandler starts MarketAPI requests or
 * payment SDKs, whose answers come back through onSuccess and onError and are again posted to
 * mHandler. Per-request boolean flags stop a request from being sent twice until its answer or
 * error clears the flag. onShow and onHide re-show or dismiss the popup as the host screen appears
 * and goes.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.shengpay.smc.sdk.callback.AbstractPaymentCallback;
import com.shengpay.smc.sdk.common.enums.Stage;
import com.shengpay.smc.sdk.pay.SMCPaymentClient;
import com.shengpay.smc.sdk.vo.OrderInfo;
import com.belnedor.sdk.HeePayActivity;
import com.belnedor.sdk.PayActivity;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.listener.ShowListener;
import com.belnedor.sdk.sign.PayResult;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.DownloadFile;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ScreenInfo;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives MarketAPI results through ApiRequestListener and host visibility changes through
 * ShowListener; both feed the same popup and handler.
 */
public class ToolBarWebPopWindow_old implements ApiAsyncTask.ApiRequestListener,ShowListener {
	private TextView parent;
	private TextView textTitle;
	private ImageView imageView;
	private Button backgame;
	
	private WebView webView;
	private ProgressBar progressBar;
	private ProgressBar downloadProgressBar;

	/**
	 * Static, and set by getInstance before the constructor runs. The constructor builds every
	 * view from these, so an instance can only be made through getInstance. A later getInstance
	 * call overwrites them for every existing instance too.
	 */
	private  static Context mContext;
	private  static Activity mActivity;
	private View windowView = null;
	private PopupWindow mPopupWindow = null;
	private PopupWindow.OnDismissListener onDismissListener;
	private Dialog dialog = null;
	/**
	 * Replaced on every getInstance call and nulled by onHide; nothing in this class reads it
	 * back.
	 */
	private static ToolBarWebPopWindow_old instance=null;
	private String act;
	private String cporderid;
	
	private int isuse;                          //是否是计费点
	private float money;                        //金额
	private String productname;                 //产品名称
	private String serverId;					//服务器编号
	private String charId;						//角色id
	private String callbackInfo;				//透传信息
	

	/**
	 * In-flight guards, one per MarketAPI request kind. The sender sets a flag to true after
	 * sending, and the matching onSuccess or onError case sets it back to false, so a repeated URL
	 * cannot send a second request while one is pending.
	 */
	private boolean accessTokenQQ;
	private boolean oauthWb;
	private boolean oauthQQ;
	private boolean quickpayAlipay;
	private boolean quickpayShengpay;
	private boolean quickpayHeepaywx;
	private boolean quickpayHeepayzfb;
	private boolean quickpay18ZFWX;

	/**
	 * Kept from the OAuth token reply until the openid reply arrives, because requestQQAuthLogin
	 * needs both values.
	 */
	private String access_token;

	/**
	 * Multiplier from ScreenInfo applied to every design-pixel size; for example, 80*scale at
	 * scale 3 gives 240 px.
	 */
	private float scale;
	private int designWidth;//屏幕宽度
	private int designHeight;//屏幕高度
	private String payInfo="";
	private final String errorHtml = "Page not found !";
	
	/**
	 * What-codes for mHandler messages. They must stay distinct from each other and from
	 * SDK_PAY_FLAG (1), because handleMessage dispatches on them alone.
	 */
	final int heepayWx = 1001;
	final int heepay = 1002;        //汇付宝支付
	
	final int thirdAuthLogin =2001;
	final int qqAuthLogin =2002;
	
	final int heepayZfbWap = 3001;
	
	final int paySuccess = 4001;
	final int payFailure = 4002;
	
	final int alipayWap = 5001;
	final int alipay = 5002;
	final int zfwxWap18 = 5003;
	
	final int shengPayWap = 6001;
	final int shengPay = 6002;
	final int dismiss = 7001;
	
	final int paySucceeded=8001;
	final int payFailed=8002;
	
	final int LogOut=9001;
	final int aibeiWx=10001;
	final int loginFailed=2003;
	
	final int backgamecode = 11001;
	
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Set by createPopWindow and cleared by every dismiss path; onShow re-shows the popup only
	 * while this is true.
	 */
	private boolean canShow = true;
	/**
	 * Only the first history update of this instance clears the WebView history. refreshWebView
	 * does not reset this flag, so WebViews created later keep their history.
	 */
	private boolean needClearHistory = true;
	private GMcenter gMcenter;
	private String sessionid;
	/**
	 * Builds the reused views from the static activity, reads screen metrics, then lets initUI
	 * assemble them into windowView.
	 */
	private ToolBarWebPopWindow_old() {
		gMcenter = GMcenter.getInstance(mContext);
		textTitle = new TextView(mActivity);
		parent = new TextView(mActivity);
		imageView = new ImageView(mActivity);
		backgame = new Button(mActivity);
		scale = ScreenInfo.getScale(mActivity);
		designWidth = ScreenInfo.getScreenWidth(mActivity);
		designHeight = ScreenInfo.getScreenHeight(mActivity);
		webView = new WebView(mActivity);
		progressBar = new ProgressBar(mActivity);
		downloadProgressBar = new ProgressBar(mActivity, null,
				android.R.attr.progressBarStyleHorizontal);
		windowView = initUI();
	}
	
	/**
	 * 创建窗口实例，对象需要外部传入
	 * @param activity
	 * @return
	 */
	public static ToolBarWebPopWindow_old getInstance(Activity activity) {
		// Always creates a fresh window instead of reusing the previous one. The statics must be
		// assigned before the constructor, which reads them.
		mActivity = activity;
		mContext = activity.getApplicationContext();
		instance = new ToolBarWebPopWindow_old();
		return instance;
	}
	
	/**
	 * 设置功能参数
	 * @param act
	 * @param onDismissListener
	 */
	public void setParam(String act,PopupWindow.OnDismissListener onDismissListener) {
		this.act = act;
		// Closes any popup still showing before the WebView is replaced; showWindow dismisses once
		// more before it shows.
		if (mPopupWindow!=null) {mPopupWindow.dismiss();}
		this.onDismissListener = onDismissListener;
		refreshWebView();
		setTitle(this.act);
		showWindow();
	} 

	/**
	 * 刷新webview
	 */
	public void refreshWebView(){
		// Uses the application context for the new WebView, and then initUI re-parents the shared
		// title, image and button views into a fresh layout around it.
		webView = new WebView(mContext);
		windowView = initUI();
	}
	//设置功能参数
	public void setParam(String act,int isuse,float money,String productname,String serverId,String charId,String cporderid,String callbackInfo) {
		this.act = act;
		this.isuse = isuse;
		this.money = money;
		this.productname = productname;
		this.serverId = serverId;
		this.charId = charId;
		this.cporderid = cporderid;
		this.callbackInfo = callbackInfo;
		if (mPopupWindow!=null) {mPopupWindow.dismiss();}
		refreshWebView();
		setTitle(this.act);
		showWindow();
	} 
	
	/**
	 * Unlike the other overloads, it does not dismiss here; the dismissal happens inside
	 * showWindow.
	 */
	public void setParam(String act,int isuse,float money,String productname,String serverId,String charId,String cporderid,String callbackInfo,PopupWindow.OnDismissListener onDismissListener) {
		this.act = act;
		this.isuse = isuse;
		this.money = money;
		this.productname = productname;
		this.serverId = serverId;
		this.charId = charId;
		this.cporderid = cporderid;
		this.callbackInfo = callbackInfo;
		this.onDismissListener = onDismissListener;
		refreshWebView();
		setTitle(this.act);
		showWindow();
	} 

	@SuppressWarnings("unchecked")
	protected void showToastTips(int code,String text1,String text2) {
		Message msg = mHandler.obtainMessage();
		msg.what = code;
		
		ArrayList<String> params = new ArrayList<String>();
		params.add(text1);
		params.add(text2);
		msg.obj = params;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * The order is dismiss, create and show the popup, size the WebView, and only then load the
	 * URL. Any exception is logged and the window is left as it is.
	 */
	private void showWindow(){
		try{
		if (mPopupWindow!=null){
			mPopupWindow.dismiss();
		}
		createPopWindow(parent);
		refreshView();
		webView.loadUrl(createWebViewUrl());
		}catch(Exception e){
			Utils.E("Error:"+e.toString()+"1111");
		}
	}

	/**
	 * Re-reads the screen size, so a rotation is picked up on re-show; WebView height is the
	 * screen height less 80*scale, e.g. 1920 - 240 = 1680 at scale 3.
	 */
	private void refreshView() {
		designHeight= ScreenInfo.getScreenHeight(mContext);
		designWidth=ScreenInfo.getScreenWidth(mContext);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				designWidth,
				designHeight -(int)(80*scale));
		webView.setLayoutParams(layoutParams);
	}
	
	/**
	 * Starts from the base API URL, then appends per action an ac value, the stored sessionid,
	 * appid and coopid. An unknown act returns the bare base URL, and act must be non-null. A
	 * missing sessionid becomes the text "null" in the query.
	 */
	private String createWebViewUrl() { 
		String sdkversion="5.68";
		sessionid = mContext.getSharedPreferences("abc", 0).getString("sessionid", null);
		String url = "http://sdkapi.example/sdkapi.php" + "?sdkversion="+sdkversion;
		
		if (act.equals("moreapp")) {
			url = "http://sdkapi.example/sdkapi.php" + "?sdkversion="+sdkversion;
			url += "&ac=" + "moreapp";
			url += "&sessionid=" + sessionid;
			url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
			url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
			url =url+"&sdkversion="+sdkversion;
		} else if (act.equals("payorder")) {
			url = "http://sdkapi.example/sdkapi.php" + "?sdkversion="+sdkversion;
			url += "&ac=" + "paylog";
			url += "&sessionid=" + sessionid;
			url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
			url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
			url =url+"&sdkversion="+sdkversion;
		} else if (act.equals("pack")) {
			url = "http://sdkapi.example/sdkapi.php" + "?sdkversion="+sdkversion;
			url += "&ac=" + "pack";
			url += "&sessionid=" + sessionid;
			url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
			url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
			url =url+"&sdkversion="+sdkversion;
		} else if (act.equals("manage")) {
			url = "http://sdkapi.example/sdkapi.php" + "?sdkversion="+sdkversion;
			url += "&ac=" + "manage";
			url += "&sessionid=" + sessionid;
			url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
			url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
			url =url+"&sdkversion="+sdkversion;
		} else if (act.equals("bbs")) {
			url = "http://sdkapi.example/sdkapi.php" + "?sdkversion="+sdkversion;
			url += "&ac=" + "bbs";
			url += "&sessionid=" + sessionid;
			url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
			url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
			url =url+"&sdkversion="+sdkversion;
		} else if (act.equals("sinalogin")) {
			// The authorization redirect returns to the SDK API with a code= parameter, which
			// shouldOverrideUrlLoading detects.
			url = "https://api.weibo.com/oauth2/authorize?client_id=" + GMcenter.getConfigInfo().getSINA_APPID() + "&response_type=code&redirect_uri="+"http://sdkapi.example/sdkapi.php"+"?sdkversion="+sdkversion;
		} else if (act.equals("qqlogin")) {
			// state=1 makes the callback URL carry "state=", which the code-extraction code uses
			// to tell QQ callbacks from Weibo ones and to find where the code ends.
			url = "https://graph.qq.com/oauth2.0/authorize?client_id=" + GMcenter.getConfigInfo().getQQ_APPID()
			+"&response_type=code&redirect_uri="+URLEncoder.encode("http://sdkapi.example/sdkapi.php"+"?sdkversion="+sdkversion+"?ac=qqlogin")+"&state=1";
		} else if (act.equals("pay")){
			// Only the pay action sends the order fields, appended as given.
			url = "http://sdkapi.example/sdkapi.php" + "?sdkversion="+sdkversion;
			url += "&ac=" + "pay";
			url += "&sessionid=" + sessionid;
			url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
			url += "&isuse=" + isuse;
			url += "&money=" + money;
			url += "&productname=" + productname;
			url += "&charId=" + charId;
			url += "&serverId=" + serverId;
			url += "&callbackInfo=" + callbackInfo;
			url += "&cporderid=" + cporderid;
			url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
			url =url+"&sdkversion="+sdkversion;
		}
		return url;
	}

	/**
	 * 创建并显示弹出窗口
	 * 
	 * @param view
	 */
	private void createPopWindow(TextView view) {
		// The popup is created once, with the screen size at that moment; later calls only swap in
		// the new content view.
		if (mPopupWindow==null)mPopupWindow = new PopupWindow(windowView,designWidth,designHeight);
		else mPopupWindow.setContentView(windowView);
		
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// A background drawable is set together with outside-touchable, because PopupWindow needs
		// one for outside touches to close it on older platform releases.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.update();
		TextView v = new TextView(mActivity);
		// Shown at screen centre; the new TextView only supplies a window token for
		// showAtLocation.
		mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		canShow=true;
	}

	/**
	 * Maps act to a string resource; an unrecognised act leaves the previous title text.
	 */
	private void setTitle(String act) {
		if(act.equals("moreapp")){
			textTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_tool_moreapp"));
		}else if(act.equals("payorder")){
			textTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_tool_paylog"));
		}else if(act.equals("bbs")){
			textTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_tool_shequ"));
		}else if(act.equals("pack")){
			textTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_tool_pack"));
		}else if(act.equals("manage")){
			textTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_account_manage"));
		}else if(act.equals("sinalogin")){
			textTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_tool_sinalogin"));
		}else if(act.equals("qqlogin")){
			textTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_tool_qqlogin"));
		}else if(act.equals("pay")){
			textTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_tool_pay"));
		}
	}

	/**
	 * Builds the root layout: a 100*scale toolbar at the top, the WebView container below a top
	 * margin of 80*scale, a centred spinner, and a thin download bar at 65*scale. Views reused
	 * across calls are detached with Utils.removeParentView before addView, because adding a view
	 * that already has a parent throws.
	 */
	private View initUI() {
		//最外部容器
		final RelativeLayout rootlayout = new RelativeLayout(mActivity);
		rootlayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		
		//标题栏容器
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				(int)(100 * scale));

		final LinearLayout toolBar = new LinearLayout(mActivity);
		toolBar.setBackgroundColor(Color.parseColor("#0086ff"));
		toolBar.setLayoutParams(titleParams);
		toolBar.setOrientation(LinearLayout.HORIZONTAL);
		toolBar.setGravity(Gravity.LEFT);

		//返回按钮容器
		LinearLayout.LayoutParams backButtonParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		
		LinearLayout	leftContainer = new LinearLayout(mActivity);
		leftContainer.setLayoutParams(backButtonParams);  
		
		//返回按钮图片
		LinearLayout.LayoutParams imgparams = new LinearLayout.LayoutParams(
				(int)(24 * scale),(int)(35 * scale)
		);
		imgparams.topMargin = (int)(20*scale);
		imgparams.leftMargin = (int)(40*scale);
		imgparams.bottomMargin = (int)(20*scale);
		imgparams.rightMargin = (int)(20*scale);
		imageView.setLayoutParams(imgparams);
		imageView.setBackgroundResource(MResource.getIdByName(mActivity,"drawable", "game_sdk_bt_back"));
		
		//点击事件
		leftContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goback();
				}
			});
		
		Utils.removeParentView(imageView);
		leftContainer.addView(imageView);  //设置图片
		
		LinearLayout.LayoutParams backGameParams = new LinearLayout.LayoutParams(
				(int)(100 * scale),(int)(40 * scale)
		);
		backGameParams.rightMargin=(int)(20 * scale);

		//设置文字按钮
		backgame.setLayoutParams(backGameParams);
		backgame.setTextColor(Color.parseColor("#0086ff"));
		backgame.setText("");
		backgame.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_hdyx"));
		backgame.setGravity(Gravity.CENTER_VERTICAL);
		backgame.setTextSize(0, 18 *scale);
		backgame.setRight((int)(10 * scale));
		backgame.getPaint().setFakeBoldText(false);
		//点击退出到游戏界面
		backgame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Posts the dismiss code, which the handler turns into dodismiss("payback") so
					// that the caller's dismiss listener runs.
					showToastTips(dismiss,"","");
				}
			});
		
		//标题
		LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		
		textTitle.setLayoutParams(titleTextParams);
		textTitle.setTextColor(Color.WHITE);
		textTitle.setPadding(0,(int)(15*scale),0 ,0);
		textTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		textTitle.getPaint().setFakeBoldText(true);
		
		textTitle.setTextSize(0,35*scale);
		
		Utils.removeParentView(leftContainer);
		Utils.removeParentView(textTitle);
		Utils.removeParentView(backgame);
		
		toolBar.addView(leftContainer);
		toolBar.addView(textTitle);
		toolBar.addView(backgame);
		
		//进度条
		RelativeLayout.LayoutParams progressContainerParams = new RelativeLayout.LayoutParams(
				(int)(100*scale),
				(int)(100*scale));

		progressBar.setLayoutParams(progressContainerParams);
		// Centres the 100*scale spinner: with width 1080 and scale 3, the left margin is
		// (1080-300)/2 = 390; with height 1920, the top margin is (1920-540)/2 + 240 = 930.
		progressContainerParams.leftMargin= (designWidth-(int)(100*scale))/2;
		progressContainerParams.topMargin = (designHeight-(int)(180 * scale))/2+(int)(80*scale);
		
		//下载进度条
		RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int)(10*scale));

		downloadProgressBar.setLayoutParams(progressBarParams);
		progressBarParams.topMargin = (int)(65*scale);
		
		//包裹webview容器
		RelativeLayout.LayoutParams webViewContainerParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		final LinearLayout		webViewContainer = new LinearLayout(mActivity);
		webViewContainer.setLayoutParams(webViewContainerParams);
		webViewContainerParams.topMargin=(int)(80*scale);
		webViewContainer.setGravity(Gravity.CENTER_HORIZONTAL);
		
		//webView
		LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				designHeight -(int)(80*scale));

		webView.setLayoutParams(webViewParams);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(false); // 隐藏缩放按钮
		webSettings.setSupportZoom(true); // 可以缩放
		// 去掉长按
		webView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				int apk_status =url.indexOf(".apk");
				int qq_status =url.indexOf("code=");
				int QQ_state_status = url.indexOf("state=");
				int zfb_back_status = url.indexOf("zfb_callback-cporderid");
				int wapcashier_pure_login=url.indexOf("wapcashier_pure_login");
				int zfb_success = url.indexOf("result=success");
				int close_status=url.indexOf("op=close");
				int logout_status=url.indexOf("op=logout");
				int out_trade_no_status=url.indexOf("out_trade_no");
				int url_status = url.indexOf("http://sdkapi.example/sdkapi.php?sdkversion=5.68");
				int callIntent_status=url.indexOf("_alipay");
				int quickpay_alipay_status = url.indexOf("quickpay_alipay");
				int quickpay_shengpay_status = url.indexOf("quickpay_shengpay");
				int quickpay_heepaywx_status = url.indexOf("quickpay_heepaywx");
				int quickpay_heepayzfb_status = url.indexOf("quickpay_heepayzfb");
				int quickpay_18zfwx_status = url.indexOf("http://quickpay_18zfwx:");
				int quickpay_aibeiwx_status = url.indexOf("weixin://wap/pay");
				if(quickpay_heepaywx_status!=-1){
					showToastTips(heepayWx, url, null);
				}
				if(quickpay_heepayzfb_status!=-1){
					showToastTips(heepayZfbWap, url, null);
				}
				if(quickpay_shengpay_status!=-1){
					showToastTips(shengPayWap, url, null);
				}
				if(quickpay_alipay_status!=-1){
					showToastTips(alipayWap, url, null);
				}
				if(logout_status!=-1){
					showToastTips(LogOut, url, null);
					
				}
				if (quickpay_18zfwx_status !=-1) {
					showToastTips(zfwxWap18,url,null);
				}
				if(quickpay_aibeiwx_status!=-1){
					showToastTips(aibeiWx, url,null);
				}
				
				// Treated as a payment-page return only when it is not a quickpay or
				// wapcashier_pure_login URL. On "result=success", the order id is taken between
				// "zfb_callback-cporderid-" and "&out_trade_no=":
				// "...zfb_callback-cporderid-A1&out_trade_no=9" gives "A1". Failure is reported
				// only when the URL begins with the API base (index 0).
				if ((zfb_back_status != -1) && (quickpay_alipay_status==-1) && (quickpay_shengpay_status==-1)&& (wapcashier_pure_login==-1)){
					if (zfb_success!=-1){
						String [] zfb_urls = url.split("zfb_callback-cporderid-");
						String [] url2;
						url2 = zfb_urls[1].split("&out_trade_no=");
						showToastTips(paySuccess,url2[0],null);
					}else{
						if(url_status==0){
							showToastTips(payFailure,null,null);
						}
					}
				}
				if (apk_status != -1) {

					// 显示下载进度条
					showProgress();

					// 下载apk
					DownloadFile downloadFile = DownloadFile.getInstance(mContext);
					downloadFile.setOnDownloadListener(new DownloadFile.OnDownloadListener() {

							@Override
							public void onProgress(int process) {
								updateProgress(process);

							}

							@Override
							public void onComplete() {
								hideProgress();

							}
						});
					long download_id = downloadFile.download(mActivity, url);

					if (download_id == -1) {
						ToastUtil.showShortToast(mContext,
								MResource.getStringByString(mActivity,"game_sdk_win_tool_down_error"));
					} else {
						// Takes the text after the last slash up to ".apk" and re-adds the
						// extension: ".../files/game.apk" gives "game.apk".
						String file_name =url.substring(url.lastIndexOf("/") + 1,url.indexOf(".apk")) + ".apk";
						ToastUtil.showShortToast(mContext,MResource.getStringByString(mActivity,"game_sdk_win_tool_down_ing")+ " "+ file_name);
					}
					hideProgress();

				} else if (qq_status != -1) {
					if (QQ_state_status != -1) {
						// QQ授权回调
						String qq_authorization_code = url.substring(qq_status+5, QQ_state_status-1);

						if (!oauthQQ) {
							try {
								MarketAPI.oauthQQ(mContext,
										ToolBarWebPopWindow_old.this,
										URLEncoder.encode(GMcenter
												.getConfigInfo().getQQ_APPID(),
												"UTF-8"), 
												GMcenter.getConfigInfo().getQQ_APPSECRET(), 
												"authorization_code",
												URLEncoder.encode("http://sdkapi.example/sdkapi.php"+"?sdkversion="+"5.68"+"?ac=" + "qqlogin","UTF-8"),
												qq_authorization_code
												);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
		
							oauthQQ = true;
						}
					} else if (!oauthWb) {
						// 新浪微博授权回调
						String sina_authorization_code = url.substring(qq_status+5);
						try {
							MarketAPI.oauthWb(
									mContext,
									ToolBarWebPopWindow_old.this,
									URLEncoder.encode(GMcenter.getConfigInfo().getSINA_APPID(), "UTF-8"),
									URLEncoder.encode(GMcenter.getConfigInfo().getSINA_APPSECRET(), "UTF-8"), 
									URLEncoder.encode("authorization_code", "UTF-8"),
									"http://sdkapi.example/sdkapi.php"+"?sdkversion="+"5.68",
									URLEncoder.encode(sina_authorization_code, "UTF-8"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						oauthWb = true;
					}
				
				} else if ((quickpay_alipay_status== -1) && (quickpay_shengpay_status == -1) && (quickpay_heepaywx_status==-1) && (quickpay_heepayzfb_status==-1) && (quickpay_18zfwx_status==-1) && (quickpay_aibeiwx_status==-1)) {
					// No quickpay marker matched, so the URL is loaded in place; quickpay URLs are
					// left to the posted messages.
					Utils.E("aibeiWx_status: "+quickpay_aibeiwx_status);
					view.loadUrl(url);
				}else{
					Utils.E("aibeiWx_status: "+quickpay_aibeiwx_status);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// A failed load is replaced with an empty page, so the WebView's default error
				// page is never shown.
				view.loadData("", "text/html", "UTF-8");
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				// Any certificate error stops the load; nothing is shown to the user.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
				return super.shouldOverrideKeyEvent(view, event);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				// Repeats the QQ code detection for sub-resource loads. oauthQQ keeps the request
				// from going out twice when both this path and shouldOverrideUrlLoading see the
				// callback URL.
				int qq_status = url.indexOf("code=");
				int QQ_state_status = url.indexOf("state=");
				if (qq_status != -1) {
				if (QQ_state_status != -1) {

					String qq_authorization_code = url.substring(qq_status + 5,
							QQ_state_status - 1);

					if (!oauthQQ) {
						try {
							MarketAPI
									.oauthQQ(
											mContext,
											ToolBarWebPopWindow_old.this,
											URLEncoder.encode(GMcenter
													.getConfigInfo()
													.getQQ_APPID(), "UTF-8"),
											GMcenter.getConfigInfo()
													.getQQ_APPSECRET(),
											URLEncoder.encode(
													"authorization_code",
													"UTF-8"),
											URLEncoder
													.encode("http://sdkapi.example/sdkapi.php"
															+ "?sdkversion="
															+ "5.68"
															+ "?ac="
															+ "qqlogin",
															"UTF-8"),
											qq_authorization_code);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						oauthQQ = true;
					}
				}else{
					super.onLoadResource(view, url);
				}
				}else{
					super.onLoadResource(view, url);
				}

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// 显示等待图标
				showProgress();

				if (url.endsWith(".apk")) {
				}
				super.onPageStarted(view, url, favicon);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				hideProgress();
				super.onPageFinished(view, url);
			}

			@Override
			public void doUpdateVisitedHistory(WebView view,
					String url, boolean isReload) {
				super.doUpdateVisitedHistory(view, url, isReload);
				//只清除之前的记录
				if(needClearHistory){
					needClearHistory = false;
					webView.clearHistory();
				}
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Page load progress (0 to 100) drives the same bar used for apk downloads, whose
				// maximum showProgress sets to 100.
				updateProgress(newProgress);
			}
		});

		Utils.removeParentView(webView);
		Utils.removeParentView(toolBar);
		Utils.removeParentView(webViewContainer);
		Utils.removeParentView(progressBar);
		Utils.removeParentView(downloadProgressBar);

		webViewContainer.addView(webView);
		rootlayout.addView(toolBar);
		rootlayout.addView(webViewContainer);
		rootlayout.addView(progressBar);
		rootlayout.addView(downloadProgressBar);

		return rootlayout;
	}

	/**
	 * Stores the Weibo token both as "p" and as "sessionid" in prefs "abc", so the next
	 * createWebViewUrl sends it, records login type "2", then closes the popup and has GMcenter
	 * check the login. A null uid does nothing.
	 */
	private void requestThirdAuthLogin(String sina_uid,String sina_access_token){
		if (sina_uid!=null) {
			gMcenter.setLoginType("2");
			gMcenter.setUsername("s_"+sina_uid);
			SharedPreferences sp = mContext.getSharedPreferences("abc", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("p", sina_access_token);
			editor.putString("sessionid", sina_access_token);
			editor.putString("u", "sina"+"_"+sina_uid);
			editor.putString("logintype","2");
			editor.putString("sina"+"_"+sina_uid+"_"+"logintype","2");
			editor.commit();
			if (mPopupWindow!=null) mPopupWindow.dismiss();
			gMcenter.checkLogin();
		}
	}
	/**
	 * Login type "3". qq_uid must be at least 12 characters, because the stored user key uses
	 * substring(0,12), while setUsername gets the full id.
	 */
	private void requestQQAuthLogin(String qq_uid,String qq_access_token){
		if (qq_uid!=null) {
			gMcenter.setLoginType("3");
			gMcenter.setUsername("qq"+"_"+qq_uid);
			SharedPreferences sp = mContext.getSharedPreferences("abc", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("p", qq_access_token);
			editor.putString("sessionid", qq_access_token);
			editor.putString("u", "qq"+"_"+qq_uid.substring(0,12));
			editor.putString("logintype","3");
			editor.putString("qq"+"_"+qq_uid.substring(0,12)+"_"+"logintype","3");
			editor.commit();
			if (mPopupWindow!=null) {mPopupWindow.dismiss();}
			gMcenter.checkLogin();
		}
	}
	
	/**
	 * Tells the game's pay listener first, then closes the popup and toasts; "1" counts as success
	 * and any other status as failure.
	 */
	private void payUpdateInfo(String paystatus,String orderstr){
		GMcenter.getPayListener().paySuccessed(paystatus, orderstr);
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
		if(paystatus.equals("1")){
			ToastUtil.showShortToast(mContext, MResource.getStringByString(mActivity,"game_sdk_win_tool_paysuc"));
		}else{
			ToastUtil.showShortToast(mContext, MResource.getStringByString(mActivity,"game_sdk_win_tool_payerr"));
		}
	}
	
	private void loginFailInfo(){
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
		ToastUtil.showShortToast(mContext, MResource.getStringByString(mActivity,"game_sdk_win_account_loginfail"));
	}
	
	/**
	 * PayTask.pay blocks, so it runs on a new thread, and its result comes back to mHandler as
	 * SDK_PAY_FLAG. The popup closes right away without waiting for the result.
	 */
	private void quickpay_alipay(final String params){
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				if (mActivity instanceof Activity){
					PayTask aliPay = new PayTask(mActivity);
					Utils.E(mActivity.toString());
					String result = aliPay.pay(params, true);
					Message msg = new Message();
					msg.what = ToolBarWebPopWindow_old.SDK_PAY_FLAG;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
		if(mPopupWindow!=null){dodismiss("");}
	}
	
	/**
	 * Expects JSON holding token_id, agent_id, billno, paytype and cporderid. A token_id of
	 * "error" or a parse failure reports failure. FLAG_ACTIVITY_NEW_TASK is needed because the
	 * activity is started from the application context. The popup closes in every case.
	 */
	private void quickpay_heepay(final String QUICKPAY_HEEPAY){
		try {
			JSONObject json=new JSONObject(QUICKPAY_HEEPAY);
			Intent intent=new Intent(mContext,HeePayActivity.class);
			if (json.getString("token_id").equals("error")==true) {
				mHandler.sendEmptyMessage(payFailed);
			}else{
				intent.putExtra("token_id", json.getString("token_id"));
				intent.putExtra("agent_id", json.getString("agent_id"));
				intent.putExtra("billno", json.getString("billno"));
				intent.putExtra("paytype", json.getString("paytype"));
				intent.putExtra("cporderid", json.getString("cporderid"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} 
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(payFailed);
		}
		if(mPopupWindow!=null){dodismiss("");}
	}
	
	/**
	 * The server's JSON is handed to SMCPaymentClient in production stage. The callback treats
	 * transStatus "01" as success; anything else, including unparsable JSON, is failure.
	 */
	private void quickpay_shengpay(final String QUICKPAY_SHENGPAY){
		OrderInfo orderinfo=new OrderInfo();
		orderinfo.setSignFromClient(false);
		
		try {
			JSONObject json = new JSONObject(QUICKPAY_SHENGPAY);
			AbstractPaymentCallback callback = new AbstractPaymentCallback(){
				@Override
				protected void onPaymentFinished(String msg) {
					try {
						JSONObject json = new JSONObject(msg);
						if((json.get("transStatus").equals("01")==true)){
							mHandler.sendEmptyMessage(paySucceeded);	
						}else{
							mHandler.sendEmptyMessage(payFailed);
						}
					} catch (JSONException e) {
						mHandler.sendEmptyMessage(payFailed);
					}
				}
			};
			SMCPaymentClient.performPay(mActivity, callback, json,Stage.PROD);
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(payFailed);
		}
		if(mPopupWindow!=null){dodismiss("");}
	}
	
	private void quickpay_heepaywx_getinfo(String QUICKPAY_HEEPAY_GETINFO){
		String PARAMS = QUICKPAY_HEEPAY_GETINFO.replace("http://quickpay_heepaywx:", "");
		if (!quickpayHeepaywx) {
			MarketAPI.quickpayHeepaywx(mContext, ToolBarWebPopWindow_old.this, "pay_order&" + PARAMS);
			quickpayHeepaywx = true;
		}
	}
	
	private void quickpay_heepayzfb_getinfo(String QUICKPAY_HEEPAY_GETINFO){
		String PARAMS = QUICKPAY_HEEPAY_GETINFO.replace("http://quickpay_heepayzfb:", "");
		if (!quickpayHeepayzfb) {
			MarketAPI.quickpayHeepayzfb(mContext, ToolBarWebPopWindow_old.this, "pay_order&" + PARAMS);
			quickpayHeepayzfb = true;
		}
	}
	
	private void quickpay_shengpay_getinfo(String QUICKPAY_SHENGPAY_GETINFO){
		String PARAMS = QUICKPAY_SHENGPAY_GETINFO.replace("http://quickpay_shengpay:", "");
		if (!quickpayShengpay) {
			MarketAPI.quickpayShengpay(mContext, ToolBarWebPopWindow_old.this, "pay_order&" + PARAMS);
			quickpayShengpay = true;
		}
	}
	
	
	private void quickpay_alipay_getinfo(String QUICKPAY_ALIPAY_GETINFO){
		String PARAMS = QUICKPAY_ALIPAY_GETINFO.replace("http://quickpay_alipay:", "");
		if (!quickpayAlipay) {
			MarketAPI.quickpayAlipay(mContext, ToolBarWebPopWindow_old.this, "pay_order&" + PARAMS);
			quickpayAlipay = true;
		}
	}
	
	private void quickpay_18zfwx_getinfo(String QUICKPAY_18ZFWX_GETINFO){
		String PARAMS = QUICKPAY_18ZFWX_GETINFO.replace("http://quickpay_18zfwx:", "");
		if (!quickpay18ZFWX) {
			MarketAPI.quickpay18ZFWX(mContext, ToolBarWebPopWindow_old.this, "pay_order&" + PARAMS);
			quickpay18ZFWX = true;
		}
	}

	private void aibei_wxpay(String aibeiWx_URL){
		if (!TextUtils.isEmpty(aibeiWx_URL) && !aibeiWx_URL.startsWith("http") && !aibeiWx_URL.startsWith("https")) {
			try {
		        Intent intent = new Intent(Intent.ACTION_VIEW);
		        intent.setData(Uri.parse(aibeiWx_URL));
		        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        mActivity.startActivity(intent);
		        Utils.E("aibwei_wxpay");
		    } catch (Exception e) {
		    	ToastUtil.showLongToast(mActivity, "微信支付仅支持6.0.2 及以上版本，请将微信更新至最新版本");
		    }
		}
	}
	
	private void check_order(){
		// The sign is the MD5 of cporderid + appid + a fixed suffix. The server's answer arrives
		// in onSuccess as ACTION_CHECK_ORDER.
		String sign_str = Utils.getMD5Str(cporderid + GMcenter.getConfigInfo().getAPPID()+"SIGN_SALT_PLACEHOLDER");
		MarketAPI.checkOrder(mContext, this, "chkorder" + "&cporderid="
				+ cporderid + "&appid=" + GMcenter.getConfigInfo().getAPPID()
				+ "&sign=" + sign_str + "&ostype=" + "android");
	}

	/**
	 * Steps back through WebView history first; only at its start does it close the window and
	 * notify the dismiss listener.
	 */
	private void goback(){
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			if (mPopupWindow != null) {
				dodismiss("payback");
				canShow=false;
			}
		}
	}
	
	/**
	 * Every branch dismisses and clears canShow, so onShow will not bring the window back. Only
	 * "payback" also calls onDismissListener; any other string takes the plain branch.
	 */
	private void dodismiss(String paystatus){
		if(paystatus.equals("pay")){
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
				canShow=false;
			}
		}else if(paystatus.equals("payback")){
			if (mPopupWindow != null) 
				{
				mPopupWindow.dismiss();
				if (onDismissListener != null) onDismissListener.onDismiss();
				canShow=false;
				}
		}else{
			if (mPopupWindow != null) 
			{
				mPopupWindow.dismiss();
				canShow=false;
			}
		}
	}

	/**
	 * Also resets the horizontal bar's maximum to 100, matching the 0 to 100 values from both the
	 * WebView and the download listener.
	 */
	private  void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
		downloadProgressBar.setMax(100);
		downloadProgressBar.setVisibility(View.VISIBLE);
	}

	private void updateProgress(int process) {
		downloadProgressBar.setProgress(process);
	}

	private void hideProgress() {
		progressBar.setVisibility(View.GONE);
		downloadProgressBar.setVisibility(View.GONE);
	}
	
	/**
	 * 用外部应用打开链接
	 * 
	 * @param context
	 * @param url
	 */
	private void startActivity(Context context, String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		context.startActivity(intent);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(int method, Object obj) {
		Utils.E("method： "+method);
		switch (method) {

		case MarketAPI.ACTION_OAUTH_QQ:
			oauthQQ = false;
			if (obj != null && obj.toString().length() > 0) {
				try {
					String result = obj.toString();
					if (result != null) {

						// Parses a form-encoded reply
						// "access_token=T&expires_in=3600&refresh_token=R": +13 skips
						// "access_token=", and +12 skips "&expires_in=". A reply without
						// refresh_token makes substring throw, which is caught and reported as a
						// login failure.
						int access_token_index = result.indexOf("access_token");
						int expires_in_index = result.indexOf("&expires_in=");
						int refresh_token_index = result.indexOf("&refresh_token=");
						if (access_token_index != -1) {
							
							access_token = result.substring(access_token_index+ 13, expires_in_index);
							String expires_in = result.substring(expires_in_index + 12,refresh_token_index);
							Utils.E(expires_in);
							
							if (access_token != null && !accessTokenQQ) {
								MarketAPI.accessTokenQQ(mContext,ToolBarWebPopWindow_old.this,access_token);
								accessTokenQQ = true;
							}
							// The string concatenation turns the null into text, so the prefs file
							// is named "qq_null".
							SharedPreferences sp = mContext.getSharedPreferences("qq_"+null, Context.MODE_PRIVATE);
							SharedPreferences.Editor editor =  sp.edit();
							editor.putString("access_token", access_token);
							editor.putString("expires_in", expires_in);
							editor.putString("openid", null);
							editor.commit();
						} else {
							mHandler.sendEmptyMessage(loginFailed);
						}

					} else {
						mHandler.sendEmptyMessage(loginFailed);
					}

				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(loginFailed);
				}
			} else {
				mHandler.sendEmptyMessage(loginFailed);
			}
			break;
		case MarketAPI.ACTION_ACCESS_TOKEN_QQ:
			accessTokenQQ = false;
			if (obj != null && obj.toString().length() > 0) {
				String result = obj.toString();
				if (result.indexOf("callback") != -1) {
					// The openid reply is JSONP; stripping "callback(", ");" and all spaces leaves
					// plain JSON. The openid and the saved access_token then go to
					// requestQQAuthLogin through the handler.
					String jsonStr = result.replace("callback(", "").replace(");","").replace(" ", "");
					
					try {
						JSONObject jsonObject = new JSONObject(jsonStr);
						String openid = jsonObject.getString("openid");
						if (openid!=null){
							showToastTips(qqAuthLogin, openid, access_token);
						}else{
						mHandler.sendEmptyMessage(loginFailed);
						}
					} catch (JSONException e) {
						mHandler.sendEmptyMessage(loginFailed);
						e.printStackTrace();
					}
				}else{
					mHandler.sendEmptyMessage(loginFailed);
				}

			} else {
				mHandler.sendEmptyMessage(loginFailed);
			}
			break;
			
		case MarketAPI.ACTION_OAUTH_WEIBO:
			oauthWb = false;
			if (obj != null && obj.toString().length() > 0) {
				String result = obj.toString();
				if (result != null) {

					if (result.indexOf("access_token") != -1) {
						try {
							// Reads access_token, expires_in and uid from the JSON, and saves them
							// in a prefs file named after the uid.
							String sina_access_token = new JSONObject(result).getString("access_token");
							String sina_expires_in = new JSONObject(result).getString("expires_in");
							String sina_uid = new JSONObject(result).getString("uid");
							SharedPreferences sp = mContext.getSharedPreferences(
									sina_uid+"_sina",
									Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("access_token", sina_access_token);
							editor.putString("expires_in", sina_expires_in);
							editor.putString("uid", sina_uid);
							editor.commit();
							if (sina_uid!=null) {
								showToastTips(thirdAuthLogin, sina_uid, sina_access_token);
							}else{
								mHandler.sendEmptyMessage(loginFailed);
							}
						
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						mHandler.sendEmptyMessage(loginFailed);
					}

				} else {
					mHandler.sendEmptyMessage(loginFailed);
				}

			} else {
				mHandler.sendEmptyMessage(loginFailed);
			}

			break;
		case MarketAPI.ACTION_CHECK_ORDER: 
			try {
				// Code 1 means the order is paid and reports success with the stored cporderid;
				// any other code is failure. A parse error only closes the window.
				JSONObject jsonObject = new JSONObject(obj.toString());
				int code = Utils.checkInt(jsonObject.get("code"));
				String orderid=jsonObject.get("orderid").toString();
				if (code==1) {
					showToastTips(paySuccess, cporderid, null);
				}else{
					mHandler.sendEmptyMessage(payFailed);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				dodismiss("");
			}
			break;
			
		case MarketAPI.ACTION_QUICKPAY_ALIPAY:
			quickpayAlipay = false;
			if (obj != null && obj.toString().length() > 0) {
				try {
					String result = obj.toString();
					if (result != null) {

						// Any other reply is the payment data for the next step, posted as alipay
						// and handed to PayTask as its order string.
						if (result == "SUCCESS") {
							mHandler.sendEmptyMessage(paySuccess);
						} else {
							
							showToastTips(alipay, result, null);
						}

					} else {
						mHandler.sendEmptyMessage(payFailed);
					}

				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(payFailed);
				}
			} else {
				mHandler.sendEmptyMessage(payFailed);
			}
			break;
			
		case MarketAPI.ACTION_QUICKPAY_SHENGPAY:
			quickpayShengpay = false;
			if (obj != null && obj.toString().length() > 0) {
				try {
					String result = obj.toString();
					if (result != null) {

						if (result == "SUCCESS") {
							mHandler.sendEmptyMessage(paySuccess);
						} else {
							// The reply becomes the JSON that quickpay_shengpay passes to the
							// payment client.
							showToastTips(shengPay, result, null);
						}

					} else {
						mHandler.sendEmptyMessage(payFailed);
					}

				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(payFailed);
				}
			} else {
				mHandler.sendEmptyMessage(payFailed);
			}
			break;
			
		case MarketAPI.ACTION_QUICKPAY_HEEPAYZFB:
			quickpayHeepayzfb = false;
			if (obj != null && obj.toString().length() > 0) {
				try {
					String result = obj.toString();
					if (result != null) {
						if (result == "SUCCESS") {
							mHandler.sendEmptyMessage(paySuccess);
						} else {
							// The reply becomes the JSON that quickpay_heepay reads its token and
							// order fields from.
							showToastTips(heepay, result, null);
						}

					} else {
						mHandler.sendEmptyMessage(payFailed);
					}

				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(payFailed);
				}
			} else {
				mHandler.sendEmptyMessage(payFailed);
			}
			break;

		case MarketAPI.ACTION_QUICKPAY_HEEPAYWX:
			quickpayHeepaywx = false;
			if (obj != null && obj.toString().length() > 0) {
				try {
					String result = obj.toString();
					if (result != null) {
						if (result == "SUCCESS") {
							mHandler.sendEmptyMessage(paySuccess);
						} else {
							showToastTips(heepay, result, null);
						}

					} else {
						mHandler.sendEmptyMessage(payFailed);
					}

				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(payFailed);
				}
			} else {
				mHandler.sendEmptyMessage(payFailed);
			}
			break;

		case MarketAPI.ACTION_QUICKPAY_18ZFWX:
			quickpay18ZFWX = false;
			if (obj != null && obj.toString().length() > 0) {
				try {
					String result = obj.toString();
					if (result != null) {
						if (result == "SUCCESS") {
							mHandler.sendEmptyMessage(paySuccess);
						} else {
							// The reply is JSON; code 200 with a non-null url opens that url
							// outside the app, and anything else is failure.
							JSONObject jsonObject = new JSONObject(result.toString());
							int code = Utils.checkInt(jsonObject.get("code"));
							String url = Utils.checkEmpty(jsonObject.get("url"));
							if (code == 200 && url != null) {
								startActivity(mContext, url);
							} else {
								mHandler.sendEmptyMessage(payFailed);
							}
						}

					} else {
						mHandler.sendEmptyMessage(payFailed);
					}

				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(payFailed);
				}
			} else {
				mHandler.sendEmptyMessage(payFailed);
			}
			break;
		}
	}

	@Override
	public void onError(int method, int statusCode) {
		switch (method) {
		case MarketAPI.ACTION_ACCESS_TOKEN_QQ:
			accessTokenQQ = false;
			break;
		case MarketAPI.ACTION_OAUTH_QQ:
			oauthQQ = false;
			break;
		case MarketAPI.ACTION_CHECK_ORDER:
			mHandler.sendEmptyMessage(payFailed);
			break;
		case MarketAPI.ACTION_QUICKPAY_ALIPAY:
			quickpayAlipay = false;
			mHandler.sendEmptyMessage(payFailed);
			break;
		case MarketAPI.ACTION_QUICKPAY_SHENGPAY:
			quickpayShengpay = false;
			mHandler.sendEmptyMessage(payFailed);
			break;
		case MarketAPI.ACTION_QUICKPAY_HEEPAYZFB:
			quickpayHeepayzfb = false;
			mHandler.sendEmptyMessage(payFailed);
			break;
		case MarketAPI.ACTION_QUICKPAY_HEEPAYWX:
			quickpayHeepaywx = false;
			mHandler.sendEmptyMessage(payFailed);
			break;
		case MarketAPI.ACTION_QUICKPAY_18ZFWX:
			quickpay18ZFWX = false;
			mHandler.sendEmptyMessage(payFailed);
			break;
		}
	}


	/**
	 * Bound to the thread that creates the instance, so every popup and view change posted from
	 * WebView callbacks, the PayTask thread or network replies runs there. Message objects are
	 * read as lists by index, as packed by showToastTips.
	 */
	protected Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult parses the raw PayTask result string; a success status reports the
				// stored cporderid, and every other status reports failure.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.resultStatus;
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					payUpdateInfo("1", cporderid);
				} else {
					TextUtils.equals(resultStatus, "8000");
					payUpdateInfo("-1", null);
				}
				break;
			}
					
			case loginFailed:
				loginFailInfo();
				break;
			case heepayWx:
				ArrayList<String> heepayWxInfo = (ArrayList<String>)msg.obj;
				quickpay_heepaywx_getinfo(heepayWxInfo.get(0));
				break;
				
			case heepay:
				ArrayList<String> heepayInfo = (ArrayList<String>)msg.obj;
				quickpay_heepay(heepayInfo.get(0));
				break;
				
			case heepayZfbWap:
				ArrayList<String> heepayZfbInfo = (ArrayList<String>)msg.obj;
				quickpay_heepayzfb_getinfo(heepayZfbInfo.get(0));
				break;
				
			case qqAuthLogin:
				ArrayList<String> qqAuthInfo = (ArrayList<String>)msg.obj;
				requestQQAuthLogin(qqAuthInfo.get(0),qqAuthInfo.get(1));
				break;
				
			case thirdAuthLogin:
				ArrayList<String> thirdAuthInfo = (ArrayList<String>)msg.obj;
				requestThirdAuthLogin(thirdAuthInfo.get(0),thirdAuthInfo.get(1));
				break;
				
			case paySuccess:
				ArrayList<String> paySuccessInfo = (ArrayList<String>)msg.obj;
				payUpdateInfo("1",paySuccessInfo.get(0));
				break;
				
			case payFailure:
				ArrayList<String> payFailureInfo = (ArrayList<String>)msg.obj;
				payUpdateInfo("-1",null);
				break;
				
			case paySucceeded:
				payUpdateInfo("1",cporderid);
				break;
				
			case payFailed:
				payUpdateInfo("-1",null);
				break;
				
			case alipayWap:
				ArrayList<String> alipayWapInfo = (ArrayList<String>)msg.obj;
				quickpay_alipay_getinfo(alipayWapInfo.get(0));
				break;
				
			case alipay:
				ArrayList<String> alipayInfo = (ArrayList<String>)msg.obj;
				quickpay_alipay(alipayInfo.get(0));
				break;
				
			case shengPayWap:
				ArrayList<String> shengPayWapInfo = (ArrayList<String>)msg.obj;
				quickpay_shengpay_getinfo(shengPayWapInfo.get(0));
				break;
				
			case shengPay:
				ArrayList<String> shengPayInfo = (ArrayList<String>)msg.obj;
				quickpay_shengpay(shengPayInfo.get(0));
				break;
			case zfwxWap18:
				ArrayList<String> zfwxInfo = (ArrayList<String>)msg.obj;
				quickpay_18zfwx_getinfo(zfwxInfo.get(0));
				break;
				
			case dismiss:
				// The back-to-game button goes through here, so the caller's dismiss listener
				// runs.
				dodismiss("payback");
				break;
			case LogOut:
				// Logs out through GMcenter before closing, so the window is gone once the logout
				// is done.
				gMcenter.logout();
				dodismiss("");
				break;
			case aibeiWx:
				ArrayList<String> aibeiWxInfo = (ArrayList<String>)msg.obj;
				aibei_wxpay(aibeiWxInfo.get(0));
				break;
			case backgamecode:
				check_order();
				break;
			}

		}
	};

	@Override
	public void onShow() {
		if (mPopupWindow!=null&&canShow) {
			if(act!=null){
				if(mActivity instanceof PayActivity){
					if(act.equals("pay")){
						refreshView();
						if(!mPopupWindow.isShowing()){
							mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
						}
					}
				}else{
					if(!act.equals("pay")){
						refreshView();
						if(!mPopupWindow.isShowing()){
							mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
						}
					}
				}
			}
		} 
	}

	@Override
	public void onHide() {
		// Dismissing clears canShow, so a later onShow leaves the window closed.
		if (mPopupWindow!=null)dodismiss("");
		if(instance!=null){instance = null;}
	}
	
}
