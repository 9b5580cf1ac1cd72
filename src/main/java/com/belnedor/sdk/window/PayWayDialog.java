/*
 * Hosts a full-screen web view in a dialog fragment for the SDK's account, menu, third-party login
 * and payment pages, and turns page navigation into native payment and login actions. A caller
 * calls a setParam overload and then showDialog; onActivityCreated builds the start URL from act
 * and loads it. The WebViewClient looks for marker substrings in each URL and posts coded messages
 * to mHandler, whose cases start MarketAPI requests, payment SDKs or external apps. MarketAPI
 * answers through onSuccess and onError, which clear per-request busy flags and post further
 * messages, so every outcome ends in payUpdateInfo, a login method or a dismissal on the main
 * thread. The busy flags, the stored QQ access_token and backFromWxH5 carry state from one
 * callback to the next.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.shengpay.smc.sdk.callback.AbstractPaymentCallback;
import com.shengpay.smc.sdk.common.enums.Stage;
import com.shengpay.smc.sdk.pay.SMCPaymentClient;
import com.shengpay.smc.sdk.vo.OrderInfo;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.belnedor.sdk.HeePayActivity;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.sign.PayResult;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.DownloadFile;
import com.belnedor.sdk.util.MarketAPI;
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
 * Acts as the ApiRequestListener for every MarketAPI call it makes, so all network replies come
 * back through onSuccess and onError with a MarketAPI action id telling them apart.
 */
public class PayWayDialog extends DialogFragment implements ApiAsyncTask.ApiRequestListener {
    /**
     * Message code for the raw Alipay PayTask result string posted from the payment thread; unlike
     * the other codes its msg.obj is a String, not a two-item list.
     */
    private static final int SDK_PAY_FLAG = 1;
    private Activity mActivity;

    private TextView tvTitle;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Selects the start URL in createWebViewUrl, the title in setTitle, and whether the close and
     * back buttons treat the dialog as a login flow ("qqlogin", "sinalogin") or a payment or menu
     * flow.
     */
    private String act;
    private int isuse;
    /**
     * Appended to the pay URL by string concatenation, so a value of 6 is sent as "6.0".
     */
    private float money;
    private String productname;
    private String serverId;
    private String charId;
    private String cporderid;
    private String callbackInfo;
    private String sessionid;
    /**
     * Called when the back key is pressed, when goback runs out of history, and on a "payback"
     * dismissal; the first and third setParam overloads set it, while the second keeps whatever
     * value was set before.
     */
    private PopupWindow.OnDismissListener onDismissListener;
    private GMcenter gMcenter;
    private String payInfo = "";
    private final String errorHtml = "Page not found !";
    /**
     * Busy flags for the QQ and Weibo code-for-token requests, set when a request is sent so that
     * repeated redirect or resource callbacks with the same code send only one; onSuccess clears
     * both, and onError clears oauthQQ.
     */
    private boolean  oauthQQ,oauthWb;
    private boolean canShow = true;
    /**
     * Starts true so that the first history update wipes the back stack once, making the first
     * page loaded the root that goback cannot go behind.
     */
    private boolean needClearHistory = true;
    /**
     * Set after the 18zfwx reply opens a pay URL in another app; onResume consumes it on the
     * return to this dialog and starts an order status check.
     */
    private boolean backFromWxH5;

    /**
     * In-flight flags, one per quickpay request type; each *_getinfo method sends its MarketAPI
     * request only while its flag is false and sets it, and onSuccess or onError clears it so a
     * later tap can retry.
     */
    private boolean quickpayAlipay;
    private boolean quickpayShengpay;
    private boolean quickpayHeepaywx;
    private boolean quickpayHeepayzfb;
    private boolean quickpay18ZFWX;
    /**
     * Busy flag for the QQ openid lookup, set when MarketAPI.accessTokenQQ is sent and cleared by
     * both listener callbacks.
     */
    private boolean accessTokenQQ;
    /**
     * QQ access token kept between the ACTION_OAUTH_QQ reply, which sets it, and the
     * ACTION_ACCESS_TOKEN_QQ reply, which passes it with the openid to the qqAuthLogin message.
     */
    private String access_token;
    /**
     * Message codes dispatched by mHandler; each must stay distinct from the others and from
     * SDK_PAY_FLAG, or a message would run the wrong case.
     */
    final int heepayWx = 1001;//汇付宝微信
    final int heepay=1002;//汇付宝支付
    final int thirdAuthLogin = 2001;//第三方登录成功
    final int qqAuthLogin = 2002;//登陆成功
    final int heepayZfbWap = 3001;//汇付宝支付宝
    final int paySuccess = 4001;
    final int payFailure = 4002;
    final int alipayWap = 5001;//支付宝SDK接口
    final int alipay = 5002;//支付宝直连
    final int zfwxWap18=5003;//18的qq微信
    final int shengPayWap = 6001;//盛付通SDK
    final int shengPay = 6002;//盛付通直连
    final int dismiss = 7001;
    final int paySucceeded = 8001;
    final int payFailed = 8002;
    final int LogOut = 9001;
    final int aibeipay = 10001; //爱贝网页登入--自定义协议调用爱贝的支付类型
    final int loginFailed = 2003;
    final int backgamecode = 11001;
    /**
     * Inflates the web view layout, which is found by name through MResource, and installs a key
     * listener so that the back key always closes the dialog rather than going back in the page;
     * in-page back navigation is left to the on-screen back button and goback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity = getActivity();

        View view = inflater
                .inflate(MResource.getIdByLayout(mActivity, "game_sdk_dialog_webview"),
                        null);
        initView(view);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //强制控制返回键
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true keeps the dialog's own back handling from also running; every
                // other key returns false and is handled as usual.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissDialog();
                    onDismissListener.onDismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
        return view;
    }

    /**
     * GMcenter is fetched here and the web view is set up only now, after onCreateView has built
     * the views, so setTitle finds tvTitle; act must already be set by setParam, because
     * createWebViewUrl reads it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gMcenter = GMcenter.getInstance(mActivity);
        setTitle(act);
        initWebView();
    }

    /**
     * Stretches the dialog window over the whole screen with a transparent background and a dim
     * amount of 0, so nothing behind it is darkened.
     */
    @Override
    public void onResume() {
        super.onResume();
        Window dialogWindow = getDialog().getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        //设置透明度
        lp.dimAmount = 0.0f;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialogWindow.setAttributes(lp);
        // Coming back from the external wallet app after the 18zfwx flow triggers one order check;
        // the flag is cleared before posting, so later resumes do not check again.
        if (backFromWxH5) {
            backFromWxH5 = false;
            mHandler.sendEmptyMessage(backgamecode);
        }
    }

    /**
     * Loading an empty URL on destroy stops the page that is currently loading or running.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.loadUrl("");
    }

    /**
     * Finds every child view by its resource name at runtime through MResource, then wires the
     * back and close buttons to this dialog's navigation and dismissal paths.
     */
    private void initView(View view) {
        RelativeLayout rl_top = (RelativeLayout) view.findViewById(MResource.getIdById(mActivity, "rl_top"));
        FrameLayout fl_back = (FrameLayout) view.findViewById(MResource.getIdById(mActivity, "fl_back"));
        tvTitle = (TextView) view.findViewById(MResource.getIdById(mActivity, "tv_title"));
        ImageView iv_dismiss = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_dismiss"));
        webView = (WebView) view.findViewById(MResource.getIdById(mActivity, "web_view"));
        progressBar = (ProgressBar) view.findViewById(MResource.getIdById(mActivity, "progress_bar"));
        // The top bar colour is set in code, so it overrides any colour given in the layout.
        rl_top.setBackgroundColor(Color.parseColor("#0086ff"));

        fl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goback();
            }
        });
        // The close button runs gMcenter.checkLogin for the two login flows, and for all other
        // flows notifies the registered pay listener through payGoBack if one exists; both
        // branches then dismiss.
        iv_dismiss.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (act.equals("qqlogin")||act.equals("sinalogin")) {
                    gMcenter.checkLogin();
                    dismissDialog();
                } else {
                    if(GMcenter.getPayListener() != null)
                         GMcenter.getPayListener().payGoBack();
                    dismissDialog();
                }
            }
                });
    }

    /**
     * Turns on JavaScript, pop-up windows, DOM storage and file access for the web pages, fits
     * wide pages to the screen, and installs the clients whose callbacks drive the rest of this
     * class.
     */
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        //缩放至屏幕的大小
   	 	webSettings.setLoadWithOverviewMode(true);
   	 	webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);// 设置支持缩放
        webView.loadUrl(createWebViewUrl());
        // The chrome client ignores progress; the progress bar is shown and hidden by
        // onPageStarted and onPageFinished instead.
        webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress){
			}
		});
        webView.setWebViewClient(new WebViewClient() {

            // Watches every resource request for the wechat pay type parameter; once one is seen,
            // addWxPayReferer latches to true, and shouldOverrideUrlLoading then sends later plain
            // navigations with the configured Referer header; super's result is always returned,
            // so no request is replaced here.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                Utils.E( "shouldInterceptRequest: " +request.getUrl().toString());
                try {
                    String urlstr=request.getUrl().toString();
                    urlstr.indexOf("iwpaytype=iwpaytype_alipay");
                    int i = urlstr.indexOf("iwpaytype=iwpaytype_wechat");
                    // Latched: after one wechat-type request the flag stays true for the life of
                    // this client and is never reset.
                    if(!addWxPayReferer)
                        addWxPayReferer = i != -1;
                    if(i!=-1){
                        ConfigInfo configs = GMcenter.getConfigInfo();
                        if(configs != null){
                            Map extraHeaders = new HashMap();
                            extraHeaders.put("Referer",configs.getWechat_Referer());
                            request.getRequestHeaders().put("Referer1",configs.getWechat_Referer());
                        }
                    }
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return super.shouldInterceptRequest(view, request);
            }
            // Declared after the method but still a single field of this anonymous client, shared
            // by shouldInterceptRequest and shouldOverrideUrlLoading.
            boolean  addWxPayReferer = false;

            // Computes the position of each known marker in the URL, posts a message for each
            // quickpay, logout or app-scheme marker found, then picks one handling branch: the
            // Alipay web cashier page, the Alipay app scheme, or the general branch for order
            // results, downloads, OAuth codes and ordinary pages; it returns true except on the
            // first branch, so loading is done only by the explicit view.loadUrl calls.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Utils.E( "WebView: " +url);
                int download = url.indexOf(".apk");
                int codeParam = url.indexOf("code=");
                int state = url.indexOf("state=");
                int zfbCallback = url.indexOf("zfb_callback-cporderid");
                int pureLogin = url.indexOf("wapcashier_pure_login");
                int success = url.indexOf("result=success");
                int resultclose = url.indexOf("op=close");
                int resultlogout = url.indexOf("op=logout");
                int outTradeNo = url.indexOf("out_trade_no");
                int sdkUrl = url.indexOf("http://sdkapi.example/sdkapi.php?sdkversion=5.68");
                int callbackAlipay = url.indexOf("_alipay");
                int quickpayAlipayIndex = url.indexOf("quickpay_alipay");
                int quickpayShengpayIndex = url.indexOf("quickpay_shengpay");
                int quickpayHeepaywxIndex = url.indexOf("quickpay_heepaywx");
                int quickpayHeepayzfbIndex = url.indexOf("quickpay_heepayzfb");
                int quickpay18ZFWXIndex=url.indexOf("http://quickpay_18zfwx:");
                int weixinAndroidapp = url.indexOf("weixin://wap/pay");
                int alipayAndroidapp = url.indexOf("alipays://platformapi/startapp");
                int qqForward = url.indexOf("mqqapi://forward");
                int weixinPayQuery = url.indexOf("weixin://wap/pay?");
                int tenpay = url.indexOf("https://wx.tenpay.com/");

                // These checks are separate ifs, so a URL holding several markers posts several
                // messages in this order; mHandler runs them after this method returns.
                if (quickpayHeepaywxIndex != -1) {
                    showToastTips(heepayWx, url, null);
                }
                if (quickpayHeepayzfbIndex != -1) {
                    showToastTips(heepayZfbWap, url, null);
                }
                if (quickpayShengpayIndex != -1) {
                    showToastTips(shengPayWap, url, null);
                }
                if (quickpayAlipayIndex != -1) {
                    showToastTips(alipayWap, url, null);
                }
                if (resultlogout != -1) {
                    showToastTips(LogOut, url, null);
                }
                if (quickpay18ZFWXIndex != -1) {
                    showToastTips(zfwxWap18, url, null);
                }
                if (weixinAndroidapp != -1) {
                    showToastTips(aibeipay, url, null);
                }
                // The Alipay web cashier page is loaded inside this view, and false is returned so
                // the view also handles it itself.
                if (url.contains("mobilecodec.alipay.com")) {
                    try {
                        view.loadUrl(url);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mActivity,"未发现支付宝APP，请点击“继续支付”" , Toast.LENGTH_SHORT).show();
                    }
                    return false;
                } else if((url.startsWith("alipays:") || url.startsWith("alipay")) ){
                    try{
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }catch(Exception e){
                        new AlertDialog.Builder(mActivity)
                                .setMessage("未检测到支付宝客户端，请安装后重试。")
                                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                    return true;


                }else {
                    if (qqForward!=-1) {
                        showToastTips(aibeipay,url,null);
                    }
                    // The H5 wechat order-check result page: "result=success" reports success for
                    // the current cporderid and dismisses, "result=fail" just dismisses, and in
                    // every case the dialog window is hidden afterwards; the check uses index > 0,
                    // since the marker can never begin a full URL.
                    final int index = url.indexOf("ac=chkwxh5order");
                    if (index > 0) {
                        final int weixinpaysuccess = url.indexOf("result=success");
                        if (weixinpaysuccess > 0) {
                            showToastTips(paySuccess,cporderid,null);
                            dismissDialog();
                        } else {
                            final int weixinpayfail = url.indexOf("result=fail");
                            if (weixinpayfail > 0) {
                                dismissDialog();
                            }
                        }
                        hideDialog();
                    }

                    // Handles the Alipay callback page only when it is not a quickpay or
                    // pure-login URL; on success the order id is cut out between the markers, so
                    // "...zfb_callback-cporderid-A12&out_trade_no=9" gives "A12", which shadows
                    // the cporderid field here.
                    if (zfbCallback != -1) {
                        if (quickpayAlipayIndex == -1 && quickpayShengpayIndex == -1&&pureLogin==-1) {
                            if (success != -1) {
                                String cporderid = url.split("zfb_callback-cporderid-")[1].split("&out_trade_no=")[0];
                                showToastTips(paySuccess,cporderid,null);
                            } else {
                                // A failure is reported only when the URL starts with the SDK API
                                // base URL, where indexOf returns 0.
                                if (sdkUrl == 0){
                                    showToastTips(payFailure,null,null);
                                }
                            }
                        }
                    }
                    // APK links are handed to the DownloadFile singleton, whose listener does
                    // nothing here; a return value of -1 shows the error toast, and otherwise the
                    // file name is built from the URL, so ".../dl/game.apk" gives "game" plus
                    // ".apk", shown as "game.apk".
                    if (download != -1) {
                        DownloadFile downloadFile = DownloadFile.getInstance(mActivity);//下载文件
                        downloadFile.setOnDownloadListener(new DownloadFile.OnDownloadListener() {

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onProgress(int process) {

                            }

                        });
                        if (downloadFile.download(mActivity, url) == -1) {
                            ToastUtil.showShortToast(mActivity,MResource.getStringByString(mActivity, "game_sdk_win_tool_down_error"));
                        } else {
                            String name = url.substring(url.lastIndexOf("/") + 1, url.indexOf(".apk")) + ".apk";
                            ToastUtil.showShortToast(mActivity,MResource.getStringByString(mActivity, "game_sdk_win_tool_down_ing")+" " + name);
                        }
                    } else {
                        // An OAuth redirect that carries "state=" is taken to be QQ, since only
                        // the QQ authorize URL built in createWebViewUrl adds state=1; the code is
                        // the text between "code=" and the character before "state=", so
                        // "?code=ABC&state=1" gives "ABC".
                        if (codeParam != -1) {
                            if (state != -1) {
                                String code = url.substring(codeParam + 5, state - 1);
                                if (!oauthQQ) {
                                    String tenx_url="http://sdkapi.example/sdkapi.php?sdkversion=5.68?ac=qqlogin";
                                    try {
                                        MarketAPI.oauthQQ(mActivity, PayWayDialog.this, URLEncoder.encode(GMcenter.getConfigInfo().getQQ_APPID(), "UTF-8"), GMcenter.getConfigInfo().getQQ_APPSECRET(), "authorization_code", URLEncoder.encode(tenx_url, "UTF-8"), code);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    oauthQQ = true;
                                }
                            } else {
                                // Without state it is taken to be the Weibo redirect, and the code
                                // runs from after "code=" to the end, so "?code=XYZ" gives "XYZ";
                                // it is sent to MarketAPI.oauthWb with the Weibo app id and
                                // secret.
                                if (!oauthWb) {
                                    int codeIndex = codeParam + 5;
                                    try {
                                        String code = url.substring(codeIndex);
                                        MarketAPI.oauthWb(mActivity, PayWayDialog.this, URLEncoder.encode(GMcenter.getConfigInfo().getSINA_APPID(), "UTF-8"), URLEncoder.encode(GMcenter.getConfigInfo().getSINA_APPSECRET(), "UTF-8"), URLEncoder.encode("authorization_code", "UTF-8"), "http://sdkapi.example/sdkapi.php?sdkversion=5.68", URLEncoder.encode(code, "UTF-8"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    oauthWb = true;
                                }
                            }
                        } else {
                            // Ordinary navigations, meaning none of the quickpay, app-scheme or QQ
                            // markers, are loaded here: with the configured wechat Referer once a
                            // wechat pay request has been seen, with the SDK host as Referer for
                            // tenpay pages, and plainly otherwise.
                            if (quickpayAlipayIndex == -1 && quickpayShengpayIndex == -1&&quickpayHeepaywxIndex==-1&&quickpayHeepayzfbIndex==-1&&quickpay18ZFWXIndex==-1&&weixinAndroidapp==-1&&alipayAndroidapp==-1&&qqForward==-1) {
                                if (addWxPayReferer) {
                                    Map extraHeaders = new HashMap();
                                    extraHeaders.put("Referer",GMcenter.getConfigInfo().getWechat_Referer());
                                    view.loadUrl(url,extraHeaders);
                                }else if(tenpay !=-1){
                                    Map extraHeaders = new HashMap();
                                    extraHeaders.put("Referer","http://sdkapi.example");
                                    view.loadUrl(url,extraHeaders);
                                }
                                else
                                    view.loadUrl(url);
                            }
                        }
                    }

                }

                return true;
            }

            // On a load error the page is replaced with empty HTML, so no error page is shown.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.loadData("", "text/html", "UTF-8");
            }

            // Any SSL certificate error cancels the load rather than going on.
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return super.shouldOverrideKeyEvent(view, event);
            }

            // Also watches sub-resource loads for a QQ authorization code, since the code can show
            // up there instead of in a top-level navigation; it uses the same oauthQQ busy flag as
            // shouldOverrideUrlLoading, so only one exchange is sent per round.
            @Override
            public void onLoadResource(WebView view, String url) {
                Utils.E( "onLoadResource:"+url);
                int codeParam = url.indexOf("code=");
                int state = url.indexOf("state=");
                if (codeParam != -1) {
                    if (state != -1) {
                        int codeIndex = codeParam + 5 ;
                        String code = url.substring(codeIndex, state);
                        if (!oauthQQ) {
                            try {
                                MarketAPI.oauthQQ(mActivity, PayWayDialog.this,
                                        URLEncoder.encode(GMcenter.getConfigInfo().getQQ_APPID(), "UTF-8"),
                                        GMcenter.getConfigInfo().getQQ_APPSECRET(),
                                        URLEncoder.encode("authorization_code","UTF-8"),
                                        URLEncoder.encode("http://sdkapi.example/sdkapi.php?sdkversion=5.68?ac=qqlogin","UTF-8"),
                                        code);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            oauthQQ = true;
                        }
                    } else {
                        super.onLoadResource(view, url);
                    }
                } else {
                    super.onLoadResource(view, url);
                }
            }

            // A zfb_callback URL that also contains "op-close" closes the dialog through the
            // "payback" path, which notifies onDismissListener; the progress bar stays visible
            // until onPageFinished hides it.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Utils.E( "onPageStarted:"+url);
                url.endsWith(".apk");
                int quit = url.indexOf("ac=zfb_callback");
                int logout = url.indexOf("op-close");
                if (quit!=-1&&logout!=-1){
                    dodismiss("payback");
                }
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Utils.E( "onPageFinished:"+url);
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            // Clears the back stack once, on the first history update, so the start page becomes
            // the first entry in the history and goback closes the dialog from there.
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                Utils.E( "doUpdateVisitedHistory:"+url);
                super.doUpdateVisitedHistory(view, url, isReload);
                if (needClearHistory){
                    needClearHistory=false;
                    webView.clearHistory();
                }
            }

        });
    }

    /**
     * Fragments need a public no-argument constructor so the framework can create them again; all
     * inputs come through setParam instead.
     */
    public PayWayDialog() {
    }

    /**
     * For the login and menu flows: stores act, hides the current dialog window if one exists,
     * keeps the dismiss listener, and updates the title if the views already exist.
     */
    public void setParam(String act, PopupWindow.OnDismissListener onDismissListener) {
        this.act = act;
        hideDialog();
        this.onDismissListener = onDismissListener;
        setTitle(act);
    }

    /**
     * For payment without a dismiss listener: stores the order fields that createWebViewUrl
     * appends for act "pay" and that later success reports use as cporderid.
     */
    public void setParam(String act, int isuse, float money, String productname,
                         String serverid, String charId, String cporderid, String callbackInfo) {
        this.act = act;
        this.isuse = isuse;
        this.money = money;
        this.productname = productname;
        this.serverId = serverid;
        this.charId = charId;
        this.cporderid = cporderid;
        this.callbackInfo = callbackInfo;
        setTitle(act);
    }

    /**
     * Same as the previous overload plus the dismiss listener; it does not call setTitle, which is
     * fine because onActivityCreated sets the title anyway.
     */
    public void setParam(String act, int isuse, float money, String productname,
                         String serverid, String charId, String cporderid, String callbackInfo, PopupWindow.OnDismissListener onDismissListener) {
        this.act = act;
        this.isuse = isuse;
        this.money = money;
        this.productname = productname;
        this.serverId = serverid;
        this.charId = charId;
        this.cporderid = cporderid;
        this.callbackInfo = callbackInfo;
        this.onDismissListener = onDismissListener;
    }
    /**
     * Wraps two strings as items 0 and 1 of a list in msg.obj and posts the message to mHandler,
     * so work started from web view callbacks or network replies runs on the main thread.
     */
    protected void showToastTips(int which, String text1, String text2) {
        Message msg = mHandler.obtainMessage();
        msg.what = which;
        List info = new ArrayList();
        info.add(0, text1);
        info.add(1, text2);
        msg.obj = info;
        mHandler.sendMessage(msg);
    }
    /**
     * Created with the no-argument Handler constructor while the fragment is built on the main
     * thread, so it runs on the main looper; the Alipay thread and the SMC payment callback post
     * here to reach the UI.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ArrayList info;
            switch (msg.what) {
                // Only "9000" counts as success and reports the field cporderid; "8000" and every
                // other status are reported as failure "-1".
                case SDK_PAY_FLAG: {
                    String resultInfo = (String) msg.obj;//同步返回需要验证的信息
                    PayResult payResult = new PayResult(resultInfo);

                    String resultStatus = payResult.resultStatus;
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        payUpdateInfo("1", cporderid);
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            payUpdateInfo("-1", null);
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            payUpdateInfo("-1", null);
                        }
                    }

                    break;
                }
                // The cases triggered by web pages receive the marker URL as item 0; the *_getinfo
                // methods turn it into a MarketAPI request whose reply comes back through
                // onSuccess.
                case heepayWx: {
                    info = (ArrayList) msg.obj;
                    quickpay_heepaywx_getinfo((String) info.get(0));
                    break;
                }
                case heepayZfbWap: {
                    info = (ArrayList) msg.obj;
                    quickpay_heepayzfb_getinfo((String) info.get(0));
                    break;
                }
                case backgamecode: {
                    check_order();
                    break;
                }
                case shengPay:{
                    info = (ArrayList) msg.obj;
                    quickpay_shengpay((String) info.get(0));
                    break;
                }
                case heepay: {
                    info = (ArrayList) msg.obj;
                    quickpay_heepay((String) info.get(0));
                    break;
                }
                case shengPayWap:{
                    info = (ArrayList) msg.obj;
                    quickpay_shengpay_getinfo((String) info.get(0));
                    break;
                }
                // paySuccess reports the order id carried in the message, while paySucceeded below
                // always reports the cporderid field.
                case paySuccess: {
                    info = (ArrayList) msg.obj;
                    payUpdateInfo("1", (String) info.get(0));
                    break;
                }
                case payFailure: {
                    info = (ArrayList) msg.obj;
                    payUpdateInfo("-1", null);
                    break;
                }
                case alipayWap:{
                    info = (ArrayList) msg.obj;
                    quickpay_alipay_getinfo((String) info.get(0));
                    break;
                }
                case alipay:{
                    info = (ArrayList) msg.obj;
                    quickpay_alipay((String) info.get(0));
                    break;
                }
                case zfwxWap18:{
                    info = (ArrayList) msg.obj;
                    quickpay_18zfwx_getinfo((String) info.get(0));
                    break;
                }
                case dismiss:{
                    dodismiss("payback");
                    break;
                }
                case paySucceeded:{
                    payUpdateInfo("1",cporderid);
                    break;
                }
                case payFailed:{
                    payUpdateInfo("-1",null);
                    break;
                }
                // Logs the account out in GMcenter, then closes through the default dodismiss
                // path, which does not call onDismissListener.
                case LogOut:{
                    gMcenter.logout();
                    dodismiss("");
                    break;
                }
                case aibeipay:{
                    info = (ArrayList) msg.obj;
                    aibei_pay((String) info.get(0));
                    break;
                }
                // thirdAuthLogin carries the Weibo uid and token as items 0 and 1; qqAuthLogin
                // carries the QQ openid and token.
                case thirdAuthLogin: {
                    info = (ArrayList) msg.obj;
                    requestThirdAuthLogin((String) info.get(0), (String) info.get(1));
                    break;
                }
                case qqAuthLogin: {
                    info = (ArrayList) msg.obj;
                    requestQQAuthLogin((String) info.get(0), (String) info.get(1));
                    break;
                }
                case loginFailed: {
                    loginFailInfo();
                    break;
                }
            }
        }
    };

    /**
     * Builds the start URL for act, using the sessionid that the login methods here save in the
     * "abc" preferences; if none is stored, the text "null" is appended, and an act that is not
     * listed loads the bare base URL.
     */
    private String createWebViewUrl() {
        sessionid = mActivity.getSharedPreferences("abc", Context.MODE_PRIVATE).getString("sessionid", null);
        String url = "http://sdkapi.example/sdkapi.php?sdkversion=5.68&isbindphone=1";
        if ("moreapp".equals(act)) {
            url = "http://sdkapi.example/sdkapi.php?sdkversion=5.68&isbindphone=1";
            url += "&ac=moreapp";
            url += "&sessionid=" + sessionid;
            url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
            url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
            url += "&sdkversion=5.68";
        }else if ("payorder".equals(act)) {
            url = "http://sdkapi.example/sdkapi.php?sdkversion=5.68&isbindphone=1";
            url += "&ac=paylog";
            url += "&sessionid=" + sessionid;
            url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
            url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
            url += "&sdkversion=5.68";
        } else if ("pack".equals(act)) {
            url = "http://sdkapi.example/sdkapi.php?sdkversion=5.68&isbindphone=1";
            url += "&ac=pack";
            url += "&sessionid=" + sessionid;
            url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
            url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
            url += "&sdkversion=5.68";
        } else if ("manage".equals(act)) {
            url = "http://sdkapi.example/sdkapi.php?sdkversion=5.68&isbindphone=1";
            url += "&ac=manage";
            url += "&sessionid=" + sessionid;
            url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
            url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
            url += "&sdkversion=5.68";
        } else if ("bbs".equals(act)) {
            url = "http://sdkapi.example/sdkapi.php?sdkversion=5.68&isbindphone=1";
            url += "&ac=bbs";
            url += "&sessionid=" + sessionid;
            url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
            url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
            url += "&sdkversion=5.68";
        } else if ("sinalogin".equals(act)) {
            url = "https://api.weibo.com/oauth2/authorize?";
            url += "client_id=" + GMcenter.getConfigInfo().getSINA_APPID();
            url += "&response_type=code";
            url += "&redirect_uri=http://sdkapi.example/sdkapi.php?sdkversion=5.68";
        } else if ("qqlogin".equals(act)) {
            url = "https://graph.qq.com/oauth2.0/authorize?";
            url += "client_id=" + GMcenter.getConfigInfo().getQQ_APPID();
            url += "&response_type=code";
            url += "&redirect_uri=" + URLEncoder.encode("http://sdkapi.example/sdkapi.php?sdkversion=5.68?ac=qqlogin");
            url += "&state=1";
        } else if ("pay".equals(act)) {
            url = "http://sdkapi.example/sdkapi.php?sdkversion=5.68&isbindphone=1";
            url += "&ac=pay";
            url += "&sessionid=" + sessionid;
            url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
            url += "&isuse=" + isuse;
            url += "&money=" + money;
            url += "&productname=" + Uri.encode(productname);
            url += "&charId=" + Uri.encode(charId);
            url += "&serverId=" + Uri.encode(serverId);
            url += "&callbackInfo=" + Uri.encode(callbackInfo);
            url += "&cporderid=" + Uri.encode(cporderid);
            url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
            url += "&sdkversion=5.68";
            url += "&alipaytype=1";
            url += "&wechattype=1";
        }
        return url;
    }

    /**
     * Does nothing until initView has found tvTitle; an act that matches no case leaves the
     * current title unchanged.
     */
    private void setTitle(String act) {
        // Before the view is built there is no title to set; onActivityCreated sets it then.
        if (tvTitle == null) {
            return;
        }
        if ("moreapp".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_tool_moreapp"));
        } else if ("payorder".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_tool_paylog"));
        } else if ("bbs".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_tool_shequ"));
        } else if ("pack".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_tool_shequ"));
        } else if ("manage".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_tool_pack"));
        } else if ("sinalogin".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_tool_sinalogin"));
        } else if ("qqlogin".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_tool_qqlogin"));
        } else if ("pay".equals(act)) {
            tvTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_tool_pay"));
        }
    }

    /**
     * Finishes a Weibo login: it sets login type "2" and user name "s_" plus uid in GMcenter,
     * stores the token as both "p" and "sessionid" (so the next createWebViewUrl sends it), saves
     * the user key as "sina_" plus uid, then closes the dialog and runs checkLogin; a null uid
     * does nothing.
     */
    private void requestThirdAuthLogin(String uid, String access_token) {
        if (uid != null) {
            gMcenter.setLoginType("2");
            gMcenter.setUsername("s_" + uid);
            SharedPreferences preferences = mActivity.getSharedPreferences("abc", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("p", access_token);
            editor.putString("sessionid", access_token);
            editor.putString("u", "sina_" + uid);
            editor.putString("logintype", "2");
            editor.putString("sina_" + uid + "_logintype", "2");
            editor.commit();
            dismissDialog();
            gMcenter.checkLogin();
        }
    }

    /**
     * Finishes a QQ login the same way with login type "3"; the stored user key uses only the
     * first 12 characters of openid, so substring needs an openid at least that long or it throws.
     */
    private void requestQQAuthLogin(String openid, String accessToken) {
        if (openid != null) {
            gMcenter.setLoginType("3");
            gMcenter.setUsername("qq_" + openid);
            SharedPreferences preferences = mActivity.getSharedPreferences("abc", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("p", accessToken);
            editor.putString("sessionid", accessToken);
            editor.putString("u", "qq_" + openid.substring(0, 12));
            editor.putString("logintype", "3");
            editor.putString("qq_" + openid.substring(0, 12) + "_logintype", "3");
            editor.commit();
            dismissDialog();
            gMcenter.checkLogin();
        }
    }

    /**
     * Reports the result to GMcenter's pay listener first, then closes the dialog, then shows a
     * toast; status "1" shows the success text and any other status the failure text.
     */
    private void payUpdateInfo(String status, String orderid) {
        GMcenter.getPayListener().paySuccessed(status, orderid);//直到外部回调成功失败之后取消弹框
        dismissDialog();
        if (status.equals("1")) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_tool_paysuc"));
        } else {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_tool_payerr"));
        }
    }

    /**
     * Closes the dialog and shows the login failure toast; it is reached through the loginFailed
     * message from the OAuth reply handling.
     */
    private void loginFailInfo() {
        dismissDialog();
        ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_loginfail"));
    }

    /**
     * Runs the Alipay SDK pay call on a new thread, because PayTask.pay blocks until the user
     * finishes; the result string is posted back as SDK_PAY_FLAG, and the fragment is dismissed at
     * once while the handler, bound to the main looper, still receives the result.
     */
    private void quickpay_alipay(final String info){
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                if (mActivity instanceof Activity) {
                    PayTask alipay = new PayTask(mActivity);
                    Utils.E(mActivity.toString());
                    String result = alipay.pay(info, true);
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            }

        };

        Thread payThread = new Thread(payRunnable);
        // 必须异步调用
        payThread.start();
        dismiss();
    }

    /**
     * Parses the server's payment parameters; a token_id of "error" reports failure, and otherwise
     * the five fields are passed to HeePayActivity in a new task; the dialog is dismissed in every
     * case, and a JSON error also reports failure.
     */
    private void quickpay_heepay(String info) {
        try {
            JSONObject jsonObject = new JSONObject(info);
            Intent intent = new Intent(mActivity, HeePayActivity.class);
            if (jsonObject.getString("token_id").equals("error")) {
                mHandler.sendEmptyMessage(payFailed);
            } else {
                intent.putExtra("token_id", jsonObject.getString("token_id"));
                intent.putExtra("agent_id", jsonObject.getString("agent_id"));
                intent.putExtra("billno", jsonObject.getString("billno"));
                intent.putExtra("paytype", jsonObject.getString("paytype"));
                intent.putExtra("cporderid", jsonObject.getString("cporderid"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity. startActivity(intent);
            }
        } catch (JSONException e) {
                mHandler.sendEmptyMessage(payFailed);
        }
        dismissDialog();
    }
    /**
     * Passes the server's order JSON to SMCPaymentClient in the PROD stage; the callback treats
     * transStatus "01" as success and anything else, or JSON it cannot parse, as failure, and each
     * outcome is posted back to mHandler.
     */
    private void quickpay_shengpay(String info){
        OrderInfo orderInfo =new OrderInfo();
        orderInfo.setSignFromClient(false);
        JSONObject jsonObject;
        try{
            jsonObject = new JSONObject(info);
            AbstractPaymentCallback callback = new AbstractPaymentCallback(){
                @Override
                protected void onPaymentFinished(String result) {
                    try {
                        if (new JSONObject(result).get("transStatus").equals("01")) {
                            mHandler.sendEmptyMessage(paySucceeded);
                        } else {
                            mHandler.sendEmptyMessage(payFailed);
                        }
                    }catch (JSONException e){
                        mHandler.sendEmptyMessage(payFailed);
                    }
                }
            };
            SMCPaymentClient.performPay(mActivity, callback, jsonObject, Stage.PROD);
        }catch (JSONException e){
            mHandler.sendEmptyMessage(payFailed);
        }

        dismissDialog();
    }

    /**
     * Strips the quickpay marker prefix so only the query is left, e.g. prefix plus "orderid=7"
     * becomes "pay_order&orderid=7", and requests payment parameters once; the busy flag blocks
     * repeats until onSuccess or onError clears it.
     */
    private void quickpay_heepaywx_getinfo(String url) {
        String info = url.replace("http://quickpay_heepaywx:", "");
        if (!quickpayHeepaywx) {
            MarketAPI.quickpayHeepaywx(mActivity, PayWayDialog.this, "pay_order&" + info);
            quickpayHeepaywx = true;
        }
    }

    /**
     * Same as the heepaywx variant, with the quickpay_heepayzfb prefix and its own busy flag.
     */
    private void quickpay_heepayzfb_getinfo(String url) {
        String info = url.replace("http://quickpay_heepayzfb:", "");
        if (!quickpayHeepayzfb) {
            MarketAPI.quickpayHeepayzfb(mActivity, PayWayDialog.this, "pay_order&" + info);
            quickpayHeepayzfb = true;
        }
    }
    /**
     * Same pattern for the quickpay_shengpay prefix; the reply leads to quickpay_shengpay through
     * the shengPay message.
     */
    private void quickpay_shengpay_getinfo(String url) {
        String info = url.replace("http://quickpay_shengpay:", "");
        if (!quickpayShengpay) {
            MarketAPI.quickpayShengpay(mActivity, PayWayDialog.this, "pay_order&" + info);
            quickpayShengpay = true;
        }
    }
    /**
     * Same pattern for the quickpay_alipay prefix; the reply leads to quickpay_alipay through the
     * alipay message.
     */
    private void quickpay_alipay_getinfo(String url){
        String info = url.replace("http://quickpay_alipay:", "");
        if (!quickpayAlipay) {
            MarketAPI.quickpayAlipay(mActivity,PayWayDialog.this,"pay_order&" + info);
            quickpayAlipay = true;
        }
    }
    /**
     * Same pattern for the 18zfwx prefix; the reply is a JSON link handled in onSuccess, not a
     * follow-up message.
     */
    private void quickpay_18zfwx_getinfo(String url){
        String info = url.replace("http://quickpay_18zfwx:", "");
        if (!quickpay18ZFWX){
            MarketAPI.quickpay18ZFWX(mActivity,PayWayDialog.this,"pay_order&"+info);
            quickpay18ZFWX = true;
        }
    }
    private void aibei_pay(String url){
        if(TextUtils.isEmpty(url) || url.startsWith("http") || url.startsWith("https")){
            return;
        }
        //使用自定义协议进行的调用，如果启动的页面在已有页面的前面，则取消当前页面，显示新的
        //页面
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mActivity.startActivity(intent);
        }catch (Exception e){
            ToastUtil.showLongToast(mActivity, MResource.getStringByString(mActivity,"game_sdk_win_pay_weixin_alipay_low_version"));
        }
    }
    /**
     * Signs the order check with an MD5 of cporderid, APPID and a fixed string joined in that
     * order, then asks MarketAPI for the order status; the reply is handled under
     * ACTION_CHECK_ORDER.
     */
    private void check_order(){
        String signData = Utils.getMD5Str(cporderid + GMcenter.getConfigInfo().getAPPID() + "SIGN_SALT_PLACEHOLDER");
        MarketAPI.checkOrder(mActivity, PayWayDialog.this,"chkorder&cporderid=" + cporderid+"&appid="+GMcenter.getConfigInfo().getAPPID()+"&sign="+signData + "&ostype=android");
    }
    /**
     * Login flows close straight away; other flows step back in the web history, and at the first
     * page they notify onDismissListener and close.
     */
    private void goback() {
        if ("qqlogin".equals(act)||"sinalogin".equals(act)){
            dismissDialog();
        } else{
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                onDismissListener.onDismiss();
                dismissDialog();
                canShow=false;
            }
        }
    }
    /**
     * Every type dismisses the dialog and sets canShow false; only "payback" also calls
     * onDismissListener; a log upload through gMcenter is then scheduled 60 seconds later on the
     * calling thread's looper.
     */
    private void dodismiss(String type){
        if (type.equals("pay")){
            dismissDialog();
            canShow =false;
        }else if (type.equals("payback")){
            dismissDialog();
            onDismissListener.onDismiss();
            canShow =false;
        }else{
            dismissDialog();
            canShow =false;
        }
        //1min后执行一次上传
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                gMcenter.getIsUploadLogToTT();
            }
        }, 60*1000);

    }
    /**
     * Opens a URL with an ACTION_VIEW intent; it catches nothing, so if no app handles it the
     * exception reaches the caller, which in onSuccess reports failure.
     */
    private void startActivity(Context context,String url){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri  uri=Uri.parse(url);
        intent.setData(uri);
        context.startActivity(intent);
    }
    /**
     * Each case first clears its busy flag so the user can retry, then reads the reply; in every
     * case a missing or empty reply ends in a loginFailed or payFailed message.
     */
    @Override
    public void onSuccess(int what, Object obj) {
        switch (what) {
            // The Weibo token reply must be JSON with access_token, expires_in and uid; these are
            // saved in preferences named uid plus "_sina" before the login message is posted, and
            // a JSON error here is only logged.
            case MarketAPI.ACTION_OAUTH_WEIBO: {
                oauthWb = false;
                if (obj != null && obj.toString().length() > 0) {
                    String json = obj.toString();
                    if (json != null) {
                        if (json.indexOf("access_token") != -1) {
                            try {
                                String access_token = new JSONObject(json).getString("access_token");
                                String expires_in = new JSONObject(json).getString("expires_in");
                                String uid = new JSONObject(json).getString("uid");
                                SharedPreferences preferences = mActivity.getSharedPreferences(uid + "_sina", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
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
            }
            break;
            // A reply of exactly "SUCCESS" means the order is already paid; any other text is
            // taken as payment parameters and passed to quickpay_heepay through the heepay
            // message.
            case MarketAPI.ACTION_QUICKPAY_HEEPAYWX: {
                quickpayHeepaywx=false;
                if (obj != null && obj.toString().length() > 0) {
                    try {
                        if (obj.toString()!=null) {
                            if ("SUCCESS".equals(obj.toString())){
                                mHandler.sendEmptyMessage(paySucceeded);
                            }else{
                                showToastTips(heepay,obj.toString(),null);
                            }
                        }else{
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
            // Handled the same way as the heepaywx reply, and forwarded to the same heepay
            // message.
            case MarketAPI.ACTION_QUICKPAY_HEEPAYZFB: {
                quickpayHeepayzfb = false;
                if (obj != null && obj.toString().length() > 0) {
                    try {
                        if (obj.toString()!=null) {
                            if ("SUCCESS".equals(obj.toString())){
                                mHandler.sendEmptyMessage(paySucceeded);
                            }else{
                                showToastTips(heepay,obj.toString(),null);
                            }
                        }else{
                                mHandler.sendEmptyMessage(payFailed);
                            }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(payFailed);
                    }
                } else {
                    mHandler.sendEmptyMessage(payFailed);
                }
            }
            break;
            // "SUCCESS" reports payment; any other text is the SMC order JSON, passed to
            // quickpay_shengpay through the shengPay message.
            case MarketAPI.ACTION_QUICKPAY_SHENGPAY: {
                quickpayShengpay = false;
                if (obj != null && obj.toString().length() > 0) {
                    try {
                        if (obj.toString()!=null) {
                            if ("SUCCESS".equals(obj.toString())){
                                mHandler.sendEmptyMessage(paySucceeded);
                            }else{
                                showToastTips(shengPay,obj.toString(),null);
                            }
                        }else{
                            mHandler.sendEmptyMessage(payFailed);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(payFailed);
                    }
                } else {
                    mHandler.sendEmptyMessage(payFailed);
                }
            }
            break;
            // "SUCCESS" reports payment; any other text is the signed Alipay order string, passed
            // to quickpay_alipay through the alipay message.
            case MarketAPI.ACTION_QUICKPAY_ALIPAY: {
                quickpayAlipay = false;
                if (obj != null && obj.toString().length() > 0) {
                    try {
                        if (obj.toString()!=null) {
                            if ("SUCCESS".equals(obj.toString())){
                                mHandler.sendEmptyMessage(paySucceeded);
                            }else{
                                showToastTips(alipay,obj.toString(),null);
                            }
                        }else{
                            mHandler.sendEmptyMessage(payFailed);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(payFailed);
                    }
                } else {
                    mHandler.sendEmptyMessage(payFailed);
                }
            }
            break;
            // Otherwise expects JSON with code and url; code 200 with a non-null url opens the
            // link in another app and sets backFromWxH5, so onResume checks the order on return;
            // anything else reports failure.
            case MarketAPI.ACTION_QUICKPAY_18ZFWX: {
                quickpay18ZFWX = false;
                if (obj != null && obj.toString().length() > 0) {
                    try {
                        if (obj.toString()!=null) {
                            if ("SUCCESS".equals(obj.toString())){
                                mHandler.sendEmptyMessage(paySucceeded);
                            }else{
                                JSONObject json=new JSONObject(obj.toString());
                                int code= Utils.checkInt(json.get("code"));//code  //转跳链接
                                String url =Utils.checkEmpty(json.get("url"));
                                if (code==200 && url!=null){
                                    startActivity(mActivity,url);
                                    backFromWxH5 = true;
                                } else {
                                    mHandler.sendEmptyMessage(payFailed);
                                }
                            }
                        }else{
                            mHandler.sendEmptyMessage(payFailed);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(payFailed);
                    }
                } else {
                    mHandler.sendEmptyMessage(payFailed);
                }
            }
            break;
            // The QQ token reply is a query string; 13 and 12 are the lengths of "access_token="
            // and "&expires_in=", so "access_token=T1&expires_in=3600&refresh_token=R" gives "T1"
            // and "3600"; the token is kept in access_token for the openid lookup that follows.
            case MarketAPI.ACTION_OAUTH_QQ:
                oauthQQ = false;
                if (obj != null && obj.toString().length() > 0) {
                    try {
                        String json = obj.toString();
                        if (json != null) {
                            int index1 = json.indexOf("access_token");
                            int index2 = json.indexOf("&expires_in=");
                            int index3 = json.indexOf("&refresh_token=");
                            if (index1 != -1) {
                                access_token = json.substring(index1 + 13, index2);
                                String expires_in = json.substring(index2 + 12, index3);
                                String openid = null;
                                if (!accessTokenQQ) {
                                    MarketAPI.accessTokenQQ(mActivity, PayWayDialog.this, access_token);
                                    accessTokenQQ = true;
                                }
                                SharedPreferences preferences = mActivity.getSharedPreferences("qq_" + openid, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("access_token", access_token);
                                editor.putString("expires_in", expires_in);
                                editor.putString("openid", openid);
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
            // The openid reply is wrapped as callback(...); removing the wrapper and all spaces
            // turns "callback( {\"openid\":\"X\"} );" into "{\"openid\":\"X\"}", and the openid is
            // posted with the stored access_token.
            case MarketAPI.ACTION_ACCESS_TOKEN_QQ:
                accessTokenQQ = false;
                if (obj != null && obj.toString().length() > 0) {
                    String json = obj.toString();
                    int index1 = json.indexOf("callback");
                    if (index1 != -1) {
                        json = json.replace("callback(", "");
                        json = json.replace(");", "");
                        json = json.replace(" ", "");
                        try {
                            String openid = new JSONObject(json).getString("openid");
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
                break;
            // Code 1 reports success for the cporderid field and any other code reports failure; a
            // reply without code or orderid throws JSONException, which closes the dialog without
            // reporting a result.
            case MarketAPI.ACTION_CHECK_ORDER:
                try {
                    JSONObject json = new JSONObject(obj.toString());
                    int code=Utils.checkInt(json.get("code"));
                    String orderid=json.get("orderid").toString();
                            if (code==1){
                                showToastTips(paySuccess, cporderid, null);
                            }else {
                                mHandler.sendEmptyMessage(payFailed);
                            }

                } catch (JSONException e) {
                    e.printStackTrace();
                    dodismiss("");
                }
                break;
        }

    }

    /**
     * Failed payment requests clear their flag and report failure; failed QQ requests only clear
     * their flag, so no message is shown.
     */
    @Override
    public void onError(int what, int code) {
        switch (what) {
            case MarketAPI.ACTION_QUICKPAY_HEEPAYWX: {
                quickpayHeepaywx = false;
                mHandler.sendEmptyMessage(payFailed);
            }
            break;
            case MarketAPI.ACTION_QUICKPAY_HEEPAYZFB:
                quickpayHeepayzfb = false;
                mHandler.sendEmptyMessage(payFailed);
                break;
            case MarketAPI.ACTION_QUICKPAY_SHENGPAY:
                quickpayShengpay = false;
                mHandler.sendEmptyMessage(payFailed);
                break;
            case MarketAPI.ACTION_QUICKPAY_ALIPAY:
                quickpayAlipay = false;
                mHandler.sendEmptyMessage(payFailed);
                break;
            case MarketAPI.ACTION_QUICKPAY_18ZFWX:
                quickpay18ZFWX = false;
                mHandler.sendEmptyMessage(payFailed);
                break;
            case MarketAPI.ACTION_OAUTH_QQ:
                oauthQQ = false;
                break;
            case MarketAPI.ACTION_ACCESS_TOKEN_QQ:
                accessTokenQQ = false;
                break;
            case MarketAPI.ACTION_CHECK_ORDER:
                quickpayShengpay=false;
                mHandler.sendEmptyMessage(payFailed);
                break;
        }
    }

    /**
     * Adds the fragment with its own toString as the tag; commitAllowingStateLoss lets it be shown
     * even after the host activity has saved its state, at the cost of that state not being kept.
     */
    public void showDialog(FragmentManager fragmentManager) {
        fragmentManager.beginTransaction().add(this, this.toString()).commitAllowingStateLoss();
    }

    /**
     * Dismisses only when a dialog exists, and only then schedules another log upload 120 seconds
     * later; calling it again after the dialog is gone does nothing.
     */
    public void dismissDialog() {
        //当AlertDialog在显示状态时（即调用过AlertDialog的show()方法后），
        // 用户按BACK键、点击AlDialog内容区域之外的区域时，AlertDialog会自动dismiss掉。
        // 此时，如果Activity的生命周期走到onPause()时，AlertDialog也会走到dismiss()方法，
        // 即在此时，dialog已经dismiss()掉了，然后在Activity的onPause()执行完后，又执行了AlertDialog的dismiss()方法，就会报错。
        if (getDialog()!=null) {
            getDialog().dismiss();
            //2min后再执行一次上传
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    gMcenter.getIsUploadLogToTT();
                }
            }, 120*1000);
        }

    }
    /**
     * Hides the window but keeps the fragment and web view state; before the dialog exists, for
     * example when setParam runs before showDialog, it does nothing.
     */
    public void hideDialog(){
        if (getDialog()!=null) {
            getDialog().hide();
        }
    }

}
