/*
 * Builds and shows a scaled login popup over the host activity, with username and password fields,
 * a dropdown of accounts saved through SpModel, find-password and register links, and optional
 * third-party icons. The constructor loads the saved accounts into the list adapter, then posts
 * createPopWindow to a Handler, so initUI builds the view tree after the constructor returns. The
 * login button sends an encoded request through MarketAPI.checkLogin with this object as listener.
 * onSuccess decodes the reply, and getSessionId stores the session and posts to mHandler, whose
 * success branch saves the account and closes the window. isLoggingIn blocks repeat requests until
 * onSuccess or onError clears it.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnedor.sdk.base.info.ClientInfo;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.listener.LoginListener;
import com.belnedor.sdk.listener.PopWindowInterface;
import com.belnedor.sdk.ui.TipToast;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MD5;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.OverlayPermissionCompat;
import com.belnedor.sdk.util.ProgressDialogUtil;
import com.belnedor.sdk.util.ScreenInfo;
import com.belnedor.sdk.util.TextUtil;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.Utils;
import com.belnedor.sdk.util.postaction.PostAction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

//登录的弹出窗口，里面提供账号和密码输入框以及注册和找回密码及第三方登录功能
public class LoginPopWindow implements PopWindowInterface, ApiAsyncTask.ApiRequestListener {
    /**
     * Host activity, used as the context for every view, resource lookup and SpModel read or write
     * in this class.
     */
    private Activity mActivity;
    /**
     * Null until the posted runnable in showWindow runs createPopWindow; finish sets it back to
     * null.
     */
    private PopupWindow mPopupWindow;
    private String mUserName;
    private String mPwd;
    /**
     * When true, the constructor prefills both fields with the last username and password saved by
     * the success branch of mHandler.
     */
    private boolean autoLogin;
    private EditText editusername;
    private EditText editpassword;
    private ListView listAccounts;//账号下来框中的列表
    private LinearLayout linearUserList;//账号的下来框
    /**
     * linear12 is added empty to the root layout in initUI, between the form panel and the
     * dropdown.
     */
    private LinearLayout linear11, linear12;
    private LoginListener mLoginListener;
    private ConfigInfo configInfo;
    /**
     * linearUserListParams stays attached to linearUserList, so showAccountList can move the
     * dropdown by changing its margins in place.
     */
    private RelativeLayout.LayoutParams baseWindowParams, linearUserListParams;
    private WebView webView;
    private ProgressBar progressBar, downloadProgressBar;
    /**
     * The layout is drawn in a 748 by 580 design space, and every pixel size is multiplied by
     * scale; for example, scale 1.5 gives a 1122 by 870 popup.
     */
    private int designWidth = 748;
    private int designHeight = 580;
    private float scale;
    private ArrayList<String> accounts;//存储当前手机上的保存的账号信息
    /**
     * Set after checkLogin is sent and cleared only in onSuccess or onError for
     * ACTION_CHECK_LOGIN; while it is true, login clicks do nothing.
     */
    private boolean isLoggingIn;

    /**
     * Equals the ERROR case (-1) in mHandler, so a reply whose code is not 1 takes the failure
     * path.
     */
    final private int ERROR_PWD_OR_NAME = -1;

    /**
     * autoLogin is a boxed Boolean assigned to a primitive field, so passing null throws
     * NullPointerException at the assignment.
     */
    public LoginPopWindow(Activity mActivity, Boolean autoLogin, String uname, String pwd,
                          LoginListener loginListener, ConfigInfo configInfo) {
        // Repeats the field initializer values; designWidth and designHeight must be set before
        // scale-based sizes are computed.
        this.designWidth = 748;
        this.designHeight = 580;

        this.mUserName = uname;
        this.mPwd = pwd;
        this.mActivity = mActivity;
        this.autoLogin = autoLogin;
        // The views are created here rather than in initUI, so the prefill below and loadData can
        // use them before the posted initUI configures and attaches them.
        this.editusername = new EditText(mActivity);
        this.editpassword = new EditText(mActivity);
        this.listAccounts = new ListView(mActivity);
        this.linearUserList = new LinearLayout(mActivity);
        this.linear11 = new LinearLayout(mActivity);
        this.linear12 = new LinearLayout(mActivity);
        this.mLoginListener = loginListener;
        this.configInfo = configInfo;
        this.webView = new WebView(mActivity);
        progressBar = new ProgressBar(mActivity);
        downloadProgressBar = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);

        // Scale factor from ScreenInfo; every design-space number below is multiplied by it.
        this.scale = ScreenInfo.getInstance().getScale(mActivity);
        this.mPopupWindow = null;

        //获取本地保存的账号信息
        accounts = new ArrayList<String>();
        // Saved accounts are read from keys "username_0" to "username_(n-1)"; for example, 3 saved
        // users read username_0, username_1 and username_2. The index must match the "password_i"
        // keys used in dropdownUsernameSelected and the success branch.
        int userNums = SpModel.getUserNums(mActivity);
        for (int i = 0; i < userNums; i++) {
            accounts.add(SpModel.getUserNameByUser(mActivity, "username_" + i));
        }
        // Only sets an adapter when at least one account exists; with none, the list stays empty.
        loadData();

        // Both branches show the window; autoLogin only adds the prefill. Because showWindow posts
        // its work, setText here runs before initUI styles the same EditText objects, and the text
        // survives. setSelection puts the cursor after the last character.
        if (autoLogin) {
            showWindow();
            this.editusername.setText(SpModel.getUserName(mActivity));
            this.editpassword.setText(SpModel.getPassword(mActivity));
            editusername.setSelection(editusername.getText().length());
        } else {
            showWindow();
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the constructor must run on a thread
     * that has one, normally the UI thread. Posting delays the popup until the current message
     * finishes.
     */
    private void showWindow() {
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                createPopWindow(mActivity);
            }
        });
    }

    /**
     * An existing window is dismissed and then shown again without rebuilding its views; initUI
     * runs only when no window exists yet. The size is the design size times scale, matching the
     * root layout from initUI.
     */
    private void createPopWindow(Context context) {
        if (mPopupWindow != null)
            mPopupWindow.dismiss();

        if (mPopupWindow == null) {
            View layout = initUI();
            mPopupWindow = new PopupWindow(layout, (int) (this.designWidth * this.scale), (int) (this.designHeight * this.scale));
        }
        // A focusable popup can take keyboard input for the two EditTexts and receive key events.
        mPopupWindow.setFocusable(true);

        // Taps outside the popup do not dismiss it; it closes only through the dismiss calls in
        // this class.
        mPopupWindow.setOutsideTouchable(false);
        // The keyboard resizes the popup's window rather than covering the input fields.
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The animation style id is looked up by name through MResource, like every other resource
        // in this class.
        mPopupWindow.setAnimationStyle(MResource.getIdByName(mActivity, "style", "game_sdk_PopupAnimation"));
        mPopupWindow.update();

        // A new TextView is passed as the parent view; with Gravity.CENTER and zero offsets, the
        // popup is centred.
        View rootview = new TextView(mActivity);
        Utils.E("createPopWindow" + "  " + mActivity.toString());
        mPopupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
    }

    /**
     * Builds the tree. The root rl holds linear1 (title row linear2 and form container linear4),
     * an empty linear12, and the account dropdown, which is added last so it draws over the form.
     * All click handling is wired here, so the returned view is complete.
     */
    private View initUI() {
        float btnwidth = 660;//手机账号和密码输入框以及登录按钮宽度
        float btnheight = 72;//手机账号和密码输入框以及登录按钮的高度

        RelativeLayout rl = new RelativeLayout(mActivity);
        // The root is exactly the popup size, so absolute margins set in showAccountList line up
        // with window coordinates.
        rl.setLayoutParams(new RelativeLayout.LayoutParams((int) (this.designWidth * this.scale), (int) (this.designHeight * scale)));

        //linear1是整个登录内容窗口，里面有登录标题，包括各个元素，以及最下面一行的关于注册以及第三方登录那儿
        BasePopBackground linear1 = new BasePopBackground(mActivity, this.scale, false, false, true, this);
        // 580 is the same value as designHeight, so the panel fills the popup's full height.
        baseWindowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (580 * this.scale));
        linear1.setLayoutParams(baseWindowParams);

        RelativeLayout.LayoutParams topParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        //linear2表示顶头的“登录账号”这一行
        LinearLayout linear2 = new LinearLayout(mActivity);
        linear2.setLayoutParams(topParam);
        // Orientation 0 is LinearLayout.HORIZONTAL.
        linear2.setOrientation(0);
        // The margin is set after setLayoutParams; it still takes effect because the same params
        // object is attached and is read at layout time.
        topParam.topMargin = (int) (48 * this.scale);//账户模块顶部与窗口顶部之间的距离
        linear2.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView textviewtitle = new TextView(mActivity);
        textviewtitle.setTextColor(Color.WHITE);
        textviewtitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_login_loginacc"));
        textviewtitle.getPaint().setFakeBoldText(true);
        textviewtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48 * this.scale);//设置字体的大小
        linear2.addView(textviewtitle);

        //下面这个linear4是布局，linear5 linear6 linear7 是布局上的元素，因为是标准布局所有代码显得啰嗦一些
        RelativeLayout.LayoutParams middleParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout linear4 = new LinearLayout(mActivity);
        linear4.setLayoutParams(middleParam);
        linear4.setOrientation(0);
        middleParam.topMargin = (int) (144 * this.scale);//账户模块与中间内容之间的距离（账户模块顶部与“登录”按钮之间的距离
        linear4.setGravity(Gravity.CENTER);

        // Each of the three form rows is 660 by 72 design units.
        LinearLayout.LayoutParams accountParam = new LinearLayout.LayoutParams((int) (btnwidth * this.scale), (int) (btnheight * this.scale));
        LinearLayout linear5 = new LinearLayout(mActivity);
        linear5.setLayoutParams(accountParam);
        linear5.setOrientation(0);

        // One Drawable instance is shared as the background of both input rows and of the password
        // field.
        Drawable inputBox = mActivity.getResources().getDrawable(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox"));
        Utils.setBackground(linear5, inputBox);
        linear5.setGravity(Gravity.CENTER);

        //这以下三行目前与代码无关，去掉加了也没有区别
        LinearLayout.LayoutParams accountImageParam = new LinearLayout.LayoutParams((int) (33 * this.scale), (int) (30 * this.scale));
        accountImageParam.leftMargin = (int) (8 * this.scale);
        accountImageParam.gravity = Gravity.CENTER_VERTICAL;
        // The 600-unit username field plus the 60-unit dropdown button added later fill the
        // 660-unit row.
        LinearLayout.LayoutParams accountInputParam = new LinearLayout.LayoutParams((int) (600 * this.scale),
                (int) (72 * this.scale));
        accountInputParam.bottomMargin = 0;
        accountInputParam.topMargin = 0;
        accountInputParam.gravity = Gravity.CENTER;

        //设置editusername编辑框的属性
        editusername.setPadding((int) (24 * this.scale), 0, 0, 0);
        editusername.setLayoutParams(accountInputParam);
        editusername.setHint(MResource.getStringByString(mActivity, "game_sdk_win_login_account"));
        editusername.setHintTextColor(Color.GRAY);
        editusername.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * this.scale);
        editusername.setTextColor(mActivity.getResources().getColor(MResource.getIdByName(mActivity, "color", "game_sdk_black")));

        editusername.setSingleLine(true);
        Utils.setBackground(editusername);
        editusername.setGravity(Gravity.CENTER_VERTICAL);
        //这个是linear5里面的用户名输入框
        linear5.addView(editusername);

        LinearLayout.LayoutParams password = new LinearLayout.LayoutParams((int) (btnwidth * this.scale), (int) (btnheight * this.scale));
        LinearLayout linear6 = new LinearLayout(mActivity);
        password.topMargin = (int) (36 * this.scale);//密码输入框顶部跟用户名输入框底部的距离
        linear6.setLayoutParams(password);
        linear6.setOrientation(0);

        Utils.setBackground(linear6, inputBox);

        linear6.setGravity(Gravity.CENTER_VERTICAL);

        //下面三行目前看来只起到一个设置密码输入框大小的作用
        LinearLayout.LayoutParams passwordInputParam = new LinearLayout.LayoutParams((int) (btnwidth * this.scale), (int) (72 * this.scale));
        passwordInputParam.bottomMargin = 0;
        passwordInputParam.topMargin = 0;
        passwordInputParam.gravity = Gravity.CENTER;

        //设置editpassword密码编辑框的属性
        editpassword.setPadding((int) (24 * this.scale), 0, 0, 0);
        editpassword.setLayoutParams(passwordInputParam);
        editpassword.setHint(MResource.getStringByString(mActivity, "game_sdk_win_login_pass"));
        editpassword.setHintTextColor(Color.GRAY);
        editpassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * this.scale);
        editpassword.setTextColor(mActivity.getResources().getColor(MResource.getIdByName(mActivity, "color", "game_sdk_black")));

        editpassword.setSingleLine(true);
        editpassword.setGravity(Gravity.CENTER_VERTICAL);

        Utils.setBackground(editpassword, inputBox);

        // The password variation masks typed characters.
        editpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        editpassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (s.length() <= 0) {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                }
            }
        });

        linear6.addView(editpassword);

        //设置“账号列表”按钮，同样这三行目前看来只起到一个设置账号列表按钮大小的作用
        LinearLayout.LayoutParams accountListParam = new LinearLayout.LayoutParams((int) (60 * this.scale),
                (int) (72 * this.scale));
        accountListParam.gravity = Gravity.CENTER_VERTICAL;
        // The dropdown toggle sits to the right of the username field in the same row, linear5.
        Button btnAccountList = new Button(mActivity);
        btnAccountList.setTextColor(Color.GREEN);
        btnAccountList.setLayoutParams(accountListParam);
        linear5.addView(btnAccountList);

        btnAccountList.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_accountlist"));
        // Toggles the saved-account dropdown; showAccountList also repositions it each time it
        // opens.
        btnAccountList.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (linearUserList.getVisibility() == View.VISIBLE) {
                    hideAccountList();
                } else {
                    showAccountList();
                }
            }
        });

        //同样，这三行代码目前看来只起到一个设置“登录”按钮大小的作用
        LinearLayout.LayoutParams loginParam = new LinearLayout.LayoutParams((int) (btnwidth * this.scale), (int) (btnheight * this.scale));
        LinearLayout linear7 = new LinearLayout(mActivity);
        loginParam.topMargin = (int) (36 * this.scale);//“登录”按钮顶部与密码输入框之间的距离
        linear7.setLayoutParams(loginParam);
        linear7.setOrientation(LinearLayout.HORIZONTAL);
        linear7.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_login"));
        linear7.setGravity(Gravity.CENTER_VERTICAL);

        //同样这三行代码目前看来只起到一个设置“登录”按钮大小的作用，设置登录文字按钮
        LinearLayout.LayoutParams loginButtonParam = new LinearLayout.LayoutParams((int) (btnwidth * this.scale), (int) (btnheight * this.scale));
        loginButtonParam.bottomMargin = 0;
        loginButtonParam.topMargin = 0;
        loginButtonParam.gravity = Gravity.CENTER;
        Button btnLogin = new Button(mActivity);
        btnLogin.setLayoutParams(loginButtonParam);
        btnLogin.setText(MResource.getStringByString(mActivity, "game_sdk_win_login_login"));
        btnLogin.setTextColor(Color.WHITE);
        btnLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * this.scale);
        btnLogin.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox2"));
        btnLogin.setSingleLine(true);
        btnLogin.setGravity(Gravity.CENTER);
        btnLogin.setPadding(0, 0, 0, 0);
        btnLogin.getPaint().setFakeBoldText(true);
        linear7.addView(btnLogin);

        LinearLayout.LayoutParams linear9Param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linear9Param.gravity = Gravity.CENTER_HORIZONTAL;

        //下面的代码将linear5 linear6 linear7添加到linear9中，竖着排
        LinearLayout linear9 = new LinearLayout(mActivity);
        linear9.setLayoutParams(linear9Param);
        linear9.setOrientation(LinearLayout.VERTICAL);//设置为vertical为linear9中的组件竖着排列，为horizontal为linear9中的组件横着排列
        linear9.addView(linear5);//第一行为用户名输入内容框
        linear9.addView(linear6);//第二行为密码输入内容框
        linear9.addView(linear7);//第三行为登录按钮

        // linear10 is the bottom row, holding the find-password link, optional third-party icons
        // and the register links, from left to right.
        LinearLayout.LayoutParams lastParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lastParam.topMargin = (int) (56 * this.scale);//“忘记密码和账号差”以及注册那一行距密码输入框以及登陆按钮的距离
        LinearLayout linear10 = new LinearLayout(mActivity);
        linear10.setLayoutParams(lastParam);
        linear10.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams findPwdParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (60 * this.scale));
        findPwdParam.bottomMargin = 0;
        findPwdParam.topMargin = 0;
        findPwdParam.gravity = Gravity.CENTER;
        TextView tv1 = new TextView(mActivity);
        tv1.setLayoutParams(findPwdParam);
        tv1.setText(MResource.getStringByString(mActivity, "game_sdk_win_login_forgetpassandacc"));
        tv1.getPaint().setFakeBoldText(true);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * this.scale);
        tv1.setTextColor(Color.rgb(5, 117, 251));
        tv1.setPadding(0, 0, 0, 0);
        linear10.addView(tv1);

        // Dismisses this window and opens FindPasswordPopWindow; nothing here reopens the login
        // window afterwards.
        tv1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                new FindPasswordPopWindow(mActivity);
            }
        });

        // The third-party icons depend on the global config from GMcenter, not on the configInfo
        // passed to the constructor.
        if (GMcenter.getConfigInfo().getTHIRDSTATUS() == 1) {
            LinearLayout.LayoutParams qqParam = new LinearLayout.LayoutParams((int) (50 * this.scale), (int) (50 * this.scale));
            qqParam.bottomMargin = 0;
            qqParam.topMargin = 0;
            qqParam.leftMargin = (int) (30 * this.scale);
            qqParam.gravity = Gravity.CENTER;
            ImageView qq = new ImageView(mActivity);
            qq.setLayoutParams(qqParam);
            qq.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_qq"));
            // For product id "1151", the window closes through closewindow2, which sends no cancel
            // callback, and ToolBarWebPopWindow_old opens with "qqlogin". Both permission branches
            // make the same call and differ only in the log text. Other products only get a toast.
            qq.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (ClientInfo.DefaultProductId != null && ClientInfo.DefaultProductId.equals("1151")) {
                        closewindow2();
                        if (OverlayPermissionCompat.check(mActivity) == true) {
                            Utils.E("ToolBarWebPopWindow new");
                            ToolBarWebPopWindow_old.getInstance(mActivity).setParam("qqlogin", new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    Utils.E("PopupWindow Close");
                                }
                            });
                        } else {
                            Utils.E("ToolBarWebPopWindow old");
                            //没有悬浮窗权限时，打开旧的网页登录框
                            ToolBarWebPopWindow_old.getInstance(mActivity).setParam("qqlogin", new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    Utils.E("PopupWindow Close");
                                }
                            });
                        }
                    } else {
                        ToastUtil.showShortToast(mActivity, "FaceBook");
                    }
                }
            });
            ImageView sina = new ImageView(mActivity);
            sina.setLayoutParams(qqParam);
            sina.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_sina"));
            // Same flow as the first icon, using the "sinalogin" mode.
            sina.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (ClientInfo.DefaultProductId.equals("1151")) {
                        closewindow2();
                        if (OverlayPermissionCompat.check(mActivity)) {
                            Utils.E("ToolBarWebPopWindow new");
                            ToolBarWebPopWindow_old.getInstance(mActivity).setParam("sinalogin", new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    Utils.E("PopupWindow Close");
                                }
                            });
                        } else {
                            Utils.E("ToolBarWebPopWindow old");
                            //没有悬浮窗权限时，打开旧的网页登录框
                            ToolBarWebPopWindow_old.getInstance(mActivity).setParam("sinalogin", new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    Utils.E("PopupWindow Close");
                                }
                            });
                        }
                    } else {
                        ToastUtil.showShortToast(mActivity, "Google Login");
                    }
                }
            });
            ImageView weixin = new ImageView(mActivity);
            weixin.setLayoutParams(qqParam);
            weixin.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_weixin"));
            // Checks that the messaging app's package is installed, then shows the loading dialog
            // and calls thirdPartyLogin("weixin"), which stops that dialog first. If the package
            // is missing, a toast is shown.
            weixin.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (Utils.isInstallApp(mActivity, "com.tencent.mm")) {
                        ProgressDialogUtil.startLoad(mActivity, "");
                        thirdPartyLogin("weixin");
                    } else {
                        ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_uninstalled_weixin"));
                    }
                }
            });

            // Only these two icons are added to the row.
            linear10.addView(qq);
            linear10.addView(sina);
        }

        TextView registerText = new TextView(mActivity);
        registerText.setLayoutParams(findPwdParam);
        registerText.setText(MResource.getStringByString(mActivity, "game_sdk_win_login_oneregister"));
        registerText.getPaint().setFakeBoldText(true);
        registerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * this.scale);
        registerText.setTextColor(Color.rgb(5, 117, 251));
        // With the two icons present, a 40-unit gap follows them; without them, a 240-unit gap
        // (240 px at scale 1) pushes the register links to the right.
        if (GMcenter.getConfigInfo().getTHIRDSTATUS() == 1) {
            registerText.setPadding((int) (40 * this.scale), 0, 0, 0);
        } else {
            registerText.setPadding((int) (240 * this.scale), 0, 0, 0);
        }
        // The one-click register link is added only when ISUSEONEREGISTER is 1, although its
        // listener is set either way.
        if (configInfo.getISUSEONEREGISTER() == 1) {
            linear10.addView(registerText);
        }

        registerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLOSEREG set to 1 blocks registration with a toast. Otherwise this window closes
                // and OneRegisterPopWindow opens with the same listener and config.
                if (configInfo.getCLOSEREG() == 1) {
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_closereg"));
                } else {
                    mPopupWindow.dismiss();
                    new OneRegisterPopWindow(mActivity, mLoginListener, configInfo);
                }
            }
        });

        TextView tv2 = new TextView(mActivity);
        LinearLayout.LayoutParams oneParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                (int) (60 * this.scale));
        tv2.setLayoutParams(oneParam);
        tv2.setText(MResource.getStringByString(mActivity, "game_sdk_win_login_fastregister"));
        tv2.getPaint().setFakeBoldText(true);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * this.scale);
        tv2.setTextColor(Color.rgb(5, 117, 251));
        tv2.setPadding((int) (36 * this.scale), 0, 0, 0);
        linear10.addView(tv2);

        tv2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (configInfo.getCLOSEREG() == 1) {
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_closereg"));
                } else {
                    mPopupWindow.dismiss();
                    // ISUSEPHONEREGISTER chooses phone registration or plain registration; both
                    // get the same listener and config.
                    if (configInfo.getISUSEPHONEREGISTER() == 1) {
                        new PhoneRegisterPopWindow(mActivity, mLoginListener, configInfo);
                    } else {
                        new RegisterPopWindow(mActivity, mLoginListener, configInfo);
                    }
                }
            }
        });

        // lastlinear8 stacks the form above the bottom row, and linear4 centres that block under
        // the title.
        LinearLayout.LayoutParams lastlinear8Param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout lastlinear8 = new LinearLayout(mActivity);
        lastlinear8.setLayoutParams(lastlinear8Param);
        lastlinear8.setOrientation(LinearLayout.VERTICAL);
        lastlinear8.addView(linear9);
        lastlinear8.addView(linear10);

        linear4.addView(lastlinear8);

        linear1.addView(linear2);
        linear1.addView(linear4);

        // CLOSELOGIN set to 1 blocks login. Empty fields give an error toast. Otherwise the
        // account's saved login type picks the request action, the request is encoded and sent
        // through checkLogin, and isLoggingIn stops repeat sends.
        btnLogin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (configInfo.getCLOSELOGIN() == 1) {
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_closelogin"));
                } else {
                    String uname = editusername.getText().toString();
                    String pwd = editpassword.getText().toString();

                    // getText().toString() does not return null, so in practice only an empty
                    // username or password triggers the error toast.
                    if (uname == null || uname.equals("") || pwd == null || pwd.equals("")) {
                        ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_loginerrorinfo"));
                    } else {
                        if (isLoggingIn == false) {
                            // The type is stored per user under "<name>_logintype"; for example,
                            // user "abc" reads "abc_logintype". A missing value defaults to "1".
                            String stype = SpModel.getLoginTypeByUser(mActivity, editusername.getText().toString() + "_logintype");
                            if (TextUtil.isEmpty(stype)) {
                                stype = "1";
                            }
                            String str = null;
                            // Type "1" maps to "login", "2" to "sinalogin", "3" to "qqlogin" and
                            // "4" to "wxlogin"; any other value falls back to "login". Every
                            // branch runs the JSON through Utils.toEncode and then URL-encodes it.
                            if (stype.equals("1")) {
                                //普通登录
                                str = Utils.getJsonInfo("login", mActivity, editusername.getText().toString(),
                                        editpassword.getText().toString(), configInfo);
                                // The single-argument URLEncoder.encode uses the platform default
                                // charset.
                                str = URLEncoder.encode(Utils.toEncode(str));
                            } else if (stype.equals("2")) {
                                //新浪登录
                                str = Utils.getJsonInfo("sinalogin", mActivity, editusername.getText().toString(),
                                        editpassword.getText().toString(), configInfo);
                                str = URLEncoder.encode(Utils.toEncode(str));
                            } else if (stype.equals("3")) {
                                //QQ登录
                                str = Utils.getJsonInfo("qqlogin", mActivity, editusername.getText().toString(),
                                        editpassword.getText().toString(), configInfo);
                                str = URLEncoder.encode(Utils.toEncode(str));
                            } else if (stype.equals("4")) {
                                //微信登录
                                str = Utils.getJsonInfo("wxlogin", mActivity, editusername.getText().toString(),
                                        editpassword.getText().toString(), configInfo);
                                str = URLEncoder.encode(Utils.toEncode(str));
                            } else {
                                str = Utils.getJsonInfo("login", mActivity, editusername.getText().toString(),
                                        editpassword.getText().toString(), configInfo);
                                str = URLEncoder.encode(Utils.toEncode(str));
                            }
                            // The loading dialog started here is stopped in onSuccess or onError.
                            ProgressDialogUtil.startLoad(mActivity, "");
                            MarketAPI.checkLogin(mActivity, LoginPopWindow.this, str);
                            isLoggingIn = true;
                        }
                    }
                }
            }
        });

        //下拉列表
        linearUserListParams = new RelativeLayout.LayoutParams((int) (600 * this.scale), RelativeLayout.LayoutParams.WRAP_CONTENT);
        linearUserList.setLayoutParams(linearUserListParams);
        linearUserList.setOrientation(LinearLayout.HORIZONTAL);
        linearUserList.setGravity(Gravity.CENTER);
        linearUserList.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_downwindow"));
        linearUserList.setVisibility(View.GONE);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        param.leftMargin = (int) (15 * this.scale);

        listAccounts.setLayoutParams(param);
        // A cache colour hint of 0 keeps the list from painting an opaque background while
        // scrolling.
        listAccounts.setCacheColorHint(0);
        linearUserList.addView(listAccounts);

        // Each row view is cast to TextView, so the adapter's rows must be TextViews. The
        // selection goes to mHandler as message 2018, whose branch calls dropdownUsernameSelected.
        listAccounts.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView textView = (TextView) view;
                CharSequence str = textView.getText();

                Message message = new Message();
                message.what = 2018;
                message.obj = str.toString();

                mHandler.sendMessage(message);
            }
        });

        // Adding linearUserList last puts it above linear1 in drawing order, so the dropdown
        // overlays the form.
        rl.addView(linear1);
        rl.addView(linear12);
        rl.addView(linearUserList);

        // v is always linear1 here, so any touch-down on the panel hides the dropdown. Returning
        // false lets the touch continue to its normal handling.
        linear1.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && v != editusername) {
                    hideAccountList();
                }

                return false;
            }
        });

        return rl;
    }

    /**
     * Row text size is 26 design units; with no saved accounts, no adapter is set.
     */
    private void loadData() {
        if (accounts != null && accounts.size() > 0) {
            listAccounts.setAdapter(new AccountListArrayAdapter(mActivity, this.scale * 26, accounts));
        }
    }

    /**
     * Created at field initialisation, so it runs on the constructing thread's Looper. It handles
     * 1 (posted by getSessionId), -1 (posted by onSuccess when code is not 1) and 2018 (dropdown
     * selection).
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            final int ERROR = -1;
            final int SUCCESS = 1;

            switch (msg.what) {
                case SUCCESS:
                    // The success path reads the EditText contents as they are when the message is
                    // handled, not the values captured when the request was sent.
                    GMcenter.getInstance(mActivity).setUsername(editusername.getText().toString());
                    mLoginListener.loginSuccessed("1");

                    //保存本次登陆的账号,
                    SpModel.setUserName(mActivity, editusername.getText().toString());
                    SpModel.setPassword(mActivity, editpassword.getText().toString());

                    //获取当前账户的登录类别
                    String logintype = SpModel.getLoginTypeByUser(mActivity, editusername.getText().toString() + "_logintype");
                    if (TextUtils.isEmpty(logintype)) {
                        logintype = "1";
                    }
                    // Saves the account's login type as the global type, with "1" when none was
                    // stored; getSessionId reports it through PostAction on the next login.
                    SpModel.setLoginType(mActivity, logintype);//保存全局变量
                    //add history account

                    boolean hasInput = false;
                    int userCount = 0;
                    //判断该账户是否保存过
                    if (accounts != null) {
                        userCount = accounts.size();
                        for (int i = 0; i < userCount; i++) {
                            if (accounts.get(i).equals(editusername.getText().toString())) {
                                SpModel.setPasswordByUser(mActivity, "password_" + i, editpassword.getText().toString());
                                hasInput = true;
                            }
                        }
                    }
                    if (!hasInput) {
                        SpModel.setUserNameByUser(mActivity, "username_" + userCount, editusername.getText().toString());
                        SpModel.setPasswordByUser(mActivity, "password_" + userCount, editpassword.getText().toString());
                        SpModel.setUserNums(mActivity, userCount + 1);
                    }

                    GMcenter.getInstance(mActivity).setIsLogin(1);
                    TipToast.getToast(mActivity).showAtTop(MResource.getStringByString(mActivity, "game_sdk_win_login_back") + SpModel.getUserName(mActivity));
                    if (mPopupWindow != null)
                        mPopupWindow.dismiss();

                    // When ISNOTIPS is empty, the tip popup opens if ISCHECK is 0, or if ISSHIMING
                    // is 0 and ISOPENSHIMING is above 1. When ISNOTIPS is set, the tip opens
                    // unless it equals "1".
                    String isnotips = GMcenter.getInstance(mActivity).getISNOTIPS();
                    if (TextUtil.isEmpty(isnotips)) {
                        int ischeck = configInfo.getISCHECK();
                        int isshiming = configInfo.getISSHIMING();
                        if (ischeck == 0 || (isshiming == 0 && configInfo.getISOPENSHIMING() > 1)) {
                            new LoginTipPopWindow(mActivity);
                        }
                    } else {
                        if (!isnotips.equals("1")) {
                            new LoginTipPopWindow(mActivity);
                        }
                    }

                    break;
                case ERROR:
                    // Failure goes through the same loginSuccessed callback with "-1", clears the
                    // stored session id, shows a toast and reports the failed login.
                    mLoginListener.loginSuccessed("-1");
                    SpModel.removeSessionId(mActivity);
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_login_fail"));
                    //统计登陆失败
                    PostAction.getInstance().onLogin("", "", false);
                    break;
                case 2018:
                    String str = (String) msg.obj;

                    dropdownUsernameSelected(str);
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * Fills the username, moves the cursor to the end and loads that account's saved password. The
     * loop keeps the last matching index, so duplicates [a, b, a] choose index 2. A name that is
     * not found leaves cid at 0 and loads password_0.
     */
    private void dropdownUsernameSelected(String selectusername) {
        this.editusername.setText(selectusername);
        this.editusername.setSelection(editusername.getText().length());
        //同时需要根据name，读取到本地的密码

        //注意断空
        int cid = 0;
        if (selectusername != "") {
            for (int i = 0; i < accounts.size(); i++) {
                if (accounts.get(i).equals(selectusername))
                    cid = i;
            }
        }
        this.editpassword.setText(SpModel.getPasswordByUser(mActivity, "password_" + cid));
        hideAccountList();
    }

    /**
     * Client for the WebView in createMyUi. Returning true from shouldOverrideUrlLoading stops the
     * WebView from following navigations itself. Load errors replace the page with fixed text, SSL
     * errors cancel the load, and page starts show the progress bars.
     */
    private class DialogWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView v, String url) {
            url.indexOf("code=");
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            view.loadData("Page not found !", "text/html", "UTF-8");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            //证书有误时不继续加载页面
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showProgress();
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

    }

    //新浪微博授权页面的地址
    public String createWebViewUrl() {
        return "https://api.weibo.com/oauth2/authorize?client_id="
                + GMcenter.getConfigInfo().getSINA_APPID()
                + "&response_type=code&redirect_uri=http://login.example/sdkapi.php?sdkversion=5.68";
    }

    /**
     * Builds a 500 by 400 scaled container with the WebView loading createWebViewUrl, a spinner
     * and a thin horizontal bar. The spinner margins mix the unscaled designWidth and designHeight
     * with scaled values; at scale 1.5 the left margin is (748 - 150) / 2 = 299 and the top margin
     * is (580 - 270) / 2 + 120 = 275.
     */
    public View createMyUi() {

        RelativeLayout inall = new RelativeLayout(mActivity);
        inall.setLayoutParams(new RelativeLayout.LayoutParams((int) (500 * this.scale), (int) (400 * this.scale)));


        RelativeLayout.LayoutParams linear1P1 = new RelativeLayout.LayoutParams((int) (100 * this.scale), (int) (100 * this.scale));
        progressBar.setLayoutParams(linear1P1);
        linear1P1.leftMargin = (this.designWidth - ((int) (100 * this.scale))) / 2;
        linear1P1.topMargin = ((this.designHeight - ((int) (180 * this.scale))) / 2) + (int) (80 * this.scale);

        RelativeLayout.LayoutParams linear2P1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (10 * this.scale));
        downloadProgressBar.setLayoutParams(linear2P1);
        // The horizontal bar spans the full width, 10 units tall, just below the top.
        linear2P1.topMargin = (int) (1 * this.scale);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new DialogWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(createWebViewUrl());
        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webView.setVisibility(View.INVISIBLE);

        //解决账号密码提示信
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);

        webView.setWebViewClient(new DialogWebViewClient());
        // Page load progress from 0 to 100 drives the horizontal bar, whose maximum showProgress
        // sets to 100.
        webView.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int progress) {
                updateProgress(progress);
            }
        });
        inall.addView(webView);

        inall.addView(progressBar);
        inall.addView(downloadProgressBar);

        return inall;
    }

    /**
     * Fields are read in order: code, sessionid, ischeck, isshiming, uid. A missing key throws
     * JSONException, which skips the rest and the analytics call but keeps any values already
     * read. For example, a reply without "uid" still stores the session with uid 0. Only code 1
     * stores the session, uid and check flags and posts SUCCESS to mHandler.
     */
    private void getSessionId(String str) {
        int code = 0;
        String sessionid = null;
        int uid = 0;
        int ischeck = 0, isshiming = 0;
        try {
            JSONObject jo = new JSONObject(str);
            code = jo.getInt("code");
            sessionid = jo.getString("sessionid");
            ischeck = jo.getInt("ischeck");
            isshiming = jo.getInt("isshiming");
            uid = jo.getInt("uid");
            PostAction.getInstance().onLogin(SpModel.getLoginType(mActivity), uid + "", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (code == 1) {
            SpModel.setSessionId(mActivity, sessionid);
            GMcenter.getInstance(mActivity).setUid(uid);
            GMcenter.getConfigInfo().setISCHECK(ischeck);
            GMcenter.getConfigInfo().setISSHIMING(isshiming);
            Message msg = new Message();
            msg.what = code;
            // The success branch in mHandler ignores obj and reads the EditText instead.
            msg.obj = SpModel.getUserName(mActivity);
            mHandler.sendMessage(msg);
        } else {
            //error
            Utils.E("first Login Error");
        }
    }

    /**
     * The back button does nothing in this window.
     */
    @Override
    public void backbuttonclick() {

    }

    private void hideAccountList() {
        if (linearUserList.getVisibility() == View.VISIBLE)
            linearUserList.setVisibility(View.GONE);
    }

    /**
     * Places the dropdown at the username field's window position, with its top 8 units above the
     * field's bottom edge so the two overlap. For example, a field at y=200 that is 72 tall, at
     * scale 1, gives a top margin of 264. The root fills the popup, so these margins line up with
     * those coordinates.
     */
    private void showAccountList() {
        int[] locationXY = new int[2];
        editusername.getLocationInWindow(locationXY);
        Utils.E("showAccountList" + locationXY.toString());
        locationXY[1] = locationXY[1] + editusername.getHeight() - (int) (8 * this.scale);
        linearUserListParams.leftMargin = locationXY[0];
        linearUserListParams.topMargin = locationXY[1];
        linearUserList.setVisibility(View.VISIBLE);
    }

    /**
     * Same positioning as showAccountList without changing visibility.
     */
    private void reLocalUserlist() {
        int[] locationXY = new int[2];
        editusername.getLocationInWindow(locationXY);
        locationXY[1] = locationXY[1] + editusername.getHeight() - (int) (8 * this.scale);
        linearUserListParams.leftMargin = locationXY[0];
        linearUserListParams.topMargin = locationXY[1];
    }

    /**
     * Reports the cancel through the listener held by GMcenter, not mLoginListener, and then
     * dismisses the window.
     */
    @Override
    public void closewindow() {
        GMcenter.getInstance(mActivity).getLoginListener().logcancelSuccessed("1");
        mPopupWindow.dismiss();
    }

    /**
     * Dismisses without any callback; the third-party icons use this before opening the web login
     * window.
     */
    public void closewindow2() {

        mPopupWindow.dismiss();
    }

    /**
     * Shows both the spinner and the horizontal bar, with the bar's maximum set to 100 to match
     * the WebChromeClient progress scale.
     */
    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        downloadProgressBar.setMax(100);
        downloadProgressBar.setVisibility(View.VISIBLE);
    }

    private void updateProgress(int progress) {
        downloadProgressBar.setProgress(progress);
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        downloadProgressBar.setVisibility(View.GONE);
    }

    /**
     * Only drops the reference and does not dismiss; the next createPopWindow then builds a new
     * PopupWindow through initUI.
     */
    public void finish() {
        mPopupWindow = null;
    }

    /**
     * The flag and loading dialog are cleared first, so they reset on every reply. A null or empty
     * result is ignored, and the network-error string only shows a toast. Code 1 goes to
     * getSessionId and sets up the float view if it is not added yet; any other code posts
     * ERROR_PWD_OR_NAME. Parse exceptions are only printed, so malformed JSON gives no toast and
     * no callback.
     */
    @Override
    public void onSuccess(int requestCode, Object result) {
        if (requestCode == MarketAPI.ACTION_CHECK_LOGIN) {
            isLoggingIn = false;
            ProgressDialogUtil.stopLoad();
            if (result != null && result.toString().length() > 0) {
                try {
                    if (result.toString().equals(MResource.getStringByString(mActivity, "game_sdk_win_net_error"))) {
                        ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_net_error"));

                        return;
                    }
                    String jsonString = Utils.jsonDecoder(result.toString());
                    if (new JSONObject(jsonString).getInt("code") == 1) {
                        getSessionId(jsonString);
                        if (FloatView.getInstance(mActivity).isAddFloatView() == false) {
                            FloatView.getInstance(mActivity).initParams();
                        }
                    } else {
                        Message msg = new Message();
                        msg.what = ERROR_PWD_OR_NAME;
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Clears the flag and loading dialog and reports a failed login to PostAction; no toast is
     * shown and mLoginListener is not called.
     */
    @Override
    public void onError(int requestCode, int errorCode) {
        if (requestCode == MarketAPI.ACTION_CHECK_LOGIN) {
            isLoggingIn = false;
            ProgressDialogUtil.stopLoad();
            //	統計網絡鏈接上報
            PostAction.getInstance().onLogin("", "", false);
        }
    }

    /**
     * Stops the loading dialog started by the caller. If the helper package is installed, its
     * activity is launched explicitly with a "sign" extra and the platform as "way", using request
     * code 1000, so the result goes to the host activity's onActivityResult. Otherwise the bundled
     * APK is copied into private storage and an install view is opened. The popup is dismissed in
     * both cases.
     */
    private void thirdPartyLogin(String platform) {
        ProgressDialogUtil.stopLoad();
        if (Utils.isInstallApp(mActivity, "com.cy.sdk.iwanhudong")) {
            ComponentName thirdPartyCmpName = new ComponentName("com.cy.sdk.iwanhudong", "com.cy.sdk.iwanhudong.MainActivity");
            Intent intent = new Intent();
            intent.setComponent(thirdPartyCmpName);
            // The "sign" extra is the MD5 of a fixed byte string built into the code.
            intent.putExtra("sign", MD5.toMd5("SIGN_KEY_PLACEHOLDER".getBytes()));
            intent.putExtra("way", platform);
            mActivity.startActivityForResult(intent, 1000);
            // The loading dialog stays up after the helper activity starts; nothing in this class
            // stops it on that path.
            ProgressDialogUtil.startLoad(mActivity, "");
        } else {
            try {
                // The APK is read from the classpath under /assets. If it is missing, the
                // exception is caught and printed, and the view intent below is still sent.
                InputStream is = mActivity.getClass().getResourceAsStream(
                        "/assets/MediatorSDK.apk");
                FileOutputStream fos = mActivity.openFileOutput(
                        "MediatorSDK.apk", Context.MODE_PRIVATE);
                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[1024];
                int count = 0;
                while ((count = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, count);
                }
                fos.flush();
                is.close();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This path equals the location openFileOutput wrote to, the app's private files
            // directory.
            File file = new File(mActivity.getFilesDir().getPath() + "/MediatorSDK.apk");
            Intent intent = new Intent();
            // NEW_TASK starts the package viewer in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            mActivity.startActivity(intent);
        }
        mPopupWindow.dismiss();
    }
}
