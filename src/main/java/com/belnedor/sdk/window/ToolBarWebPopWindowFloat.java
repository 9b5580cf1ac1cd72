/*
 * Shows a full-screen dialog that hosts an X5 WebView (com.tencent.smtt) for the SDK's moreapp,
 * payorder, pack, manage and bbs pages, and for Weibo and QQ OAuth login. Each setParam call
 * records the act, builds a new WebView and layout, sets the title, and opens the dialog at a URL
 * built from the act and the stored session id. The WebViewClient checks every navigation for
 * markers such as dial links, payment callbacks, APK links, OAuth codes and logout, and turns them
 * into MarketAPI requests or mHandler messages. MarketAPI replies arrive in onSuccess/onError,
 * which clear the in-flight flags, save tokens to SharedPreferences and post the login message
 * back through mHandler. onShow and onHide let the host show the dialog again or hide it.
 */
package com.belnedor.sdk.window;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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
import com.belnedor.sdk.PayActivity;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.listener.ShowListener;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.DownloadFile;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ScreenInfo;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolBarWebPopWindowFloat implements ApiAsyncTask.ApiRequestListener, ShowListener {
    /**
     * QQ token taken from the ACTION_OAUTH_QQ reply and kept until the ACTION_ACCESS_TOKEN_QQ
     * reply, which passes it with the openid to requestQQAuthLogin.
     */
    private String access_token;
    /**
     * Set while an openid request is in flight, so a repeated QQ reply cannot start a second one;
     * onSuccess and onError clear it.
     */
    private boolean accessTokenQQ;
    /**
     * Chooses both the URL in createWebViewUrl and the title in setTitle, and is compared in
     * onShow. It must be non-null before showWindow runs, because those methods call equals on it.
     */
    private String act;
    private String callbackInfo;
    private String charId;
    private String cporderid;
    /**
     * Replaced by a new Dialog on every createPopWindow call. Older dialogs are only hidden, never
     * dismissed, so every path that closes the window just hides the current one.
     */
    private Dialog dialog;
    private GMcenter gMcenter;
    private final String errorHtml;
    private int isuse;
    private float money;
    /**
     * Guards against sending more than one QQ code exchange when both shouldOverrideUrlLoading and
     * onLoadResource see the same code URL; a MarketAPI reply for ACTION_OAUTH_QQ clears it.
     */
    private boolean oauthQQ;
    /**
     * Same in-flight guard for the Weibo code exchange; only onSuccess for ACTION_OAUTH_WEIBO
     * clears it.
     */
    private boolean oauthWb;
    private PopupWindow.OnDismissListener onDismissListener;
    private PopupWindow mPopupWindow;
    private String payInfo;
    private String productname;
    private boolean quickpay18ZFWX;
    private boolean quickpayAlipay;
    private boolean quickpayHeepaywx;
    private boolean quickpayHeepayzfb;
    private boolean quickpayShengpay;
    private String serverId;
    private String sessionid;
    private TextView textTitle;
    /**
     * Taken from gMcenter in the constructor and used for every view and for startActivity, while
     * mContext is used for preferences, system services and toasts.
     */
    private static Context mActivity = null;
    private static ToolBarWebPopWindowFloat instance = null;
    /**
     * Must be set before the constructor runs, because the constructor looks up GMcenter with it;
     * getInstance assigns it first for that reason.
     */
    private static Context mContext = null;
    private View windowView;
    private WebView webView;
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Builds every widget once, then calls initUI. Later calls to refreshWebView replace only the
     * WebView and reuse these same widget objects.
     */
    private ToolBarWebPopWindowFloat() {
        this.dialog = null;
        this.windowView = null;
        this.mPopupWindow = null;
        this.payInfo = "";
        this.errorHtml = "Page not found !";
        this.canShow = true;
        this.needClearHistory = true;
        this.heepayWx = 1001;
        this.heepay = 1002;
        this.thirdAuthLogin = 2001;
        this.qqAuthLogin = 2002;
        this.heepayZfbWap = 3001;
        this.paySuccess = 4001;
        this.payFailure = 4002;
        this.alipayWap = 5001;
        this.alipay = 5002;
        this.zfwxWap18 = 5003;
        this.shengPayWap = 6001;
        this.shengPay = 6002;
        this.dismiss = 7001;
        this.paySucceeded = 8001;
        this.payFailed = 8002;
        this.LogOut = 9001;
        // A Handler created without a Looper binds to the constructing thread's looper, so logins,
        // logout and dismissal run on that thread even when a MarketAPI callback posts them. Only
        // four what codes have cases here; any other code reaches this switch and nothing happens.
        this.mHandler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                final int what = msg.what;
                switch (what) {
                    case 7001: {
                        ToolBarWebPopWindowFloat.this.dodismiss();
                        break;
                    }
                    case 9001: {
                        ToolBarWebPopWindowFloat.this.gMcenter.logout();
                        ToolBarWebPopWindowFloat.this.dodismiss();
                        break;
                    }
                    case 2001: {
                        // showToastTips packs exactly two strings, so index 0 is the Weibo uid and
                        // index 1 is its access token.
                        final List<String> list = (List<String>) msg.obj;
                        ToolBarWebPopWindowFloat.this.requestThirdAuthLogin(list.get(0), list.get(1));
                        break;
                    }
                    case 2002: {
                        // Index 0 is the QQ openid and index 1 is the access token kept in
                        // access_token.
                        final List<String> list = (List<String>) msg.obj;
                        ToolBarWebPopWindowFloat.this.requestQQAuthLogin(list.get(0), list.get(1));
                        break;
                    }
                }
            }
        };
        this.gMcenter = GMcenter.getCenter(ToolBarWebPopWindowFloat.mContext);
        if (this.gMcenter == null) {
            GMcenter.SystemExit();
        }
        ToolBarWebPopWindowFloat.mActivity = this.gMcenter.getActivity();
        this.textTitle = new TextView(ToolBarWebPopWindowFloat.mActivity);
        this.parent = new TextView(ToolBarWebPopWindowFloat.mActivity);
        this.imageView = new ImageView(ToolBarWebPopWindowFloat.mActivity);
        this.backgame = new Button(ToolBarWebPopWindowFloat.mActivity);
        // scale and the screen size must be known before initUI, because every margin and height
        // in the layout is scale times a design number.
        this.scale = ScreenInfo.getScale(ToolBarWebPopWindowFloat.mActivity);
        this.designWidth = ScreenInfo.getScreenWidth(ToolBarWebPopWindowFloat.mActivity);
        this.designHeight = ScreenInfo.getScreenHeight(ToolBarWebPopWindowFloat.mActivity);
        this.webView = new WebView(ToolBarWebPopWindowFloat.mActivity);
        this.progressBar = new ProgressBar(ToolBarWebPopWindowFloat.mActivity);
        this.downloadProgressBar = new ProgressBar(ToolBarWebPopWindowFloat.mActivity, null,
         android.R.attr.progressBarStyleHorizontal);
        // The layout is built once here and built again by every refreshWebView call.
        this.windowView = this.initUI();
    }

    /**
     * Every call creates a new instance and stores it in the static field, so the returned object
     * is never shared with an earlier call. mContext is assigned before the constructor runs
     * because the constructor reads it.
     */
    public static ToolBarWebPopWindowFloat getInstance(final Context context) {
        Utils.E(context.toString());
        ToolBarWebPopWindowFloat.mContext = context;
        return ToolBarWebPopWindowFloat.instance = new ToolBarWebPopWindowFloat();
    }

    /**
     * Used for the toolbar pages that need no order data. Steps run in this order: record act and
     * listener, rebuild the WebView, set the title, then open the dialog, which reads act to build
     * its URL.
     */
    public void setParam(final String act, final PopupWindow.OnDismissListener onDismissListener) {
        this.act = act;
        if (this.dialog != null) {
            this.dialog.hide();
        }
        this.onDismissListener = onDismissListener;
        this.refreshWebView();
        this.setTitle(this.act);
        this.showWindow();
    }

    /**
     * A new WebView starts with an empty back stack and none of the earlier page's state, so each
     * call to setParam begins fresh. initUI then attaches it and wires its clients.
     */
    public void refreshWebView() {
        this.webView = new WebView(ToolBarWebPopWindowFloat.mActivity);
        this.windowView = this.initUI();
    }

    /**
     * Payment variant. It keeps whatever onDismissListener an earlier call stored, because it does
     * not set one.
     */
    public void setParam(final String act, final int isuse, final float money, final String productname,
                         final String serverId, final String charId, final String cporderid, final String callbackInfo) {
        this.act = act;
        this.isuse = isuse;
        this.money = money;
        this.productname = productname;
        this.serverId = serverId;
        this.charId = charId;
        this.cporderid = cporderid;
        this.callbackInfo = callbackInfo;
        if (this.dialog != null) {
            this.dialog.hide();
        }
        this.refreshWebView();
        this.setTitle(this.act);
        this.showWindow();
    }

    /**
     * Payment variant that also replaces the dismiss listener, which goback calls when the web
     * history is exhausted.
     */
    public void setParam(final String act, final int isuse, final float money, final String productname,
                         final String serverId, final String charId, final String cporderid, final String callbackInfo,
                         final PopupWindow.OnDismissListener onDismissListener) {
        this.act = act;
        this.isuse = isuse;
        this.money = money;
        this.productname = productname;
        this.serverId = serverId;
        this.charId = charId;
        this.cporderid = cporderid;
        this.callbackInfo = callbackInfo;
        this.onDismissListener = onDismissListener;
        if (this.dialog != null) {
            this.dialog.hide();
        }
        this.refreshWebView();
        this.setTitle(this.act);
        this.showWindow();
    }

    /**
     * The name aside, this shows nothing itself: it posts a message with the given what code, and
     * the two strings as a list, to mHandler. handleMessage reads both strings only for the two
     * login codes.
     */
    protected void showToastTips(final int order, final String tipMsg1, final String tipMsg2) {
        final Message message = this.mHandler.obtainMessage();
        message.what = order;
        final List<String> list = new ArrayList<>();
        list.add(tipMsg1);
        list.add(tipMsg2);
        message.obj = list;
        this.mHandler.sendMessage(message);
    }

    /**
     * Any exception while building the dialog or loading the URL, such as a null act, is logged
     * and swallowed, so the caller gets no signal that the window failed to open.
     */
    private void showWindow() {
        try {
            if (this.dialog != null) {
                this.dialog.hide();
            }
            // The TextView argument is not read by createPopWindow; the dialog always shows
            // windowView.
            this.createPopWindow(this.parent);
            this.refreshView();
            this.webView.loadUrl(this.createWebViewUrl());
        } catch (Exception e) {
            Utils.E("ToolBarWebPopWindowFloat Error:" + e.toString());
        }
    }

    /**
     * Reads the screen size again so the WebView fits after a rotation. For example, at scale 1.5
     * and a screen height of 1920 the WebView is 1920 − 120 = 1800 pixels tall, which fills the
     * area below the 80-unit offset.
     */
    private void refreshView() {
        this.designHeight = ScreenInfo.getScreenHeight(ToolBarWebPopWindowFloat.mActivity);
        this.designWidth = ScreenInfo.getScreenWidth(ToolBarWebPopWindowFloat.mActivity);
        this.webView.setLayoutParams(
                new LinearLayout.LayoutParams(this.designWidth, this.designHeight - (int) (this.scale * 80.0f)));
    }

    /**
     * Every toolbar act adds the same set of query parameters and differs only in the ac value;
     * payorder maps to ac=paylog. An act that matches no branch gets the bare base URL.
     */
    private String createWebViewUrl() {
        String url = "http://sdkapi.gamesdk.example/sdkapi.php?" + "sdkversion" + "=" +
                 "5.68";
        // Read from the same "abc" preference file that the login methods write. If it is absent,
        // null is concatenated as the text "null".
        this.sessionid = ToolBarWebPopWindowFloat.mContext.getSharedPreferences("abc", Context.MODE_PRIVATE)
                .getString("sessionid", null);
        if (this.act.equals("moreapp")) {
            url = url + "&" + "ac" + "=" + "moreapp";
            url = url + "&" + "sessionid" + "=" + this.sessionid;
            url = url + "&" + "appid" + "=" + GMcenter.getConfigInfo().getAPPID();
            url = url + "&" + "coopid" + "=" + GMcenter.getConfigInfo().getCOOPID();
            url = url + "&" + "sdkversion" + "=" + "5.68";
        }
        else if (this.act.equals("payorder")) {
            url = url + "&" + "ac" + "=" + "paylog";
            url = url + "&" + "sessionid" + "=" + this.sessionid;
            url = url + "&" + "appid" + "=" + GMcenter.getConfigInfo().getAPPID();
            url = url + "&" + "coopid" + "=" + GMcenter.getConfigInfo().getCOOPID();
            url = url + "&" + "sdkversion" + "=" + "5.68";
        }
        else if (this.act.equals("pack")) {
            url = url + "&" + "ac" + "=" + "pack";
            url = url + "&" + "sessionid" + "=" + this.sessionid;
            url = url + "&" + "appid" + "=" + GMcenter.getConfigInfo().getAPPID();
            url = url + "&" + "coopid" + "=" + GMcenter.getConfigInfo().getCOOPID();
            url = url + "&" + "sdkversion" + "=" + "5.68";
        }
        else if (this.act.equals("manage")) {
            url = url + "&" + "ac" + "=" + "manage";
            url = url + "&" + "sessionid" + "=" + this.sessionid;
            url = url + "&" + "appid" + "=" + GMcenter.getConfigInfo().getAPPID();
            url = url + "&" + "coopid" + "=" + GMcenter.getConfigInfo().getCOOPID();
            url = url + "&" + "sdkversion" + "=" + "5.68";
        }
        else if (this.act.equals("bbs")) {
            url = url + "&" + "ac" + "=" + "bbs";
            url = url + "&" + "sessionid" + "=" + this.sessionid;
            url = url + "&" + "appid" + "=" + GMcenter.getConfigInfo().getAPPID();
            url = url + "&" + "coopid" + "=" + GMcenter.getConfigInfo().getCOOPID();
            url = url + "&" + "sdkversion" + "=" + "5.68";
        }
        else if (this.act.equals("sinalogin")) {
            // The Weibo redirect has no state parameter. shouldOverrideUrlLoading relies on that
            // to tell a Weibo code from a QQ code.
            url = "https://api.weibo.com/oauth2/authorize?client_id=" + GMcenter.getConfigInfo().getSINA_APPID() +
                    "&response_type=code&redirect_uri=" + "http://sdkapi.gamesdk.example/sdkapi.php?" + "sdkversion" +
                    "=" + "5.68";
        }
        else if (this.act.equals("qqlogin")) {
            // The QQ request adds state=1. Its redirect therefore carries both code= and state=,
            // which sends it down the QQ branch of the URL handlers.
            url = "https://graph.qq.com/oauth2.0/authorize?client_id=" + GMcenter.getConfigInfo().getQQ_APPID() +
                    "&response_type=code&redirect_uri=" +
                    URLEncoder
                            .encode("http://sdkapi.gamesdk.example/sdkapi.php?" + "sdkversion" + "=" + "5.68" +
                                             "?ac=qqlogin") +
                    "&state=1";
        }
        return url;
    }

    /**
     * Creates the dialog with the SDK dialog style, detaches windowView from any earlier dialog,
     * and sizes the window to the full display. The dialog is shown, and canShow is reset, only
     * when getWindow returns non-null.
     */
    private void createPopWindow(final TextView textView) {
        this.dialog = new Dialog(ToolBarWebPopWindowFloat.mActivity,
                                 MResource.getIdByName(ToolBarWebPopWindowFloat.mContext, "style", "game_sdk_processDialog"));
        // A view can have only one parent; without this, setContentView would fail when the same
        // windowView was last attached to an older dialog.
        Utils.removeParentView(this.windowView);
        this.dialog.setContentView(this.windowView);
        final Window window = this.dialog.getWindow();
        if (window != null) {
            final Display defaultDisplay = ((WindowManager) ToolBarWebPopWindowFloat.mContext
                    .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            final WindowManager.LayoutParams attributes = this.dialog.getWindow().getAttributes();
            attributes.width = defaultDisplay.getWidth();
            attributes.height = defaultDisplay.getHeight();
            window.setAttributes(attributes);
            this.dialog.show();
            // Reopening through setParam re-enables onShow after goback or dodismiss has turned it
            // off.
            this.canShow = true;
        }
    }

    /**
     * An act with no branch here, such as "pay", keeps whatever title the shared textTitle showed
     * before.
     */
    private void setTitle(final String act) {
        if (act.equals("moreapp")) {
            this.textTitle.setText(MResource
                    .getStringByString(ToolBarWebPopWindowFloat.mActivity, "game_sdk_win_tool_moreapp"));
        }
        else if (act.equals("payorder")) {
            this.textTitle.setText(MResource
                    .getStringByString(ToolBarWebPopWindowFloat.mActivity, "game_sdk_win_tool_paylog"));
        }
        else if (act.equals("bbs")) {
            this.textTitle.setText(MResource
                    .getStringByString(ToolBarWebPopWindowFloat.mActivity, "game_sdk_win_tool_shequ"));
        }
        else if (act.equals("pack")) {
            this.textTitle.setText(MResource
                    .getStringByString(ToolBarWebPopWindowFloat.mActivity, "game_sdk_win_tool_pack"));
        }
        else if (act.equals("manage")) {
            this.textTitle.setText(MResource
                    .getStringByString(ToolBarWebPopWindowFloat.mActivity, "game_sdk_win_account_manage"));
        }
        else if (act.equals("sinalogin")) {
            this.textTitle.setText(MResource
                    .getStringByString(ToolBarWebPopWindowFloat.mActivity, "game_sdk_win_tool_sinalogin"));
        }
        else if (act.equals("qqlogin")) {
            this.textTitle.setText(MResource
                    .getStringByString(ToolBarWebPopWindowFloat.mActivity, "game_sdk_win_tool_qqlogin"));
        }
    }

    /**
     * Builds a RelativeLayout holding a title bar, a web area offset 80 units down, a centred
     * spinner and a thin horizontal bar. The same widget instances are reused on every call, so
     * each one is detached from its old parent before it is added.
     */
    private View initUI() {
        final RelativeLayout relativeLayout = new RelativeLayout(ToolBarWebPopWindowFloat.mActivity);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final LinearLayout linearLayout = new LinearLayout(ToolBarWebPopWindowFloat.mActivity);
        linearLayout.setBackgroundColor(Color.parseColor("#0086ff"));
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                   (int) (100.0f * this.scale)));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.LEFT);
        final LinearLayout backLayout = new LinearLayout(ToolBarWebPopWindowFloat.mActivity);
        backLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams((int) (this.scale * 24.0f),
                                                                                    (int) (this.scale * 35.0f));
        imageParams.topMargin = (int) (this.scale * 20.0f);
        imageParams.leftMargin = (int) (this.scale * 40.0f);
        imageParams.bottomMargin = (int) (this.scale * 20.0f);
        imageParams.rightMargin = (int) (this.scale * 20.0f);
        this.imageView.setLayoutParams(imageParams);
        this.imageView.setBackgroundResource(
                MResource.getIdByName(ToolBarWebPopWindowFloat.mActivity, "drawable", "game_sdk_bt_back"));
        // The whole back area is clickable, not just the arrow image, so the touch target is
        // larger than the 24×35-unit icon.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ToolBarWebPopWindowFloat.this.goback();
            }
        });
        Utils.removeParentView(this.imageView);
        backLayout.addView(this.imageView);
        linearLayout.addView(backLayout);
        final LinearLayout.LayoutParams backgameParams =
                new LinearLayout.LayoutParams((int) (100.0f * this.scale), (int) (this.scale * 40.0f));
        backgameParams.rightMargin = (int) (this.scale * 20.0f);
        this.backgame.setLayoutParams(backgameParams);
        this.backgame.setTextColor(Color.parseColor("#0086ff"));
        this.backgame.setText("");
        this.backgame.setBackgroundResource(
                MResource.getIdByName(ToolBarWebPopWindowFloat.mActivity, "drawable", "game_sdk_hdyx"));
        this.backgame.setGravity(Gravity.CENTER);
        this.backgame.setTextSize(0, this.scale * 18.0f);
        this.backgame.setRight((int) (this.scale * 10.0f));
        this.backgame.getPaint().setFakeBoldText(false);
        this.backgame.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // Posts the dismiss code; handleMessage then calls dodismiss, which hides the
                // dialog without calling onDismissListener.
                ToolBarWebPopWindowFloat.this.showToastTips(dismiss, "", "");
            }
        });
        this.textTitle.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        this.textTitle.setTextColor(Color.WHITE);
        this.textTitle.setPadding(0, (int) (this.scale * 15.0f), 0, 0);
        this.textTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        this.textTitle.getPaint().setFakeBoldText(true);
        this.textTitle.setTextSize(0, this.scale * 35.0f);
        // backLayout was already added to the bar above. Detaching it here and adding it again
        // keeps it from appearing twice and leaves the order as back, title, backgame.
        Utils.removeParentView(backLayout);
        Utils.removeParentView(this.textTitle);
        Utils.removeParentView(this.backgame);
        linearLayout.addView(backLayout);
        linearLayout.addView(this.textTitle);
        linearLayout.addView(this.backgame);
        this.progressBar.setLayoutParams(new RelativeLayout.LayoutParams((int) (this.scale * 100.0f),
                                                                         (int) (this.scale * 100.0f)));
        ((RelativeLayout.LayoutParams) this.progressBar.getLayoutParams()).leftMargin = (this.designWidth - (int)
                                                                                                            (this.scale * 100.0f)) / 2;
        // centred in the area below the 80-unit title bar
        ((RelativeLayout.LayoutParams) this.progressBar.getLayoutParams()).topMargin = (int) (this.scale * 80.0f)
                + (this.designHeight - (int) (this.scale * 180.0f)) / 2;
        // A 10-unit strip with a top margin of 65 units, so it shows the page or download progress
        // over the title bar's lower part.
        this.downloadProgressBar.setLayoutParams(
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (this.scale * 10.0f)));
        ((RelativeLayout.LayoutParams) this.downloadProgressBar.getLayoutParams()).topMargin = (int) (this.scale * 65.0f);
        final LinearLayout webLayout = new LinearLayout(ToolBarWebPopWindowFloat.mActivity);
        webLayout.setLayoutParams(
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((RelativeLayout.LayoutParams) webLayout.getLayoutParams()).topMargin = (int) (this.scale * 80.0f);
        webLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        this.webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                   this.designHeight - (int) (this.scale * 80.0f)));
        final WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Pages may open windows from JavaScript, but the navigation handling below still decides
        // where each URL goes.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        settings.setSupportZoom(true);
        this.webView.setWebViewClient(new WebViewClient() {
            // Every marker is looked up first, and each found index is a separate flag. Several
            // independent checks can therefore fire for one URL before the main routing below.
            public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
                Utils.E("FloatView WebView = " + url);
                final int apkIndex = url.indexOf(".apk");
                final int codeIndex = url.indexOf("code=");
                final int stateIndex = url.indexOf("state=");
                final int zfbCallbackIndex = url.indexOf("zfb_callback-cporderid");
                final int pureLoginIndex = url.indexOf("wapcashier_pure_login");
                final int successIndex = url.indexOf("result=success");
                final int closeIndex = url.indexOf("op=close");
                final int logoutIndex = url.indexOf("op=logout");
                final int outTradeNoIndex = url.indexOf("out_trade_no");
                final int sdkUrlIndex = url.indexOf("http://sdkapi.gamesdk.example/sdkapi.php?sdkversion=5.68");
                final int alipaySuffixIndex = url.indexOf("_alipay");
                final int quickpayAlipayIndex = url.indexOf("quickpay_alipay");
                final int quickpayShengpayIndex = url.indexOf("quickpay_shengpay");
                final int quickpayHeepaywxIndex = url.indexOf("quickpay_heepaywx");
                final int quickpayHeepayzfbIndex = url.indexOf("quickpay_heepayzfb");
                final int quickpay18ZFWXIndex = url.indexOf("http://quickpay_18zfwx:");
                final int qqOpenSdkIndex = url.indexOf("mqqopensdkapi");
                final int qqChatIndex = url.indexOf("mqqwpa://im/chat?chat_type=wpa");
                // Turned into the same −1 / not −1 form as the indexOf results so it can be tested
                // in the same way.
                final int telLink = url.startsWith("tel:") ? 1 : -1;
                // The payment markers post codes that have no case in handleMessage. Only the
                // logout code below has an effect there: it calls gMcenter.logout and hides the
                // dialog.
                if (quickpayHeepaywxIndex != -1) {
                    ToolBarWebPopWindowFloat.this.showToastTips(heepayWx, url, null);
                }
                if (quickpayHeepayzfbIndex != -1) {
                    ToolBarWebPopWindowFloat.this.showToastTips(heepayZfbWap, url, null);
                }
                if (quickpayShengpayIndex != -1) {
                    ToolBarWebPopWindowFloat.this.showToastTips(shengPayWap, url, null);
                }
                if (quickpayAlipayIndex != -1) {
                    ToolBarWebPopWindowFloat.this.showToastTips(alipayWap, url, null);
                }
                if (logoutIndex != -1) {
                    ToolBarWebPopWindowFloat.this.showToastTips(LogOut, url, null);
                }
                if (quickpay18ZFWXIndex != -1) {
                    ToolBarWebPopWindowFloat.this.showToastTips(zfwxWap18, url, null);
                }
                // URLs for the QQ app schemes skip all of this and go to the external intent at
                // the end. Every other URL is handled here and always returns true, so the WebView
                // never loads it by itself.
                if (qqOpenSdkIndex == -1 && qqChatIndex == -1) {
                    if (telLink != -1) {
                        // ACTION_DIAL only opens the dialler with the number filled in; the user
                        // still places the call.
                        final Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ToolBarWebPopWindowFloat.mActivity.startActivity(dialIntent);
                        return true;
                    }
                    // A payment callback counts only when it is not itself one of the quickpay or
                    // pure-login URLs.
                    if (zfbCallbackIndex != -1 && quickpayAlipayIndex == -1 && quickpayShengpayIndex == -1 && pureLoginIndex == -1) {
                        if (successIndex != -1) {
                            // The order id lies between the two fixed markers. For example,
                            // "…zfb_callback-cporderid-A12&out_trade_no=9…" gives "A12". A URL
                            // with result=success but no "zfb_callback-cporderid-" segment would
                            // throw here.
                            final String callbackCporderid = url.split("zfb_callback-cporderid-")[1].split("&out_trade_no=")[0];
                            ToolBarWebPopWindowFloat.this.showToastTips(paySuccess, callbackCporderid, null);
                        }
                        else if (sdkUrlIndex == 0) {
                            ToolBarWebPopWindowFloat.this.showToastTips(payFailure, null, null);
                        }
                    }
                    if (apkIndex != -1) {
                        ToolBarWebPopWindowFloat.this.showProgress();
                        // The download runs through DownloadFile with this listener. The listener
                        // hides the bars on completion and feeds percent values to the horizontal
                        // bar.
                        final DownloadFile downloadFile = DownloadFile.getInstance(ToolBarWebPopWindowFloat.mContext);
                        downloadFile.setOnDownloadListener(new DownloadFile.OnDownloadListener() {
                            @Override
                            public void onComplete() {
                                ToolBarWebPopWindowFloat.this.hideProgress();
                            }

                            @Override
                            public void onProgress(final int n) {
                                ToolBarWebPopWindowFloat.this.updateProgress(n);
                            }
                        });
                        // A return value of −1 means the download could not be started, and the
                        // user sees the error toast.
                        if (downloadFile.download(ToolBarWebPopWindowFloat.mContext, url) == -1L) {
                            ToastUtil.showShortToast(ToolBarWebPopWindowFloat.mContext, MResource
                                    .getStringByString(ToolBarWebPopWindowFloat.mActivity,
                                                       "game_sdk_win_tool_down_error"));
                        }
                        else {
                            // For example, ".../files/game.apk?v=2" gives "game" + ".apk" =
                            // "game.apk". The name runs from after the last slash to the first
                            // ".apk", so a slash in the query part would shift the start.
                            final String fileName = url.substring(url.lastIndexOf("/") + 1,
                                                                                 url.indexOf(".apk")) + ".apk";
                            ToastUtil.showShortToast(ToolBarWebPopWindowFloat.mContext, String
                                    .valueOf(
                                            MResource.getStringByString(ToolBarWebPopWindowFloat.mActivity,
                                                                        "game_sdk_win_tool_down_ing")) + " " + fileName);
                        }
                        // Hides the bars as soon as the download is handed off; any later progress
                        // comes only through the listener above.
                        ToolBarWebPopWindowFloat.this.hideProgress();
                    }
                    else if (codeIndex != -1) {
                        if (stateIndex != -1) {
                            // Assumes the form "code=X&state=…". For "code=AB12&state=1",
                            // codeIndex + 5 points just past "code=", and stateIndex − 1 is the
                            // '&', so the code is "AB12".
                            final String code = url.substring(codeIndex + 5, stateIndex - 1);
                            if (!ToolBarWebPopWindowFloat.this.oauthQQ) {
                                try {
                                    MarketAPI.oauthQQ(ToolBarWebPopWindowFloat.mContext, ToolBarWebPopWindowFloat.this,
                                                      URLEncoder.encode(GMcenter.getConfigInfo().getQQ_APPID(), "UTF-8"),
                                                      GMcenter.getConfigInfo().getQQ_APPSECRET(), "authorization_code",
                                                      URLEncoder
                                                              .encode("http://sdkapi.gamesdk.example/sdkapi.php?sdkversion=5.68?ac=qqlogin",
                                                                      "UTF-8"), code);
                                }
                                catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                ToolBarWebPopWindowFloat.this.oauthQQ = true;
                            }
                        }
                        else if (!ToolBarWebPopWindowFloat.this.oauthWb) {
                            try {
                                final String code = url.substring(codeIndex + 5);
                                MarketAPI.oauthWb(ToolBarWebPopWindowFloat.mContext, ToolBarWebPopWindowFloat.this,
                                                  URLEncoder.encode(GMcenter.getConfigInfo().getSINA_APPID(), "UTF-8"),
                                                  URLEncoder.encode(GMcenter.getConfigInfo().getSINA_APPSECRET(), "UTF-8"),
                                                  URLEncoder.encode("authorization_code", "UTF-8"),
                                                  "http://sdkapi.gamesdk.example/sdkapi.php?sdkversion=5.68",
                                                  URLEncoder.encode(code, "UTF-8"));
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            ToolBarWebPopWindowFloat.this.oauthWb = true;
                        }
                    }
                    else if (quickpayAlipayIndex == -1 && quickpayShengpayIndex == -1 && quickpayHeepaywxIndex == -1 && quickpayHeepayzfbIndex == -1 && quickpay18ZFWXIndex == -1) {
                        webView.loadUrl(url);
                    }
                    return true;
                }
                // For QQ app links, the intent has only data and no action. If no activity can
                // take it, startActivity throws, false is returned and the WebView tries to load
                // the URL itself.
                final Intent intent = new Intent();
                intent.setData(Uri.parse(url));
                try {
                    ToolBarWebPopWindowFloat.mActivity.startActivity(intent);
                    return true;
                }
                catch (Exception ex) {
                    return false;
                }
            }

            // Replaces the failed page with the same plain text that errorHtml holds, after a
            // network-error toast.
            public void onReceivedError(final WebView webView, final int errorCode, final String description, final String failingUrl) {
                ToastUtil.showShortToast(ToolBarWebPopWindowFloat.mContext, MResource
                        .getStringByString(ToolBarWebPopWindowFloat.mActivity,
                                           "game_sdk_win_tool_networkerr"));
                webView.loadData("Page not found !",
                                 "text/html", "UTF-8");
            }

            public void onReceivedSslError(final WebView webView, final SslErrorHandler sslErrorHandler, final SslError sslError) {
                // Cancelling makes the WebView stop the load of a page whose certificate failed.
                sslErrorHandler.cancel();
            }

            public boolean shouldOverrideKeyEvent(final WebView webView, final KeyEvent keyEvent) {
                return super.shouldOverrideKeyEvent(webView, keyEvent);
            }

            // Sub-resource loads can also carry the QQ code, so the same exchange is attempted
            // here. oauthQQ makes sure only the first of the two paths sends a request.
            public void onLoadResource(final WebView webView, final String url) {
                final int codeIndex = url.indexOf("code=");
                final int stateIndex = url.indexOf("state=");
                if (codeIndex != -1) {
                    if (stateIndex != -1) {
                        final String code = url.substring(codeIndex + 5, stateIndex - 1);
                        if (!ToolBarWebPopWindowFloat.this.oauthQQ) {
                            try {
                                MarketAPI.oauthQQ(ToolBarWebPopWindowFloat.mContext, ToolBarWebPopWindowFloat.this,
                                                  URLEncoder.encode(GMcenter.getConfigInfo().getQQ_APPID(), "UTF-8"),
                                                  GMcenter.getConfigInfo().getQQ_APPSECRET(),
                                                  URLEncoder.encode("authorization_code", "UTF-8"), URLEncoder
                                                          .encode("http://sdkapi.gamesdk.example/sdkapi.php?sdkversion=5.68?ac=qqlogin",
                                                                  "UTF-8"), code);
                            }
                            catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            ToolBarWebPopWindowFloat.this.oauthQQ = true;
                        }
                    }
                    else {
                        super.onLoadResource(webView, url);
                    }
                }
                else {
                    super.onLoadResource(webView, url);
                }
            }

            // Both bars appear at each page start, and onPageFinished hides them again.
            public void onPageStarted(final WebView webView, final String url, final Bitmap bitmap) {
                ToolBarWebPopWindowFloat.this.showProgress();
                url.endsWith(".apk");
                super.onPageStarted(webView, url, bitmap);
            }

            public void onPageFinished(final WebView webView, final String url) {
                ToolBarWebPopWindowFloat.this.hideProgress();
                super.onPageFinished(webView, url);
            }

            // needClearHistory is set to true only in the constructor, so this runs once per
            // instance. It clears the history at the first recorded entry, and goback then closes
            // the dialog instead of returning to it.
            public void doUpdateVisitedHistory(final WebView webView, final String url, final boolean isReload) {
                super.doUpdateVisitedHistory(webView, url, isReload);
                if (ToolBarWebPopWindowFloat.this.needClearHistory) {
                    ToolBarWebPopWindowFloat.this.needClearHistory = false;
                    ToolBarWebPopWindowFloat.this.webView.clearHistory();
                }
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            // The chrome client reports progress from 0 to 100, matching the max set in
            // showProgress.
            public void onProgressChanged(final WebView webView, final int n) {
                ToolBarWebPopWindowFloat.this.updateProgress(n);
            }
        });
        // The WebView and the bars may still belong to a layout from an earlier initUI call, so
        // each is detached before the new tree is assembled.
        Utils.removeParentView(this.webView);
        Utils.removeParentView(linearLayout);
        Utils.removeParentView(webLayout);
        Utils.removeParentView(this.progressBar);
        Utils.removeParentView(this.downloadProgressBar);
        webLayout.addView(this.webView);
        relativeLayout.addView(linearLayout);
        relativeLayout.addView(webLayout);
        relativeLayout.addView(this.progressBar);
        relativeLayout.addView(this.downloadProgressBar);
        return relativeLayout;
    }

    /**
     * Runs on the handler's thread after a Weibo token arrives. The token is stored as both p and
     * sessionid, so later toolbar URLs built by createWebViewUrl carry it. Login type "2" is set
     * on gMcenter and in the preferences.
     */
    private void requestThirdAuthLogin(final String uid, final String accessToken) {
        if (uid != null) {
            this.gMcenter.setLoginType("2");
            // The username given to gMcenter uses the prefix "s_", while the stored u value below
            // uses "sina_"; the two differ.
            this.gMcenter.setUsername("s_" + uid);
            final SharedPreferences sharedPreferences = ToolBarWebPopWindowFloat.mContext.getSharedPreferences("abc",
                                                                                                              Context.MODE_PRIVATE);
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("p", accessToken);
            edit.putString("sessionid", accessToken);
            edit.putString("u", "sina_" + uid);
            edit.putString("logintype", "2");
            // commit writes the values before it returns, so they are already stored when
            // checkLogin runs.
            edit.commit();
            if (this.dialog != null) {
                this.dialog.hide();
            }
            this.gMcenter.checkLogin();
        }
    }

    /**
     * QQ counterpart of requestThirdAuthLogin, with login type "3". The access token comes from
     * access_token, which the earlier ACTION_OAUTH_QQ reply set.
     */
    private void requestQQAuthLogin(final String openid, final String accessToken) {
        if (openid != null) {
            this.gMcenter.setLoginType("3");
            this.gMcenter.setUsername("qq_" + openid);
            final SharedPreferences sharedPreferences = ToolBarWebPopWindowFloat.mContext.getSharedPreferences("abc",
                                                                                                              Context.MODE_PRIVATE);
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("p", accessToken);
            edit.putString("sessionid", accessToken);
            // Only the first 12 characters of the openid go into u; substring throws if the openid
            // is shorter than that.
            edit.putString("u", "qq_" + openid.substring(0, 12));
            edit.putString("logintype", "3");
            edit.commit();
            if (this.dialog != null) {
                this.dialog.hide();
            }
            this.gMcenter.checkLogin();
        }
    }

    /**
     * Steps back through web history first. Only when no page is left does it hide the dialog,
     * notify the listener and set canShow to false, so onShow will not bring it back.
     */
    private void goback() {
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        }
        else if (this.dialog != null) {
            this.dialog.hide();
            if (this.onDismissListener != null) {
                this.onDismissListener.onDismiss();
            }
            this.canShow = false;
        }
    }

    /**
     * Unlike goback, this does not call onDismissListener; the backgame button and the logout
     * message reach it through mHandler.
     */
    private void dodismiss() {
        if (this.dialog != null) {
            this.dialog.hide();
            this.canShow = false;
        }
    }

    /**
     * Shows both the spinner and the horizontal bar. A max of 100 matches both the WebView percent
     * and the download listener values.
     */
    private void showProgress() {
        this.progressBar.setVisibility(View.VISIBLE);
        this.downloadProgressBar.setMax(100);
        this.downloadProgressBar.setVisibility(View.VISIBLE);
    }

    private void updateProgress(final int progress) {
        this.downloadProgressBar.setProgress(progress);
    }

    private void hideProgress() {
        this.progressBar.setVisibility(View.GONE);
        this.downloadProgressBar.setVisibility(View.GONE);
    }

    private void startActivity(final Context context, final String url) {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * Each MarketAPI reply first clears its in-flight flag, so a new code URL can start a new
     * request. Every failure path posts payFailed, which has no case in handleMessage.
     */
    public void onSuccess(final int action, final Object obj) {
        switch (action) {
            case MarketAPI.ACTION_OAUTH_QQ: {
                this.oauthQQ = false;
                if (obj != null && obj.toString().length() > 0) {
                    try {
                        final String result = obj.toString();
                        if (result != null) {
                            // Expects a form-encoded reply such as
                            // "access_token=T1&expires_in=7776000&refresh_token=R9".
                            final int tokenIndex = result.indexOf("access_token");
                            final int expiresIndex = result.indexOf("&expires_in=");
                            final int refreshIndex = result.indexOf("&refresh_token=");
                            if (tokenIndex != -1) {
                                // tokenIndex + 13 skips "access_token=" and expiresIndex + 12
                                // skips "&expires_in=". The example reply therefore yields T1 and
                                // 7776000. If either later marker is missing, substring throws,
                                // and the catch posts payFailed.
                                this.access_token = result.substring(tokenIndex + 13, expiresIndex);
                                final String expiresIn = result.substring(expiresIndex + 12, refreshIndex);
                                // Asks for the openid that belongs to this token; its reply comes
                                // back as ACTION_ACCESS_TOKEN_QQ below.
                                if (!this.accessTokenQQ) {
                                    MarketAPI.accessTokenQQ(ToolBarWebPopWindowFloat.mContext, this, this.access_token);
                                    this.accessTokenQQ = true;
                                }
                                // "qq_" + null is concatenated to the fixed file name "qq_null",
                                // so every QQ login writes to the same preference file, and openid
                                // is stored there as null.
                                final SharedPreferences sharedPreferences = ToolBarWebPopWindowFloat.mContext
                                        .getSharedPreferences("qq_" + null,
                                                               Context.MODE_PRIVATE);
                                final SharedPreferences.Editor edit = sharedPreferences.edit();
                                edit.putString("access_token", this.access_token);
                                edit.putString("expires_in", expiresIn);
                                edit.putString("openid", null);
                                edit.commit();
                            }
                            else {
                                this.mHandler.sendEmptyMessage(this.payFailed);
                            }
                        }
                        else {
                            this.mHandler.sendEmptyMessage(this.payFailed);
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        this.mHandler.sendEmptyMessage(this.payFailed);
                    }
                }
                else {
                    this.mHandler.sendEmptyMessage(this.payFailed);
                }
                break;
            }
            // The Weibo reply is JSON. The three getString calls throw JSONException if a key is
            // missing, so uid is non-null whenever the null check below is reached.
            case MarketAPI.ACTION_OAUTH_WEIBO: {
                this.oauthWb = false;
                if (obj != null && obj.toString().length() > 0) {
                    final String result = obj.toString();
                    if (result != null) {
                        if (result.indexOf("access_token") != -1) {
                            try {
                                final String accessToken = new JSONObject(result).getString("access_token");
                                final String expiresIn = new JSONObject(result).getString("expires_in");
                                final String uid = new JSONObject(result).getString("uid");
                                // The file name is built from the uid, so each Weibo account keeps
                                // its own token file.
                                final SharedPreferences sharedPreferences = ToolBarWebPopWindowFloat.mContext
                                        .getSharedPreferences(
                                                              uid + "_sina", Context.MODE_PRIVATE);
                                final SharedPreferences.Editor edit = sharedPreferences.edit();
                                edit.putString("access_token", accessToken);
                                edit.putString("expires_in", expiresIn);
                                edit.putString("uid", uid);
                                edit.commit();
                                if (uid != null) {
                                    // Posts the uid and token to mHandler, which calls
                                    // requestThirdAuthLogin on the handler's thread.
                                    this.showToastTips(this.thirdAuthLogin, uid, accessToken);
                                }
                                else {
                                    this.mHandler.sendEmptyMessage(this.payFailed);
                                }
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        else {
                            this.mHandler.sendEmptyMessage(this.payFailed);
                        }
                    }
                    else {
                        this.mHandler.sendEmptyMessage(this.payFailed);
                    }
                }
                else {
                    this.mHandler.sendEmptyMessage(this.payFailed);
                }
                break;
            }
            case MarketAPI.ACTION_ACCESS_TOKEN_QQ: {
                this.accessTokenQQ = false;
                if (obj != null && obj.toString().length() > 0) {
                    final String result = obj.toString();
                    // The openid reply is wrapped as "callback( {...} );". Stripping the wrapper
                    // and every space leaves plain JSON for JSONObject. This also removes any
                    // spaces inside the values.
                    if (result.indexOf("callback") != -1) {
                        final String jsonStr = result.replace("callback(", "").replace(");", "").replace(" ",
                                                                                                       "");
                        try {
                            final JSONObject jsonObject = new JSONObject(jsonStr);
                            final String openid = jsonObject.getString("openid");
                            if (openid != null) {
                                // Pairs the openid with the token saved in access_token. That
                                // token must come from the ACTION_OAUTH_QQ reply that started this
                                // request.
                                this.showToastTips(this.qqAuthLogin, openid, this.access_token);
                            }
                            else {
                                this.mHandler.sendEmptyMessage(this.payFailed);
                            }
                        }
                        catch (JSONException e) {
                            this.mHandler.sendEmptyMessage(this.payFailed);
                            e.printStackTrace();
                        }
                    }
                    else {
                        this.mHandler.sendEmptyMessage(this.payFailed);
                    }
                }
                else {
                    this.mHandler.sendEmptyMessage(this.payFailed);
                }
                break;
            }
        }
    }

    /**
     * Only the two QQ in-flight flags are reset here, which lets a later QQ code URL retry. A
     * Weibo error leaves oauthWb set.
     */
    public void onError(final int action, final int errorCode) {
        switch (action) {
            case MarketAPI.ACTION_OAUTH_QQ: {
                this.oauthQQ = false;
                break;
            }
            case MarketAPI.ACTION_ACCESS_TOKEN_QQ: {
                this.accessTokenQQ = false;
                break;
            }
        }
    }

    private Button backgame;
    private ImageView imageView;
    private float scale;
    /**
     * Created in the constructor and passed to createPopWindow, which does not read it.
     */
    private TextView parent;
    private ProgressBar progressBar;
    private ProgressBar downloadProgressBar;
    /**
     * Set to true whenever createPopWindow shows a dialog and to false by goback and dodismiss.
     * onShow re-shows the dialog only while it is true.
     */
    private boolean canShow;
    private boolean needClearHistory;
    private int designWidth;
    private int designHeight;
    /**
     * Message what codes for mHandler, assigned in the constructor. The switch in handleMessage
     * uses literal values, so only dismiss (7001), LogOut (9001), thirdAuthLogin (2001) and
     * qqAuthLogin (2002) have an effect there.
     */
    final int heepayWx;
    final int heepay;
    final int thirdAuthLogin;
    final int qqAuthLogin;
    final int heepayZfbWap;
    final int paySuccess;
    final int payFailure;
    final int alipayWap;
    final int alipay;
    final int zfwxWap18;
    final int shengPayWap;
    final int shengPay;
    final int dismiss;
    final int paySucceeded;
    final int payFailed;
    final int LogOut;
    protected Handler mHandler;

    /**
     * Called when the host shows this window again. The window reappears only if it was not closed
     * by the user. A PayActivity host shows only the "pay" act, and any other host shows only
     * non-"pay" acts. The size is recomputed first to allow for rotation.
     */
    public void onShow() {
        if (this.dialog != null && this.canShow && this.act != null) {
            if (ToolBarWebPopWindowFloat.mActivity instanceof PayActivity) {
                if (this.act.equals("pay")) {
                    this.refreshView();
                    if (!this.dialog.isShowing()) {
                        this.dialog.show();
                    }
                }
            }
            else if (!this.act.equals("pay")) {
                this.refreshView();
                if (!this.dialog.isShowing()) {
                    this.dialog.show();
                }
            }
        }
    }

    /**
     * Hides the dialog without dismissing it and drops the static reference. The object itself
     * stays usable by anyone who still holds it, but getInstance always creates a new instance
     * anyway.
     */
    public void onHide() {
        if (this.dialog != null) {
            this.dialog.hide();
        }
        if (ToolBarWebPopWindowFloat.instance != null) {
            ToolBarWebPopWindowFloat.instance = null;
        }
    }
}
