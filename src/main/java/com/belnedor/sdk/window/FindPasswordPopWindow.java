/*
 * Runs a password-recovery and account-lookup flow in a PopupWindow over the host Activity, with
 * three screens built in code: a start screen that takes a phone number or email and requests a
 * verification code, a reset screen for the code and a new password, and an account-lookup screen.
 * Each screen switch dismisses and nulls mPopupWindow, swaps currentWindowView, and calls
 * showWindow, so createPopWindow builds a new window around the new view. Requests go to MarketAPI
 * with this object as the listener. onSuccess parses the JSON reply and posts a message code with
 * toast text to mHandler, which shows the toast and then changes screen or returns to login
 * through gMcenter.checkLogin. Three boolean flags stop a second request of the same kind while
 * one is pending, and oldTime limits code requests to one per 60 seconds for the same input.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.listener.PopWindowInterface;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ProgressDialogUtil;
import com.belnedor.sdk.util.ScreenInfo;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.ToolsUtil;
import com.belnedor.sdk.util.Utils;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 找回密码/找回帐号弹窗
 */
public class FindPasswordPopWindow implements ApiAsyncTask.ApiRequestListener {

    /**
     * Shows the account being reset. goToResetpassword fills it from the trimmed text of
     * editusername, and requestResetPwd sends its text as the last argument of the reset request.
     */
    @SuppressWarnings("deprecation")
    private TextView resetpassword_currentuser;
    /**
     * Input on the account-lookup screen. requestFindAccount checks its trimmed text with
     * checkPhoneAndEmail and sends it, and the success toast appends it.
     */
    @SuppressWarnings("deprecation")
    private EditText edittextFindAccount;
    /**
     * Created empty in the constructor. goToResetpassword copies its trimmed text into
     * resetpassword_currentuser before the reset screen is built.
     */
    @SuppressWarnings("deprecation")
    private EditText editusername;
    @SuppressWarnings("deprecation")
    private EditText editcode;
    @SuppressWarnings("deprecation")
    private EditText editpassword;
    @SuppressWarnings("deprecation")
    private EditText editrepassword;
    /**
     * Phone number or email typed on the start screen. getVerifyCode, requestGetVerifyCode and
     * requestResetPwd read it, the reset screen's account label shows it, and onSuccess picks its
     * error text by whether it contains "@". Any edit to it clears oldTime.
     */
    @SuppressWarnings("deprecation")
    private EditText editSecurityInfo;
    /**
     * Verification code typed on the reset screen. reSetPwd rejects an empty trimmed value, and
     * requestResetPwd sends it as the first argument.
     */
    @SuppressWarnings("deprecation")
    private EditText resetpassword_checkcode;
    /**
     * First new-password field. Its trimmed text must pass ToolsUtil.checkPassword and must equal
     * the trimmed text of resetpassword_neweditpassword2.
     */
    @SuppressWarnings("deprecation")
    private EditText resetpassword_neweditpassword1;
    @SuppressWarnings("deprecation")
    private EditText resetpassword_neweditpassword2;
    /**
     * Start-screen button that runs getVerifyCode. Unlike the resend button, it starts no
     * countdown.
     */
    @SuppressWarnings("deprecation")
    private Button buttonGetCheckCode;
    /**
     * Save button on the reset screen. A click runs reSetPwd, and the touch listener swaps its
     * drawable to show a pressed state.
     */
    @SuppressWarnings("deprecation")
    private Button resetpassword_button;
    /**
     * Resend button on the reset screen. A click runs getVerifyCode and starts times. While the
     * countdown ticks, its label is the remaining seconds and it is unclickable.
     */
    @SuppressWarnings("deprecation")
    private Button buttonReGetCheckCode;
    /**
     * In-flight flags for account lookup, code request and password reset. Each is set true right
     * after its request is dispatched and set false in onSuccess or onError for the matching
     * callback id. While a flag is true, its request method returns without sending anything.
     */
    private boolean accountFind;
    private boolean getCode;
    private boolean pwdReset;
    /**
     * Time in epoch seconds of the last code request that getVerifyCode let through; -1 means no
     * wait applies. It is cleared on each screen switch, on any edit of either input field, and
     * when a code reply reports failure or cannot be parsed.
     */
    private long oldTime = -1;
    private Activity mActivity;
    /**
     * The popup currently shown. Screen switches set it to null so that createPopWindow builds a
     * new one; a non-null window is reused with its old content view.
     */
    private PopupWindow mPopupWindow;
    private GMcenter gMcenter;
    /**
     * Root view that the next createPopWindow wraps. It must be assigned before showWindow is
     * called.
     */
    private View currentWindowView;
    /**
     * Countdown for the resend button. createResetPasswordUi creates a new one each time it builds
     * the reset screen.
     */
    private TimeCount times;
    /**
     * Set by the first successful code reply, which also switches to the reset screen. Later
     * successful replies, such as those from the resend button, only show the toast, so the reset
     * screen is not rebuilt while the user is on it.
     */
    private boolean isReGetcode = false;
    /**
     * Window size in design units, multiplied by scale to get pixels. For example, a scale of 1.5
     * gives a 1122 x 1080 pixel popup.
     */
    private int designWidth = 748;
    private int designHeight = 720;

    /**
     * Factor from ScreenInfo.getScale. Every size in the class is a design value times this
     * factor, cast to int; for example, 72 * 1.5 gives 108 pixels.
     */
    private float scale;

    /**
     * Creates every widget that is kept in a field before any screen is built. initUI and the
     * later screen builders configure these same objects and attach listeners to them, and text
     * typed on one screen is still there when another screen reads it. The constructor then builds
     * the start screen and shows it immediately.
     */
    public FindPasswordPopWindow(Activity activity) {
        mActivity = activity;
        ScreenInfo.getInstance();
        scale = ScreenInfo.getScale(mActivity);
        gMcenter = GMcenter.getInstance(mActivity);
        editusername = new EditText(mActivity);
        editusername.setText("");
        editpassword = new EditText(mActivity);
        editpassword.setText("");
        editrepassword = new EditText(mActivity);
        editrepassword.setText("");
        editcode = new EditText(mActivity);
        editcode.setText("");
        editSecurityInfo = new EditText(mActivity);
        buttonGetCheckCode = new Button(mActivity);
        buttonReGetCheckCode = new Button(mActivity);
        resetpassword_currentuser = new TextView(mActivity);
        resetpassword_currentuser.setText("");
        resetpassword_checkcode = new EditText(mActivity);
        resetpassword_checkcode.setText("");
        resetpassword_neweditpassword1 = new EditText(mActivity);
        resetpassword_neweditpassword1.setText("");
        resetpassword_neweditpassword2 = new EditText(mActivity);
        resetpassword_neweditpassword2.setText("");
        resetpassword_button = new Button(mActivity);
        edittextFindAccount = new EditText(mActivity);

        // initUI has to run before showWindow, because createPopWindow wraps whatever
        // currentWindowView holds.
        currentWindowView = initUI();
        showWindow();
    }

    /**
     * 跳转到修改密码窗口
     */
    private void goToResetpassword() {
        // Clearing oldTime means the first resend on the reset screen is not blocked by the
        // 60-second wait in getVerifyCode.
        oldTime = -1;
        // The old window is dismissed and dropped so that createPopWindow makes a new PopupWindow
        // for the reset view instead of reshowing the old content.
        if (mPopupWindow != null) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            mPopupWindow = null;
        }
        // The username is copied before the reset view is built, so the label already holds it
        // when the screen first appears.
        resetpassword_currentuser.setText(editusername.getText().toString()
                .trim());

        currentWindowView = createResetPasswordUi();

        showWindow();
    }

    /**
     * 修改密码窗口
     */
    @SuppressWarnings("deprecation")
    public View createResetPasswordUi() {

        // 背景设置
        BasePopBackground base = new BasePopBackground(mActivity, scale, true,
                true, false, new PopWindowInterface() {

            // Closing this screen also reports a cancel to the login listener with "1". The close
            // handlers of the other two screens only dismiss.
            @Override
            public void closewindow() {
                mPopupWindow.dismiss();
                gMcenter.getLoginListener().logcancelSuccessed("1");
            }

            // Back dismisses the popup and hands control back to the login check.
            @Override
            public void backbuttonclick() {
                mPopupWindow.dismiss();
                gMcenter.checkLogin();
            }
        });

        // A height of 720 design units matches designHeight, so this background fills the whole
        // popup height.
        RelativeLayout.LayoutParams allparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int) (720 * scale));
        base.setLayoutParams(allparams);

        // 标题字样布局
        RelativeLayout.LayoutParams titleparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout titlelayout = new LinearLayout(mActivity);
        titlelayout.setLayoutParams(titleparams);
        titlelayout.setOrientation(LinearLayout.HORIZONTAL);
        titleparams.topMargin = (int) (48 * scale);
        titlelayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // 标题标签
        TextView titleText = new TextView(mActivity);
        titleText.setTextColor(Color.WHITE);
        titleText.setText(MResource.getStringByString(mActivity,
                "game_sdk_win_pass_reset"));
        titleText.getPaint().setFakeBoldText(true);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48 * scale);
        titlelayout.addView(titleText);

        // 详情布局
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout contentLayout = new LinearLayout(mActivity);
        contentLayout.setLayoutParams(contentParams);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentParams.topMargin = (int) (120 * scale);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // 当前用户
        LinearLayout.LayoutParams currentuserparams = new LinearLayout.LayoutParams(
                (int) (660 * scale), LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout currentuserLayout = new LinearLayout(mActivity);
        currentuserLayout.setLayoutParams(currentuserparams);
        currentuserLayout.setOrientation(LinearLayout.HORIZONTAL);
        currentuserLayout.setGravity(Gravity.CENTER_VERTICAL);

        TextView currentUserTitle = new TextView(mActivity);
        currentUserTitle.setTextColor(Color.parseColor("#047fef"));
        // The label text is fixed when the screen is built, so it shows the address entered before
        // the code was requested. Later edits do not change it.
        currentUserTitle.setText(MResource.getStringByString(mActivity,
                "game_sdk_win_account_curacc") + editSecurityInfo.getText().toString());
        currentUserTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);

        resetpassword_currentuser.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                30 * scale);
        resetpassword_currentuser.setTextColor(Color.parseColor("#047fef"));

        currentuserLayout.addView(currentUserTitle);
        currentuserLayout.addView(resetpassword_currentuser);
        contentLayout.addView(currentuserLayout);
        // 输入验证码
        LinearLayout.LayoutParams codeinputparams = new LinearLayout.LayoutParams(
                (int) (660 * scale), (int) (72 * scale));
        codeinputparams.topMargin = (int) (36 * scale);
        resetpassword_checkcode.setHint(MResource.getStringByString(mActivity,
                "game_sdk_win_account_inpcode"));
        resetpassword_checkcode.setLayoutParams(codeinputparams);
        resetpassword_checkcode
                .setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
        resetpassword_checkcode.setSingleLine(true);
        Utils.setBackground(resetpassword_checkcode);
        resetpassword_checkcode.setGravity(Gravity.CENTER_VERTICAL);
        resetpassword_checkcode.setPadding((int) (24 * scale), 0, 0, 0);
        resetpassword_checkcode.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                36 * scale);
        resetpassword_checkcode.setTextColor(Color.rgb(0, 0, 0));
        // This runs after Utils.setBackground, so this drawable replaces whatever background that
        // call set.
        resetpassword_checkcode.setBackgroundResource(MResource.getIdByName(
                mActivity, "drawable", "game_sdk_inputbox"));
        contentLayout.addView(resetpassword_checkcode);

        // 数据填写框-新密码
        resetpassword_neweditpassword1.setHint(MResource.getStringByString(
                mActivity, "game_sdk_win_pass_inpnewpass"));
        resetpassword_neweditpassword1.setLayoutParams(codeinputparams);
        resetpassword_neweditpassword1.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        resetpassword_neweditpassword1.setSingleLine(true);
        Utils.setBackground(resetpassword_neweditpassword1);
        resetpassword_neweditpassword1.setGravity(Gravity.CENTER_VERTICAL);
        resetpassword_neweditpassword1.setPadding((int) (24 * scale), 0, 0, 0);
        resetpassword_neweditpassword1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                36 * scale);
        resetpassword_neweditpassword1.setTextColor(Color.rgb(0, 0, 0));
        resetpassword_neweditpassword1.setBackgroundResource(MResource
                .getIdByName(mActivity, "drawable", "game_sdk_inputbox"));
        contentLayout.addView(resetpassword_neweditpassword1);

        // 数据填写框-新密码再次输入，
        resetpassword_neweditpassword2.setHint(MResource.getStringByString(
                mActivity, "game_sdk_win_pass_inpsurenewpass"));
        resetpassword_neweditpassword2.setLayoutParams(codeinputparams);
        resetpassword_neweditpassword2.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        resetpassword_neweditpassword2.setSingleLine(true);
        Utils.setBackground(resetpassword_neweditpassword2);
        resetpassword_neweditpassword2.setGravity(Gravity.CENTER_VERTICAL);
        resetpassword_neweditpassword2.setPadding((int) (24 * scale), 0, 0, 0);
        resetpassword_neweditpassword2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                36 * scale);
        resetpassword_neweditpassword2.setTextColor(Color.rgb(0, 0, 0));
        resetpassword_neweditpassword2.setBackgroundResource(MResource
                .getIdByName(mActivity, "drawable", "game_sdk_inputbox"));
        contentLayout.addView(resetpassword_neweditpassword2);

        // 确认修改
        LinearLayout.LayoutParams resetpasswordbuttonlayout = new LinearLayout.LayoutParams(
                (int) (660 * scale), (int) (72 * scale));
        resetpasswordbuttonlayout.topMargin = (int) (36 * scale);
        resetpassword_button.setLayoutParams(resetpasswordbuttonlayout);
        resetpassword_button.setGravity(Gravity.CENTER);
        resetpassword_button.setPadding(0, 0, 0, 0);
        resetpassword_button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                36 * scale);
        resetpassword_button.setTextColor(Color.WHITE);
        resetpassword_button.setText(MResource.getStringByString(mActivity,
                "game_sdk_win_pass_save"));
        resetpassword_button.setBackgroundResource(MResource.getIdByName(
                mActivity, "drawable", "game_sdk_inputbox2"));
        // Swaps the drawable on press and release. It returns false so the event is not consumed
        // and the click listener still fires.
        resetpassword_button.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(MResource.getIdByName(mActivity,
                            "drawable", "game_sdk_inputbox2_click"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(MResource.getIdByName(mActivity,
                            "drawable", "game_sdk_inputbox2"));
                }
                return false;
            }
        });
        resetpassword_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reSetPwd();
            }
        });
        // 重新获取按钮
        buttonReGetCheckCode.setLayoutParams(resetpasswordbuttonlayout);
        buttonReGetCheckCode.setGravity(Gravity.CENTER);
        buttonReGetCheckCode.setPadding(0, 0, 0, 0);
        buttonReGetCheckCode.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                36 * scale);
        buttonReGetCheckCode.setTextColor(Color.WHITE);
        buttonReGetCheckCode.setText(MResource.getStringByString(mActivity,
                "game_sdk_win_pass_resendcode"));
        buttonReGetCheckCode.setBackgroundResource(MResource.getIdByName(
                mActivity, "drawable", "game_sdk_inputbox2"));
        buttonReGetCheckCode.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(MResource.getIdByName(mActivity,
                            "drawable", "game_sdk_inputbox2_click"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(MResource.getIdByName(mActivity,
                            "drawable", "game_sdk_inputbox2"));
                }
                return false;
            }
        });

        // A 60-second countdown that ticks every second. A new timer is made each time the reset
        // screen is built, and its onTick and onFinish change buttonReGetCheckCode.
        times = new TimeCount(60 * 1000, 1000);
        // getVerifyCode runs first, and then the countdown starts on every click. Because onTick
        // sets the button unclickable, further clicks are blocked until onFinish.
        buttonReGetCheckCode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getVerifyCode();
                times.start();
            }
        });
        // 添加确认密码
        contentLayout.addView(resetpassword_button);
        contentLayout.addView(buttonReGetCheckCode);
        base.addView(titlelayout);
        base.addView(contentLayout);

        return base;
    }

    // 获取验证码
    private void getVerifyCode() {
        // Checks the phone number or email, then applies the 60-second wait using oldTime.
        // Example: a request at 1000 s sets oldTime to 1000. A click at 1030 s gives an elapsed
        // time of 30, which is below 60, so only the wait toast is shown. A click at 1060 s gives
        // 60, so the request is sent and oldTime becomes 1060.
        String phonenumber = editSecurityInfo.getText().toString().trim();

        // Input that fails the check shows the address-error toast and leaves oldTime unchanged.
        if (!ToolsUtil.checkPhoneAndEmail(phonenumber)) {
            ToastUtil.showShortToast(
                    mActivity,
                    MResource.getStringByString(mActivity,
                            "game_sdk_win_account_mailerr"));
        } else {
            long newTime = System.currentTimeMillis() / 1000;
            if (oldTime == -1) {
                oldTime = newTime;
                requestGetVerifyCode();
            } else {
                long elapsed = System.currentTimeMillis() / 1000 - oldTime;
                if (elapsed < 60) {
                    ToastUtil
                            .showShortToast(
                                    mActivity,
                                    MResource
                                            .getStringByString(mActivity,
                                                    "game_sdk_win_account_waitsend"));

                } else {
                    oldTime = newTime;
                    requestGetVerifyCode();
                }

            }
        }
    }

    /**
     * Does nothing while a code request is pending. Otherwise it shows the loading dialog, which
     * the code-request branches of onSuccess and onError stop. The payload is built by
     * Utils.getCheckCodeJsonInfo with the "checkcode" tag and the entered address, passed through
     * Utils.toEncode, and then URL-encoded with URLEncoder.
     */
    private void requestGetVerifyCode() {
        if (!getCode) {
            ProgressDialogUtil.startLoad(mActivity, MResource
                    .getStringByString(mActivity, "game_sdk_data_loading"));
            String data = URLEncoder.encode(Utils.toEncode(Utils.getCheckCodeJsonInfo(
                    "checkcode", mActivity, editSecurityInfo.getText()
                            .toString(), "", "", "")));
            MarketAPI.verifyCodeGet2(mActivity, this, data);
            // The flag is raised after dispatch and cleared only by the code-request callback, so
            // repeated taps cannot send duplicates.
            getCode = true;
        }
    }

    // 验证输入密码
    private void reSetPwd() {
        // Runs three checks in order: the code is not empty, the new password passes
        // checkPassword, and both entries match. The first check that fails shows its toast and
        // returns. Both entries are trimmed before comparing, so "abc1 " and "abc1" count as
        // equal.
        String newPwd = resetpassword_neweditpassword1.getText().toString()
                .trim();
        String repeatPwd = resetpassword_neweditpassword2.getText().toString()
                .trim();

        // 判断验证码是否为空
        if (TextUtils.isEmpty(resetpassword_checkcode.getText().toString()
                .trim())) {

            ToastUtil.showShortToast(mActivity, MResource.getStringByString(
                    mActivity, "game_sdk_win_account_codenull"));
            return;
        }

        // 校验密码
        if (!ToolsUtil.checkPassword(newPwd)) {

            ToastUtil.showShortToast(mActivity, MResource.getStringByString(
                    mActivity, "game_sdk_win_account_passinfo"));
            return;
        }
        // 两次密码是否相同
        if (!newPwd.equals(repeatPwd)) {

            ToastUtil.showShortToast(mActivity, MResource.getStringByString(
                    mActivity, "game_sdk_win_account_passsureinfo"));

            return;
        }

        // A request is sent only after all three checks pass.
        requestResetPwd();
    }

    // 重置密码
    private void requestResetPwd() {
        // pwdReset marks a reset as pending. onSuccess and onError for callback 11 set it back to
        // false.
        if (!pwdReset) {
            // The arguments are code, address, new password, repeated password and the account
            // shown on screen, all trimmed except the last one.
            MarketAPI.pwdReset(mActivity, this, resetpassword_checkcode.getText().toString().trim(),
                    editSecurityInfo.getText().toString().trim(), resetpassword_neweditpassword1.getText().toString().trim(),
                    resetpassword_neweditpassword2.getText().toString().trim(), resetpassword_currentuser.getText().toString());
            pwdReset = true;
        }

    }

    /**
     * Sends the code and text through mHandler. Toasts and screen changes then run on the looper
     * of the thread that built this object, not on the thread that delivered the network callback.
     */
    protected void showToastTips(int type, String msg) {
        Message message = this.mHandler.obtainMessage();
        message.what = type;
        message.obj = msg;
        this.mHandler.sendMessage(message);
    }

    /**
     * Each success code (2001, 3001, 4001) has a failure partner (2002, 3002, 4002) for code
     * sending, password reset and account lookup. Every code shows its text as a toast. Successful
     * reset and lookup also close the popup and return to login, and a successful first code send
     * moves to the reset screen.
     */
    protected Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            String msgInfo = (String) msg.obj;
            switch (msg.what) {

                // isReGetcode allows only one switch to the reset screen. Later successful sends
                // from the resend button leave the screen in place.
                case 2001:// 发送验证码成功
                    ToastUtil.showShortToast(mActivity, msgInfo);
                    if (!isReGetcode) {
                        isReGetcode = true;
                        goToResetpassword();
                    }
                    break;
                case 2002: // 发送验证码失败
                    ToastUtil.showShortToast(mActivity, msgInfo);

                    break;
                // After a successful reset the popup is closed and dropped, then the login check
                // runs again.
                case 3001:
                    ToastUtil.showShortToast(mActivity, msgInfo);

                    if (mPopupWindow != null) {
                        if (mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                        mPopupWindow = null;
                    }
                    gMcenter.checkLogin();

                    break;
                case 3002:
                    ToastUtil.showShortToast(mActivity, msgInfo);

                    break;
                // A successful account lookup closes the popup and returns to login in the same
                // way as a successful reset.
                case 4001:
                    ToastUtil.showShortToast(mActivity, msgInfo);

                    if (mPopupWindow != null) {
                        if (mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                        mPopupWindow = null;
                    }
                    gMcenter.checkLogin();
                    break;
                case 4002:
                    ToastUtil.showShortToast(mActivity, msgInfo);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 展示UI
     */
    private void showWindow() {
        // The window is not shown if the Activity is finishing, because adding a window for a
        // finishing Activity can fail.
        if (mActivity instanceof Activity && !mActivity.isFinishing()) {

            // A new TextView is passed only as the parent argument of showAtLocation. The popup is
            // centered with zero offset.
            TextView parentButton = new TextView(mActivity);
            createPopWindow(parentButton);

        }
    }

    /**
     * 创建baseUI
     *
     * @param parentButton
     */
    private void createPopWindow(TextView parentButton) {
        // Builds a window only when none exists. Callers that switch screens null the field first,
        // so the new window takes the current currentWindowView at designWidth x designHeight
        // times scale.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(currentWindowView,
                    (int) (designWidth * scale),
                    (int) (scale * designHeight));
        }

        // Focusable, so the EditTexts inside the popup can receive keyboard input.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);// 外部不可触摸
        // With ADJUST_RESIZE the popup resizes when the soft keyboard opens, instead of letting
        // the keyboard cover the input fields.
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.setAnimationStyle(MResource.getIdByName(mActivity,
                "style", "game_sdk_MyAnim"));
        mPopupWindow.update();
        mPopupWindow.showAtLocation(parentButton, Gravity.CENTER, 0, 0);
    }

    /**
     * 创建UI
     */
    @SuppressWarnings("deprecation")
    private View initUI() {
        final RelativeLayout baseLayout = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                (int) (designWidth * scale),
                (int) (scale * designHeight));
        baseLayout.setLayoutParams(lp);

        // Closing this screen only dismisses the popup. Back also dismisses it and returns to the
        // login check.
        BasePopBackground base = new BasePopBackground(mActivity, scale,
                false, true, true, new PopWindowInterface() {

            @Override
            public void closewindow() {
                mPopupWindow.dismiss();
            }

            @Override
            public void backbuttonclick() {
                mPopupWindow.dismiss();
                gMcenter.checkLogin();
            }
        });

        // The background is 580 units tall with a 48-unit top margin, so it covers units 48 to 628
        // of the 720-unit popup.
        RelativeLayout.LayoutParams allparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int) (580 * scale));
        base.setLayoutParams(allparams);
        allparams.topMargin = (int) (48 * scale);

        // 标题字样布局
        RelativeLayout.LayoutParams titleparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout titlelayout = new LinearLayout(mActivity);
        titlelayout.setLayoutParams(titleparams);
        titlelayout.setOrientation(LinearLayout.HORIZONTAL);
        titleparams.topMargin = (int) (48 * scale);
        titlelayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // 标题标签
        TextView titleText = new TextView(mActivity);
        titleText.setTextColor(Color.WHITE);
        titleText.setText(MResource.getStringByString(mActivity,
                "game_sdk_win_pass_findpass"));
        titleText.getPaint().setFakeBoldText(true);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48 * scale);
        titlelayout.addView(titleText);

        // /////////////////找回密码信息布局//（输入框）
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout contentLayout = new LinearLayout(mActivity);
        contentLayout.setLayoutParams(contentParams);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentParams.topMargin = (int) (180 * scale);
        contentLayout.setGravity(Gravity.CENTER);
        // The input row uses the same 660 x 72 design size as the buttons, with its margins set to
        // zero and vertical centering.
        LinearLayout.LayoutParams currentviewparams = Utils.generateParam(660,
                72, scale);

        currentviewparams.bottomMargin = 0;
        currentviewparams.topMargin = 0;
        currentviewparams.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout mainView = new LinearLayout(mActivity);
        mainView.setLayoutParams(currentviewparams);

        LinearLayout bodyView = new LinearLayout(mActivity);
        LinearLayout.LayoutParams bodylp = Utils.generateParam(660, 72,
                scale);
        bodylp.topMargin = (int) (15 * scale);
        bodyView.setLayoutParams(bodylp);
        bodyView.setOrientation(LinearLayout.HORIZONTAL);
        bodyView.setBackgroundResource(MResource.getIdByName(mActivity,
                "drawable", "game_sdk_inputbox"));
        bodyView.setGravity(Gravity.CENTER_VERTICAL);

        // A click on this button clears the address field. The text watcher below shows it when
        // the field has text and hides it when the field is empty.
        final Button clearNameBtn = Utils.generateButton(mActivity,
                Utils.generateParam(30, 30, scale),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        editSecurityInfo.setText("");
                    }
                });

        LinearLayout.LayoutParams editviewparams = Utils.generateParam(660, 72,
                scale);
        editSecurityInfo.setLayoutParams(editviewparams);
        editSecurityInfo.setHint(MResource.getStringByString(mActivity,
                "game_sdk_win_account_inpmail"));
        editSecurityInfo.setSingleLine(true);
        editSecurityInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                scale * 36);
        editSecurityInfo.setTextColor(mActivity.getResources().getColor(
                MResource.getIdByName(mActivity, "color", "game_sdk_black")));
        editSecurityInfo.setPadding((int) (24 * scale), 0, 0, 0);
        editSecurityInfo.setSingleLine(true);
        editSecurityInfo.setBackgroundResource(MResource.getIdByName(mActivity,
                "drawable", "game_sdk_inputbox"));
        editSecurityInfo.setGravity(Gravity.CENTER_VERTICAL);
        // Besides clearing the send time, each edit makes the clear button visible when the text
        // is non-empty and gone when it is empty.
        editSecurityInfo.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                oldTime = -1; // 输入变化后重置验证码发送时间
                int editlen = s.toString().length();
                if (editlen > 0) {
                    clearNameBtn.setVisibility(View.VISIBLE);
                } else {
                    clearNameBtn.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        bodyView.addView(editSecurityInfo);
        mainView.addView(bodyView);
        // get code
        LinearLayout.LayoutParams getcodeparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout getcodeView = new LinearLayout(mActivity);
        getcodeView.setLayoutParams(getcodeparams);
        getcodeView.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int) (660 * scale), (int) (72 * scale));
        params.topMargin = (int) (36 * scale);
        LinearLayout getCodeLayout = new LinearLayout(mActivity);
        getCodeLayout.setLayoutParams(params);
        getCodeLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams getcodeButP = new LinearLayout.LayoutParams(
                (int) (660 * scale), (int) (72 * scale));

        buttonGetCheckCode.setLayoutParams(getcodeButP);
        buttonGetCheckCode.setText(MResource.getStringByString(mActivity,
                "game_sdk_win_pass_getcode"));
        buttonGetCheckCode.setTextColor(Color.WHITE);
        buttonGetCheckCode.setPadding(0, 0, 0, 0);
        buttonGetCheckCode.getPaint().setFakeBoldText(true);
        buttonGetCheckCode.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                scale * 36);

        buttonGetCheckCode.setBackgroundResource(MResource.getIdByName(
                mActivity, "drawable", "game_sdk_inputbox2"));
        // A click only runs getVerifyCode. If that request succeeds, the reply moves the flow to
        // the reset screen through mHandler.
        buttonGetCheckCode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getVerifyCode();
            }
        });

        getCodeLayout.addView(buttonGetCheckCode);

        // Stacks the input row above the get-code button in one vertical column.
        LinearLayout.LayoutParams inputColumnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout inputColumn = new LinearLayout(mActivity);
        inputColumn.setLayoutParams(inputColumnParams);
        inputColumn.setOrientation(LinearLayout.VERTICAL);
        inputColumn.addView(mainView);
        inputColumn.addView(getCodeLayout);
        // 忘记账号
        int tvHeight = (int) (40 * scale);
        LinearLayout.LayoutParams txtViewparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, tvHeight);
        txtViewparams.topMargin = (int) (56 * scale);
        LinearLayout txtView = new LinearLayout(mActivity);
        txtView.setLayoutParams(txtViewparams);
        txtView.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(
                (int) (160 * scale), (int) (40 * scale));

        TextView mTextView = new TextView(mActivity);
        mTextView.setLayoutParams(textViewLayoutParams);
        mTextView.setText(MResource.getStringByString(mActivity,
                "game_sdk_win_pass_forgetusername"));
        mTextView.getPaint().setFakeBoldText(true);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 30);
        mTextView.setTextColor(Color.rgb(5, 117, 251));
        mTextView.setPadding(0, (int) (10 * scale), 0, 0);
        mTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                goToFindAccount();
            }
        });

        txtView.addView(mTextView);
        // 客服联系方式
        int kfHeight = (int) (40 * scale);
        LinearLayout.LayoutParams kfViewparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, kfHeight);
        kfViewparams.topMargin = (int) (56 * scale);
        LinearLayout kfView = new LinearLayout(mActivity);
        kfView.setLayoutParams(kfViewparams);
        kfView.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams kfViewLayoutParams = Utils.generateParam(660,
                40, scale);
        kfViewLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        TextView kfText = new TextView(mActivity);
        kfText.setLayoutParams(kfViewLayoutParams);
        kfText.setText(MResource.getStringByString(mActivity,
                "game_sdk_win_account_kefutext")
                + " " + GMcenter.getConfigInfo().getKEFU());
        kfText.getPaint().setFakeBoldText(true);
        kfText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 30);
        kfText.setTextColor(Color.rgb(5, 117, 251));
        kfText.setPadding(0, (int) (5 * scale), 0, 0);

        kfView.addView(kfText);
        // The bottom column holds the input column followed by the customer-service line. It is
        // the only child of contentLayout.
        LinearLayout.LayoutParams bottomLayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout bottomLayout = new LinearLayout(mActivity);
        bottomLayout.setLayoutParams(bottomLayoutParam);
        bottomLayout.setOrientation(LinearLayout.VERTICAL);
        bottomLayout.addView(inputColumn);
        bottomLayout.addView(kfView);

        contentLayout.addView(bottomLayout);

        base.addView(titlelayout);
        base.addView(contentLayout);

        baseLayout.addView(base);

        return baseLayout;
    }

    /**
     * Switches to the account-lookup screen using the same dismiss, null and rebuild steps as
     * goToResetpassword, but without copying a username.
     */
    private void goToFindAccount() {

        oldTime = -1;
        if (mPopupWindow != null) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            mPopupWindow = null;
        }
        currentWindowView = createFindAccountUi();
        showWindow();

    }

    @SuppressWarnings("deprecation")
    private View createFindAccountUi() {
        final RelativeLayout baseLayout = new RelativeLayout(mActivity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                (int) (designWidth * scale),
                (int) (scale * designHeight));
        baseLayout.setLayoutParams(lp);

        // The close and back handlers match the start screen: close only dismisses, and back also
        // returns to the login check.
        BasePopBackground base = new BasePopBackground(mActivity, scale,
                false, true, true, new PopWindowInterface() {

            @Override
            public void closewindow() {
                mPopupWindow.dismiss();
            }

            @Override
            public void backbuttonclick() {
                mPopupWindow.dismiss();
                gMcenter.checkLogin();
            }
        });

        RelativeLayout.LayoutParams allparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int) (580 * scale));
        base.setLayoutParams(allparams);
        allparams.topMargin = (int) (48 * scale);

        // 标题字样布局
        RelativeLayout.LayoutParams titleparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout titlelayout = new LinearLayout(mActivity);
        titlelayout.setLayoutParams(titleparams);
        titlelayout.setOrientation(LinearLayout.HORIZONTAL);

        titleparams.topMargin = (int) (48 * scale);
        titlelayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // 标题标签
        TextView titleText = new TextView(mActivity);
        titleText.setTextColor(Color.WHITE);
        titleText.setText(MResource.getStringByString(mActivity,
                "game_sdk_win_pass_findaccount"));
        titleText.getPaint().setFakeBoldText(true);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48 * scale);
        titlelayout.addView(titleText);

        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout contentLayout = new LinearLayout(mActivity);
        contentLayout.setLayoutParams(contentParams);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentParams.topMargin = (int) (144 * scale);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // 帐号输入布局
        LinearLayout.LayoutParams tfviewparams = Utils.generateParam(660, 72,
                scale);
        LinearLayout.LayoutParams editParams = Utils.generateParam(
                660, 72, scale);
        LinearLayout.LayoutParams layoutClearbtn = Utils.generateParam(30, 30,
                scale);
        LinearLayout accountInputLayout = new LinearLayout(mActivity);
        accountInputLayout.setOrientation(LinearLayout.HORIZONTAL);
        accountInputLayout.setLayoutParams(tfviewparams);

        // A click on this button clears the lookup field. The watcher below toggles its
        // visibility.
        final Button clearNameBtn = Utils.generateButton(mActivity,
                layoutClearbtn, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        edittextFindAccount.setText("");
                    }
                });
        edittextFindAccount.setTextColor(mActivity.getResources().getColor(
                MResource.getIdByName(mActivity, "color", "game_sdk_black")));
        edittextFindAccount.setSingleLine(true);
        edittextFindAccount.setLayoutParams(editParams);
        edittextFindAccount.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                36 * scale);
        edittextFindAccount.setPadding((int) (24 * scale), 0, 0, 0);
        edittextFindAccount.setBackgroundResource(MResource.getIdByName(
                mActivity, "drawable", "game_sdk_inputbox"));
        edittextFindAccount.setHint(MResource.getStringByString(mActivity,
                "game_sdk_win_account_inpmail"));
        // Each edit clears oldTime and shows the clear button only when the field has text.
        edittextFindAccount.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                oldTime = -1;
                int editlen = s.toString().length();
                if (editlen > 0) {
                    clearNameBtn.setVisibility(View.VISIBLE);
                } else {
                    clearNameBtn.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        accountInputLayout.addView(edittextFindAccount);
        contentLayout.addView(accountInputLayout);

        // 找回帐号按钮
        LinearLayout.LayoutParams findpasswordbuttonlayout = new LinearLayout.LayoutParams(
                (int) (660 * scale), (int) (72 * scale));
        findpasswordbuttonlayout.topMargin = (int) (36 * scale);
        Button findAccountButton = new Button(mActivity);
        findAccountButton.setLayoutParams(findpasswordbuttonlayout);
        findAccountButton.setPadding(0, 0, 0, 0);
        findAccountButton.setGravity(Gravity.CENTER);
        findAccountButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                36 * scale);
        findAccountButton.setBackgroundResource(MResource.getIdByName(mActivity,
                "drawable", "game_sdk_inputbox2"));
        findAccountButton.setTextColor(Color.WHITE);
        findAccountButton.getPaint().setFakeBoldText(true);
        findAccountButton.setText(MResource.getStringByString(mActivity,
                "game_sdk_win_pass_findaccount"));
        // Validates the input and sends the lookup request. The result arrives as callback
        // ACTION_ACCOUNT_FIND in onSuccess or onError.
        findAccountButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                requestFindAccount();
            }
        });
        contentLayout.addView(findAccountButton);
        // 找回帐号信息
        LinearLayout.LayoutParams txtViewLayoutParams = new LinearLayout.LayoutParams(
                (int) (660 * scale), (int) (50 * scale));
        txtViewLayoutParams.topMargin = (int) (5 * scale);
        LinearLayout kfLayout = new LinearLayout(mActivity);
        kfLayout.setLayoutParams(txtViewLayoutParams);
        kfLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(
                (int) (660 * scale), (int) (50 * scale));
        TextView mTextView = new TextView(mActivity);
        mTextView.setLayoutParams(tParams);
        mTextView.setText(MResource.getStringByString(mActivity,
                "game_sdk_win_account_findusernametext"));
        mTextView.getPaint().setFakeBoldText(true);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 30);
        mTextView.setTextColor(Color.rgb(5, 117, 251));
        mTextView.setPadding(0, (int) (10 * scale), 0, 0);
        kfLayout.addView(mTextView);
        // 客服联系方式-忘记用户名
        LinearLayout.LayoutParams txtViewparams = new LinearLayout.LayoutParams(
                (int) (660 * scale), (int) (72 * scale));
        LinearLayout txtView = new LinearLayout(mActivity);
        txtView.setLayoutParams(txtViewparams);
        txtView.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(
                (int) (660 * scale), (int) (72 * scale));
        TextView kfText = new TextView(mActivity);
        kfText.setLayoutParams(textViewLayoutParams);
        kfText.setText(MResource.getStringByString(mActivity,
                "game_sdk_win_account_kefutext")
                + " " + GMcenter.getConfigInfo().getKEFU());
        kfText.getPaint().setFakeBoldText(true);
        kfText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale * 30);
        kfText.setTextColor(Color.rgb(5, 117, 251));
        kfText.setPadding(0, (int) (5 * scale), 0, 0);
        kfText.setGravity(Gravity.CENTER);
        txtView.addView(kfText);

        contentLayout.addView(kfLayout);
        contentLayout.addView(txtView);

        base.addView(titlelayout);
        base.addView(contentLayout);

        baseLayout.addView(base);

        return baseLayout;
    }

    /**
     * 请求服务器找回帐号
     */
    private void requestFindAccount() {
        // Uses the same phone-or-email check as the code request. Invalid input gets the
        // address-error toast and nothing is sent.
        String accountemailnum = edittextFindAccount.getText().toString()
                .trim();
        if (!ToolsUtil.checkPhoneAndEmail(accountemailnum)) {

            ToastUtil.showShortToast(
                    mActivity,
                    MResource.getStringByString(mActivity,
                            "game_sdk_win_account_mailerr"));

        } else {
            // The accountFind flag blocks a second lookup until its callback clears it. The
            // loading dialog started here is stopped in that same callback.
            if (!accountFind) {
                ProgressDialogUtil.startLoad(mActivity, MResource
                        .getStringByString(mActivity, "game_sdk_data_loading"));
                MarketAPI.accountFind(mActivity, this,
                        edittextFindAccount.getText().toString().trim());
                accountFind = true;
            }
        }

    }

    /**
     * Countdown built on the Android CountDownTimer. It keeps buttonReGetCheckCode unclickable while
     * ticking, and restores its label and clickability when it finishes.
     */
    class TimeCount extends CountDownTimer {

        /**
         * The total duration and tick interval are in milliseconds; createResetPasswordUi passes
         * 60000 and 1000.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onFinish() {
            // When the countdown ends, the button gets a fixed label and becomes clickable again.
            buttonReGetCheckCode.setText(MResource.getStringByString(mActivity,
                    "game_sdk_win_pass_recheck"));
            buttonReGetCheckCode.setClickable(true);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick sets the button unclickable and shows whole seconds left, using integer
            // division. For example, 42300 ms becomes 42 followed by the seconds suffix.
            buttonReGetCheckCode.setClickable(false);

            buttonReGetCheckCode.setText(millisUntilFinished / 1000
                    + MResource.getStringByString(mActivity,
                    "game_sdk_time_second"));
        }
    }

    @Override
    public void onSuccess(int callbackId, Object obj) {
        switch (callbackId) {
            case MarketAPI.ACTION_VERIFY_CODE: // 获取验证码
                getCode = false;
                ProgressDialogUtil.stopLoad();
                if (obj != null) {
                    String getcodeJson = obj.toString();
                    if (getcodeJson != null && getcodeJson.length() > 0) {
                        try {
                            getcodeJson = Utils.jsonDecoder(getcodeJson);
                            if (getcodeJson != null) {
                                JSONObject resultJson = new JSONObject(
                                        getcodeJson);
                                // If "code" is missing or not an int, getInt throws. The catch
                                // below then clears oldTime and shows no toast.
                                int resultId = resultJson.getInt("code");
                                if (resultId == 1) {
                                    showToastTips(
                                            2001,
                                            MResource
                                                    .getStringByString(
                                                            mActivity,
                                                            "game_sdk_win_account_sendsuc")
                                                    + editSecurityInfo
                                                    .getText().toString());
                                } else {
                                    // On failure the wait is cleared, so the user can retry right
                                    // away with a corrected address.
                                    oldTime = -1;
                                    if (editSecurityInfo.getText().toString()
                                            .indexOf("@") != -1) {
                                        showToastTips(
                                                2002,
                                                MResource
                                                        .getStringByString(
                                                                mActivity,
                                                                "game_sdk_win_account_emailnobind"));

                                    } else {
                                        showToastTips(
                                                2002,
                                                MResource
                                                        .getStringByString(
                                                                mActivity,
                                                                "game_sdk_win_account_phonenobind"));

                                    }

                                }
                            } else {
                                // If the decoder returns null, a generic send-error toast is
                                // shown.
                                oldTime = -1;
                                showToastTips(
                                        2002,
                                        MResource
                                                .getStringByString(
                                                        mActivity,
                                                        "game_sdk_win_account_senderr"));
                            }

                        } catch (Exception e1) {
                            // A reply that cannot be parsed clears the wait but shows no message.
                            oldTime = -1;
                            e1.printStackTrace();
                        }
                    }
                }
                break;
            case MarketAPI.ACTION_PWD_RESET: // 重置密码
                pwdReset = false;
                ProgressDialogUtil.stopLoad();
                if (obj != null) {

                    String setPwdJson = obj.toString();
                    if (setPwdJson != null && setPwdJson.length() > 0) {
                        try {
                            setPwdJson = Utils.jsonDecoder(setPwdJson);
                            // If the reset reply decodes to null, no message is posted and the
                            // popup stays open.
                            if (setPwdJson != null) {
                                JSONObject resultJson = new JSONObject(
                                        setPwdJson);
                                int resultId = resultJson.getInt("code");
                                if (resultId == 1) {
                                    showToastTips(
                                            3001,
                                            MResource
                                                    .getStringByString(
                                                            mActivity,
                                                            "game_sdk_win_pass_resetsuc"));

                                } else {
                                    showToastTips(
                                            3002,
                                            MResource
                                                    .getStringByString(
                                                            mActivity,
                                                            "game_sdk_win_pass_reseterr"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case MarketAPI.ACTION_ACCOUNT_FIND: // 找回帐号
                accountFind = false;
                ProgressDialogUtil.stopLoad();
                if (obj != null) {
                    String findAccountJson = obj.toString();
                    if (findAccountJson != null && findAccountJson.length() > 0) {
                        try {
                            findAccountJson = Utils
                                    .jsonDecoder(findAccountJson);
                            if (findAccountJson != null) {
                                JSONObject resultJson = new JSONObject(
                                        findAccountJson);
                                int resultId = resultJson.getInt("code");
                                // On success, the toast text ends with the trimmed lookup input.
                                // The 4001 handler then closes the popup and returns to login.
                                if (resultId == 1) {
                                    showToastTips(
                                            4001,
                                            MResource
                                                    .getStringByString(
                                                            mActivity,
                                                            "game_sdk_win_pass_findaccountsuc")
                                                    + edittextFindAccount
                                                    .getText().toString()
                                                    .trim());

                                } else {
                                    showToastTips(
                                            4002,
                                            MResource
                                                    .getStringByString(
                                                            mActivity,
                                                            "game_sdk_win_pass_findaccounterr"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(int callbackId, int error) {
        switch (callbackId) {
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
}
