/*
 * Runs a two-step password recovery popup over the given activity. The first screen takes a phone
 * number or email and asks the server for a verification code. When the server confirms, mHandler
 * swaps the popup for a second screen, where the user enters that code and a new password twice
 * and submits the reset. Network replies arrive through onSuccess and onError, which clear the
 * in-flight flags and post result codes to mHandler. mHandler then switches screens, dismisses the
 * popup or returns to login. Every later step reads the first screen's etBindAddress, so initUI
 * must run before anything else.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ProgressDialogUtil;
import com.belnedor.sdk.util.ScreenInfo;
import com.belnedor.sdk.util.TextUtil;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.ToolsUtil;
import com.belnedor.sdk.util.Utils;
import com.belnedor.sdk.widget.ClearEditText;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Registers itself as the listener for each MarketAPI request it starts and tells the replies
 * apart by request id.
 */
public class FindPasswordPopWindow2 implements ApiAsyncTask.ApiRequestListener {

    private Activity mActivity;

    /**
     * Holds the popup currently on screen. It is set to null whenever a screen is torn down, so
     * that createPopWindow builds a fresh window around the new content view.
     */
    private PopupWindow mPopupWindow;
    /**
     * Content view for the next popup to be built: the find-password layout first, then the reset
     * layout after the switch.
     */
    private View currentWindowView;
    private GMcenter gMcenter;

    // 重新获取验证码 控件声明
    private long oldTime = -1;
    /**
     * Becomes true on the first successful code request. It stops the screen switch from happening
     * twice and makes createPopWindow use the taller 335dp height.
     */
    private boolean isReGetcode = false;
    /**
     * Countdown shown on the reset screen's resend button; a new one is created each time the
     * reset view is built.
     */
    private TimeCount times;
    private Button btnRegainCode;
    /**
     * True while a verify-code request is in flight, so repeated taps send only one request;
     * onSuccess or onError for that request clears it.
     */
    private boolean getCode;

    /**
     * Phone or email entered on the first screen. The reset screen and every request read it, so
     * initUI must fill it before any other step.
     */
    private ClearEditText etBindAddress;
    private ClearEditText etIdentifyingCode;
    private ClearEditText etPassword;
    private ClearEditText etRepeatPassword;
    private TextView tvAccount;

    /**
     * Popup size in dp, converted to pixels by Utils.dip2px in createPopWindow; the reset screen
     * replaces the height with 335.
     */
    private int designWidth = 350;
    private int designHeight = 270;

    /**
     * Builds the first screen before showing it, because showWindow wraps currentWindowView in the
     * popup.
     */
    public FindPasswordPopWindow2(Activity act) {
        mActivity = act;
        ScreenInfo.getInstance();
        currentWindowView = initUI();
        gMcenter = GMcenter.getInstance(mActivity);
        showWindow();
    }

    // 切换重置密码界面
    private void goToResetpassword() {
        // Clearing the send time lets the first resend tap on the reset screen request a code at
        // once instead of hitting the 60-second wait.
        oldTime = -1;
        if (mPopupWindow != null) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            // Dropping the reference makes createPopWindow build a new window for the reset view
            // rather than reuse the old one.
            mPopupWindow = null;
        }
        currentWindowView = createResetPasswordUi();
        showWindow();
    }

    /**
     * Inflates the reset screen and wires its buttons. It reads etBindAddress, so initUI must
     * already have run.
     */
    public View createResetPasswordUi() {
        View view = LayoutInflater.from(mActivity).inflate(
                MResource.getIdByLayout(mActivity, "game_sdk_dialog_reset_password"), null);
        ImageView ivBack = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_back"));
        ImageView ivDismiss = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_dismiss"));
        TextView tvTitle = (TextView) view.findViewById(MResource.getIdById(mActivity, "tv_title"));
        tvAccount = (TextView) view.findViewById(MResource.getIdById(mActivity, "tv_account"));
        etIdentifyingCode = (ClearEditText) view.findViewById(MResource.getIdById(mActivity, "et_identifying_code"));
        etPassword = (ClearEditText) view.findViewById(MResource.getIdById(mActivity, "et_password"));
        etRepeatPassword = (ClearEditText) view.findViewById(MResource.getIdById(mActivity, "et_repeat_password"));
        Button btnSave = (Button) view.findViewById(MResource.getIdById(mActivity, "btn_save"));
        btnRegainCode = (Button) view.findViewById(MResource.getIdById(mActivity, "btn_regain_code"));

        tvTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_pass_reset"));
        tvAccount.setTextColor(Color.parseColor("#047fef"));
        // Shows which account is being reset, using the address typed on the first screen.
        tvAccount.setText(MResource.getStringByString(mActivity, "game_sdk_win_account_curacc") + etBindAddress.getText().toString().trim());
        etIdentifyingCode.setHint(MResource.getStringByString(mActivity, "game_sdk_win_account_inpcode"));
        etPassword.setHint(MResource.getStringByString(mActivity, "game_sdk_win_pass_inpnewpass"));
        etRepeatPassword.setHint(MResource.getStringByString(mActivity, "game_sdk_win_pass_inpsurenewpass"));
        btnSave.setText(MResource.getStringByString(mActivity, "game_sdk_win_pass_save"));
        btnRegainCode.setText(MResource.getStringByString(mActivity, "game_sdk_win_pass_resendcode"));

        // 60000 ms in total with 1000 ms ticks drives the resend button's countdown.
        times = new TimeCount(60000, 1000);// 构造CountDownTimer对象

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the popup and returns to the login flow through GMcenter.
                mPopupWindow.dismiss();
                gMcenter.checkLogin();
            }
        });

        ivDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                // Closing from the reset screen also reports a cancel to the login listener, which
                // the first screen's close button does not do.
                gMcenter.getLoginListener().logcancelSuccessed("1");
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reSetPwd();
            }
        });

        btnRegainCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // times.start() runs after getVerifyCode whatever that call decided, and it
                // disables the button for the 60-second countdown.
                getVerifyCode();
                times.start();
            }
        });

        return view;
    }

    /**
     * Validates the address and limits code requests to one per 60 seconds using oldTime, kept in
     * whole seconds, where -1 means no earlier send counts. Example: a send at 1000 s stores 1000.
     * A tap at 1030 gives 30 < 60 and only shows a warning. A tap at 1060 gives 60, which is not <
     * 60, so it sends and stores 1060.
     */
    private void getVerifyCode() {
        String str = etBindAddress.getText().toString().trim();
        // Anything that fails the phone-or-email check stops here with an error toast, before the
        // throttle is touched.
        if (!ToolsUtil.checkPhoneAndEmail(str)) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_mailerr"));
            return;
        }
        long nowTime = System.currentTimeMillis() / 1000;
        if (oldTime == -1) {
            oldTime = nowTime;
            requestGetVerifyCode();
        } else if (System.currentTimeMillis() / 1000 - oldTime < 60) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_waitsend"));
            return;
        } else {
            // 距上次发送已满60s，重新请求验证码
            oldTime = nowTime;
            requestGetVerifyCode();
        }
    }

    /**
     * getCode blocks a second request while one is pending. Utils packs the address into
     * check-code JSON and encodes it, and the result is URL-encoded before MarketAPI sends it with
     * this object as the listener.
     */
    private void requestGetVerifyCode() {
        if (!getCode) {
            ProgressDialogUtil.startLoad(mActivity, MResource.getStringByString(mActivity, "game_sdk_data_loading"));
            MarketAPI.verifyCodeGet2(mActivity, FindPasswordPopWindow2.this, URLEncoder.encode(Utils
                    .toEncode(Utils.getCheckCodeJsonInfo("checkcode", mActivity, etBindAddress.getText().toString()
                            , "", "", ""))));
            getCode = true;
        }
    }

    /**
     * Checks, in order, that a code was entered, that the new password passes
     * ToolsUtil.checkPassword, and that both password fields match. The first check that fails
     * shows its toast, and nothing is sent.
     */
    private void reSetPwd() {
        String pwd = etPassword.getText().toString().trim();
        String rePwd = etRepeatPassword.getText().toString().trim();
        if (TextUtils.isEmpty(etIdentifyingCode.getText().toString().trim())) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_codenull"));
            return;
        } else if (!ToolsUtil.checkPassword(pwd)) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_passinfo"));
            return;
        } else if (!pwd.equals(rePwd)) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_passsureinfo"));
            return;
        } else {
            requestResetPwd();
        }
    }

    private boolean pwdReset;

    /**
     * Sends the code, the address and both password fields; the reply comes back in onSuccess or
     * onError under the password-reset request id.
     */
    private void requestResetPwd() {
        // pwdReset is set here and cleared only by results for request 11.
        if (!pwdReset) {
            MarketAPI.pwdReset(mActivity, this, etIdentifyingCode.getText().toString().trim(),
                    etBindAddress.getText().toString().trim(), etPassword.getText().toString().trim(),
                    etRepeatPassword.getText().toString().trim(), "");
            pwdReset = true;
        }
    }

    /**
     * Toast 提示方法
     *
     * @param tipType
     */
    protected void showToastTips(int tipType, String message) {
        // Posting through mHandler moves result handling onto the looper of the thread that built
        // this object, where the toasts and popup changes run.
        Message msg = mHandler.obtainMessage();
        msg.what = tipType;
        msg.obj = message;
        mHandler.sendMessage(msg);
    }

    /**
     * handle 处理各种事件、 提示信息
     */
    protected Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String str = (String) msg.obj;
            // Codes ending in 2 only show the message. 2001 also opens the reset screen once, and
            // 3001 and 4001 close the popup and go back to login.
            switch (msg.what) {
                case 2002:
                case 3002:
                case 4002:
                    ToastUtil.showShortToast(mActivity, str);
                    break;
                case 2001:
                    ToastUtil.showShortToast(mActivity, str);
                    // After the first success, a later resend also posts 2001, and this guard
                    // keeps it to a toast.
                    if (!isReGetcode) {
                        isReGetcode = true;
                        goToResetpassword();
                    }
                    break;
                case 3001:
                    ToastUtil.showShortToast(mActivity, str);
                    if (mPopupWindow != null) {
                        if (mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                        mPopupWindow = null;
                    }
                    // The password reset succeeded, so the user is sent back to login.
                    gMcenter.checkLogin();
                    break;
                case 4001:
                    ToastUtil.showShortToast(mActivity, str);
                    if (mPopupWindow != null) {
                        if (mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                        mPopupWindow = null;
                    }
                    gMcenter.checkLogin();
                    break;
                default:
                    break;
            }
        }
    };

    private void showWindow() {
        // The instanceof test is false only for a null activity; an activity that is finishing
        // gets no popup.
        if (mActivity instanceof Activity) {
            if (!mActivity.isFinishing()) {
                // A new TextView made from the activity is passed as the parent view for
                // showAtLocation.
                createPopWindow(new TextView(mActivity));
            }
        }
    }

    private void createPopWindow(TextView view) {
        // An existing window is reused. A new one is built only when the field is null, and it is
        // taller when isReGetcode is set.
        if (mPopupWindow == null) {
            if (isReGetcode) {
                mPopupWindow = new PopupWindow(currentWindowView, Utils.dip2px(mActivity, designWidth),
                        Utils.dip2px(mActivity, 335));
            } else {
                mPopupWindow = new PopupWindow(currentWindowView, Utils.dip2px(mActivity, designWidth),
                        Utils.dip2px(mActivity, designHeight));
            }
        }
        // These settings are applied again on every call, then the popup is centred on screen.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.setAnimationStyle(MResource.getIdByName(mActivity, "style", "game_sdk_MyAnim"));
        mPopupWindow.update();
        mPopupWindow.showAtLocation(view, Gravity.CENTER, 0,
                0);
    }

    /**
     * Inflates the first screen and assigns etBindAddress, which later steps depend on.
     */
    private View initUI() {
        View view = LayoutInflater.from(mActivity).inflate(
                MResource.getIdByLayout(mActivity, "game_sdk_dialog_forget_password"), null);
        ImageView ivBack = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_back"));
        ImageView ivDismiss = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_dismiss"));
        TextView tvTitle = (TextView) view.findViewById(MResource.getIdById(mActivity, "tv_title"));
        etBindAddress = (ClearEditText) view.findViewById(MResource.getIdById(mActivity, "et_bind_address"));
        Button btnNext = (Button) view.findViewById(MResource.getIdById(mActivity, "btn_next"));
        TextView tvCustomerService = (TextView) view.findViewById(MResource.getIdById(mActivity, "tv_customer_service"));

        tvTitle.setText(MResource.getStringByString(mActivity, "game_sdk_win_pass_findpass"));
        etBindAddress.setHint(MResource.getStringByString(mActivity, "game_sdk_win_account_inpmail"));
        btnNext.setText(MResource.getStringByString(mActivity, "game_sdk_win_pass_getcode"));

        // The customer-service line is filled only when the config supplies a non-empty contact.
        if (!TextUtil.isEmpty(GMcenter.getConfigInfo().getKEFU())) {
            tvCustomerService.setText(MResource.getStringByString(mActivity, "game_sdk_win_account_kefutext")
                    + " " + GMcenter.getConfigInfo().getKEFU());
        }

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                gMcenter.checkLogin();
            }
        });

        ivDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the first screen only dismisses it, with no callback to the login
                // listener.
                mPopupWindow.dismiss();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next only requests a code; moving to the reset screen waits for the server's
                // success reply.
                getVerifyCode();
            }
        });

        return view;
    }

    private boolean accountFind;

    /**
     * Each branch first clears its in-flight flag and stops the progress dialog, so later taps
     * work again even when the reply is empty or cannot be parsed.
     */
    @Override
    public void onSuccess(int requestId, Object obj) {
        switch (requestId) {
            case MarketAPI.ACTION_VERIFY_CODE:
                getCode = false;
                ProgressDialogUtil.stopLoad();
                if (obj != null) {
                    try {
                        String str = obj.toString();
                        if (str == null || str.length() <= 0) {
                            return;
                        }
                        // The reply goes through Utils.jsonDecoder before parsing; for this
                        // request a null result is treated as a send error.
                        String json = Utils.jsonDecoder(str);
                        if (json != null) {
                            JSONObject jsonObject = new JSONObject(json);
                            // Only code 1 counts as success, and the message then appends the
                            // address the code went to.
                            if (jsonObject.getInt("code") == 1) {
                                showToastTips(2001,
                                        MResource.getStringByString(mActivity, "game_sdk_win_account_sendsuc")
                                                + etBindAddress.getText().toString());
                            } else {
                                // Any failure clears oldTime, so the user may retry at once
                                // without the 60-second wait.
                                oldTime = -1;
                                String address = etBindAddress.getText().toString();
                                // An address containing '@' gets the email not-bound message;
                                // anything else gets the phone message.
                                if (address.indexOf("@") != -1) {
                                    showToastTips(2002,
                                            MResource.getStringByString(mActivity, "game_sdk_win_account_emailnobind"));

                                } else {
                                    showToastTips(2002,
                                            MResource.getStringByString(mActivity, "game_sdk_win_account_phonenobind"));

                                }
                            }
                        } else {
                            oldTime = -1;
                            showToastTips(2002,
                                    MResource.getStringByString(mActivity, "game_sdk_win_account_senderr"));
                        }
                    } catch (Exception e) {
                        // A parse failure also clears the throttle.
                        oldTime = -1;
                        e.printStackTrace();
                    }
                }
                break;
            case MarketAPI.ACTION_PWD_RESET:
                pwdReset = false;
                ProgressDialogUtil.stopLoad();
                if (obj != null) {
                    try {
                        String str = obj.toString();
                        if (str == null || str.length() <= 0) {
                            return;
                        }
                        String json = Utils.jsonDecoder(str);
                        if (json != null) {
                            JSONObject jsonObject = new JSONObject(json);
                            // Code 1 posts 3001, which closes the popup and returns to login;
                            // other codes only show a toast.
                            if (jsonObject.getInt("code") == 1) {
                                showToastTips(
                                        3001,
                                        MResource.getStringByString(mActivity, "game_sdk_win_pass_resetsuc"));
                            } else {
                                showToastTips(3002,
                                        MResource.getStringByString(mActivity, "game_sdk_win_pass_reseterr"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case MarketAPI.ACTION_ACCOUNT_FIND:
                accountFind = false;
                ProgressDialogUtil.stopLoad();
                if (obj != null) {
                    try {
                        String str = obj.toString();
                        if (str == null || str.length() <= 0) {
                            return;
                        }
                        String json = Utils.jsonDecoder(str);
                        if (json != null) {
                            JSONObject jsonObject = new JSONObject(json);
                            // Code 1 posts 4001, which closes the popup and returns to login in
                            // the same way as a reset success.
                            if (jsonObject.getInt("code") == 1) {
                                showToastTips(4001,
                                        MResource.getStringByString(mActivity, "game_sdk_win_pass_findaccountsuc")
                                                + etBindAddress.getText().toString().trim());
                            } else {
                                showToastTips(
                                        4002,
                                        MResource.getStringByString(mActivity, "game_sdk_win_pass_findaccounterr"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:

                break;
        }
    }

    @Override
    public void onError(int requestId, int code) {
        // Errors only clear the matching flag and stop the progress dialog. oldTime is left as it
        // was, so a failed code request still counts against the 60-second wait.
        switch (requestId) {
            case MarketAPI.ACTION_VERIFY_CODE:
                getCode = false;
                ProgressDialogUtil.stopLoad();
                break;
            case MarketAPI.ACTION_PWD_RESET:
                ProgressDialogUtil.stopLoad();
                pwdReset = false;
                break;
            case MarketAPI.ACTION_ACCOUNT_FIND:
                ProgressDialogUtil.stopLoad();
                accountFind = false;
                break;
            default:
                break;

        }
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        /**
         * Counts down over millisInFuture and calls onTick every countDownInterval ms.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() { // 计时完毕时触发
            // When the count ends, the button gets its recheck label and becomes clickable again.
            btnRegainCode.setText(MResource.getStringByString(mActivity, "game_sdk_win_pass_recheck"));
            btnRegainCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) { // 计时过程显示
            // Each tick keeps the button disabled and shows the whole seconds left; for example,
            // 59999 ms left shows 59 plus the seconds suffix.
            btnRegainCode.setClickable(false);
            btnRegainCode.setText(millisUntilFinished / 1000
                    + MResource.getStringByString(mActivity, "game_sdk_time_second"));
        }
    }
}
