/*
 * Shows a full-screen popup with a header bar and a WebView for the SDK's web pages and for Sina
 * and QQ OAuth login. A setParam overload stores the page kind (act) and any order data, rebuilds
 * the WebView through refreshWebView/initUI, sets the title and calls showWindow, which creates or
 * reuses the PopupWindow and loads the URL from createWebViewUrl. The WebViewClient checks every
 * navigated URL: it may start an APK download, send an OAuth code exchange through MarketAPI, or
 * post a message code to mHandler. The async onSuccess/onError callbacks parse tokens and post
 * more messages, which end in a stored login and dismissal. onShow/onHide re-show or close the
 * popup, and static fields hold the context and the latest instance.
 */
package com.belnedor.sdk.window;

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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Implements ApiRequestListener so MarketAPI results come back to onSuccess/onError keyed by
 * action id, and ShowListener so the host can hide or re-show the popup.
 */
public class ToolBarWebPopWindowFloat_old implements ApiAsyncTask.ApiRequestListener, ShowListener {

    private TextView textTitle;
    /**
     * Static so getInstance can set it before the private constructor runs, which reads it; every
     * instance shares the last value.
     */
    private static Context mContext;
    private ProgressBar progressBar;
    /**
     * Replaced on every getInstance call and cleared by onHide; nothing in this class reads it
     * back to reuse an object.
     */
    private static ToolBarWebPopWindowFloat_old instance = null;
    private Dialog dialog = null; // 声明一个Dialog对象
    /**
     * Taken from GMcenter, not from the context passed to getInstance; every view is built with
     * it, and onShow checks whether it is a PayActivity.
     */
    private static Context mActivity; // Activity对象
    private Button backgame; // 触发关闭窗口
    /**
     * Only handed to createPopWindow, which anchors the popup on windowView instead.
     */
    private TextView parent; // 父视图容器
    private ImageView imageView;
    /**
     * Root of the view tree from initUI; rebuilt on each refreshWebView and used as both the popup
     * content and the showAtLocation anchor.
     */
    private View windowView = null; // 弹窗视图
    private PopupWindow mPopupWindow = null; // 声明一个弹出式窗体
    /**
     * Screen size in pixels from ScreenInfo, re-read by refreshView; used for the popup size and
     * to center the spinner.
     */
    private int designWidth; // 窗口的宽度
    private int designHeight; // 窗口的高度
    private ProgressBar downloadProgressBar; // 下载进度
    private String payInfo = ""; // 支付信息

    /**
     * In-flight guards, set true once a code exchange request is sent so a callback URL seen again
     * does not send a second request; onSuccess clears them, and onError clears oauthQQ only.
     */
    private boolean oauthWb; // 认证获取access_token
    private boolean oauthQQ; // 认证获取access_token
    private String act;
    private int isuse;
    private float money;
    private String productname; // 商品名
    private String serverId; // 服务器id
    private String charId; // 角色id
    private String cporderid; // 订单号
    /**
     * QQ token parsed in the ACTION_OAUTH_QQ result and read again when the later
     * ACTION_ACCESS_TOKEN_QQ result arrives, so it carries state between the two callbacks.
     */
    private String access_token;
    private WebView webView;
    private GMcenter gMcenter;
    /**
     * Multiplier for every fixed size in the layout; with scale 1.5 the 100-unit header becomes
     * 150 px.
     */
    private float scale; // 屏幕分辩率与基准分辩率的比例
    /**
     * In-flight guard for the QQ user-info request, cleared in onSuccess and onError.
     */
    private boolean accessTokenQQ;
    private PopupWindow.OnDismissListener onDismissListener;
    /**
     * Loaded as the page body whenever the WebView reports a load error.
     */
    private final String errorHtml = "Page not found !";
    private boolean quickpayAlipay;
    private String sessionid;
    /**
     * Set true when the popup is shown and false when the user closes it; onShow re-shows the
     * popup only while this is true.
     */
    private boolean canShow = true;
    /**
     * Never set back to true, so only the first history update seen by this object clears the
     * WebView history.
     */
    private boolean needClearHistory = true;
    private String callbackInfo;
    private boolean quickpayShengpay;
    private boolean quickpayHeepaywx;
    private boolean quickpayHeepayzfb;
    private boolean quickpay18ZFWX;
    /**
     * Message codes for mHandler and showToastTips; handleMessage acts only on dismiss, LogOut,
     * thirdAuthLogin and qqAuthLogin, and any other code reaches its default branch and does
     * nothing.
     */
    final int heepayWx = 1001;// 微信
    final int heepay = 1002;
    final int thirdAuthLogin = 2001;
    final int qqAuthLogin = 2002;
    final int heepayZfbWap = 3001;
    final int paySuccess = 4001;
    final int payFailure = 4002;
    final int alipayWap = 5001;
    final int alipay = 5002;
    final int zfwxWap18 = 5003;
    final int shengPayWap = 6001;
    final int shengPay = 6002;
    final int dismiss = 7001;
    final int paySucceeded = 8001;
    final int payFailed = 8002;
    final int LogOut = 9001;

    private static final int SDK_PAY_FLAG = 1;

    /**
     * Needs mContext to be set first, which getInstance does; it creates the header views and
     * progress bars once, and those same objects are moved into each rebuilt view tree.
     */
    private ToolBarWebPopWindowFloat_old() {
        gMcenter = GMcenter.getCenter(mContext);
        if (gMcenter == null) {
            GMcenter.SystemExit();
        }
        mActivity = gMcenter.getActivity();
        textTitle = new TextView(mActivity);
        parent = new TextView(mActivity);
        imageView = new ImageView(mActivity);
        backgame = new Button(mActivity);
        scale = ScreenInfo.getScale(mActivity);
        designWidth = ScreenInfo.getScreenWidth(mActivity);
        designHeight = ScreenInfo.getScreenHeight(mActivity);
        webView = new WebView(mActivity);
        progressBar = new ProgressBar(mActivity);
        // Horizontal style so it draws as a thin bar; its progress is set in the range 0–100.
        downloadProgressBar = new ProgressBar(mActivity, null,
                android.R.attr.progressBarStyleHorizontal);

        // Must run after every view above exists, because initUI configures and attaches them.
        windowView = initUI();

    }

    /**
     * Always builds a new object and sets it as the static instance; it does not dismiss a popup
     * owned by an earlier instance.
     */
    public static ToolBarWebPopWindowFloat_old getInstance(Context context) {
        Utils.E(context.toString());
        ToolBarWebPopWindowFloat_old.mContext = context;
        instance = new ToolBarWebPopWindowFloat_old();
        return instance;

    }

    /**
     * Used for pages that carry no order data. The old popup is dismissed before the new listener
     * is stored, so the previously registered listener is the one that gets that dismissal.
     */
    public void setParam(String act, PopupWindow.OnDismissListener pOnDismissListener) {
        this.act = act;
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        this.onDismissListener = pOnDismissListener;
        refreshWebView();
        setTitle(this.act);
        showWindow();

    }

    /**
     * A new WebView each time, so no page or back history from an earlier page carries over;
     * initUI then detaches the shared header views from the old tree and reattaches them.
     */
    public void refreshWebView() {
        webView = new WebView(mActivity);
        windowView = initUI();
    }

    /**
     * @param act         页面类型
     * @param isuse
     * @param money
     * @param productname 商品名
     * @param serverId    服务器id
     * @param charId      角色id
     * @param cporderid   订单号
     */
    public void setParam(String act, int isuse, float money,
                         String productname, String serverId, String charId,
                         String cporderid, final String callbackInfo) {
        // The order fields are only stored here, because createWebViewUrl builds the URL from act
        // and the saved sessionid alone. This overload keeps whatever dismiss listener was
        // registered before.
        this.act = act;
        this.isuse = isuse;
        this.money = money;
        this.productname = productname;
        this.serverId = serverId;
        this.charId = charId;
        this.cporderid = cporderid;
        this.callbackInfo = callbackInfo;
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }

        refreshWebView();
        setTitle(this.act);
        showWindow();
    }

    /**
     * @param act
     * @param isuse
     * @param money
     * @param productname
     * @param serverId
     * @param charId
     * @param cporderid
     */
    public void setParam(String act, int isuse, float money,
                         String productname, String serverId, String charId,
                         String cporderid, String callbackInfo, PopupWindow.OnDismissListener onDismissListener) {
        // Unlike the overload above, this one does not dismiss an existing popup itself, but
        // showWindow does so before creating the new one.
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

    /*
     * ************************************************************ 重写Handler
     * 消息处理机制
     *
     * @params：msg 消息对象
     *
     * @return：void
     *
     *
     * *************************************************************
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {

                case dismiss:
                    dodismiss();
                    break;
                case LogOut:
                    // Logs out through GMcenter first, then closes the popup.
                    gMcenter.logout();
                    dodismiss();
                    break;
                case thirdAuthLogin:
                    // The list comes from showToastTips: index 0 is the user id and index 1 is the
                    // access token.
                    List<String> sinaList = (List<String>) msg.obj;
                    requestThirdAuthLogin(sinaList.get(0), sinaList.get(1));
                    break;
                case qqAuthLogin:
                    List<String> qqList = (List<String>) msg.obj;
                    requestQQAuthLogin(qqList.get(0), qqList.get(1));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows no toast; it posts a message with the code and a two-element list [msg1, msg2], whose
     * order the handler cases depend on.
     */
    protected void showToastTips(int what, String msg1, String msg2) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        List<String> list = new ArrayList<String>();
        list.add(msg1);
        list.add(msg2);
        msg.obj = list;
        mHandler.sendMessage(msg);
    }

    /**
     * 显示窗口
     */
    private void showWindow() {
        // The steps run in order: close the old popup, show the popup with the freshly built
        // windowView, size the WebView, then load. Any exception is only logged, so a failure
        // leaves no popup on screen.
        try {
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
            createPopWindow(parent);
            refreshView();
            webView.loadUrl(createWebViewUrl());
        } catch (Exception exception) {
            Utils.E("ToolBarWebPopWindowFloat Error:" + exception.toString());
        }

    }

    /**
     * 根据横竖屏方向更新布局
     */
    private void refreshView() {
        // Re-reads the screen size so a rotation is reflected. The WebView height is screen height
        // minus 80*scale: a 1920 px screen at scale 1.5 gives 1920 - 120 = 1800.
        designHeight = ScreenInfo.getScreenHeight(mActivity);
        designWidth = ScreenInfo.getScreenWidth(mActivity);
        webView.setLayoutParams(new LinearLayout.LayoutParams(designWidth, designHeight - (int) (80 * scale)));
    }

    /**
     * 依据事件类型生产对应url
     */
    private String createWebViewUrl() {
        // sessionid comes from the "abc" preferences written by the login handlers. If it is
        // absent, Java string concatenation appends the text "null". An act that matches no branch
        // loads the bare base URL, and a null act throws, which showWindow catches.
        String url = "http://sdkapi.example/sdkapi.php?sdkversion=5.68";
        SharedPreferences setting = mContext.getSharedPreferences("abc",
                Context.MODE_PRIVATE);
        sessionid = setting.getString("sessionid", null);
        if (act.equals("moreapp")) {
            url += "&ac=moreapp";
            url += "&sessionid=" + sessionid;
            url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
            url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
            url += "&sdkversion=5.68";
        } else if (act.equals("payorder")) {
            url += "&ac=paylog";
            url += "&sessionid=" + sessionid;
            url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
            url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
            url += "&sdkversion=5.68";
        } else if (act.equals("pack")) {
            url += "&ac=pack";
            url += "&sessionid=" + sessionid;
            url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
            url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
            url += "&sdkversion=5.68";
        } else if (act.equals("manage")) {
            url += "&ac=manage";
            url += "&sessionid=" + sessionid;
            url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
            url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
            url += "&sdkversion=5.68";
        } else if (act.equals("bbs")) {
            url += "&ac=bbs";
            url += "&sessionid=" + sessionid;
            url += "&appid=" + GMcenter.getConfigInfo().getAPPID();
            url += "&coopid=" + GMcenter.getConfigInfo().getCOOPID();
            // For bbs, the parameters appended above are discarded and a fixed page address is
            // loaded instead.
            url = "http://fb.example/tool/index.htm";
        } else if (act.equals("sinalogin")) {
            // The provider redirects back to the SDK endpoint with "code=" and no "state=", which
            // is how shouldOverrideUrlLoading treats a callback as a Sina login.
            url = "https://api.weibo.com/oauth2/authorize?client_id="
                    + GMcenter.getConfigInfo().getSINA_APPID()
                    + "&response_type=code&redirect_uri="
                    + "http://sdkapi.example/sdkapi.php?sdkversion=5.68";

        } else if (act.equals("qqlogin")) {
            // state=1 makes the callback URL contain "state=", which the WebViewClient uses to
            // treat the code as a QQ login rather than a Sina login.
            url = "https://graph.qq.com/oauth2.0/authorize?client_id="
                    + GMcenter.getConfigInfo().getQQ_APPID()
                    + "&response_type=code&redirect_uri="
                    + URLEncoder.encode("http://sdkapi.example/sdkapi.php?sdkversion=5.68" + "?ac=qqlogin") + "&state=1";
        }
        Utils.E(url);
        return url;
    }

    /**
     * 创建弹出式窗体并设置样式
     *
     * @param parent 父视图容器
     */
    private void createPopWindow(TextView parent) {
        // The popup is created once, sized to the screen at that moment; later calls only swap in
        // the new content, so the popup keeps its first width and height.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(windowView, designWidth,
                    designHeight);

        } else {
            mPopupWindow.setContentView(windowView);
        }
        // Focusable so the page's text fields can take keyboard input, and not closed by outside
        // touches; closing goes through the header buttons.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        // 解决页面上有EditText时的键盘遮挡问题
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.update();

        // Registered again on every show so a listener given by the latest setParam takes effect.
        mPopupWindow.setOnDismissListener(onDismissListener);

        new TextView(mActivity);
        // 居中显示弹窗
        mPopupWindow.showAtLocation(windowView, Gravity.CENTER, 0, 0);
        // Marks the popup as allowed to be re-shown by onShow.
        canShow = true;
    }

    /**
     * 设置窗口的标题
     */
    private void setTitle(String title) {
        // Maps act to a string resource for the header; an act with no branch here, such as "pay",
        // leaves the previous title text unchanged.
        if (title.equals("moreapp")) {
            textTitle.setText(MResource.getStringByString(mActivity,
                    "game_sdk_win_tool_moreapp"));
        } else if (title.equals("payorder")) {
            textTitle.setText(MResource.getStringByString(mActivity,
                    "game_sdk_win_tool_paylog"));
        } else if (title.equals("bbs")) {
            textTitle.setText(MResource.getStringByString(mActivity,
                    "game_sdk_win_tool_shequ"));
        } else if (title.equals("pack")) {
            textTitle.setText(MResource.getStringByString(mActivity,
                    "game_sdk_win_tool_pack"));
        } else if (title.equals("manage")) {
            textTitle.setText(MResource.getStringByString(mActivity,
                    "game_sdk_win_account_manage"));
        } else if (title.equals("sinalogin")) {
            textTitle.setText(MResource.getStringByString(mActivity,
                    "game_sdk_win_tool_sinalogin"));
        } else if (title.equals("qqlogin")) {
            textTitle.setText(MResource.getStringByString(mActivity,
                    "game_sdk_win_tool_qqlogin"));
        }
    }

    /**
     * 初始化UI界面
     *
     * @return 返回弹窗视图
     */
    private View initUI() {
        // Builds a RelativeLayout with a header 100*scale tall, a container holding the WebView
        // 80*scale from the top, a centered spinner and a thin progress bar. The WebView's clients
        // are attached here, so every rebuilt WebView gets the same URL handling.
        RelativeLayout rootLayout = new RelativeLayout(mActivity);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout.LayoutParams paramslinearlayout = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (100 * scale));
        LinearLayout menu = new LinearLayout(mActivity);
        menu.setBackgroundColor(Color.parseColor("#0086ff"));
        menu.setLayoutParams(paramslinearlayout);
        menu.setOrientation(LinearLayout.HORIZONTAL);
        menu.setGravity(Gravity.LEFT);
        LinearLayout.LayoutParams param_left = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout layout_left = new LinearLayout(mActivity);
        layout_left.setLayoutParams(param_left);
        LinearLayout.LayoutParams param_leftIm = new LinearLayout.LayoutParams((int) (24 * scale),
                (int) (35 * scale));
        param_leftIm.topMargin = (int) (20F * scale);
        param_leftIm.leftMargin = (int) (40F * scale);
        param_leftIm.bottomMargin = (int) (20F * scale);
        param_leftIm.rightMargin = (int) (20F * scale);
        imageView.setLayoutParams(param_leftIm);
        imageView.setBackgroundResource(MResource.getIdByName(mActivity,
                "drawable", "game_sdk_bt_back"));
        // Tapping the left area steps back through web history and closes the popup only when
        // there is nothing to go back to.
        layout_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回
                goback();
            }
        });
        // 从旧的父布局中移除
        Utils.removeParentView(imageView);
        layout_left.addView(imageView);
        menu.addView(layout_left);
        LinearLayout.LayoutParams param_Right = new LinearLayout.LayoutParams(
                (int) (100 * scale), (int) (40 * scale));
        param_Right.rightMargin = (int) (20 * scale);
        backgame.setLayoutParams(param_Right);
        backgame.setTextColor(Color.parseColor("#0086ff"));
        backgame.setText("");
        backgame.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_hdyx"));
        backgame.setGravity(Gravity.CENTER);
        backgame.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * scale);
        backgame.setRight((int) (10 * scale));
        backgame.getPaint().setFakeBoldText(false);
        // Closing goes through the handler with the dismiss code rather than calling dodismiss
        // directly.
        backgame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToastTips(dismiss, "", "");
            }
        });
        // Weight 1 lets the title take all width left between the back area and the close button.
        LinearLayout.LayoutParams param_Center = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        textTitle.setLayoutParams(param_Center);
        textTitle.setTextColor(Color.WHITE);
        textTitle.setPadding(0, (int) (15 * scale), 0, 0);
        textTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        textTitle.getPaint().setFakeBoldText(true);
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35 * scale);
        // layout_left was already added to menu above; removing it and adding the three views
        // again fixes their order as back area, title, close button.
        Utils.removeParentView(layout_left);
        Utils.removeParentView(textTitle);
        Utils.removeParentView(backgame);
        menu.addView(layout_left);
        menu.addView(textTitle);
        menu.addView(backgame);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                (int) (100 * scale), (int) (100 * scale));
        progressBar.setLayoutParams(progressParams);
        // Centers the 100*scale spinner horizontally and below the 80*scale top area. With width
        // 1080, height 1920 and scale 1.5: left = (1080 - 150) / 2 = 465, top = (1920 - 270) / 2 +
        // 120 = 945.
        progressParams.leftMargin = (designWidth - (int) (100 * scale)) / 2;
        progressParams.topMargin = ((designHeight - (int) (180 * scale)) / 2)
                + (int) (80 * scale);
        RelativeLayout.LayoutParams downloadBarParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (10 * scale));
        downloadProgressBar.setLayoutParams(downloadBarParams);
        // The bar sits 65*scale from the top, inside the header area above the web content.
        downloadBarParams.topMargin = (int) (65 * scale);
        RelativeLayout.LayoutParams webLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout linearlayout = new LinearLayout(mActivity);
        linearlayout.setLayoutParams(webLayoutParams);
        webLayoutParams.topMargin = (int) (80 * scale);
        linearlayout.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, designHeight
                - (int) (80 * scale));
        webView.setLayoutParams(layoutParams);

        // Pages shown here need JavaScript, script-opened windows and DOM storage.
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        settings.setSupportZoom(true);
        // Returning true consumes long presses, so the WebView shows no selection or context menu.
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Returns false so the WebView still gets every touch. Focus is turned off while dragging
        // and focus-in-touch-mode is turned back on at release, so a tap can still focus page
        // inputs.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        v.setFocusable(false);
                        v.setFocusableInTouchMode(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setFocusable(false);
                        v.setFocusableInTouchMode(true);
                        break;

                }
                return false;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                int position = url.indexOf(".apk");
                int code = url.indexOf("code=");
                int state = url.indexOf("state=");
                int zfb_callback = url.indexOf("zfb_callback-cporderid");
                int ac = url.indexOf("wapcashier_pure_login");
                int callBack_result = url.indexOf("result=success");
                int closeResult = url
                        .indexOf("op=close");
                int logoutResult = url
                        .indexOf("op=logout");
                int zfb_callback_cporderid = url
                        .indexOf("out_trade_no");
                int sdkVersion = url.indexOf("http://sdkapi.example/sdkapi.php?sdkversion=5.68");
                int alipayResult = url.indexOf("_alipay");

                int quickpayAlipayResult = url.indexOf("quickpay_alipay");// 直连阿里
                int shengpayResult = url.indexOf("quickpay_shengpay");// 直连盛付通
                int heepayResult = url.indexOf("quickpay_heepaywx");// 直连heepay微信
                int heepayZfbResult = url.indexOf("quickpay_heepayzfb");// 直连heepay支付宝
                int qpCard18Result = url.indexOf("http://quickpay_18zfwx:");// 注意是“：”

                // These posts run whatever the branch below; of these codes, only LogOut has a
                // case in handleMessage.
                if (heepayResult != -1) {
                    showToastTips(heepayWx, url, null);
                }
                if (heepayZfbResult != -1) {
                    showToastTips(heepayZfbWap, url, null);
                }
                if (shengpayResult != -1) {
                    showToastTips(shengPayWap, url, null);
                }
                if (quickpayAlipayResult != -1) {
                    showToastTips(alipayWap, url, null);
                }
                if (logoutResult != -1) {
                    showToastTips(LogOut, url, null);
                }
                if (qpCard18Result != -1) {
                    showToastTips(zfwxWap18, url, null);
                }
                // An order callback counts only when no quickpay or cashier-login marker is
                // present. sdkVersion == 0 means the URL starts with the SDK base address.
                if (zfb_callback != -1 && quickpayAlipayResult == -1
                        && shengpayResult == -1 && ac == -1) {
                    if (callBack_result != -1) {
                        // For "...zfb_callback-cporderid-AB12&out_trade_no=9" the first split
                        // leaves "AB12&out_trade_no=9" and the second leaves "AB12". Without
                        // "&out_trade_no=", parts[0] is the whole rest of the URL.
                        String[] strArray = url
                                .split("zfb_callback-cporderid-");
                        String[] parts = strArray[1].split("&out_trade_no=");
                        String callbackCporderid = parts[0];
                        showToastTips(paySuccess, callbackCporderid, null);
                    } else if (sdkVersion == 0) {

                        showToastTips(payFailure, null, null);
                    }
                }
                // Any URL containing ".apk" is handed to DownloadFile rather than loaded; a return
                // of -1 means the download could not start.
                if (position != -1) {
                    showProgress();
                    DownloadFile downfile = DownloadFile
                            .getInstance(mContext);
                    downfile.setOnDownloadListener(new DownloadFile.OnDownloadListener() {

                        @Override
                        public void onProgress(int size) {
                            updateProgress(size);
                        }

                        @Override
                        public void onComplete() {
                            hideProgress();
                        }
                    });
                    long downloadId = downfile.download(mActivity, url);
                    if (downloadId == -1) {
                        ToastUtil.showShortToast(mContext, MResource
                                .getStringByString(mActivity,
                                        "game_sdk_win_tool_down_error"));
                    } else {
                        // The file name shown is the text between the last "/" and the first
                        // ".apk": ".../files/game.apk" gives "game", then ".apk" is added back.
                        String result = url.substring(
                                url.lastIndexOf("/") + 1,
                                url.indexOf(".apk"));
                        result += ".apk";
                        ToastUtil.showShortToast(mContext, MResource
                                        .getStringByString(mActivity,
                                                "game_sdk_win_tool_down_ing")
                                        + " " + result
                        );
                    }
                    // Runs as soon as download() returns, whatever the listener's onComplete does
                    // later.
                    hideProgress();
                } else if (code != -1) { // 授权登录
                    if (state != -1) {
                        // Takes the text from just after "code=" up to the character before
                        // "state=": "?code=XYZ&state=1" gives "XYZ", because state - 1 points at
                        // the '&'.
                        String accessCode = url.substring(code + 5, state - 1);
                        if (!oauthQQ) {
                            try {
                                MarketAPI.oauthQQ(mContext,
                                        ToolBarWebPopWindowFloat_old.this, URLEncoder
                                                .encode(GMcenter.getConfigInfo()
                                                        .getQQ_APPID(), "UTF-8"),
                                        GMcenter.getConfigInfo()
                                                .getQQ_APPSECRET(),
                                        "authorization_code", URLEncoder
                                                .encode("http://sdkapi.example/sdkapi.php?sdkversion=5.68"
                                                        + "?ac=qqlogin", "UTF-8"),
                                        accessCode
                                );
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // Set even when encoding fails, so a later callback does not retry
                            // until onSuccess or onError clears the flag.
                            oauthQQ = true;
                        }
                    } else {
                        if (!oauthWb) {
                            try {
                                // Without a state parameter, everything after "code=" is taken as
                                // the Sina code, and it is URL-encoded before being sent.
                                String sinaCode = url.substring(code + 5);
                                MarketAPI.oauthWb(
                                        mContext,
                                        ToolBarWebPopWindowFloat_old.this,
                                        URLEncoder.encode(GMcenter
                                                        .getConfigInfo().getSINA_APPID(),
                                                "UTF-8"),
                                        URLEncoder
                                                .encode(GMcenter
                                                                .getConfigInfo()
                                                                .getSINA_APPSECRET(),
                                                        "UTF-8"), URLEncoder
                                                .encode("authorization_code",
                                                        "UTF-8"),
                                        "http://sdkapi.example/sdkapi.php?sdkversion=5.68",
                                        URLEncoder.encode(
                                                sinaCode, "UTF-8")

                                );

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            oauthWb = true;
                        }
                    }
                } else if (quickpayAlipayResult != -1 || shengpayResult != -1
                        || heepayResult != -1 || heepayZfbResult != -1 ||
                        qpCard18Result != -1) { // 直连支付地址不在本页加载
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Shows a network-error toast, then replaces the page with the plain errorHtml
                // text.
                ToastUtil.showShortToast(mContext, MResource
                        .getStringByString(mActivity,
                                "game_sdk_win_tool_networkerr"));
                view.loadData(errorHtml, "text/html", "UTF-8");
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // 证书无效时不继续加载
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return super.shouldOverrideKeyEvent(view, event);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // Also watches sub-resource loads for a QQ callback, so a code that arrives this
                // way still starts the exchange; the oauthQQ flag keeps this path and
                // shouldOverrideUrlLoading from both sending a request for the same code.
                int code = url.indexOf("code=");
                int state = url.indexOf("state=");
                if (code != -1) {
                    if (state != -1) {
                        String accessCode = url.substring(code + 5, state - 1);
                        if (!oauthQQ) {
                            try {
                                MarketAPI
                                        .oauthQQ(mContext,
                                                ToolBarWebPopWindowFloat_old.this, URLEncoder
                                                        .encode(GMcenter
                                                                        .getConfigInfo()
                                                                        .getQQ_APPID(),
                                                                "UTF-8"),
                                                GMcenter.getConfigInfo()
                                                        .getQQ_APPSECRET(), URLEncoder
                                                        .encode("authorization_code",
                                                                "UTF-8"), URLEncoder
                                                        .encode("http://sdkapi.example/sdkapi.php?sdkversion=5.68"
                                                                        + "?ac=qqlogin",
                                                                "UTF-8"), accessCode
                                        );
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

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shows the spinner and the bar at the start of every page; onPageFinished hides
                // both.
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
            public void doUpdateVisitedHistory(WebView view, String url,
                                               boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // Clears history after the first recorded entry, so the back area cannot return to
                // pages loaded before it.
                if (needClearHistory) {
                    needClearHistory = false;
                    webView.clearHistory();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Chrome progress runs 0–100, which matches the max of 100 set in showProgress.
                updateProgress(newProgress);
            }
        });
        // The shared views may still belong to a previous tree, so they are detached before being
        // added here. RelativeLayout draws later children on top, so the spinner and bar appear
        // above the web content.
        Utils.removeParentView(webView);
        Utils.removeParentView(menu);
        Utils.removeParentView(linearlayout);
        Utils.removeParentView(progressBar);
        Utils.removeParentView(downloadProgressBar);
        linearlayout.addView(webView);
        rootLayout.addView(menu);
        rootLayout.addView(linearlayout);
        rootLayout.addView(progressBar);
        rootLayout.addView(downloadProgressBar);
        return rootLayout;
    }

    /**
     * 新浪授权登录
     *
     * @param uid         新浪用户id
     * @param accessToken
     */
    private void requestThirdAuthLogin(String uid, String accessToken) {
        // A null uid does nothing. The token is saved as both "p" and "sessionid" in the "abc"
        // preferences, so the next createWebViewUrl sends it as the session id. commit writes
        // synchronously, before the popup closes and checkLogin runs.
        if (null != uid) {
            gMcenter.setLoginType("2");
            gMcenter.setUsername("s_" + uid);
            SharedPreferences setting = mContext.getSharedPreferences("abc",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = setting.edit();
            editor.putString("p", accessToken);
            editor.putString("sessionid", accessToken);
            editor.putString("u", "sina_" + uid);
            editor.putString("logintype", "2");
            editor.commit();
            if (null != mPopupWindow) {
                mPopupWindow.dismiss();
            }
            gMcenter.checkLogin();
        }
    }

    /**
     * QQ授权登录
     *
     * @param openid      QQ用户id
     * @param accessToken
     */
    private void requestQQAuthLogin(String openid, String accessToken) {
        // openid must be at least 12 characters, because substring(0, 12) requires it; GMcenter
        // gets the full id, while the preferences store only its first 12 characters.
        if (null != openid) {
            gMcenter.setLoginType("3");
            gMcenter.setUsername("qq_" + openid);
            SharedPreferences setting = mContext.getSharedPreferences("abc",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = setting.edit();
            editor.putString("p", accessToken);
            editor.putString("sessionid", accessToken);

            editor.putString("u", "qq_" + openid.substring(0, 12));
            editor.putString("logintype", "3");
            editor.commit();
            if (null != mPopupWindow) {
                mPopupWindow.dismiss();
            }
            gMcenter.checkLogin();
        }
    }

    /**
     * 自定义后退按钮替换webview默认回退按钮
     */
    private void goback() {
        // Goes back in web history first. Only at the first page does it close the popup, notify
        // the listener explicitly and block onShow from re-showing.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
                if (onDismissListener != null) {
                    onDismissListener.onDismiss();
                }
                canShow = false;
            }
        }
    }

    /**
     * 关闭视图
     */
    private void dodismiss() {
        // Clearing canShow keeps onShow from reopening a popup the user closed.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            canShow = false;
        }
    }

    /**
     * 显示进度
     */
    private void showProgress() {
        // The max is reset to 100 here so that both page progress and download progress map
        // straight onto the bar.
        progressBar.setVisibility(View.VISIBLE);
        downloadProgressBar.setMax(100);
        downloadProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * 更新进度
     */
    private void updateProgress(int percent) {
        downloadProgressBar.setProgress(percent);
    }

    /**
     * 隐藏进度
     */
    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        downloadProgressBar.setVisibility(View.GONE);
    }

    /**
     * 开启一个外部窗口
     */
    private void startActivity(Context context, String url) {
        // Builds a plain ACTION_VIEW intent for the URL and starts it from the given context.
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * 授权获取access_token请求成功后的回调
     */
    @Override
    public void onSuccess(int pId, Object pResult) {

        // Dispatches on the MarketAPI action id. Each case first clears its in-flight flag, so a
        // later callback code can be exchanged again.
        switch (pId) {

            case MarketAPI.ACTION_OAUTH_WEIBO: // 新浪认证(获取access_token)
                oauthWb = false;

                if (pResult != null && pResult.toString().length() > 0) {
                    String json = pResult.toString();
                    if (json != null) {
                        // The Sina reply is JSON. Token, expiry and uid are saved in a preferences
                        // file named uid + "_sina", then a thirdAuthLogin message is posted with
                        // uid first and token second.
                        if (json.indexOf("access_token") != -1) {
                            JSONObject authorizationJson;
                            try {
                                authorizationJson = new JSONObject(json);
                                String accessToken = authorizationJson
                                        .getString("access_token");
                                String expires_in = new JSONObject(json)
                                        .getString("expires_in");
                                String uid = new JSONObject(json)
                                        .getString("uid");

                                SharedPreferences setting = mContext
                                        .getSharedPreferences(uid + "_sina",
                                                Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = setting.edit();
                                editor.putString("access_token", accessToken);
                                editor.putString("expires_in", expires_in);
                                editor.putString("uid", uid);
                                editor.commit();
                                // 获取uid
                                if (uid != null) {
                                    showToastTips(thirdAuthLogin, uid, accessToken);
                                } else {

                                    // payFailed has no case in handleMessage, so these failure
                                    // posts change nothing on screen.
                                    mHandler.sendEmptyMessage(payFailed);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {

                            mHandler.sendEmptyMessage(payFailed);
                        }
                    } else {

                        mHandler.sendEmptyMessage(payFailed);
                    }
                } else {

                    mHandler.sendEmptyMessage(payFailed);
                }
                break;
            case MarketAPI.ACTION_OAUTH_QQ: // QQ认证(获取access_token)
                oauthQQ = false;
                if (pResult != null && pResult.toString().length() > 0) {
                    try {
                        String json = pResult.toString();
                        if (json != null) {
                            // The QQ token reply is form-encoded, as in
                            // "access_token=AB&expires_in=90&refresh_token=C": +13 skips
                            // "access_token=" and +12 skips "&expires_in=", giving "AB" and "90".
                            // If either later marker is missing, substring throws and the catch
                            // below posts payFailed.
                            int access_token_a = json.indexOf("access_token");
                            int expires_in_a = json.indexOf("&expires_in=");
                            int refresh_token_a = json.indexOf("&refresh_token=");
                            if (access_token_a != -1) {
                                access_token = json.substring(
                                        access_token_a + 13, expires_in_a);
                                String expires_in = json.substring(
                                        expires_in_a + 12, refresh_token_a);
                                // Sends the second request, which fetches the openid for this
                                // token; its result comes back as ACTION_ACCESS_TOKEN_QQ.
                                if (!accessTokenQQ) {
                                    MarketAPI.accessTokenQQ(mContext,
                                            ToolBarWebPopWindowFloat_old.this, access_token);
                                    accessTokenQQ = true;
                                }
                                SharedPreferences setting = mContext
                                        .getSharedPreferences("qq_" + null,
                                                Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = setting
                                        .edit();
                                editor.putString("access_token", access_token);
                                editor.putString("expires_in", expires_in);
                                editor.putString("openid", null);
                                editor.commit();
                            } else {
                                mHandler.sendEmptyMessage(payFailed);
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

            case MarketAPI.ACTION_ACCESS_TOKEN_QQ: // QQ根据access_token获取用户信息
                accessTokenQQ = false;
                if (pResult != null && pResult.toString().length() > 0) {
                    String json = pResult.toString();
                    // The reply is wrapped as callback( {...} );. The wrapper and every space are
                    // stripped to leave plain JSON, then the openid is posted together with the
                    // token saved from the previous step.
                    if (json.indexOf("callback") != -1) {
                        json = json.replace("callback(", "");
                        json = json.replace(");", "");
                        json = json.replace(" ", "");
                        try {
                            String openid = new JSONObject(json)
                                    .getString("openid");
                            if (openid != null) {
                                showToastTips(qqAuthLogin, openid, access_token);
                            } else {
                                mHandler.sendEmptyMessage(payFailed);
                            }
                        } catch (JSONException e) {
                            mHandler.sendEmptyMessage(payFailed);
                            e.printStackTrace();
                        }
                    } else {
                        mHandler.sendEmptyMessage(payFailed);
                    }
                } else {
                    mHandler.sendEmptyMessage(payFailed);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 授权获取access_token请求失败后的回调
     */
    @Override
    public void onError(int pId, int pError) {
        // Only the QQ flags are cleared here; oauthWb is cleared only when a Sina result arrives
        // in onSuccess.
        switch (pId) {
            case MarketAPI.ACTION_OAUTH_QQ:
                oauthQQ = false;
                break;
            case MarketAPI.ACTION_ACCESS_TOKEN_QQ:
                accessTokenQQ = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void onShow() {

        // Re-shows only when a popup exists, was not closed by the user and has a page kind.
        // Inside a PayActivity only "pay" pages come back; elsewhere only non-pay pages do. The
        // WebView is resized first to fit the current orientation.
        if ((mPopupWindow != null && canShow) && act != null) {
            if (mActivity instanceof PayActivity) {
                if (act.equals("pay")) {
                    refreshView();
                    if (!mPopupWindow.isShowing()) {
                        mPopupWindow.showAtLocation(windowView,
                                Gravity.CENTER, 0, 0);

                    }
                }
            } else {
                if (!act.equals("pay")) {
                    refreshView();
                    if (!mPopupWindow.isShowing()) {
                        mPopupWindow.showAtLocation(windowView,
                                Gravity.CENTER, 0, 0);

                    }
                }
            }
        }
    }

    @Override
    public void onHide() {
        // Closes the popup and clears the static instance; a caller still holding this object can
        // show it again through setParam.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        if (instance != null) {
            instance = null;
        }
    }

}
