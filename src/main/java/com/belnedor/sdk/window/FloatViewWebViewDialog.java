/*
 * Shows a full-screen dialog whose web view loads a platform page chosen by act, or a third-party
 * authorization page for the qqlogin and sinalogin acts. The caller sets parameters with setParam
 * and then showDialog; onCreateView, onActivityCreated, onStart and onResume then build the view,
 * load the URL and style the window. The WebViewClient inspects every navigation URL and either
 * hands it to another app, starts a download, sends an OAuth code to MarketAPI, or loads it in
 * place. MarketAPI answers through onSuccess and onError, which post messages to mHandler; the
 * handler saves the login in the "abc" preferences, closes the dialog and asks GMcenter to check
 * the login.
 */
package com.belnedor.sdk.window;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.DownloadFile;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ScreenInfo;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DialogFragment that also receives MarketAPI results through the ApiAsyncTask.ApiRequestListener
 * callbacks onSuccess and onError.
 */
public class FloatViewWebViewDialog extends DialogFragment implements ApiAsyncTask.ApiRequestListener {
    private ProgressBar progressBar;
    private TextView tvTitle;
    private WebView webView;
    private final String errorHtml = "Page not found !";
    private Context mContext;
    /**
     * Read from the "abc" preferences each time createWebViewUrl runs; the login handlers write
     * the same key there.
     */
    private String sessionid ;
    /**
     * Guard flag set while a MarketAPI.accessTokenQQ request is outstanding, so one token never
     * starts two openid lookups; onSuccess and onError clear it.
     */
    private boolean accessTokenQQ ;
    /**
     * Holds the QQ token between the ACTION_OAUTH_QQ response and the ACTION_ACCESS_TOKEN_QQ
     * response, which forwards it to requestQQAuthLogin.
     */
    private String access_token;
    private PopupWindow.OnDismissListener onDismissListener;
    /**
     * oauthQQ and oauthWb are set once a code has been sent to MarketAPI, so repeated code URLs
     * seen in shouldOverrideUrlLoading and onLoadResource send only one request.
     */
    private boolean oauthQQ;
    private boolean oauthWb;
    private float scale;
    private boolean canShow = true;
    private int designHeight;
    private int designWidth;
    private String act;
    private int isuse;
    private float money;
    /**
     * Starts true so doUpdateVisitedHistory clears the history just once, at the first page; after
     * that canGoBack reports only pages reached inside the dialog.
     */
    private boolean needClearHistory = true;
    private String productname;
    private String serverId;
    private String charId;
    private String cporderid;
    private String callbackInfo;
    private GMcenter gMcenter;
    /**
     * Message codes for mHandler; showToastTips and sendEmptyMessage post them, and handleMessage
     * switches on them.
     */
    final int heepayWx = 1001;
    final int heepay = 1002;
    final int thirdAuthLogin = 2001;
    final int qqAuthLogin = 2002;
    final int heepayZfbWap = 3001;//盒子wap-支付宝
    final int paySuccess = 4001;
    final int payFailure = 4002;
    final int alipayWap = 5001;
    final int alipay = 5002;//盒子 支付宝安全支付
    final int zfwxWap18 = 5003;
    final int shengPayWap = 6001;
    final int shengPay = 6002;
    final int dismiss = 7001;
    final int paySucceeded = 8001;
    final int payFailed = 8002;
    final int LogOut = 9001;
    private final int loginFailed = 2003;
    private static ToolBarWebPopWindowFloat instance;
    private static final int SDK_PAY_FLAG = 1;

    public FloatViewWebViewDialog() {
    }

    /**
     * Inflates the layout found by name through MResource and binds its views; mContext must be
     * set before initView because every id lookup needs it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity();
        View view = inflater.inflate(MResource.getIdByLayout(mContext, "game_sdk_dialog_webview"), null);
        initView(view);
        // Drops the dialog's title bar, since the layout has its own top bar with title, back and
        // close controls.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    /**
     * Runs after onCreateView, so tvTitle and webView already exist; act must have been set by
     * setParam first, because createWebViewUrl calls act.equals.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // gMcenter is first set here, so the click and handler paths that use it rely on this
        // having run.
        gMcenter = GMcenter.getInstance(mContext);
        setTitle(act);
        initWebView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Handles the back key only on ACTION_UP, so a single press closes once instead of twice
        // for down and up.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // When the host is LoginActivity, that activity is finished as well, so back
                // leaves the login flow entirely rather than exposing the activity beneath.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (getActivity() instanceof LoginActivity) {
                        getActivity().finish();
                    }
                    //若 需要退出整个Dialog页面
                    dismissDialog();
                }
                // Returning false lets the dialog's default key handling still run after the
                // custom close.
                return false;
            }
        });
    }

    /**
     * Applied on every resume so the window stays full-screen and transparent even after it is
     * recreated.
     */
    @Override
    public void onResume() {
        super.onResume();
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // A dim amount of 0 with FLAG_DIM_BEHIND set means the content behind the dialog is not
        // darkened.
        lp.dimAmount = 0.0f;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.loadUrl("");
    }

    /**
     * Finds the views by resource name and wires the back and close controls; the close control
     * uses act and gMcenter, so it only works after onActivityCreated has run.
     */
    private void initView(View view) {
        RelativeLayout rlTop = (RelativeLayout) view.findViewById(MResource.getIdById(mContext, "rl_top"));
        FrameLayout flBack = (FrameLayout) view.findViewById(MResource.getIdById(mContext, "fl_back"));
        tvTitle = (TextView) view.findViewById(MResource.getIdById(mContext, "tv_title"));
        ImageView ivDismiss = (ImageView) view.findViewById(MResource.getIdById(mContext, "iv_dismiss"));
        webView = (WebView) view.findViewById(MResource.getIdById(mContext, "web_view"));
        progressBar = (ProgressBar) view.findViewById(MResource.getIdById(mContext, "progress_bar"));
        rlTop.setBackgroundColor(Color.parseColor("#0086ff"));
        flBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goback();
            }
        });

        ivDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the login acts, closing also finishes the host activity and asks GMcenter to
                // check the login state, so the caller learns the outcome.
                if (act.equals("qqlogin") || act.equals("sinalogin")) {
                    getActivity().finish();
                    gMcenter.checkLogin();
                }
                dismissDialog();
            }
        });
    }

    /**
     * Turns on JavaScript, DOM storage, file access and wide-viewport layout, loads the URL from
     * createWebViewUrl, and installs the client that routes each navigation.
     */
    @SuppressWarnings("all")
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        webView.loadUrl(createWebViewUrl());

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        };
        webView.setWebChromeClient(webChromeClient);
        // All navigation decisions are made in shouldOverrideUrlLoading; the other callbacks show
        // progress, show an error page or clear the history.
        webView.setWebViewClient(new WebViewClient() {
            // Finds each marker substring first, then acts in a fixed order: posts for quickpay
            // and logout markers, external-app schemes that return early, the chkwxh5order and tel
            // checks, the zfb callback, and finally one branch of the download, OAuth, tenpay or
            // load-in-place chain. Returning true means the WebView does not load the URL itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Utils.E("FloatView WebView = " + url);
                int apkIndex = url.indexOf(".apk");
                int codeIndex = url.indexOf("code=");//qq
                int stateIndex = url.indexOf("state=");//qq
                int zfbCallbackIndex = url.indexOf("zfb_callback-cporderid");
                int pureLoginIndex = url.indexOf("wapcashier_pure_login");
                int successIndex = url.indexOf("result=success");
                int closeIndex = url.indexOf("op=close");
                int logoutIndex = url.indexOf("op=logout");
                int outTradeNoIndex = url.indexOf("out_trade_no");
                // sdkUrlIndex is 0 only when the URL starts with the platform base URL; the zfb
                // check below relies on that.
                int sdkUrlIndex = url.indexOf("http://sdkapi.gameplatform.example/sdkapi.php?sdkversion=5.68");
                int alipaySuffixIndex = url.indexOf("_alipay");
                int quickpayAlipayIndex = url.indexOf("quickpay_alipay");
                int quickpayShengpayIndex = url.indexOf("quickpay_shengpay");
                int quickpayHeepaywxIndex = url.indexOf("quickpay_heepaywx");
                int quickpayHeepayzfbIndex = url.indexOf("quickpay_heepayzfb");
                int quickpay18ZFWXIndex = url.indexOf("http://quickpay_18zfwx:");
                int qqOpenSdkIndex = url.indexOf("mqqopensdkapi");
                int qqChatIndex = url.indexOf("mqqwpa://im/chat?chat_type=wpa");
                int telLink = -1;
                if (url.startsWith("tel:")) {
                     telLink = 1;
                }
                int tenpayIndex = url.indexOf("https://wx.tenpay.com/");
                int weixinPayIndex = url.indexOf("weixin://wap/pay");
                int alipayAppIndex = url.indexOf("alipays://platformapi");

                // These posts do not return, so control still goes on to the final branch chain,
                // where the quickpay markers pick an empty branch.
                if(quickpayHeepaywxIndex != -1) {
                    showToastTips(heepayWx, url, null);
                }

                if(quickpayHeepayzfbIndex != -1) {
                    showToastTips(heepayZfbWap, url, null);
                }

                if(quickpayShengpayIndex != -1) {
                    showToastTips(shengPayWap, url, null);
                }

                if(quickpayAlipayIndex != -1) {
                    showToastTips(alipayWap, url, null);
                }
                // LogOut is one of the few codes mHandler handles: it logs out through gMcenter
                // and closes the dialog.
                if(logoutIndex != -1){
                    showToastTips(LogOut, url,null);
                }
                if(quickpay18ZFWXIndex != -1){
                    showToastTips(zfwxWap18, url, null);
                }
                // URLs with the mqqopensdkapi or chat markers are handed to whatever activity
                // claims their data URI.
                if (qqOpenSdkIndex!=-1 || qqChatIndex!=-1){
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    try{
                        mContext.startActivity(intent);
                    }catch(Exception e){
                        // If no app takes the intent, returning false lets the WebView try to load
                        // the URL itself.
                        return false;
                    }
                    return true;
                }
                // The alipays and weixin pay schemes always return true; if no app can open them
                // the exception is swallowed and the page stays where it is.
                if (alipayAppIndex!=-1){
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    try{
                        mContext.startActivity(intent);
                    }catch(Exception e){
                        return true;
                    }
                    return true;
                }
                if (weixinPayIndex!=-1){
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(url));
                    try{
                    mContext.startActivity(intent);
                    // The dialog is only hidden, not dismissed, so it can come back when the pay
                    // app returns.
                    hideDialog();
                    }catch(Exception e){
                        return true;
                    }
                    return true;
                }
                // The checks use index > 0, so a marker at the very start of the URL is not
                // matched. A success result posts paySuccess with the cporderid from setParam and
                // closes the dialog; either way the dialog is then hidden.
                if(url.indexOf("ac=chkwxh5order")>0){
                    if(url.indexOf("result=success")>0){
                        showToastTips(paySuccess, cporderid, null);
                        dismissDialog();
                    }else if(url.indexOf("result=fail")>0){
                        dismissDialog();
                    }
                    hideDialog();
                }

                // Starts a direct call with ACTION_CALL in a new task for tel: URLs and consumes
                // the navigation.
                if (telLink!=-1){//拨打电话
                    Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    return true;
                }
                // Applies only to zfb callbacks that carry none of the quickpay or pure-login
                // markers. With success, the order id is read between the markers: a URL
                // containing "zfb_callback-cporderid-123&out_trade_no=9" splits to arr[1]
                // "123&out_trade_no=9" and then to "123".
                if (zfbCallbackIndex != -1 && quickpayAlipayIndex == -1 && quickpayShengpayIndex == -1 && pureLoginIndex == -1) {//网银h5
                    if (successIndex != -1) {//支付宝网页支付成功
                        String[] arr = url.split("zfb_callback-cporderid-");
                        String subarr = arr[1];
                        String[] parts = subarr.split("&out_trade_no=");
                        String callbackCporderid = parts[0];//自己的订单号
                        showToastTips(paySuccess, callbackCporderid, null);
                    } else if (sdkUrlIndex == 0) {
                        showToastTips(payFailure, null, null);
                    }
                }

                // Any URL containing ".apk" goes to DownloadFile; the listener closes the dialog
                // when the download completes.
                if (apkIndex != -1) {//安卓下载
                    DownloadFile downloadFile = DownloadFile.getInstance(mContext);
                    downloadFile.setOnDownloadListener(new DownloadFile.OnDownloadListener() {
                        @Override
                        public void onProgress(int size) {

                        }

                        @Override
                        public void onComplete() {
                            dismissDialog();
                        }
                    });
                    // download returns -1 on failure, which shows the error string; otherwise the
                    // toast names the file.
                    long downloadId = downloadFile.download(mContext, url);
                    if (downloadId == -1) {
                        ToastUtil.showShortToast(mContext,
                                MResource.getStringByString(mContext,
                                        "game_sdk_win_tool_down_error"));
                    } else {
                        // The file name runs from after the last '/' to the ".apk" marker; a URL
                        // ending in "/files/game.apk" gives "game", shown as "game.apk".
                        String startStr = url.substring(url.lastIndexOf("/") + 1, url.indexOf(".apk"));
                        String toastName = startStr + ".apk";
                        ToastUtil.showShortToast(mContext,
                                MResource.getStringByString(mContext, "game_sdk_win_tool_down_ing") + " " + toastName);
                    }
                } else if (codeIndex != -1) {
                    if (stateIndex != -1) {
                        // codeIndex + 5 skips the five characters of "code=", so the code is
                        // everything from there up to where "state=" begins.
                        String code = url.substring(codeIndex + 5, stateIndex);
                        // The code is sent only once; oauthQQ stays true until onSuccess or
                        // onError for ACTION_OAUTH_QQ clears it.
                        if (!oauthQQ) {
                            try {
                                MarketAPI.oauthQQ(mContext, FloatViewWebViewDialog.this,
                                        URLEncoder.encode(GMcenter.getConfigInfo().getQQ_APPID(), "UTF-8"),
                                        GMcenter.getConfigInfo().getQQ_APPSECRET(),
                                        "authorization_code",
                                        URLEncoder.encode("http://sdkapi.gameplatform.example/sdkapi.php?sdkversion=5.68?ac=qqlogin", "UTF-8"),
                                        code);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            oauthQQ = true;
                        }
                    } else {
                        if (!oauthWb) {
                            String code = null;
                            try {
                                // Without a state parameter the code is everything after "code="
                                // to the end of the URL, URL-encoded together with the client id,
                                // secret and grant type before being sent to MarketAPI.oauthWb.
                                code = url.substring(codeIndex + 5);
                                String client_id = URLEncoder.encode(GMcenter.getConfigInfo().getSINA_APPID(), "UTF-8");
                                String client_secret = URLEncoder.encode(GMcenter.getConfigInfo().getSINA_APPSECRET(), "UTF-8");
                                String grant_type = URLEncoder.encode("authorization_code", "UTF-8");
                                String redirect_uri = "http://sdkapi.gameplatform.example/sdkapi.php?sdkversion=5.68";
                                code = URLEncoder.encode(code, "UTF-8");
                                MarketAPI.oauthWb(mContext, FloatViewWebViewDialog.this, client_id, client_secret, grant_type, redirect_uri, code);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            oauthWb = true;
                        }
                    }
                } else if (quickpayAlipayIndex != -1  || quickpayShengpayIndex != -1 ||  quickpayHeepaywxIndex != -1||  quickpayHeepayzfbIndex != -1 ||  quickpay18ZFWXIndex != -1) {
                } else if (tenpayIndex!=-1) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", "http://sdkapi.gameplatform.example");//Referer
                    // tenpay pages are loaded with a Referer header naming the platform host.
                    view.loadUrl(url, extraHeaders);
                } else {
                    // Every other URL is loaded inside this same WebView, so links never open an
                    // outside browser.
                    view.loadUrl(url);
                    //控制WEBVIEW内部页面跳转
                }
                // Reached by every branch except the early returns above, so the WebView never
                // navigates on its own.
                return true;
            }

            // Shows a network-error toast and replaces the page with the fixed errorHtml text.
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                ToastUtil.showShortToast(mContext,
                        MResource.getStringByString(mContext,
                                "game_sdk_win_tool_networkerr"));
                // loadData with text/html shows errorHtml as a plain page in place of the failed
                // one.
                view.loadData(errorHtml, "text/html", "UTF-8");
            }

            // Every SSL error cancels the load, so a page with a certificate error is not shown.
            public void onReceivedSslError(WebView view, SslErrorHandler sslerrorhandler, SslError sslerror) {
                sslerrorhandler.cancel();
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView webView, KeyEvent keyEvent) {
                return super.shouldOverrideKeyEvent(webView, keyEvent);
            }

            // Watches sub-resource loads for a QQ code too, so a code that never reaches
            // shouldOverrideUrlLoading still starts the token exchange; the shared oauthQQ flag
            // keeps it to one request.
            @Override
            public void onLoadResource(WebView webView, String url) {
                int codeIndex = url.indexOf("code=");//qq
                int stateIndex = url.indexOf("state=");//qq
                // URLs without both code= and state= fall through to the default handling.
                if (codeIndex != -1) {
                    if (stateIndex != -1) {
                        String code = url.substring(codeIndex + 5, stateIndex);
                        if (!oauthQQ) {
                            try {
                                MarketAPI.oauthQQ(mContext, FloatViewWebViewDialog.this,
                                        URLEncoder.encode(GMcenter.getConfigInfo().getQQ_APPID(), "UTF-8"),
                                        GMcenter.getConfigInfo().getQQ_APPSECRET(),
                                        URLEncoder.encode("authorization_code", "UTF-8"),
                                        URLEncoder.encode("http://sdkapi.gameplatform.example/sdkapi.php?sdkversion=5.68?ac=qqlogin", "UTF-8"),
                                        code);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            oauthQQ = true;
                        }
                    } else {
                        super.onLoadResource(webView, url);
                    }
                } else {
                    super.onLoadResource(webView, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                url.endsWith(".apk");
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view,url,favicon);
            }

            // Hides the progress bar shown in onPageStarted once the page has loaded.
            @Override
            public void onPageFinished(WebView view, String url) {
                Utils.E("onPageFinished:" + url);
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            // Clears the history right after the first page is recorded, so that page becomes the
            // root and goback closes the dialog instead of leaving it.
            @Override
            public void doUpdateVisitedHistory(WebView webView, String s, boolean b) {
                Utils.E("doUpdateVisitedHistory:" + s);
                super.doUpdateVisitedHistory(webView, s, b);
                if (needClearHistory) {
                    needClearHistory = false;
                    FloatViewWebViewDialog.this.webView.clearHistory();
                }
            }
        });
    }

    /**
     * Sets only act and the dismiss listener, which is enough for the non-payment pages; it must
     * be called before the dialog is shown.
     */
    public void setParam(String act, PopupWindow.OnDismissListener onDismissListener) {
        this.act = act;
        this.onDismissListener = onDismissListener;
    }

    /**
     * Stores the order fields for a payment page but leaves onDismissListener unchanged, so no
     * dismiss callback fires unless it was set before.
     */
    public void setParam(String act, int isuse, float money, String productname,
                         String serverId, String charId, String cporderid, String callbackInfo) {
        this.act = act;
        this.isuse = isuse;
        this.money = money;
        this.productname = productname;
        this.serverId = serverId;
        this.charId = charId;
        this.cporderid = cporderid;
        this.callbackInfo = callbackInfo;
    }

    /**
     * Same as the order overload, but also sets the listener that dismissDialog notifies.
     */
    public void setParam(String act, int isuse, float money, String productname,
                         String serverId, String charId, String cporderid, String callbackInfo, PopupWindow.OnDismissListener onDismissListener) {
        this.act = act;
        this.isuse = isuse;
        this.money = money;
        this.productname = productname;
        this.serverId = serverId;
        this.charId = charId;
        this.cporderid = cporderid;
        this.callbackInfo = callbackInfo;
        this.onDismissListener = onDismissListener;
    }

    /**
     * Handler created with the fragment, so its messages run on the looper of the thread that
     * built the fragment. Only thirdAuthLogin, qqAuthLogin, dismiss and LogOut have a branch here;
     * any other what, loginFailed included, goes to default.
     */
    protected Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Login messages carry the two-element list from showToastTips: index 0 is the openid
            // or uid and index 1 is the token.
            switch (msg.what) {
                case thirdAuthLogin: {
                    @SuppressWarnings("unchecked")
                    ArrayList<String> arrayList = (ArrayList<String>) msg.obj;
                    String openId = arrayList.get(0);
                    String token = arrayList.get(1);
                    requestThirdAuthLogin(openId, token);
                }
                break;
                case qqAuthLogin: {
                    @SuppressWarnings("unchecked")
                    ArrayList<String> arrayList = (ArrayList<String>) msg.obj;
                    String openId = arrayList.get(0);
                    String token = arrayList.get(1);
                    requestQQAuthLogin(openId, token);
                }
                break;
                case dismiss:
                    dismissDialog();
                    break;
                case LogOut:
                    gMcenter.logout();
                    dismissDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posts a message to mHandler whose obj is a two-element list holding text1 and text2, in that
     * order, with null entries allowed; the login cases read the entries back by index.
     */
    protected void showToastTips(int what, String text1, String text2) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        List<String> objList = new ArrayList<String>();
        objList.add(text1);
        objList.add(text2);
        msg.obj = objList;
        mHandler.sendMessage(msg);
    }

    private void refreshView() {
        designHeight = ScreenInfo.getScreenHeight(mContext);
        designWidth = ScreenInfo.getScreenWidth(mContext);
        webView.setLayoutParams(new LinearLayout.LayoutParams(designWidth, designHeight - (int) (80.0f * scale)));
    }

    /**
     * Builds the start URL from act. The platform pages share one pattern that adds the stored
     * sessionid, appid, coopid and SDK version, while the login acts build authorization URLs with
     * the configured app id and a redirect back to the platform. An act with no match keeps the
     * bare base URL.
     */
    private String createWebViewUrl() {
        String url = "http://sdkapi.gameplatform.example/sdkapi.php?sdkversion=5.68";
        // sessionid comes from the "abc" preferences, which requestThirdAuthLogin and
        // requestQQAuthLogin also write, so a page opened after a login carries that token. If no
        // session was ever saved, the literal "null" is appended.
        SharedPreferences preferences = mContext.getSharedPreferences("abc", 0);
        sessionid = preferences.getString("sessionid", null);
        // act.equals throws if act is null, so setParam must have run first.
        if (act.equals("moreapp")) {
            url = "http://sdkapi.gameplatform.example/sdkapi.php?sdkversion=5.68" + "&ac=moreapp";
            url += "&sessionid=" + sessionid;
            url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
            url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
            url += "&sdkversion=5.68";
        } else if (act.equals("payorder")) {
            url = "http://sdkapi.gameplatform.example/sdkapi.php?sdkversion=5.68" + "&ac=paylog";
            url += "&sessionid=" + sessionid;
            url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
            url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
            url += "&sdkversion=5.68";
        } else if (act.equals("pack")) {
            url = "http://sdkapi.gameplatform.example/sdkapi.php?sdkversion=5.68" +"&ac=pack";
            url += "&sessionid=" + sessionid;
            url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
            url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
            url += "&sdkversion=5.68";
        } else if (act.equals("manage")) {
            url = "http://sdkapi.gameplatform.example/sdkapi.php?sdkversion=5.68" +"&ac=manage";
            url += "&sessionid=" + sessionid;
            url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
            url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
            url += "&sdkversion=5.68";
        } else if (act.equals("bbs")) {
            url = "http://sdkapi.gameplatform.example/sdkapi.php?sdkversion=5.68" +"&ac=bbs";
            url += "&sessionid=" + sessionid;
            url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
            url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
            url += "&sdkversion=5.68";
        } else if (act.equals("sinalogin")) {
            url = "https://api.weibo.com/oauth2/authorize?client_id=" + GMcenter.getConfigInfo().getSINA_APPID() +
                    "&response_type=code&redirect_uri=http://sdkapi.gameplatform.example/sdkapi.php?sdkversion=5.68";
        } else if (act.equals("qqlogin")) {
            String qqUrl = URLEncoder.encode("http://sdkapi.gameplatform.example/sdkapi.php?sdkversion=5.68?ac=qqlogin");
            url = "https://graph.qq.com/oauth2.0/authorize?client_id=" + GMcenter.getConfigInfo().getQQ_APPID() +
                    "&response_type=code&redirect_uri=" + qqUrl + "&state=1";
        } else if (act.equals("appkefu")) {
            url = "http://sdkapi.gameplatform.example/sdkapi.php?sdkversion=5.68&ac=" + act;
            url += "&sessionid=" + sessionid;
            url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
            url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
            url += "&sdkversion=5.68";
        }
        Utils.E(url);
        return url;
    }

    /**
     * Sets the title string for each known act; for appkefu or any other act the layout's own
     * title stays.
     */
    private void setTitle(String act) {
        if ("moreapp".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mContext, "game_sdk_win_tool_moreapp"));
        } else if ("payorder".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mContext, "game_sdk_win_tool_paylog"));
        } else if ("bbs".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mContext, "game_sdk_win_tool_shequ"));
        } else if ("pack".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mContext, "game_sdk_win_tool_pack"));
        } else if ("manage".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mContext, "game_sdk_win_tool_manage"));
        } else if ("sinalogin".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mContext, "game_sdk_win_tool_sinalogin"));
        } else if ("qqlogin".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mContext, "game_sdk_win_tool_qqlogin"));
        }
    }

    /**
     * Saves a Weibo login: login type "2", user "s_" plus the uid in GMcenter, and the token under
     * both p and sessionid in "abc". It then closes the dialog, asks GMcenter to check the login,
     * and finishes LoginActivity if that is the host. A null openId does nothing.
     */
    @SuppressWarnings("deprecation")
    private void requestThirdAuthLogin(String openId, String token) {
        //保存最近一次登入的账号
        if (openId != null) {
            gMcenter.setLoginType("2");
            gMcenter.setUsername("s_" + openId);
            SharedPreferences.Editor editor = mContext.getSharedPreferences("abc", 0).edit();
            editor.putString("p", token);//密码等于tokenID
            editor.putString("sessionid", token);
            // The stored user name uses the "sina_" prefix, while GMcenter gets "s_"; both keep
            // the same uid.
            editor.putString("u", "sina_" + openId);
            editor.putString("logintype", "2");
            editor.commit();
            dismissDialog();
            gMcenter.checkLogin();
            if (getActivity() instanceof LoginActivity){
                getActivity().finish();
            }
        }
    }

    /**
     * Saves a QQ login the same way with login type "3" and the "qq_" prefix. Unlike the Weibo
     * path it does not dismiss the dialog itself.
     */
    private void requestQQAuthLogin(String openId, String token) {
        if (openId != null) {
            gMcenter.setLoginType("3");
            gMcenter.setUsername("qq_" + openId);
            // The token becomes both p and sessionid, so createWebViewUrl sends it as the session
            // on later pages.
            SharedPreferences.Editor editor = mContext.getSharedPreferences("abc", 0).edit();
            editor.putString("p", token);//密码等于tokenID
            editor.putString("sessionid", token);
            editor.putString("u", "qq_" + openId.substring(0, 12));
            editor.putString("logintype", "3");
            editor.commit();
            gMcenter.checkLogin();
            if (getActivity() instanceof LoginActivity){
                getActivity().finish();
            }
        }
    }

    /**
     * Back control: for the login acts it closes the dialog, finishes the host activity and
     * reports a cancel to the login listener with "1". Otherwise it steps back in the WebView and
     * closes the dialog only when there is no history left.
     */
    private void goback() {
        if ("qqlogin".equals(act) || "sinalogin".equals(act)) {
            dismissDialog();
            getActivity().finish();
            GMcenter.getInstance(mContext).getLoginListener().logcancelSuccessed("1");
        } else {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                dismissDialog();
            }
        }
    }

    /**
     * Opens url with ACTION_VIEW through the given context.
     */
    private void startActivity(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url); // 声明网址字符串
        intent.setData(uri); // 设置intent的data和type属性
        context.startActivity(intent); // 将intent传递给Android
    }

    /**
     * Receives MarketAPI responses. Each branch first clears its in-flight flag and then checks
     * the response; a valid one posts a login message to mHandler, anything else sends
     * loginFailed.
     */
    @Override
    public void onSuccess(int requestId, Object object) {
        switch (requestId) {
            // Weibo returns JSON. access_token, expires_in and uid are read, stored in a
            // preferences file named after the uid with the "_sina" suffix, and then uid and token
            // are posted as thirdAuthLogin.
            case MarketAPI.ACTION_OAUTH_WEIBO: // Weibo OAuth token
                oauthWb = false;
                if (object != null) {
                    if (object.toString() != null && object.toString().length() > 0) {
                        String json = object.toString();
                        if (json != null) {
                            if (json.indexOf("access_token") != -1) {
                                String access_token;

                                try {
                                    // getString throws JSONException if a key is missing; that
                                    // case is only printed, and no loginFailed is sent.
                                    access_token = new JSONObject(json).getString("access_token");
                                    String expires_in = new JSONObject(json).getString("expires_in");
                                    String uid = new JSONObject(json).getString("uid");
                                    SharedPreferences.Editor editor =
                                            mContext.getSharedPreferences(uid + "_sina", 0).edit();
                                    editor.putString("access_token", access_token);
                                    editor.putString("expires_in", expires_in);
                                    editor.putString("uid", uid);
                                    editor.commit();
                                    if (uid != null) {
                                        showToastTips(thirdAuthLogin, uid, access_token);
                                    } else {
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
                } else {
                    mHandler.sendEmptyMessage(loginFailed);
                }

                break;
            // QQ returns a form-encoded body such as
            // "access_token=T&expires_in=E&refresh_token=R".
            case MarketAPI.ACTION_OAUTH_QQ: // QQ OAuth token
                oauthQQ = false;
                if (object != null) {
                    if (object.toString() != null && object.toString().length() > 0) {
                        try {
                            String responseStr = object.toString();
                            if (responseStr != null) {
                                int tokenIndex = responseStr.indexOf("access_token");
                                int expiresIndex = responseStr.indexOf("&expires_in=");
                                int refreshIndex = responseStr.indexOf("&refresh_token=");
                                if (tokenIndex != -1) {
                                    // tokenIndex + 13 skips "access_token=" and expiresIndex + 12
                                    // skips "&expires_in=", so the example gives T and E. If a
                                    // marker is missing, substring throws, and the catch below
                                    // sends loginFailed.
                                    access_token = responseStr.substring(tokenIndex + 13, expiresIndex);
                                    String expires_in = responseStr.substring(expiresIndex + 12, refreshIndex);
                                    // 获取用户openid
                                    if (!accessTokenQQ) {
                                        MarketAPI.accessTokenQQ(mContext, FloatViewWebViewDialog.this, access_token);
                                        accessTokenQQ = true;
                                    }

                                    SharedPreferences.Editor editor =
                                            mContext.getSharedPreferences("qq_" + null, 0).edit();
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
                } else {
                    mHandler.sendEmptyMessage(loginFailed);
                }
                break;

            // The openid answer comes wrapped as callback( {...} );. Removing the wrapper and
            // every space leaves plain JSON, whose openid is posted with the saved access_token as
            // qqAuthLogin.
            case MarketAPI.ACTION_ACCESS_TOKEN_QQ: // QQ openid
                accessTokenQQ = false;
                if (object != null) {
                    if (object.toString() != null && object.toString().length() > 0) {
                        String json = object.toString();
                        if (json.indexOf("callback") != -1) {
                            json = json.replace("callback(", "");
                            json = json.replace(");", "");
                            json = json.replace(" ", "");
                            String openid = null;
                            try {
                                openid = new JSONObject(json).getString("openid");
                                if (openid != null) {
                                    showToastTips(qqAuthLogin, openid, access_token);
                                } else {
                                    mHandler.sendEmptyMessage(loginFailed);
                                }
                            } catch (JSONException e) {
                                mHandler.sendEmptyMessage(loginFailed);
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
        }
    }

    /**
     * Clears the in-flight flag for the failed QQ request so a later code URL can try again.
     */
    @Override
    public void onError(int requestId, int i) {
        switch (requestId) {
            case MarketAPI.ACTION_OAUTH_QQ:
                oauthQQ = false;
                break;
            case MarketAPI.ACTION_ACCESS_TOKEN_QQ:
                accessTokenQQ = false;
                break;
        }
    }

    /**
     * Adds the fragment by transaction with its toString as the tag; commitAllowingStateLoss lets
     * this run even after the host activity has saved its state.
     */
    public void showDialog(FragmentManager manager) {
        manager.beginTransaction().add(this, this.toString()).commitAllowingStateLoss();
    }

    /**
     * Notifies onDismissListener only when a dialog exists, so calling this before the view is
     * created or a second time after dismissal does nothing.
     */
    public void dismissDialog() {
        if (getDialog() != null) {
            getDialog().dismiss();
            if (onDismissListener != null){
                onDismissListener.onDismiss();
            }
        }
    }

    /**
     * hide keeps the dialog and its WebView alive, unlike dismissDialog, so the page can be shown
     * again later.
     */
    public void hideDialog() {
        if (getDialog() != null) {
            getDialog().hide();
        }
    }
}
