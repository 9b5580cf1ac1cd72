/*
 * Presents the SDK's login dialog and switches among three panels: a first-launch chooser, the
 * account/password form, and a three-second auto-login notice, chosen from flags saved through
 * SpModel. Each login route (password, stored visitor account, new guest registration, carrier
 * phone verification through JVerification, web-based social login, external helper app) sends a
 * request through MarketAPI with this fragment as the listener. onSuccess and onError clear the
 * shared isLoggingIn guard and pass replies to handleLogin. handleLogin saves session and account
 * data and posts a message to mHandler, which updates GMcenter, notifies the LoginListener, shows
 * follow-up notices and finishes the host activity. Most state lives in SpModel preferences and
 * the global ConfigInfo.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.listener.LoginListener;
import com.belnedor.sdk.ui.TipToast;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MD5;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ProgressDialogUtil;
import com.belnedor.sdk.util.SimUtils;
import com.belnedor.sdk.util.TextUtil;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.Utils;
import com.belnedor.sdk.util.antiaddiction.AntiAddictionImp;
import com.belnedor.sdk.util.postaction.PostAction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment hosting the login UI and also the ApiAsyncTask listener for every request it starts, so
 * each server reply comes back through onSuccess or onError below.
 */
public class LoginDialog extends DialogFragment implements ApiAsyncTask.ApiRequestListener {

    /**
     * Assigned in onCreateView before initView runs; every resource lookup and preference call in
     * this class needs it to be non-null.
     */
    private Activity mActivity;
    /**
     * Action code and payload of the last successful reply, recorded in onSuccess before the reply
     * is handled.
     */
    private Object requestObj;
    private int requestAction;

    /**
     * 登录页面的显示类型
     */
    public static final int FIRST_OPEN_APP_LOGIN = 0;
    /**
     * Panel codes for showLoginType. COMMON_LOGIN is also the mHandler message code for a finished
     * password or visitor login, posted by getSessionId.
     */
    public static final int COMMON_LOGIN = 1;
    /**
     * Shares the value 2 with JVerLoginSuccess, but here it is only passed to showLoginType and
     * never posted to mHandler, so the two do not clash.
     */
    public static final int AUTO_LOGIN = 2;


    /**
     * Route codes for the current attempt; the COMMON_LOGIN handler branch reads loginType to
     * decide whether to save the typed credentials (password route) or take the username from the
     * message (visitor route).
     */
    public static final int TYPE_PASSWORD_LOGIN = 0; //密码登录
    public static final int TYPE_PHONE_LOGIN = 1; //手机号登录
    public static final int TYPE_VISITOR_LOGIN = 2; //游客登录
    public static final int TYPE_AUTO_LOGIN = 3; // 自动登录
    /**
     * Defaults to the password route, so a reply from a route that did not set it is handled as a
     * password login.
     */
    private int loginType = TYPE_PASSWORD_LOGIN;


    /**
     * The three panels are mutually exclusive; showLoginType hides all of them before showing one.
     */
    private View rlCommonLogin; //普通登录页面
    private View llFirstLogin; //第一次启动的登录选择页面
    private View llAutoLogin; //自动登录提示页面
    private ListView lvAccountList;
    private EditText etAccount;
    private EditText etPassword;
    private ImageView ivAutoLogin;
    private ImageView ivJverLogin; //手机认证登录
    /**
     * Saved account names whose positions match the username_N / password_N preference slots;
     * after loadData the last entry is the clear-list row, not an account.
     */
    private ArrayList<String> accounts; //本地用户

    private TextView tvForgetPassword;
    private ImageView ivQQLogin;
    private ImageView ivSinaLogin;
    private ImageView ivOneRegister;
    private Button tvRegisterNow;
    private ImageView ivWechatLogin;

    private LinearLayout llQQLogin;
    private LinearLayout llJverLogin;
    private LinearLayout llSinaLogin;
    private LinearLayout llTouristLogin;
    private LinearLayout llRegister;
    private LinearLayout llWechatLogin;
    private LinearLayout ll_tourist_login;

    /**
     * Set only when the auto-login timer fires; the close button treats a non-null value as a sign
     * that an auto-login request was sent and resets the auto-login state.
     */
    private ApiAsyncTask asyncTask;

    /**
     * Delays the automatic login by three seconds so the user can press the change-account link;
     * cancelled by cancelAutoLogin and by the close button.
     */
    private CountDownTimer autoLoginCountDownTimer; //自动登录的计时器


    /**
     * Fixed at construction; when true, onActivityCreated fills the form again from the saved
     * credentials.
     */
    private boolean mAutoLogin; //是否是自动登录
    private ConfigInfo configInfo;
    private LoginListener mLoginListener;


    /**
     * Instance fields separate from the same-named locals and parameters below; the
     * JVerLoginSuccess branch reads this password field, which starts empty, not the password in
     * the reply.
     */
    private String userName = "";
    private String password = "";

    /**
     * Dialog width in dp, converted to pixels in onResume; the height is left to the content, so
     * designHeight plays no part in sizing there.
     */
    private int designWidth = 350;
    private int designHeight = 300;

    /**
     * Message codes for mHandler. They are final with constant initialisers, which makes them
     * compile-time constants and lets the handler switch use them as case labels; -1 cannot clash
     * with the panel codes or 2018.
     */
    private final int ERROR_PWD_OR_NAME = -1; //密码或者账号错误
    private final int JVerLoginSuccess = 2; //极光登录成功


    /**
     * Public no-argument constructor the framework uses when it recreates the fragment; it falls
     * back to non-auto mode and the global ConfigInfo.
     */
    public LoginDialog() {
        this(false, GMcenter.getConfigInfo());
    }

    /**
     * The listener is read from GMcenter once, here; a listener set on GMcenter later is not seen
     * by this instance.
     */
    public LoginDialog(Boolean autoLogin, ConfigInfo info){
        mAutoLogin = autoLogin;
        mLoginListener = GMcenter.getCenter(null).getLoginListener();
        configInfo = info;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come before initView, because every view id is resolved against mActivity.
        mActivity = getActivity();
        Utils.E("getActivity() = " + getActivity().getClass().getSimpleName());
        // Inflated with a null parent, so the root's layout parameters are not applied; the window
        // size is set in onResume instead.
        View view = inflater.inflate(MResource.getIdByLayout(mActivity, "game_sdk_dialog_login"), null);
        initView(view);
        // The no-title feature has to be requested before the dialog's content is installed, which
        // happens after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after initView and overwrites the fields it filled; a saved login type of "4"
        // clears both fields instead of showing the saved values.
        if (mAutoLogin) {
            if("4".equals(SpModel.getLoginType(mActivity))){
                etAccount.setText("");
                etPassword.setText("");
                // Places the cursor after the account text; on the cleared branch that is position
                // 0.
                etAccount.setSelection(etAccount.getText().length());
            }else{
                etAccount.setText(SpModel.getUserName(mActivity));
                etPassword.setText(SpModel.getPassword(mActivity));
                etAccount.setSelection(etAccount.getText().length());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog cannot be cancelled with back or an outside touch; only the close button, a
        // route that calls dismissDialog, or a finished login removes it.
        getDialog().setCancelable(false);
        // Width is 350 dp converted through Utils.dip2px; WRAP_CONTENT lets the visible panel set
        // the height.
        getDialog().getWindow().setLayout(Utils.dip2px(mActivity, designWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // dimAmount 0 keeps FLAG_DIM_BEHIND set but fully transparent, so the screen behind the
        // dialog is not darkened.
        windowParams.dimAmount = 0.0f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);

    }

    private void initView(View view) {
        // initCommonLogin must run first because it assigns etAccount and etPassword, which the
        // branches below write to.
        initCommonLogin(view);
        rlCommonLogin = view.findViewById(MResource.getIdById(mActivity, "rl_common_login"));
        llFirstLogin = view.findViewById(MResource.getIdById(mActivity, "ll_first_login"));
        llAutoLogin = view.findViewById(MResource.getIdById(mActivity, "ll_auto_login"));
        // First launch shows the chooser. Otherwise the form is pre-filled, and auto login is used
        // only when the saved flag is set and a username exists: visitors use the separately
        // stored visitor credentials, regular accounts also need a saved password, and anything
        // else shows the form.
        if (SpModel.isFirstOpenApp(mActivity)) {
            showLoginType(FIRST_OPEN_APP_LOGIN);
            initFirstLogin(view);
        } else {
            String username = SpModel.getUserName(mActivity);
            String password = SpModel.getPassword(mActivity);
            // Logs only whether a password is stored, never its value.
            Utils.E("password is " + (TextUtil.isEmpty(password) ? "empty" : "***"));

            boolean isAutoLogin = SpModel.isAutoLogin(mActivity);
            boolean isVisitorLogin = SpModel.isVisitorLogin(mActivity);
            etAccount.setText(username);
            etPassword.setText(password);
            if (isAutoLogin && !TextUtil.isEmpty(username)) {
                if (isVisitorLogin) {
                    showLoginType(AUTO_LOGIN);
                    String u = SpModel.getVisitorUserName(mActivity);
                    String pwd = SpModel.getVisitorPassword(mActivity);
                    // Logs the visitor username only; the visitor password is never logged.
                    Utils.E(String.format("u=%s", u));
                    initAutoLogin(view, u, pwd);
                } else if (!TextUtil.isEmpty(password)) {
                    showLoginType(AUTO_LOGIN);
                    initAutoLogin(view, username, password);
                } else {
                    showLoginType(COMMON_LOGIN);
                }
            } else {
                showLoginType(COMMON_LOGIN);
            }
        }

    }

    private void showLoginType(int type) {
        // Hides all three panels first; a type other than 0, 1 or 2 leaves nothing visible.
        llFirstLogin.setVisibility(View.GONE);
        rlCommonLogin.setVisibility(View.GONE);
        llAutoLogin.setVisibility(View.GONE);
        switch (type) {
            case FIRST_OPEN_APP_LOGIN: //第一次打开应用
                llFirstLogin.setVisibility(View.VISIBLE);
                break;
            case COMMON_LOGIN: //普通登录
                rlCommonLogin.setVisibility(View.VISIBLE);
                break;
            case AUTO_LOGIN: //游客和自动登录
                llAutoLogin.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 首次启动应用的登录选择页面
     *
     * @param view
     */
    private void initFirstLogin(View view) {
        // Every chooser button calls SpModel.setIsFirstOpenApp, so the next dialog takes the
        // saved-account path in initView instead of showing this chooser again.
        View llAccountLogin = view.findViewById(MResource.getIdById(mActivity, "ll_account_login"));
        View llVisitorLogin = view.findViewById(MResource.getIdById(mActivity, "ll_visitor_login"));
        View llPhoneLogin = view.findViewById(MResource.getIdById(mActivity, "ll_phone_login"));
        View llFirstRegister = view.findViewById(MResource.getIdById(mActivity, "ll_register"));
        // The phone-verification option appears only when SimUtils reports a SIM.
        llPhoneLogin.setVisibility(SimUtils.simExist(mActivity) ? View.VISIBLE : View.GONE);
        llAccountLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoginType(COMMON_LOGIN);
                SpModel.setIsFirstOpenApp(mActivity);
            }
        });

        llVisitorLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guest request is started and the dialog is dismissed right away; the reply
                // is still handled through this object's listener callbacks.
                visitorRegister();
                dismissDialog();
                SpModel.setIsFirstOpenApp(mActivity);
                loginType = TYPE_VISITOR_LOGIN;
            }
        });

        llPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // jLogin opens the carrier authorisation page and leaves this dialog showing
                // underneath it.
                jLogin();
                SpModel.setIsFirstOpenApp(mActivity);
                loginType = TYPE_PHONE_LOGIN;
            }
        });

        llFirstRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
                SpModel.setIsFirstOpenApp(mActivity);
            }
        });

    }

    /**
     * 自动登录或者游客自动登录
     */
    private void initAutoLogin(View view, final String username, final String password) {
        TextView tvLoginName = (TextView) view.findViewById(MResource.getIdById(mActivity, "tv_login_name"));
        final TextView tvChangeAccount = (TextView) view.findViewById(MResource.getIdById(mActivity, "tv_change_account"));
        final boolean visitorLogin = SpModel.isVisitorLogin(mActivity);
        // Visitor accounts show a fixed label instead of their generated name; other accounts show
        // the saved username.
        tvLoginName.setText(new StringBuffer(visitorLogin ? "游客帐号" : SpModel.getUserName(mActivity)).append(" 正在登录..."));

        // Runs for 3000 ms with 1000 ms ticks; onTick does nothing, and only onFinish starts the
        // login.
        autoLoginCountDownTimer = new CountDownTimer(1000 * 3, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                try {
                    // Hides the change-account link once the request is about to be sent, so the
                    // countdown can no longer be cancelled; any exception here is printed and the
                    // login still goes ahead.
                    tvChangeAccount.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Visitor accounts go through visitorLogin, which strips "IW" from the stored
                // password; other accounts go through login, and the returned task is kept in
                // asyncTask.
                if (visitorLogin) {
                    visitorLogin();
                } else {
                    asyncTask = login(username, password);
                }
            }
        };

        autoLoginCountDownTimer.start();
        isAutoLoginTimer = true;
        // Pressing change account before the three seconds end calls cancelAutoLogin.
        tvChangeAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAutoLogin();
            }
        });

    }

    /**
     * 取消自动登录
     */
    private void cancelAutoLogin() {
        try {
            // For visitor accounts the pre-filled regular credentials are cleared, so the form
            // starts empty.
            if (SpModel.isVisitorLogin(mActivity)) {
                etAccount.setText("");
                etPassword.setText("");
            }

            if (autoLoginCountDownTimer != null) {
                autoLoginCountDownTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block makes sure the form is shown and the saved auto-login flag is
            // cleared even if clearing the fields or cancelling the timer throws; the next dialog
            // then opens on the form.
            showLoginType(COMMON_LOGIN);
            SpModel.setAutoLogin(mActivity, false);
        }
    }


    /**
     * Set true only by visitorLogin and false by login and jLogin.
     */
    private boolean isVisitorLogin; //是否是游客帐号登陆

    /**
     * 登录操作
     *
     * @param username
     * @param password
     * @return
     */
    public ApiAsyncTask login(String username, String password) {
        // Checks in order: login disabled by config gives a toast, a missing username or password
        // gives a toast, an attempt already in progress does nothing. All three return null; only
        // a request that was actually sent returns its task.
        if (configInfo.getCLOSELOGIN() == 1) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_closelogin"));
        } else {
            if (username == null || username.equals("") || password == null || password.equals("")) {
                ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_loginerrorinfo"));
            } else {
                if (!isLoggingIn) {
                    // The per-user type is stored under "<username>_logintype" and defaults to
                    // "1". It picks the request name: "2" gives "sinalogin", "3" gives "qqlogin",
                    // "4" gives "wxlogin", anything else gives "login". For example, user "abc"
                    // with a stored "3" sends a qqlogin request.
                    String type = SpModel.getLoginTypeByUser(mActivity, username + "_logintype");
                    if(TextUtil.isEmpty(type)){
                        type = "1";
                    }
                    String jsonData;
                    if(type.equals("2")){
                        // Payload chain: Utils.getJsonInfo builds the JSON, Utils.toEncode encodes
                        // it, and URLEncoder.encode escapes the result for transport.
                        jsonData = URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("sinalogin", mActivity, username, password, configInfo)));
                    }else if(type.equals("3")){
                        jsonData = URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("qqlogin", mActivity, username, password, configInfo)));
                    }else if(type.equals("4")){
                        jsonData = URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("wxlogin", mActivity, username, password, configInfo)));
                    }else {
                        jsonData = URLEncoder.encode(Utils.toEncode(Utils.getJsonInfo("login", mActivity, username, password, configInfo)));
                    }
                    isVisitorLogin = false;
                    ApiAsyncTask asyncTask = MarketAPI.checkLogin(mActivity, this, jsonData);
                    // The guard is set after the request is dispatched and cleared by onSuccess,
                    // by handleLogin, and by onError for check-login and phone requests.
                    isLoggingIn = true;
                    return asyncTask;
                }
            }
        }
        return null;
    }

    /**
     * 登录页面初始化
     *
     * @param view
     */
    private void initCommonLogin(View view) {
        // Views are looked up by resource name through MResource rather than by compile-time ids;
        // every name must exist in the game_sdk_dialog_login layout.
        ImageView ivBack = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_back"));
        ImageView ivDismiss = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_dismiss"));
        TextView tvTitle = (TextView) view.findViewById(MResource.getIdById(mActivity, "tv_title"));
        etAccount = (EditText) view.findViewById(MResource.getIdById(mActivity, "et_account"));
        ImageView ivAccountList = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_account_list"));
        etPassword = (EditText) view.findViewById(MResource.getIdById(mActivity, "et_password"));
        final ImageView ivShowPassword = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_show_password"));
        ImageView ivForgetPwd = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_forget_pwd"));
        Button btnLogin = (Button) view.findViewById(MResource.getIdById(mActivity, "btn_login"));
        tvForgetPassword = (TextView) view.findViewById(MResource.getIdById(mActivity, "tv_forget_password"));
        ivQQLogin = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_qq_login"));
        ivJverLogin = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_Jver_login"));
        ivSinaLogin = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_sina_login"));
        ivWechatLogin = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_wechat_login"));
        ivOneRegister = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_tourist_login"));
        tvRegisterNow = (Button) view.findViewById(MResource.getIdById(mActivity, "tv_register_now"));
        lvAccountList = (ListView) view.findViewById(MResource.getIdById(mActivity, "lv_account_list"));
        ivAutoLogin = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_auto_login"));
        llAutoLogin = (LinearLayout) view.findViewById(MResource.getIdById(mActivity, "ll_auto_login"));
        llWechatLogin = (LinearLayout) view.findViewById(MResource.getIdById(mActivity, "ll_wechat_login"));
        llSinaLogin = (LinearLayout) view.findViewById(MResource.getIdById(mActivity, "ll_sina_login"));
        llTouristLogin = (LinearLayout) view.findViewById(MResource.getIdById(mActivity, "ll_tourist_login"));
        llQQLogin = (LinearLayout) view.findViewById(MResource.getIdById(mActivity, "ll_qq_login"));
        llJverLogin = (LinearLayout) view.findViewById(MResource.getIdById(mActivity, "ll_Jver_login"));
        llRegister = (LinearLayout) view.findViewById(MResource.getIdById(mActivity, "ll_register1"));
        // Each optional route is visible only when its ConfigInfo switch equals 1; the phone route
        // also needs a SIM.
        if (GMcenter.getConfigInfo().getISUSEONEREGISTER() == 1) {
            llTouristLogin.setVisibility(View.VISIBLE);
        } else {
            llTouristLogin.setVisibility(View.GONE);
        }

        if (GMcenter.getConfigInfo().getJVER_LOGIN_STATUS() == 1 && SimUtils.simExist(mActivity)) {
            llJverLogin.setVisibility(View.VISIBLE);
        } else {
            llJverLogin.setVisibility(View.GONE);
        }
        if (GMcenter.getConfigInfo().getQQ_LOGIN_STATUS() == 1) {
            llQQLogin.setVisibility(View.VISIBLE);
        } else {
            llQQLogin.setVisibility(View.GONE);
        }
        if (GMcenter.getConfigInfo().getWEIBO_LOGIN_STATUS() == 1) {
            llSinaLogin.setVisibility(View.VISIBLE);
        } else {
            llSinaLogin.setVisibility(View.GONE);
        }
        if (GMcenter.getConfigInfo().getWEIXIN_LOGIN_STATUS() == 1) {
            llWechatLogin.setVisibility(View.VISIBLE);
        } else {
            llWechatLogin.setVisibility(View.GONE);
        }
        // The checkbox image shows the saved auto-login flag.
        if (SpModel.isAutoLogin(mActivity)) {
            ivAutoLogin.setImageResource(MResource.getIdByDrawable(mActivity, "game_sdk_check"));
        } else {
            ivAutoLogin.setImageResource(MResource.getIdByDrawable(mActivity, "game_sdk_uncheck"));
        }
        ivDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops a pending auto login. If the timer already sent a request (asyncTask set),
                // cancelAutoLogin also clears the auto-login flag, so the next dialog shows the
                // form.
                if (autoLoginCountDownTimer != null)
                    autoLoginCountDownTimer.cancel();
                if (asyncTask != null)
                    cancelAutoLogin();

                // The listener is told of the cancellation with "1", then the dialog closes and
                // the host activity is finished.
                mLoginListener.logcancelSuccessed("1");
                dismissDialog();
                getActivity().finish();
            }

        });
        // 下拉框之隐藏点击操作事件
        ivAccountList.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Toggles the saved-account dropdown between shown and hidden.
                if (lvAccountList.getVisibility() == View.VISIBLE) {
                    hideAccountList();
                } else {
                    showAccountList();
                }
            }

        });

        // 密码显示与隐藏
        ivShowPassword.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // The hidden state is TYPE_CLASS_TEXT + TYPE_TEXT_VARIATION_PASSWORD (1 + 128 =
                // 129); the visible state is TYPE_TEXT_VARIATION_VISIBLE_PASSWORD (144) alone. Any
                // other current input type, including one set by the layout, goes to the hide
                // branch on the first tap.
                if (etPassword.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD + InputType.TYPE_CLASS_TEXT) {
                    etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    ivShowPassword.setImageResource(MResource.getIdByDrawable(mActivity, "game_sdk_show_password"));
                } else {
                    etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD + InputType.TYPE_CLASS_TEXT);
                    ivShowPassword.setImageResource(MResource.getIdByDrawable(mActivity, "game_sdk_hide_password"));
                }
            }

        });

        tvForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
                // Closes this dialog and passes the typed account to FindPasswordDialog.
                new FindPasswordDialog().showDialog(mActivity.getFragmentManager(), etAccount.getText().toString());
            }
        });

        llTouristLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (configInfo.getCLOSEREG() == 1) {
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_closereg"));
                } else {
                    dismissDialog();
                    loginType = TYPE_VISITOR_LOGIN;
                }
            }
        });

        llJverLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same phone-verification flow as on the first-launch chooser; loginType is also
                // set inside jLogin's success callback.
                jLogin();
                loginType = TYPE_PHONE_LOGIN;
            }
        });

        // 注册
        tvRegisterNow.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                register();
            }
        });

        llQQLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qqLogin();
            }
        });

        llSinaLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sinaLogin();
            }
        });

        llWechatLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks for the installed package before calling thirdPartyLogin. The spinner
                // shown here is stopped at the start of thirdPartyLogin and started again only on
                // the helper-app path.
                if (Utils.isInstallApp(mActivity, "com.tencent.mm")) {
                    ProgressDialogUtil.startLoad(mActivity, "");
                    thirdPartyLogin("weixin");
                } else {
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_uninstalled_weixin"));
                }
            }
        });

        // 登录
        btnLogin.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Uses the current field contents. The returned task is not stored, so asyncTask
                // stays null for manual logins and the close button does not call cancelAutoLogin
                // for them.
                login(etAccount.getText().toString(), etPassword.getText().toString());
                loginType = TYPE_PASSWORD_LOGIN;
            }
        });

        llAutoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only swaps the checkbox image based on the saved flag; the flag is not changed
                // here, and SpModel.setAutoLogin(true) runs after every successful login.
                if (SpModel.isAutoLogin(mActivity)) {
                    ivAutoLogin.setImageResource(MResource.getIdByDrawable(mActivity, "game_sdk_uncheck"));
                } else {
                    ivAutoLogin.setImageResource(MResource.getIdByDrawable(mActivity, "game_sdk_check"));
                }
            }
        });

        ivForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                new FindPasswordDialog().showDialog(mActivity.getFragmentManager(), etAccount.getText().toString());
            }
        });

        llRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });

        // The tourist button calls visitorRegister, which reuses saved visitor credentials when
        // both exist and registers a new guest otherwise.
        llTouristLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                visitorRegister();
                loginType = TYPE_VISITOR_LOGIN;
            }
        });

    }

    /**
     * Shared re-entry guard for login, visitorLogin and jLogin; a second tap while a request is
     * pending does nothing until a reply callback clears it.
     */
    private boolean isLoggingIn;

    /**
     * 极光登录
     */
    private void jLogin() {
        isVisitorLogin = false;
        // When verification is not available, an alert with an explanation option is shown instead
        // of the authorisation page.
        if (JVerificationInterface.checkVerifyEnable(mActivity)) {

            // The guard is checked only after the enable check, so the unavailable alert can still
            // appear while a request is pending.
            if (isLoggingIn)
                return;

            configAuthPage(); //配置授权登录页面
            final LoginSettings settings = new LoginSettings();
            // The authorisation page closes by itself after login and after the 15 000 ms timeout.
            settings.setAutoFinish(true);//设置登录完成后是否自动关闭授权页
            settings.setTimeout(15 * 1000);//设置自动关闭授权页的时间
            settings.setAuthPageEventListener(new AuthPageEventListener() {
                @Override
                public void onEvent(int cmd, String msg) {

                }
            });
            JVerificationInterface.loginAuth(mActivity, settings, new VerifyListener() {
                @Override
                public void onResult(int code, String content, String operator) {
                    // 成功时 content 为登录令牌，不写入日志
                    Log.d("iwanjiguang JVerification loginAuth", "[" + code + "]message=" + (code == 6000 ? "***" : content) + " operator=" + operator);
                    // Code 6000 carries the login token in content. It is sent through
                    // MarketAPI.JVerLogin with the guard set and the route marked as phone, and
                    // the authorisation page is closed. Code 6002 shows nothing; every other code
                    // shows its number with a failure message.
                    if (code == 6000) {
                        String jsonData = Utils.getJsonInfo(mActivity, content, configInfo);
                        ProgressDialogUtil.startLoad(mActivity, "");
                        isLoggingIn = true;
                        loginType = TYPE_PHONE_LOGIN;
                        MarketAPI.JVerLogin(mActivity, LoginDialog.this, URLEncoder.encode(Utils.toEncode(jsonData)));
                        JVerificationInterface.dismissLoginAuthActivity();
                    } else if (code != 6002) {
                        ToastUtil.showShortToast(mActivity, code + "登录失败，请稍后重试或者切换其它登录方式");
                    }
                }
            });
        } else {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("positiveButtonName", "知道了");
            map.put("negativeButtonName", "了解更多");
            map.put("title", "提示");
            map.put("msg", "请开启蜂窝数据权限后重试");
            Utils.showAlert(mActivity, map, new Utils.AlertDialogHandle() {
                @Override
                public void onPositiveButtonHandle() {
                }

                @Override
                public void onNegativeButtonHandle() {
                    // The negative button closes this dialog and opens JVerAttentionDialog; the
                    // positive button only closes the alert.
                    dismissDialog();
                    new JVerAttentionDialog().showDialog(mActivity.getFragmentManager());
                }
            });
        }
    }

    private void configAuthPage() {
        JVerifyUIConfig.Builder builder = new JVerifyUIConfig.Builder();
        // Sets the navigation title and a pre-ticked privacy checkbox; the config is applied
        // before each loginAuth call.
        builder.setNavText("手机号认证");
        builder.setPrivacyState(true);//协议勾选框
        JVerificationInterface.setCustomUIWithConfig(builder.build());
    }


    // 第一次加载账号列表
    private void loadData() {
        // Acts only when at least one account exists. It appends the clear-list row at the end, so
        // rows before it match account slots and the last row is the clear action.
        if (accounts != null && accounts.size() > 0) {
            accounts.add(MResource.getStringByString(mActivity, "game_sdk_win_dialog_clear_account_list"));
            lvAccountList.setAdapter(new LoginSpinerAdapter(mActivity, this.accounts));

            lvAccountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 最后一个是 清空缓存
                    if (position == accounts.size() - 1) {
                        SpModel.removeUserNums(mActivity);
                        SpModel.removeUserName(mActivity);
                        SpModel.removePassword(mActivity);
                        etAccount.setText("");
                        etPassword.setText("");
                        accounts.clear();
                        hideAccountList();
                    } else {
                        // Other rows post the chosen name through mHandler with the
                        // dropdownUsernameKey code, where dropdownUsernameSelected handles it.
                        Message msg = new Message();
                        msg.what = dropdownUsernameKey;
                        msg.obj = accounts.get(position);
                        mHandler.sendMessage(msg);
                    }
                }

            });
        }
    }

    private void qqLogin() {
        // Dismisses this dialog and opens a web-view dialog with the request name; the outcome is
        // not reported back to this class.
        dismissDialog();
        FloatViewWebViewDialog floatViewWebViewDialog = new FloatViewWebViewDialog();
        floatViewWebViewDialog.setParam("qqlogin", null);
        floatViewWebViewDialog.showDialog(mActivity.getFragmentManager());
    }

    private void sinaLogin() {
        dismissDialog();
        FloatViewWebViewDialog floatViewWebViewDialog = new FloatViewWebViewDialog();
        floatViewWebViewDialog.setParam("sinalogin", null);
        floatViewWebViewDialog.showDialog(mActivity.getFragmentManager());
    }

    /**
     * 打开注册页面
     */
    private void register() {
        // Registration follows the CLOSEREG switch. When ISUSEPHONEREGISTER is 1 the phone form
        // opens, otherwise the common form.
        if (configInfo.getCLOSEREG() == 1) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_closereg"));
        } else {
            dismissDialog();
            if (configInfo.getISUSEPHONEREGISTER() == 1) {
                new TelRegisterDialog(mActivity, mLoginListener, configInfo).showDialog(mActivity.getFragmentManager());
            } else {
                new CommonRegisterDialog().show(mActivity);
            }
        }
    }

    /**
     * 游客注册
     */
    private void visitorRegister() {
        String username = SpModel.getVisitorUserName(mActivity);
        String password = SpModel.getVisitorPassword(mActivity);
        // With both visitor credentials stored, the account is reused through login, which looks
        // up that name's per-user login type and defaults to a plain "login" request.
        if (!TextUtil.isEmpty(username) && !TextUtil.isEmpty(password)) {
            login(username, password);
            loginType = TYPE_VISITOR_LOGIN;
            return;
        }
        // The guest name comes from the millisecond clock: for a 13-digit value such as
        // "1234567890123", substring(8) keeps "90123"; a random 0–99 such as 42 gives suffix
        // "9012342" and name "IW9012342". This path does not set isLoggingIn.
        String guestName = "" + System.currentTimeMillis();
        int rand = (int) (Math.random() * 100);
        String suffix = guestName.substring(8) + rand;
        guestName = "IW" + suffix;
        // The password has one random digit per suffix character, six or seven here, drawn from
        // SecureRandom.
        String pass = randomDigits(suffix.length());
        String json = Utils.getJsonInfo("RegGuest", mActivity, guestName, pass, configInfo);
        MarketAPI.guestRegister(mActivity, this, URLEncoder.encode(Utils.toEncode(json)));
    }

    /**
     * Each position is uniform over 0–9 and may be a leading zero, so the result only works as a
     * string.
     */
    private static String randomDigits(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * 游客登录
     */
    private void visitorLogin() {
        try {
            if (!isLoggingIn) {
                String u = SpModel.getVisitorUserName(mActivity);
                String pw = SpModel.getVisitorPassword(mActivity);
                // Removes every "IW" from the stored password before sending. A null stored
                // password throws here, the catch below prints it, and no request is sent.
                pw = pw.replace("IW", "");
                String json = Utils.getJsonInfo("login", mActivity, u, pw, configInfo);
                String jsonData = URLEncoder.encode(Utils.toEncode(json));
                // The reply comes back as ACTION_CHECK_LOGIN, the same as a password login.
                isVisitorLogin = true;
                MarketAPI.checkLogin(mActivity, this, jsonData);
                isLoggingIn = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler code for a dropdown selection, distinct from the other codes -1, 1 and 2.
     */
    private final int dropdownUsernameKey = 2018;

    /**
     * 下拉框之选择账户与密码
     */
    private void dropdownUsernameSelected(String name) {
        // Fills the account field and uses the last matching position as the slot index; with no
        // match it falls back to slot 0. For example, accounts ["a", "b", clear row] with "b"
        // picked loads password_1.
        etAccount.setText(name);
        etAccount.setSelection(name.length());
        int passwordIndex = 0;
        if (name != "") {
            for (int i = 0; i < accounts.size(); i++) {
                if (accounts.get(i).equals(name)) {
                    passwordIndex = i;
                }
            }
        }
        etPassword.setText(SpModel.getPasswordByUser(mActivity, "password_" + passwordIndex));
        hideAccountList();
    }

    private boolean isAutoLoginTimer = false;
    /**
     * All login outcomes end up here. Handler() with no arguments binds to the looper of the
     * thread that builds the fragment, so messages are handled on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR_PWD_OR_NAME:
                    // 登录失败
                    boolean isShow = false; //是否被处理
                    Object o = msg.obj;
                    if (o instanceof JSONObject) {
                        JSONObject json = (JSONObject) o;
                        // On failure, if the reply has isjgfirst 1 and the set-password prompt was
                        // never shown, JGNoPwdSetPasswordDialog opens with the reply's sessionid
                        // and pwd, the prompt is marked as shown, and this dialog closes.
                        // Otherwise the session is removed, a failure toast appears and the form
                        // is shown.
                        int isjgfirst = json.optInt("isjgfirst");
                        String sessionId = json.optString("sessionid");
                        String pwd = json.optString("pwd");
                        boolean isShowAlert = SpModel.getValue(mActivity, "JPUSH_login_error_can_set_pwd");
                        if (isjgfirst == 1 && !isShowAlert) {
                            JGNoPwdSetPasswordDialog.showDialog(mActivity, sessionId, pwd);
                            SpModel.setValue(mActivity, "JPUSH_login_error_can_set_pwd", true);
                            isShow = true;
                        }
                    }
                    // In both cases the listener receives "-1" and PostAction records a failed
                    // login with empty route and uid.
                    mLoginListener.loginSuccessed("-1");
                    if (!isShow) {
                        SpModel.removeSessionId(mActivity);
                        ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_login_fail"));
                        showLoginType(COMMON_LOGIN);
                    } else {
                        dismissDialog();
                    }
                    PostAction.getInstance().onLogin("", "", false);
                    break;
                case COMMON_LOGIN:
                    String str = (String) msg.obj;
                    // Password logins save the typed credentials and copy that user's stored login
                    // type into the current type (default "1"). Visitor logins take the GMcenter
                    // username from the message, which getSessionId filled with the saved
                    // username.
                    if (loginType == TYPE_PASSWORD_LOGIN) {
                        String username = etAccount.getText().toString();
                        GMcenter.getInstance(mActivity).setUsername(username);
                        if (!TextUtil.isEmpty(username) ) {
                            SpModel.setUserName(mActivity, username);
                            SpModel.setPassword(mActivity, etPassword.getText().toString());
                            String type = SpModel.getLoginTypeByUser(mActivity, etAccount.getText().toString() + "_logintype");
                            if(TextUtils.isEmpty(type)){
                                type = "1";
                            }
                            SpModel.setLoginType(mActivity, type);
                        }
                    } else if (loginType == TYPE_VISITOR_LOGIN) {
                        GMcenter.getInstance(mActivity).setUsername(str);
                    }
                    // Common success path: listener gets "1", isLogin becomes 1, a welcome toast
                    // shows the saved username, and the dialog is dismissed.
                    mLoginListener.loginSuccessed("1");
                    //是否需要上报数据
                    GMcenter.getCenter(mActivity).getIsUploadLogToTT();
                    GMcenter.getInstance(mActivity).setIsLogin(1);
                    TipToast.getToast(mActivity).showAtTop(MResource.getStringByString(mActivity, "game_sdk_win_login_back") + SpModel.getUserName(mActivity));
                    dismissDialog();
                    String nowISNOTIPS = GMcenter.getInstance(mActivity).getISNOTIPS();
                    // When an announcement is shown, nothing else runs and the activity is not
                    // finished here. Otherwise ISNOTIPS decides: empty means a notice only if
                    // ISCHECK is 0 or (ISSHIMING is 0 and ISOPENSHIMING is 1); any non-empty value
                    // other than "1" always shows it; "1" never does. For example, empty, ISCHECK
                    // 1, ISSHIMING 0, ISOPENSHIMING 1 shows the notice.
                    if (showNoticeDialog()) {
                    } else {
                        if (TextUtil.isEmpty(nowISNOTIPS)) {
                            int ischeck = configInfo.getISCHECK();
                            int isshiming = configInfo.getISSHIMING();
                            if (ischeck == 0 || (isshiming==0&&configInfo.getISOPENSHIMING()==1)) {
                                showLoginNotice();
                            }
                        } else if (!nowISNOTIPS.equals("1")) {
                            showLoginNotice();
                        }
                        try {
                            Utils.E("mActivity = " + mActivity.getClass().getSimpleName());
                            Utils.E("getActivity() = " + (getActivity()==null));
                            mActivity.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                case dropdownUsernameKey:
                    dropdownUsernameSelected(msg.obj.toString());
                    break;

                // Phone-login success. msg.obj is the full reply JSON. getString throws when
                // username or password is missing, which skips to the catch, but the dialog is
                // still dismissed and the activity finished.
                case JVerLoginSuccess://重新设置极光密码
                    try {
                        JSONObject json = new JSONObject(msg.obj.toString());
                        String username = json.getString("username");
                        String newPassword = json.getString("password");
                        Utils.E("重新设置极光密码");
                        GMcenter.getInstance(mActivity).setUsername(username);
                        mLoginListener.loginSuccessed("1");
                        SpModel.setUserName(mActivity, username);
                        if (!TextUtil.isEmpty(password)) {
                            SpModel.setPassword(mActivity, password);
                        }
                        String type = SpModel.getLoginTypeByUser(mActivity, username + "_logintype");
                        if(TextUtils.isEmpty(type)){
                            type = "1";
                        }
                        SpModel.setLoginType(mActivity, type);
                        // Slot bookkeeping: a username already in accounts gets its slot password
                        // updated; a new one is appended at slot userNums and the count goes up.
                        // For example, with accounts null, the new account goes to
                        // username_0/password_0 and the count becomes 1.
                        int known = 0;
                        int userNums = 0;
                        if (accounts != null) {
                            userNums = accounts.size();
                            for (int i = 0; i < userNums; i++) {
                                if (accounts.get(i).equals(username)) {
                                    SpModel.setPasswordByUser(mActivity, "password_" + i, newPassword);
                                    known = 1;
                                }
                            }
                        }
                        if (known != 1) {
                            SpModel.setUserNameByUser(mActivity, "username_" + userNums, username);
                            SpModel.setPasswordByUser(mActivity, "password_" + userNums, newPassword);
                            SpModel.setUserNums(mActivity, userNums + 1); // 保存的账号个数
                        }

                        GMcenter.getInstance(mActivity).setIsLogin(1);
                        TipToast.getToast(mActivity).showAtTop(MResource.getStringByString(mActivity, "game_sdk_win_login_back") + SpModel.getUserName(mActivity));
                        String isNoTips = GMcenter.getInstance(mActivity).getISNOTIPS();
                        // When an announcement is shown, the branch returns before the finish
                        // below, so the host activity stays open.
                        if(showNoticeDialog()){
                            dismissDialog();
                            return;
                        }
                        if (TextUtil.isEmpty(isNoTips)) {
                            int ischeck = configInfo.getISCHECK();
                            int isshiming = configInfo.getISSHIMING();
                            if (ischeck == 0 || (isshiming==0&&configInfo.getISOPENSHIMING()==1)) {
                                showLoginNotice();
                            }
                        } else if (!isNoTips.equals("1")) {
                            showLoginNotice();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached after the notices or after a JSON error; closes the dialog and
                    // finishes the host activity.
                    dismissDialog();
                    getActivity().finish();
                    break;
            }

        }
    };

    /**
     * 隐藏下拉框
     */
    private void hideAccountList() {
        // Does nothing when the list is already hidden.
        if (lvAccountList.getVisibility() == View.VISIBLE) {
            lvAccountList.setVisibility(View.GONE);
        }
    }

    private void showAccountList() {
        lvAccountList.setVisibility(View.VISIBLE);
    }


    /**
     * 请求成功回调
     */
    @Override
    public void onSuccess(int action, Object obj) {
        // The guard is cleared before handling, so handler branches and follow-up dialogs can
        // start a new request.
        requestAction = action;
        requestObj = obj;
        isLoggingIn = false;
        handleLogin(action, obj);
    }

    @Override
    public void onError(int action, int obj) {
        // Guest-registration errors are ignored, with no toast and no panel change. Check-login
        // errors stop the spinner, report a failed login and show the form. Phone-login errors
        // only stop the spinner and clear the guard.
        switch (action) {
            case MarketAPI.ACTION_VISITOR_REG: //游客注册
                break;
            case MarketAPI.ACTION_CHECK_LOGIN: // 密码或游客登录
                isLoggingIn = false;
                ProgressDialogUtil.stopLoad();
                PostAction.getInstance().onLogin("", "", false);
                showLoginType(COMMON_LOGIN);
                break;
            case MarketAPI.ACTION_JVER_LOGIN: //极光登录
                isLoggingIn = false;
                ProgressDialogUtil.stopLoad();
                break;
        }
    }


    private void handleLogin(int action, Object obj) {
        switch (action) {
            case MarketAPI.ACTION_CHECK_LOGIN: // 会员登录
                isLoggingIn = false;
                ProgressDialogUtil.stopLoad();
                // A null or empty reply is ignored apart from the guard and spinner. The
                // network-error case is detected by comparing with the resource text. Replies not
                // starting with "{" are decoded first. Any parse exception is only printed, and
                // the dialog stays as it is.
                if (obj != null && obj.toString().length() > 0) {
                    try {
                        if (obj.toString().equals(MResource.getStringByString(mActivity, "game_sdk_win_net_error"))) {
                            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_net_error"));
                        } else {
                            String str = obj.toString();
                            if (!str.startsWith("{")) {
                                str = Utils.jsonDecoder(str);
                            }
                            JSONObject jsonobject = new JSONObject(str);
                            int code = jsonobject.getInt("code");
                            if (code == 1) {
                                saveLoginInfo(str, jsonobject);
                                // Code 1 means success: saveLoginInfo posts the handler message,
                                // and the auto-login flag is set so the next dialog logs in
                                // automatically.
                                SpModel.setAutoLogin(mActivity, true);
                            } else {
                                Message msg = new Message();
                                msg.obj = jsonobject;
                                msg.what = ERROR_PWD_OR_NAME;
                                mHandler.sendMessage(msg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case MarketAPI.ACTION_JVER_LOGIN: // 极光登录
                isLoggingIn = false;
                ProgressDialogUtil.stopLoad();
                // This long toast appears for every phone-login reply, whether it succeeded or
                // failed.
                ToastUtil.showLongToast(mActivity, "极光登录");
                if (obj != null && obj.toString().length() > 0) {
                    try {
                        if (obj.toString().equals(MResource.getStringByString(mActivity, "game_sdk_win_net_error"))) {
                            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_net_error"));
                        } else {
                            // Phone-login replies are always decoded, unlike check-login replies,
                            // which are decoded only when they do not start with "{".
                            String s = Utils.jsonDecoder(obj.toString());
                            JSONObject jsonobject = new JSONObject(s);
                            int code = jsonobject.getInt("code");
                            if (code == 1) {
                                configInfo.setISSHIMING(Utils.checkInt(jsonobject.get("isshiming")));
                                configInfo.setISOPENSHIMING(Utils.checkInt(jsonobject.get("idcardCheck")));
                                String username = jsonobject.optString("username");
                                SpModel.setUserName(mActivity, username);
                                // getSessionId queues the JVerLoginSuccess message with the full
                                // decoded reply; the event report and SpModel writes below run in
                                // this method.
                                getSessionId(s, JVerLoginSuccess);
                                if (!FloatView.getInstance(mActivity).isAddFloatView()) {
                                    FloatView.getInstance(mActivity).initParams();
                                }
                                String uid = jsonobject.getString("uid");
                                int isreg = jsonobject.getInt("isreg");
                                // isreg 1 is reported as a registration and anything else as a
                                // login, both tagged "phone" with the reply's uid.
                                if (isreg == 1) {
                                    PostAction.getInstance().onRegister("phone", uid, true);
                                } else {
                                    PostAction.getInstance().onLogin("phone", uid, true);
                                }
                                String password = jsonobject.optString("password");
                                if (!TextUtil.isEmpty(password)) {
                                    SpModel.setPassword(mActivity, password);
                                }

                                SpModel.setBindedPhone(mActivity, username);
                                SpModel.setIsVisitorLogin(mActivity, false);
                                SpModel.setAutoLogin(mActivity, true);
                            } else {
                                // This failure message has no obj, so the handler skips the
                                // set-password prompt and shows the form with a failure toast.
                                Message msg = new Message();
                                msg.what = ERROR_PWD_OR_NAME;
                                mHandler.sendMessage(msg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case MarketAPI.ACTION_VISITOR_REG: //游客注册
                // On success the reply's username and pwd become the stored visitor credentials, a
                // registration is reported, and saveLoginInfo finishes the login as it does for a
                // password login.
                if (obj.toString().equals(MResource.getStringByString(mActivity, "game_sdk_win_net_error"))) {
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_net_error"));
                } else {
                    try {
                        String s = Utils.jsonDecoder(obj.toString());
                        JSONObject json = new JSONObject(s);
                        String username = json.optString("username");
                        SpModel.setUserName4Report(GMcenter.getGMApplicationContext(), username);
                        Utils.E("游客注册----准备上报");
                        PostAction.getInstance().onRegister("phone", username, true);
                        SpModel.setVisitorUserName(mActivity, username);
                        SpModel.setVisitorPassword(mActivity, json.optString("pwd"));
                        SpModel.setAutoLogin(mActivity, true);
                        saveLoginInfo(s, json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Throws JSONException when isshiming, idcardCheck or uid is missing, and the caller's catch
     * prints it. uid is read after getSessionId, so the success message may already be queued when
     * that happens.
     */
    private void saveLoginInfo(String loginInfo, JSONObject json) throws JSONException {
        configInfo.setISSHIMING(Utils.checkInt(json.get("isshiming")));
        configInfo.setISOPENSHIMING(Utils.checkInt(json.get("idcardCheck")));
        String username = json.optString("username");
        SpModel.setUserName(mActivity, username);
        SpModel.setIsVisitorLogin(mActivity, json.optInt("isguest") == 1);
        getSessionId(loginInfo, COMMON_LOGIN);
        if (!FloatView.getInstance(mActivity).isAddFloatView()) {
            FloatView.getInstance(mActivity).initParams();
        }
        String uid = json.getString("uid");
        boolean reported = false;

        // The old-user registration report happens once per app: the first login with isold 1
        // while the app-level flag is unset is reported as a registration and sets the flag, and
        // that login skips the normal report below. Otherwise isreg 1 reports a registration and
        // anything else a login.
        boolean isOldAPPFirstReport = SpModel.getValue(GMcenter.getGMApplicationContext(), "app_is_old_first_report");
        int isold = json.optInt("isold");
        //老用户上报注册
        if (!isOldAPPFirstReport && isold == 1) {
            SpModel.setUserName4Report(GMcenter.getGMApplicationContext(), username);
            Utils.E("游客注册----准备上报");
            PostAction.getInstance().onRegister("phone", uid, true);
            SpModel.setValue(GMcenter.getGMApplicationContext(), "app_is_old_first_report", true);
            reported = true;
        }
        if (reported) {
            return;
        }
        int isreg = json.optInt("isreg");
        if (isreg == 1) {
            SpModel.setUserName4Report(GMcenter.getGMApplicationContext(), username);
            PostAction.getInstance().onRegister("phone", uid, true);
        } else {
            PostAction.getInstance().onLogin("phone", uid, true);
        }
    }

    // 三方平台登录
    private void thirdPartyLogin(String way) {
        // Stops the spinner from the caller. On the helper-app path it starts the helper's
        // MainActivity explicitly with request code 1000, passing an MD5 of fixed bytes as "sign"
        // and the route as "way"; the result goes to the host activity's onActivityResult, not to
        // this class.
        ProgressDialogUtil.stopLoad();
        if (Utils.isInstallApp(mActivity, "com.cy.sdk.iwanhudong")) {
            //java验签
            ComponentName componentName = new ComponentName("com.cy.sdk.iwanhudong",
                    "com.cy.sdk.iwanhudong.MainActivity");
            Intent it = new Intent();
            it.setComponent(componentName);
            String sign = MD5.toMd5("yyjiasdk".getBytes());
            it.putExtra("sign", sign);
            it.putExtra("way", way);
            ProgressDialogUtil.startLoad(mActivity, "");
            mActivity.startActivityForResult(it, 1000);
            dismissDialog();
        } else {
            try {
                // Otherwise it copies a bundled APK from class resources into the app's private
                // files in 1 KB chunks and sends an ACTION_VIEW intent with the package-archive
                // type. Copy failures are only printed, and the intent is sent either way.
                InputStream inStream = mActivity.getClass().getResourceAsStream("/assets/MediatorSDK.apk");
                FileOutputStream fileOutputStream = mActivity.openFileOutput("MediatorSDK.apk", Activity.MODE_PRIVATE);
                byte[] buf = new byte[1024];
                int ch = -1;
                while ((ch = inStream.read(buf)) != -1) {
                    fileOutputStream.write(buf, 0, ch);
                }
                fileOutputStream.flush();
                inStream.close();
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            File file = new File(mActivity.getFilesDir().getPath() + "/MediatorSDK.apk");
            //执行动作
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            mActivity.startActivity(intent);
        }
    }

    /**
     * 获取SessionId
     *
     * @param response
     */
    private void getSessionId(String response, int what) {

        // Defaults are 0 and null. Fields are read in the order code, sessionid, ischeck,
        // isshiming, uid, so a missing later field leaves result already at 1 with the rest at
        // defaults, and saveAntiAddictionInfo is skipped. Only result 1 stores the session and
        // posts the message.
        int result = 0;
        int isCheck = 0;
        int isShiming = 0;
        int uid = 0;
        String sessionid = null;
        try {
            JSONObject json = new JSONObject(response);
            result = json.getInt("code");
            sessionid = json.getString("sessionid");
            isCheck = json.getInt("ischeck");
            isShiming = json.getInt("isshiming");
            uid = json.getInt("uid");
            saveAntiAddictionInfo(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (result == 1) {
            SpModel.setSessionId(mActivity, sessionid);
            GMcenter.getInstance(mActivity).setUid(uid);
            GMcenter.getConfigInfo().setISCHECK(isCheck);
            GMcenter.getConfigInfo().setISSHIMING(isShiming);
            Message msg = new Message();
            msg.what = what;
            // The message carries the saved username for COMMON_LOGIN and the whole response for
            // JVerLoginSuccess, which needs the username and password fields.
            msg.obj = SpModel.getUserName(mActivity);
            if (what == JVerLoginSuccess) {
                msg.obj = response;
            }
            mHandler.sendMessage(msg);
        } else {
            Utils.E("first Login Error");
        }
    }

    /**
     * 保存防沉迷需要的数据
     *
     * @param json
     */
    private void saveAntiAddictionInfo(JSONObject json) {
        // Hands the full login reply to AntiAddictionImp, which keeps the data the anti-addiction
        // checks use.
        new AntiAddictionImp().saveLoginInfo(json);
    }


    public void dismissDialog() {
        // Every route that leaves this dialog goes through this method.
        dismiss();
    }

    public void showDialog(FragmentManager fm) {
        FragmentTransaction ft = fm.beginTransaction();
        // commitAllowingStateLoss lets the dialog be added even after the host has saved its
        // state. The tag is this object's toString, so each instance gets its own tag.
        ft.add(this, toString()).commitAllowingStateLoss();
    }


    /**
     * 用户是否有新公告需要弹订框通知
     */

    private boolean showNoticeDialog() {
        boolean shown = false;
        // The announcement appears only when its status is 1 and its URL is non-empty. The return
        // value tells callers to skip the other login notices.
        if (configInfo.getGongGaoStatus() == 1 && !TextUtil.isEmpty(configInfo.getGongGaoUrl())) {
            shown = true;
            NoticeDialog noticeDialog = new NoticeDialog();
            noticeDialog.show(mActivity, false);
        }
        return shown;
    }

    /**
     * 登录成功后进行认证或者安全提示
     * 1.未激活的优先身份认证，关闭后不再提示
     * 2.上面关掉后，还是不安全账号走安全提示，关闭后不再提示
     */
    private void showLoginNotice() {
        // When AntiAddictionImp.forceExit() is true, both notices are skipped. Identity
        // verification comes first; the safety tip appears only when verification is not needed.
        // Each notice stops appearing once the user has closed it, and both are shown on
        // GMcenter's activity rather than mActivity.
        if(AntiAddictionImp.forceExit()){
            return;
        }
        if (GMcenter.getConfigInfo().getISSHIMING() == 0 && GMcenter.getConfigInfo().getISOPENSHIMING() == 1 && !SpModel.isCloseIdentityAuthNotice(mActivity)) {
            new IdentityAuthDialog().showAllowingStateLoss(GMcenter.getInstance(mActivity).getActivity());
        } else if (GMcenter.getConfigInfo().getISCHECK() == 0 && !SpModel.isCloseSafeNotice(mActivity)) {
            new LoginTipDialog().show(GMcenter.getInstance(mActivity).getActivity());
        }
    }
}
