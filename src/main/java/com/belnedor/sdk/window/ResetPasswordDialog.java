/*
 * Runs a password reset for an account tied to a phone number or email address. The user asks for
 * a verification code, then enters it along with the new password twice. Button clicks call
 * getVerifyCode and resetPwd, which send MarketAPI requests with this fragment as the listener.
 * onSuccess decodes the JSON reply and posts a message code to mHandler, which shows toasts and,
 * on success, stores the password and reopens LoginDialog. The oldTime field, the getCode and
 * pwdReset flags and the TimeCount timer together limit repeated requests, while bindAddress and
 * userName survive recreation through the saved-state bundle.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ProgressDialogUtil;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.ToolsUtil;
import com.belnedor.sdk.util.Utils;
import com.belnedor.sdk.widget.ClearEditText;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * description:重置密码
 */
public class ResetPasswordDialog extends DialogFragment implements ApiAsyncTask.ApiRequestListener {
    private GMcenter gMcenter;
    private String bindAddress;
    private Button btnRegainCode;
    private ClearEditText etIdentifyingCode;
    private ClearEditText etPassword;
    private ClearEditText etRepeatPassword;

    private boolean accountFind;//用户提交找回账号请求处于休眠期
    /**
     * True while a reset request is in flight; requestResetPwd sends nothing while it is set, and
     * both onSuccess and onError clear it so a later tap can send again.
     */
    private boolean pwdReset;
    /**
     * Same guard as pwdReset, but for the verification-code request sent by requestGetVerifyCode.
     */
    private boolean getCode;
    /**
     * Epoch second of the last code request that was sent; -1 means none yet, or the last reply
     * failed, so the next tap skips the 60-second wait.
     */
    private long oldTime = -1;
    /**
     * Kept when validation passes, but written to SpModel only once the server confirms the reset
     * (message 3001).
     */
    private String newPwd;
    private TextView tvAccount;
    private Activity mActivity;
    /**
     * Dialog width in dp, turned into pixels by Utils.dip2px in onResume; the height stays
     * WRAP_CONTENT.
     */
    private int designWidth = 350;
    private int designHeight = 285;
    private String userName = "";

    /**
     * No-argument constructor that the framework uses when it recreates the fragment; bindAddress
     * and userName then come back from the bundle read in onCreateView.
     */
    public ResetPasswordDialog() {
    }

    /**
     * bindAddress is the phone number or email that receives the code; it lives only in a field,
     * so onSaveInstanceState is what keeps it across recreation.
     */
    public ResetPasswordDialog(String bindAddress) {
        this.bindAddress = bindAddress;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        if (savedInstanceState != null) {
            bindAddress = savedInstanceState.getString("bindAddress");
            userName = savedInstanceState.getString("userName");
        }
        // The layout id is looked up by name at run time through MResource instead of an R
        // constant, as are every view id and string below.
        View view = inflater.inflate(MResource.getIdByLayout(mActivity, "game_sdk_dialog_reset_password"), null);
        initView(view);
        // requestWindowFeature only works before the dialog content is shown, which is why it is
        // called here rather than in onResume.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置进出动画
        getDialog().getWindow().getAttributes().windowAnimations = MResource.getIdByStyle(mActivity, "game_sdk_MyAnim");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back presses and outside touches no longer close the dialog, so it closes only through
        // iv_back, iv_dismiss or the success messages in mHandler.
        getDialog().setCancelable(false);
        getDialog().getWindow().setLayout(Utils.dip2px(mActivity, designWidth), WindowManager.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        //设置dialog的遮罩
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        //该值可以修改遮罩
        params.dimAmount = 0f;
        // The dim flag stays set, but with dimAmount at 0 nothing behind the dialog is darkened.
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // GMcenter is fetched once the activity exists, using the activity saved in onCreateView.
        gMcenter = GMcenter.getInstance(mActivity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("bindAddress", bindAddress);
        outState.putString("userName", userName);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // times is created in initView, so it is null only if the view was never built; calling
        // onFinish directly restores the button label and clickability.
        if (times != null) {
            times.onFinish();
        }
    }

    private void initView(View view) {
        ImageView ivBack = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_back"));
        ImageView ivDismiss = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_dismiss"));
        TextView tvTitle = (TextView) view.findViewById(MResource.getIdById(mActivity, "tv_title"));
        tvAccount = (TextView) view.findViewById(MResource.getIdById(mActivity, "tv_account"));
        etIdentifyingCode = (ClearEditText) view.findViewById(MResource.getIdById(mActivity, "et_identifying_code"));
        etPassword = (ClearEditText) view.findViewById(MResource.getIdById(mActivity, "et_password"));
        etRepeatPassword = (ClearEditText) view.findViewById(MResource.getIdById(mActivity, "et_repeat_password"));
        Button btnSave = (Button) view.findViewById(MResource.getIdById(mActivity, "btn_save"));
        btnRegainCode = (Button) view.findViewById(MResource.getIdById(mActivity, "btn_regain_code"));
        // A 60000 ms countdown ticking every 1000 ms gives 60 seconds, the same gap that
        // getVerifyCode enforces between code requests.
        times = new TimeCount(60000, 1000);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
                //跳转到登录页面
                LoginDialog loginDialog = new LoginDialog(true, GMcenter.getConfigInfo());
                // The login dialog is opened with true and the current config info after this
                // dialog is dismissed.
                loginDialog.showDialog(mActivity.getFragmentManager());
            }
        });
        ivDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
                // Closing from here also finishes the hosting activity, not just the dialog.
                mActivity.finish();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPwd();
            }
        });

        btnRegainCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //请求验证码
                getVerifyCode();
                // The countdown starts on every tap, whether getVerifyCode sent a request or only
                // showed a toast.
                times.start();
            }
        });
    }

    private void getVerifyCode() {
        // Example: a first tap at second 1000 sets oldTime to 1000 and sends. A tap at 1030 gives
        // 30, which is below 60, so only the wait toast appears. A tap at 1060 gives 60, which
        // passes, so the code is resent and oldTime becomes 1060.
        if (!ToolsUtil.checkPhoneAndEmail(bindAddress)) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_mailerr"));
        } else {
            long nowTime = System.currentTimeMillis() / 1000;
            if (oldTime == -1) {
                oldTime = nowTime;
                requestGetVerifyCode();
            } else {
                if (System.currentTimeMillis() / 1000 - oldTime < 60) {
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_waitsend"));
                } else {
                    oldTime = nowTime;
                    requestGetVerifyCode();
                }
            }
        }
    }

    private void requestGetVerifyCode() {
        if (!getCode) {
            ProgressDialogUtil.startLoad(mActivity, MResource.getStringByString(mActivity, "game_sdk_data_loading"));
            // The payload is the JSON from Utils.getCheckCodeJsonInfo with "checkcode" and
            // bindAddress, run through Utils.toEncode and then URL-encoded. The reply comes back
            // as ACTION_VERIFY_CODE.
            MarketAPI.verifyCodeGet2(mActivity, this, URLEncoder.encode(Utils.toEncode(Utils.getCheckCodeJsonInfo("checkcode", mActivity, bindAddress, "", "", ""))));
            getCode = true;
        }
    }

    /**
     * 重置密码
     */
    private void resetPwd() {
        final String password = etPassword.getText().toString().trim();
        final String repeatPassword = etRepeatPassword.getText().toString().trim();
        // Checks run in order: the code is non-empty, then ToolsUtil.checkPassword passes, then
        // both entries match. The first failure shows its toast and stops. All fields are trimmed,
        // so surrounding spaces are ignored.
        if (TextUtils.isEmpty(etIdentifyingCode.getText().toString().trim())) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_codenull"));

        } else if (!ToolsUtil.checkPassword(password)) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_passinfo"));

        } else if (!password.equals(repeatPassword)) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_passsureinfo"));

        } else {
            newPwd = password;
            requestResetPwd();
        }
    }

    /**
     * 重置密码请求
     */
    private void requestResetPwd() {
        // The loading indicator is shown before the in-flight check.
        ProgressDialogUtil.startLoad(mActivity, "");
        if (!pwdReset) {
            // The code and both passwords are read again from the views and sent with bindAddress
            // and the userName given to showDialog.
            MarketAPI.pwdReset(mActivity, this,
                    etIdentifyingCode.getText().toString().trim(), bindAddress,
                    etPassword.getText().toString().trim(), etRepeatPassword.getText().toString().trim(), userName);
            pwdReset = true;
        }
    }

    private TimeCount times;

    /**
     * A countdown that keeps the resend button disabled and shows the seconds left, then makes it
     * clickable again with its resend label.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            btnRegainCode.setText(MResource.getStringByString(mActivity, "game_sdk_win_pass_recheck"));
            btnRegainCode.setClickable(true);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            btnRegainCode.setClickable(false);
            // Example: at 45500 ms left, integer division gives 45, followed by the seconds suffix
            // string.
            btnRegainCode.setText(millisUntilFinished / 1000 + MResource.getStringByString(mActivity, "game_sdk_time_second"));
        }
    }


    /**
     * Results are passed to mHandler so that toasts and dialog changes run on the looper of the
     * thread that created the handler.
     */
    protected void showToastTips(int what, String msg) {
        Message m = mHandler.obtainMessage();
        m.what = what;
        m.obj = msg;
        mHandler.sendMessage(m);
    }

    /**
     * Codes 2001/2002 carry verification-code results, 3001/3002 reset results and 4001/4002
     * account-find results; the first of each pair means success. Only 3001 and 4001 close this
     * dialog and open LoginDialog, and any exception is printed and swallowed.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                String message = (String) msg.obj;
                switch (msg.what) {
                    case 2001:
                    case 2002:
                        ToastUtil.showShortToast(mActivity, message);

                        break;
                    //重置密码
                    case 3001:
                        ToastUtil.showShortToast(mActivity, message);
                        dismissDialog();
                        //保存一下重置的密码
                        SpModel.setPassword(mActivity, newPwd);
                        LoginDialog loginDialog1 = new LoginDialog(true, GMcenter.getConfigInfo());
                        loginDialog1.showDialog(mActivity.getFragmentManager());
                        break;
                    case 3002:
                        ToastUtil.showShortToast(mActivity, message);

                        break;
                    case 4001:
                        ToastUtil.showShortToast(mActivity, message);
                        dismissDialog();
                        //跳转到登录页面
                        LoginDialog loginDialog = new LoginDialog(true, GMcenter.getConfigInfo());
                        loginDialog.showDialog(mActivity.getFragmentManager());
                        break;
                    case 4002:
                        ToastUtil.showShortToast(mActivity, message);

                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onSuccess(int type, Object data) {
        // Each branch clears its in-flight flag and stops the loader first, then decodes with
        // Utils.jsonDecoder and reads the integer "code", where 1 means success.
        switch (type) {
            case MarketAPI.ACTION_VERIFY_CODE:
                getCode = false;
                ProgressDialogUtil.stopLoad();
                // With null or empty data nothing is posted; for the code request oldTime also
                // stays set, so the 60-second wait still applies.
                if (data != null && data.toString().length() > 0) {
                    try {
                        String jsonStr = Utils.jsonDecoder(data.toString());
                        if (jsonStr != null) {
                            JSONObject object = new JSONObject(jsonStr);
                            int code = object.getInt("code");
                            if (code == 1) {
                                showToastTips(2001, MResource.getStringByString(mActivity, "game_sdk_win_account_sendsuc") + bindAddress);
                            } else {
                                oldTime = -1;
                                // Picks the email message when the address contains "@", otherwise
                                // the phone message.
                                if (bindAddress.indexOf("@") != -1) {
                                    showToastTips(2002, MResource.getStringByString(mActivity, "game_sdk_win_account_emailnobind"));
                                } else {
                                    showToastTips(2002, MResource.getStringByString(mActivity, "game_sdk_win_account_phonenobind"));
                                }
                            }
                        } else {
                            // A null decode result clears the throttle and posts the generic
                            // send-error message.
                            oldTime = -1;
                            //表示出现了异常
                            showToastTips(2002, MResource.getStringByString(mActivity, "game_sdk_win_account_senderr"));
                        }
                    } catch (Exception e) {
                        // A parse failure clears the throttle so the user can retry at once, but
                        // shows no toast.
                        oldTime = -1;
                        e.printStackTrace();
                    }
                }
                break;
            case MarketAPI.ACTION_PWD_RESET:
                pwdReset = false;
                ProgressDialogUtil.stopLoad();
                if (data != null && data.toString().length() > 0) {
                    try {
                        String jsonStr = Utils.jsonDecoder(data.toString());
                        // Unlike the code branch, a null decode result here posts nothing.
                        if (jsonStr != null) {
                            JSONObject object = new JSONObject(jsonStr);
                            int code = object.getInt("code");
                            if (code == 1) {
                                //重置密码成功
                                showToastTips(3001, MResource.getStringByString(mActivity, "game_sdk_win_pass_resetsuc"));
                            } else {
                                //重置密码失败
                                showToastTips(3002, MResource.getStringByString(mActivity, "game_sdk_win_pass_reseterr"));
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
                if (data != null && data.toString().length() > 0) {
                    try {
                        String jsonStr = Utils.jsonDecoder(data.toString());
                        if (jsonStr != null) {
                            JSONObject object = new JSONObject(jsonStr);
                            int code = object.getInt("code");
                            if (code == 1) {
                                //表示找回账号信息成功
                                showToastTips(4001, MResource.getStringByString(mActivity, "game_sdk_win_pass_findaccountsuc") + bindAddress);

                            } else {
                                //表示找回账号信息失败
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

    @Override
    public void onError(int type, int error) {
        // Failures only clear the in-flight flag and the loader; no toast appears, and oldTime is
        // kept, so a failed code request still blocks a resend for 60 seconds.
        switch (type) {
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
        }
    }

    /**
     * userName must be set before the fragment is added, since the reset request reads it.
     * commitAllowingStateLoss lets the add go ahead even after the activity has saved its state,
     * and the fragment's toString serves as the tag.
     */
    public void showDialog(FragmentManager manager, String username) {
        userName = username;
        try {
            manager.beginTransaction().add(this, this.toString()).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissDialog() {
        // Used by the back, close and success paths.
        this.dismiss();
    }
}
