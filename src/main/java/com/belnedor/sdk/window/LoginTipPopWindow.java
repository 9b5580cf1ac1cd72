/*
 * Shows a popup that prompts the user to bind a phone and, when configured, to complete real-name
 * verification, with a "don't remind again" checkbox that is saved to preferences on close. The
 * same popup can switch to a password-reset form that asks for a verification code (throttled to
 * one per 60 seconds) and submits a new password through MarketAPI. Request results come back
 * through onSuccess and onError. These clear the in-flight flags and post coded messages through
 * showToastTips to mHandler. mHandler shows toasts and, on success, dismisses the popup and calls
 * gMcenter.checkLogin. mPopupWindow and currentWindowView are the shared state. Any content swap
 * must null mPopupWindow before showWindow, so that a new PopupWindow is built around the new
 * view.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.listener.OnAccountManagerListener;
import com.belnedor.sdk.listener.PopWindowInterface;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ScreenInfo;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.ToolsUtil;
import com.belnedor.sdk.util.Utils;

import org.json.JSONObject;

/**
 * Acts as its own ApiRequestListener, so every MarketAPI call made here reports back to onSuccess
 * and onError, keyed by reqKey.
 */
public class LoginTipPopWindow implements ApiAsyncTask.ApiRequestListener {
    private Activity mActivity;
    private float scale;
    private GMcenter gMcenter;
    private PopupWindow mPopupWindow;
    private EditText edittextFindAccount;
    /**
     * Time in epoch seconds of the last verification-code send that passed the throttle. -1 means
     * no send is being timed, so the next one goes through at once.
     */
    private long oldTime = -1;
    /**
     * Set on the first successful code send, so that only that one switches to the reset form.
     * Later successes only show a toast.
     */
    private boolean isReGetcode = false;
    private View currentWindowView;
    private EditText editusername, editpassword, editrepassword, editcode, editSecurityInfo;
    private CheckBox notips;
    /**
     * Design-size popup dimensions, multiplied by scale in createPopWindow. designHeight is
     * overwritten in the constructor.
     */
    private int designWidth = 748, designHeight = 660;
    private Button buttonGetCheckCode, buttonReGetCheckCode;
    /**
     * Created anew each time createResetPasswordUi runs and started by the resend button. It
     * drives the button's label and clickability.
     */
    private TimeCount times;
    /**
     * In-flight guard for the verification-code request. pwdReset and accountFind do the same for
     * their own requests. Each is cleared by the matching case in onSuccess or onError.
     */
    private boolean verifyCodeGet;
    private boolean pwdReset;
    private boolean accountFind;
    private EditText resetpassword_checkcode, resetpassword_neweditpassword1, resetpassword_neweditpassword2;
    private TextView resetpassword_currentuser;
    private Button resetpassword_button;

    /**
     * The widgets below are built once, before any layout, so both the tip content and the reset
     * content reuse the same instances and keep their text across the content swap. editusername
     * is never added to a layout, but its text is sent as the account name.
     */
    public LoginTipPopWindow(Activity mActivity) {
        this.mActivity = mActivity;
        this.scale = ScreenInfo.getScale(this.mActivity);
        this.gMcenter = GMcenter.getInstance(this.mActivity);
        this.editusername = new EditText(this.mActivity);
        this.editusername.setText("");
        this.editpassword = new EditText(this.mActivity);
        this.editpassword.setText("");
        this.editrepassword = new EditText(this.mActivity);
        this.editrepassword.setText("");
        this.editcode = new EditText(this.mActivity);
        this.editcode.setText("");
        this.editSecurityInfo = new EditText(this.mActivity);
        this.buttonGetCheckCode = new Button(this.mActivity);
        this.buttonReGetCheckCode = new Button(this.mActivity);
        this.notips = new CheckBox(this.mActivity);
        this.resetpassword_currentuser = new TextView(this.mActivity);
        this.resetpassword_checkcode = new EditText(this.mActivity);
        this.resetpassword_neweditpassword1 = new EditText(this.mActivity);
        this.resetpassword_neweditpassword2 = new EditText(this.mActivity);
        this.resetpassword_button = new Button(this.mActivity);
        // The taller height is used only when both prompts show. Example with scale 1.5: 660 gives
        // 990 px and 580 gives 870 px. The width stays 748 × 1.5 = 1122 px.
        if (this.gMcenter.getConfigInfo().getISCHECK() == 0 && this.gMcenter.getConfigInfo().getISSHIMING() == 0 && this.gMcenter.getConfigInfo().getISOPENSHIMING() > 1) {
            this.designHeight = 660;
        } else {
            this.designHeight = 580;
        }
        // initUI must run before showWindow, because createPopWindow wraps whatever
        // currentWindowView holds.
        this.currentWindowView = initUI();
        showWindow();
    }


    /**
     * Created during field initialization with no Looper argument, so it binds to the Looper of
     * the thread that constructs this object. Each msg.obj is the toast text passed to
     * showToastTips.
     */
    protected Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            String hint = (String) msg.obj;
            switch (msg.what) {
                // 2001 means a verification code was sent. It toasts and, the first time only,
                // replaces the content with the reset form.
                case 2001: {
                    ToastUtil.showShortToast(mActivity, hint);
                    if (!isReGetcode) {
                        isReGetcode = true;
                        goToResetpassword();
                    }
                }
                break;
                // Failure codes only show their message. 4002 is also used by the close handler in
                // initUI to refuse closing until real-name verification is done.
                case 2002:
                case 3002:
                case 4002: {
                    ToastUtil.showShortToast(mActivity, hint);
                }
                break;
                // Password reset succeeded. The popup is dismissed and nulled so nothing reuses
                // it, and then the login check runs again.
                case 3001: {
                    ToastUtil.showShortToast(mActivity, hint);
                    if (mPopupWindow != null) {
                        if (mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                        mPopupWindow = null;
                    }
                    // Runs even when mPopupWindow was already null.
                    gMcenter.checkLogin();
                }
                break;
                // Account lookup succeeded. This is handled the same way as 3001.
                case 4001: {
                    ToastUtil.showShortToast(mActivity, hint);
                    if (mPopupWindow != null) {
                        if (mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                        mPopupWindow = null;
                    }
                    gMcenter.checkLogin();
                }
                break;
            }
        }
    };

    /**
     * Swaps the popup content for the reset form by throwing the old PopupWindow away.
     * createPopWindow only builds a window when mPopupWindow is null, so without the nulling the
     * old content would be shown again.
     */
    private void goToResetpassword() {
        // Restarts the resend throttle, so the first resend from the new form is not blocked by
        // the send that led here.
        oldTime = -1;
        if (mPopupWindow != null) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
            mPopupWindow = null;
        }
        // The account label is filled from editusername, trimmed. requestResetPwd later sends that
        // label text as the account.
        resetpassword_currentuser.setText(editusername.getText().toString().trim());
        currentWindowView = createResetPasswordUi();
        showWindow();

    }

    /**
     * Builds the reset content: current account, phone or email field, code field, two new-password
     * fields, a save button and a resend button. Its height is fixed at 660 scaled, whatever
     * designHeight holds.
     */
    public View createResetPasswordUi() {
        // Both callbacks only dismiss. backbuttonclick also reruns the login check. Neither nulls
        // mPopupWindow.
        BasePopBackground rootItem = new BasePopBackground(mActivity, scale, true, true, true, new PopWindowInterface() {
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
        // Example: with scale 2, the content root is 1320 px tall inside a popup of designHeight ×
        // 2.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (660 * scale));
        rootItem.setLayoutParams(lp);


        ////////title//////
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout layout0 = new LinearLayout(mActivity);
        layout0.setLayoutParams(lp);
        layout0.setOrientation(LinearLayout.HORIZONTAL);
        // The margin is set after setLayoutParams on the same LayoutParams object, so it still
        // takes effect when the view is laid out.
        lp.topMargin = (int) (48 * scale);
        layout0.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView textview = new TextView(mActivity);
        textview.setTextColor(Color.WHITE);
        textview.setText(MResource.getStringByString(mActivity, "game_sdk_win_pass_reset"));
        textview.getPaint().setFakeBoldText(true);
        textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48 * scale);
        layout0.addView(textview);

        //////content////////
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setLayoutParams(lp);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 144 design pixels keeps the field stack clear of the 48-pixel-offset title.
        lp.topMargin = (int) (144 * scale);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        //////////////////当前账号///////////
        LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams((int) (660 * scale), LayoutParams.WRAP_CONTENT);
        LinearLayout currentUserLayout = new LinearLayout(mActivity);
        currentUserLayout.setLayoutParams(lp0);
        currentUserLayout.setOrientation(LinearLayout.HORIZONTAL);
        currentUserLayout.setGravity(Gravity.CENTER_VERTICAL);
        TextView currentusertext = new TextView(mActivity);
        currentusertext.setTextColor(Color.parseColor("#047fef"));
        currentusertext.setText(MResource.getStringByString(mActivity, "game_sdk_win_account_curacc"));
        currentusertext.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
        resetpassword_currentuser.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
        resetpassword_currentuser.setTextColor(Color.parseColor("#047fef"));
        currentUserLayout.addView(currentusertext);
        currentUserLayout.addView(resetpassword_currentuser);
        layout.addView(currentUserLayout);
        //////////////////验证码输入框///////////
        LinearLayout.LayoutParams layoutParams_et = new LinearLayout.LayoutParams((int) (660 * scale), (int) (72 * scale));
        layoutParams_et.topMargin = (int) (10 * scale);
        //////////////////手机号或邮箱输入框（重新发送验证码用）///////////
        editSecurityInfo.setHint(MResource.getStringByString(mActivity, "game_sdk_win_account_inpmail"));
        editSecurityInfo.setLayoutParams(layoutParams_et);
        editSecurityInfo.setSingleLine(true);
        editSecurityInfo.setGravity(Gravity.CENTER_VERTICAL);
        editSecurityInfo.setPadding((int) (10 * scale), 0, 0, 0);
        editSecurityInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
        editSecurityInfo.setTextColor(Color.rgb(0, 0, 0));
        editSecurityInfo.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox"));
        layout.addView(editSecurityInfo);
        resetpassword_checkcode.setHint(MResource.getStringByString(mActivity, "game_sdk_win_account_inpcode"));
        resetpassword_checkcode.setLayoutParams(layoutParams_et);
        // Plain text input, so codes containing letters can be typed.
        resetpassword_checkcode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
        resetpassword_checkcode.setSingleLine(true);
        resetpassword_checkcode.setBackground(new BitmapDrawable());
        resetpassword_checkcode.setGravity(Gravity.CENTER_VERTICAL);
        resetpassword_checkcode.setPadding((int) (10 * scale), 0, 0, 0);
        resetpassword_checkcode.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
        resetpassword_checkcode.setTextColor(Color.rgb(0, 0, 0));
        resetpassword_checkcode.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox"));
        layout.addView(resetpassword_checkcode);
        //////////////////新密码输入框///////////
        resetpassword_neweditpassword1.setHint(MResource.getStringByString(mActivity, "game_sdk_win_pass_inpnewpass"));
        resetpassword_neweditpassword1.setLayoutParams(layoutParams_et);
        resetpassword_neweditpassword1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        resetpassword_neweditpassword1.setSingleLine(true);
        resetpassword_neweditpassword1.setBackground(new BitmapDrawable());
        resetpassword_neweditpassword1.setGravity(Gravity.CENTER_VERTICAL);
        resetpassword_neweditpassword1.setPadding((int) (10 * scale), 0, 0, 0);
        resetpassword_neweditpassword1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
        resetpassword_neweditpassword1.setTextColor(Color.rgb(0, 0, 0));
        resetpassword_neweditpassword1.setBackgroundResource(MResource.getIdByName(mActivity, "drawable",
                "game_sdk_inputbox"));
        layout.addView(resetpassword_neweditpassword1);
        //////////////////确认新密码输入框///////////
        resetpassword_neweditpassword2.setHint(MResource.getStringByString(mActivity, "game_sdk_win_pass_inpsurenewpass"));
        resetpassword_neweditpassword2.setLayoutParams(layoutParams_et);
        resetpassword_neweditpassword2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        resetpassword_neweditpassword2.setSingleLine(true);
        resetpassword_neweditpassword2.setBackground(new BitmapDrawable());
        resetpassword_neweditpassword2.setGravity(Gravity.CENTER_VERTICAL);
        resetpassword_neweditpassword2.setPadding((int) (10 * scale), 0, 0, 0);
        resetpassword_neweditpassword2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26 * scale);
        resetpassword_neweditpassword2.setTextColor(Color.rgb(0, 0, 0));
        resetpassword_neweditpassword2.setBackgroundResource(MResource.getIdByName(mActivity, "drawable",
                "game_sdk_inputbox"));
        layout.addView(resetpassword_neweditpassword2);

        ////////////完成按钮/////////////////
        LinearLayout.LayoutParams layoutParams_btn = new LinearLayout.LayoutParams((int) (513 * scale), (int) (65 * scale));
        layoutParams_btn.topMargin = (int) (15 * scale);
        resetpassword_button.setLayoutParams(layoutParams_btn);
        resetpassword_button.setGravity(Gravity.CENTER);
        resetpassword_button.setPadding(0, 0, 0, 0);
        resetpassword_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
        resetpassword_button.setTextColor(Color.WHITE);
        resetpassword_button.setText(MResource.getStringByString(mActivity, "game_sdk_win_pass_save"));
        resetpassword_button.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox2"));
        // Swaps to the pressed drawable on down and back on up. Returning false lets the click
        // listener below still receive the click.
        resetpassword_button.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox2_click"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox2"));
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


        ////////重新发送按钮/////////////
        buttonReGetCheckCode.setLayoutParams(layoutParams_btn);
        buttonReGetCheckCode.setGravity(Gravity.CENTER);
        buttonReGetCheckCode.setPadding(0, 0, 0, 0);
        buttonReGetCheckCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
        buttonReGetCheckCode.setTextColor(Color.WHITE);
        buttonReGetCheckCode.setText(MResource.getStringByString(mActivity, "game_sdk_win_pass_resendcode"));
        buttonReGetCheckCode.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox2"));
        buttonReGetCheckCode.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox2_click"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox2"));
                }
                return false;
            }
        });
        // 60000 ms total with 1000 ms ticks, which matches the 60-second throttle in
        // getVerifyCode.
        times = new TimeCount(60000, 1000);
        // The countdown starts whether or not getVerifyCode actually sends a request, for example
        // also when the contact field fails validation.
        buttonReGetCheckCode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getVerifyCode();
                times.start();
            }
        });
        layout.addView(resetpassword_button);
        layout.addView(buttonReGetCheckCode);

        rootItem.addView(layout0);
        rootItem.addView(layout);

        return rootItem;

    }

    /**
     * Validates the contact, then applies a 60-second throttle based on oldTime. A rejected
     * contact returns before the throttle is touched.
     */
    private void getVerifyCode() {
        if (!ToolsUtil.checkPhoneAndEmail(editSecurityInfo.getText().toString().trim())) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_mailerr"));
            return;
        }

        // Example: first send at 1000 sets oldTime to 1000 and sends. A click at 1030 gives 30 <
        // 60, so the user is told to wait. A click at 1065 gives 65 ≥ 60, so oldTime becomes 1065
        // and the request is sent.
        long nowTime = System.currentTimeMillis() / 1000;

        if (oldTime == -1) {
            oldTime = nowTime;
        } else {
            // oldTime is reset to -1 in onSuccess when the server reports failure or the response
            // cannot be parsed, so the next attempt skips this wait.
            if ((System.currentTimeMillis() / 1000) - oldTime < 60) {
                ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_waitsend"));
                return;
            } else {
                //超过1分钟可以重新发送数据
                oldTime = nowTime;
            }
        }
        requestGetVerifyCode();
    }

    /**
     * Skips the call while a previous request is still pending. oldTime has already been advanced
     * by then.
     */
    private void requestGetVerifyCode() {
        if (!verifyCodeGet) {
            // Sends the contact field untrimmed and the editusername text, plus two empty strings.
            MarketAPI.verifyCodeGet(mActivity,
                    this,
                    editSecurityInfo.getText().toString(),
                    editusername.getText().toString(),
                    "",
                    "");
            verifyCodeGet = true;
        }
    }

    /**
     * Checks run in order: code not empty, password accepted by ToolsUtil.checkPassword,
     * confirmation equal. The first failure shows its toast and stops. All three values are
     * trimmed first, so "abc123 " and "abc123" count as equal.
     */
    private void reSetPwd() {
        String password = resetpassword_neweditpassword1.getText().toString().trim();
        String rePassword = resetpassword_neweditpassword2.getText().toString().trim();
        String code = resetpassword_checkcode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_codenull"));
            return;
        }

        if (!ToolsUtil.checkPassword(password)) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_accinfo"));
            return;
        }

        if (!password.equals(rePassword)) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_passsureinfo"));
            return;
        }

        requestResetPwd();

    }

    /**
     * pwdReset marks a reset request in flight; any reqKey 11 result clears it.
     */
    private void requestResetPwd() {
        if (!pwdReset) {
            MarketAPI.pwdReset(mActivity, this, resetpassword_checkcode.getText().toString().trim(),
                    editSecurityInfo.getText().toString().trim(), resetpassword_neweditpassword1.getText().toString().trim(),
                    resetpassword_neweditpassword2.getText().toString().trim(), resetpassword_currentuser.getText().toString());
            pwdReset = true;
        }
    }

    /**
     * Routes every result message through mHandler, so toasts and window changes run on the
     * handler's thread, whichever thread calls this.
     */
    protected void showToastTips(int what, String str) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.obj = str;
        mHandler.sendMessage(msg);

    }

    /**
     * Does nothing once the activity is finishing. Exceptions from building or showing the window
     * are swallowed, so a failed show leaves no popup and no error.
     */
    private void showWindow() {
        if (!mActivity.isFinishing()) {
            // A fresh, unattached TextView is used only as the anchor argument for showAtLocation.
            TextView view = new TextView(mActivity);
            try {
                createPopWindow(view);
            } catch (Exception e) {
                //do nothing
            }
        }
    }

    /**
     * Builds a PopupWindow only when none exists, sized designWidth × designHeight scaled. An
     * existing window keeps its original content view.
     */
    private void createPopWindow(TextView view) {
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(currentWindowView, (int) (designWidth * scale), (int) (designHeight * scale));
        }
        // Focusable so the input fields can take the keyboard. Touches outside the popup do not
        // dismiss it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        // Resizes the popup area when the soft keyboard opens, so the lower fields and buttons
        // stay reachable.
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.setAnimationStyle(MResource.getIdByName(mActivity, "style", "game_sdk_MyAnim"));
        mPopupWindow.update();
        try {
            mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the tip content. Which rows appear depends on the config flags at build time: the
     * bind prompt and button need ISCHECK == 0, and the real-name prompt and button need ISSHIMING
     * == 0 and ISOPENSHIMING > 1. The content is not rebuilt when those flags change later.
     */
    private View initUI() {

        RelativeLayout rootContainer = new RelativeLayout(mActivity);
        rootContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        BasePopBackground rootItem = new BasePopBackground(mActivity, scale, false, false, true, new PopWindowInterface() {
            @Override
            public void closewindow() {
                // Closing is refused only when ISOPENSHIMING is exactly 2 and real-name is not
                // done. For example, ISOPENSHIMING 3 shows the real-name button but still allows
                // closing.
                if (gMcenter.getConfigInfo().getISOPENSHIMING() == 2 && gMcenter.getConfigInfo().getISSHIMING() == 0) {
                    showToastTips(4002, MResource.getStringByString(mActivity, "game_sdk_win_needshiming"));
                } else {
                    // The choice is saved only on a close that goes through. commit writes
                    // synchronously, storing "1" under key "notips" in the "notips" preferences.
                    if (notips.isChecked()) {
                        SharedPreferences share = mActivity.getSharedPreferences("notips", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = share.edit();
                        editor.putString("notips", "1");
                        editor.commit();
                    }
                    mPopupWindow.dismiss();
                }

            }

            @Override
            public void backbuttonclick() {
                mPopupWindow.dismiss();
                gMcenter.checkLogin();
            }
        });

        LayoutParams lp;
        // Both branches give a 660 × scale height, so the content root height does not depend on
        // these flags.
        if (gMcenter.getConfigInfo().getISCHECK() == 0 && gMcenter.getConfigInfo().getISSHIMING() == 0 && gMcenter.getConfigInfo().getISOPENSHIMING() > 1)
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (660 * scale));
        else
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (660 * scale));
        rootItem.setLayoutParams(lp);
        // Changes the LayoutParams already given to rootItem, adding a 48-pixel scaled top margin
        // to it.
        lp.topMargin = (int) (48 * scale);


        //////////////title///////////

        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout layout0 = new LinearLayout(mActivity);
        layout0.setLayoutParams(lp);
        layout0.setOrientation(LinearLayout.HORIZONTAL);
        lp.topMargin = (int) (48 * scale);
        layout0.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView textview = new TextView(mActivity);
        textview.setTextColor(Color.WHITE);
        textview.setText(MResource.getStringByString(mActivity, "game_sdk_win_login_tiptitle"));
        textview.getPaint().setFakeBoldText(true);
        textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, 48 * scale);
        layout0.addView(textview);

        //////////////content//////////

        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setLayoutParams(lp);
        layout.setOrientation(LinearLayout.VERTICAL);
        // With both prompts present the content starts higher (144). With at most one it starts at
        // 180, which also matches the shorter 580 popup.
        if (gMcenter.getConfigInfo().getISCHECK() == 0 && gMcenter.getConfigInfo().getISSHIMING() == 0 && gMcenter.getConfigInfo().getISOPENSHIMING() > 1)
            lp.topMargin = (int) (144 * scale);
        else
            lp.topMargin = (int) (180 * scale);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        //////////////////登录话///////////
        TextView tips = new TextView(mActivity);
        tips.setTextColor(Color.WHITE);
        tips.setText(MResource.getStringByString(mActivity, "game_sdk_win_login_tips"));
        tips.setTop((int) (56 * scale));
        tips.setGravity(Gravity.CENTER_HORIZONTAL);
        tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
        // ISCHECK is set to 1 after a successful bind below, so 0 here means binding is still
        // outstanding.
        if (gMcenter.getConfigInfo().getISCHECK() == 0)
            layout.addView(tips);

        TextView tipsm = new TextView(mActivity);
        tipsm.setTextColor(Color.WHITE);
        tipsm.setText(MResource.getStringByString(mActivity, "game_sdk_win_login_tipsm"));
        tipsm.setTop((int) (56 * scale));
        tipsm.setGravity(Gravity.CENTER_HORIZONTAL);
        tipsm.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
        // Same condition as the real-name button and the taller designHeight, except that ISCHECK
        // is not checked.
        if (gMcenter.getConfigInfo().getISSHIMING() == 0 && gMcenter.getConfigInfo().getISOPENSHIMING() > 1)
            layout.addView(tipsm);
        //////////////////去绑定///////////
        LinearLayout.LayoutParams layoutParams_btn = new LinearLayout.LayoutParams((int) (660 * scale), (int) (72 * scale));
        layoutParams_btn.topMargin = (int) (36 * scale);
        Button bindbt = new Button(mActivity);
        bindbt.setLayoutParams(layoutParams_btn);
        bindbt.setPadding(0, 0, 0, 0);
        bindbt.setGravity(Gravity.CENTER);
        bindbt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
        bindbt.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox2"));
        bindbt.setTextColor(Color.WHITE);
        bindbt.getPaint().setFakeBoldText(true);
        bindbt.setText(MResource.getStringByString(mActivity, "game_sdk_win_account_gobind"));
        bindbt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bind dialog reports its outcome here. The popup stays open only while
                // real-name verification is still pending.
                new BindTelDialog(mActivity, new OnAccountManagerListener() {
                    @Override
                    public void OnSettingComplete(int state) {
                        // Only state 1 marks binding done. Other states leave ISCHECK unchanged
                        // but can still dismiss below.
                        if (state == 1) {
                            gMcenter.getConfigInfo().setISCHECK(1);
                        }
                        // This is the same pending test as the real-name button, so the popup
                        // stays open for that step. The bind button remains visible, because the
                        // content is not rebuilt.
                        if (gMcenter.getConfigInfo().getISOPENSHIMING() > 1 && gMcenter.getConfigInfo().getISSHIMING() == 0) {
                            // 仍需实名认证，保留窗口
                        } else {
                            mPopupWindow.dismiss();
                        }
                    }

                    @Override
                    public void OnLogout() {
                        mPopupWindow.dismiss();
                    }
                }).showDialog(mActivity.getFragmentManager());
            }
        });
        if (gMcenter.getConfigInfo().getISCHECK() == 0)
            layout.addView(bindbt);

        ////////实名认证//////////

        LinearLayout.LayoutParams layoutParams_btn2 = new LinearLayout.LayoutParams((int) (660 * scale), (int) (72 * scale));
        layoutParams_btn2.topMargin = (int) (36 * scale);
        Button bindRealNameBt = new Button(mActivity);
        bindRealNameBt.setLayoutParams(layoutParams_btn2);
        bindRealNameBt.setPadding(0, 0, 0, 0);
        bindRealNameBt.setGravity(Gravity.CENTER);
        bindRealNameBt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 36 * scale);
        bindRealNameBt.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_inputbox2"));
        bindRealNameBt.setTextColor(Color.WHITE);
        bindbt.getPaint().setFakeBoldText(true);
        bindRealNameBt.setText(MResource.getStringByString(mActivity, "game_sdk_win_account_shiming"));
        bindRealNameBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The real-name window reports its outcome here. Success marks ISSHIMING but
                // closes the popup only if binding is also done. Any other state closes it.
                new ShiMingPopWindow(mActivity,
                        new OnAccountManagerListener() {
                            @Override
                            public void OnSettingComplete(int state) {
                                if (state == 1) {
                                    gMcenter.getConfigInfo().setISSHIMING(1);
                                    if (gMcenter.getConfigInfo().getISCHECK() != 0)
                                        mPopupWindow.dismiss();

                                } else {
                                    mPopupWindow.dismiss();
                                }
                            }

                            @Override
                            public void OnLogout() {
                                mPopupWindow.dismiss();
                            }

                        }
                );
            }
        });
        // The real-name button appears only when verification is both enabled (ISOPENSHIMING > 1)
        // and not yet done.
        if (gMcenter.getConfigInfo().getISSHIMING() == 0 && gMcenter.getConfigInfo().getISOPENSHIMING() > 1)
            layout.addView(bindRealNameBt);

        ///// 不再提示
        LayoutParams lp13 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp13.rightMargin = (int) (24 * scale);
        LinearLayout layout3 = new LinearLayout(mActivity);
        layout3.setLayoutParams(lp13);
        layout3.setOrientation(LinearLayout.HORIZONTAL);
        layout3.setGravity(Gravity.CENTER_VERTICAL);
        // A 50×50 scaled box pushed 500 scaled from the left, so it sits toward the right of the
        // 748-wide popup.
        LinearLayout.LayoutParams layoutParams_notips = new LinearLayout.LayoutParams((int) (50 * scale), (int) (50 * scale));
        layoutParams_notips.leftMargin = (int) (500 * scale);
        layoutParams_notips.topMargin = (int) (10 * scale);
        notips.setLayoutParams(layoutParams_notips);
        notips.setPadding(0, 0, 0, 0);
        notips.setGravity(Gravity.CENTER_VERTICAL);
        // The CheckBox's own mark is replaced by an empty drawable. Its checked state is shown
        // only through the background swap in the click listener below.
        notips.setButtonDrawable(new BitmapDrawable());
        notips.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_unpaychecked"));
        // By the time onClick runs the box has already toggled, so isChecked holds the new state.
        // Example: an unchecked box is clicked, isChecked() is true, and the checked drawable is
        // shown.
        notips.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notips.isChecked()) {
                    notips.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_paychecked"));
                } else {
                    notips.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_unpaychecked"));
                }
            }
        });
        layout3.addView(notips);

        LinearLayout.LayoutParams lp14 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp14.topMargin = (int) (10 * scale);
        TextView notipsText = new TextView(mActivity);
        notipsText.setLayoutParams(lp14);
        notipsText.setText(MResource.getStringByString(mActivity, "game_sdk_win_login_notip"));
        notipsText.setGravity(Gravity.CENTER_VERTICAL);
        notipsText.setSingleLine(true);
        notipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * scale);
        notipsText.setTextColor(mActivity.getResources().getColorStateList(
                MResource.getIdByName(mActivity, "drawable", "game_sdk_base_white")));
        notipsText.setGravity(Gravity.LEFT);
        layout3.addView(notipsText);
        layout.addView(layout3);

        rootItem.addView(layout0);
        rootItem.addView(layout);
        rootContainer.addView(rootItem);
        return rootContainer;

    }

    /**
     * Each case first clears its in-flight flag, then decodes the response with Utils.jsonDecoder
     * and reads the integer "code". A value of 1 is success. An empty or null result changes
     * nothing else.
     */
    @Override
    public void onSuccess(int reqKey, Object result) {
        switch (reqKey) {
            case MarketAPI.ACTION_VERIFY_CODE:
                verifyCodeGet = false;
                if (result != null && result.toString().length() > 0) {
                    String jsonStr = result.toString();
                    try {
                        // If decoding yields null, the verification case reports failure, while
                        // the reset and find cases stay silent.
                        jsonStr = Utils.jsonDecoder(jsonStr);
                        if (jsonStr != null) {
                            JSONObject json = new JSONObject(jsonStr);
                            int state = json.getInt("code");

                            if (state == 1) {
                                showToastTips(2001, MResource.getStringByString(mActivity, "game_sdk_win_account_sendsuc") + editSecurityInfo.getText().toString());
                            } else {
                                // Clearing oldTime after a reported failure lets the user retry at
                                // once instead of waiting out the 60 seconds.
                                oldTime = -1;
                                showToastTips(2002, MResource.getStringByString(mActivity, "game_sdk_win_account_senderr"));
                            }
                        } else {
                            oldTime = -1;
                            showToastTips(2002, MResource.getStringByString(mActivity, "game_sdk_win_account_senderr"));
                        }
                    } catch (Exception e) {
                        // A parse error also clears the throttle but shows no toast.
                        oldTime = -1;
                        e.printStackTrace();
                    }
                }
                break;
            case MarketAPI.ACTION_PWD_RESET:
                pwdReset = false;

                // On success the 3001 handler closes the popup and reruns the login check. On
                // failure the form stays open for another try.
                if (result != null && result.toString().length() > 0) {
                    String jsonStr = result.toString();
                    try {
                        jsonStr = Utils.jsonDecoder(jsonStr);
                        if (jsonStr != null) {
                            JSONObject json = new JSONObject(jsonStr);
                            int state = json.getInt("code");
                            if (state == 1) {
                                showToastTips(3001, MResource.getStringByString(mActivity, "game_sdk_win_pass_resetsuc"));
                            } else {
                                showToastTips(3002, MResource.getStringByString(mActivity, "game_sdk_win_pass_reseterr"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // On success the toast text has the trimmed text of edittextFindAccount appended, and
            // the 4001 handler closes the popup.
            case MarketAPI.ACTION_ACCOUNT_FIND:
                accountFind = false;

                if (result != null && result.toString().length() > 0) {
                    String jsonStr = result.toString();
                    try {
                        jsonStr = Utils.jsonDecoder(jsonStr);
                        if (jsonStr != null) {
                            JSONObject json = new JSONObject(jsonStr);
                            int state = json.getInt("code");
                            if (state == 1) {
                                showToastTips(4001, MResource.getStringByString(mActivity, "game_sdk_win_pass_findaccountsuc") + edittextFindAccount.getText().toString().trim());
                            } else {
                                showToastTips(4002, MResource.getStringByString(mActivity, "game_sdk_win_pass_findaccounterr"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Network errors only release the in-flight flags. No toast is shown and oldTime is kept, so
     * the resend throttle still applies for the rest of its 60 seconds.
     */
    @Override
    public void onError(int reqKey, int err) {
        switch (reqKey) {
            case MarketAPI.ACTION_VERIFY_CODE:
                verifyCodeGet = false;
                break;
            case MarketAPI.ACTION_PWD_RESET:
                pwdReset = false;
                break;
            case MarketAPI.ACTION_ACCOUNT_FIND:
                accountFind = false;
                break;

        }
    }

    /**
     * Countdown for buttonReGetCheckCode: it is not clickable and shows the seconds left while
     * ticking, then shows the recheck label and is clickable again when done.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            buttonReGetCheckCode.setText(MResource.getStringByString(mActivity, "game_sdk_win_pass_recheck"));
            buttonReGetCheckCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            buttonReGetCheckCode.setClickable(false);
            // The remaining milliseconds are cut down to whole seconds by integer division.
            // Example: 42500 shows as "42" followed by the seconds label.
            buttonReGetCheckCode.setText(millisUntilFinished / 1000 + MResource.getStringByString(mActivity, "game_sdk_time_second"));
        }
    }
}
