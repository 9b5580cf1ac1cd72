/*
 * Runs a phone-number registration dialog: the user enters a number, requests a verification code,
 * types the code and a password, ticks the agreement box and registers. Requests go out through
 * MarketAPI with this dialog as listener, and the replies come back to onSuccess or onError,
 * sorted by action. Those replies are turned into messages for mHandler, whose what codes pick a
 * toast or the success path; on success the credentials are saved through SpModel and LoginDialog
 * is opened. The flags verifyCodeGet and registerPhone allow one request of each kind at a time,
 * and oldTime limits code sends to one per 60 seconds.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.listener.LoginListener;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ProgressDialogUtil;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.ToolsUtil;
import com.belnedor.sdk.util.Utils;
import com.belnedor.sdk.util.postaction.PostAction;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ApiAsyncTask.ApiRequestListener so the MarketAPI calls made here report back to
 * onSuccess and onError.
 */
public class TelRegisterDialog extends DialogFragment implements ApiAsyncTask.ApiRequestListener {

    private Activity mActivity;
    private GMcenter gMcenter;
    /**
     * Parallel to mAreaCodeList: dropdownCountrySelected reads both lists with the same index, so
     * the code list needs at least as many entries as this one.
     */
    private ArrayList<String> mAreaNameList;
    private ArrayList<String> mAreaCodeList;
    /**
     * Area code sent with the registration; it stays empty until a list item is picked, even
     * though tvArea first shows the mainland label.
     */
    private String mAreaCode = "";
    private ConfigInfo configInfo;
    private LoginListener loginListener;
    //记录发送验证码的时间
    private long oldTime = -1;
    /**
     * True while a verification-code request is in flight; onSuccess and onError clear it for
     * ACTION_VERIFY_CODE.
     */
    private boolean verifyCodeGet;
    /**
     * True while a registration request is in flight; cleared by both callbacks for
     * ACTION_REGISTER_PHONE.
     */
    private boolean registerPhone;
    private ImageView ivBack;
    private ImageView ivDismiss;
    private ImageView ivAreaList;
    private TextView tvTitle;
    private TextView tvArea;
    private EditText etTel;
    private EditText etIdentifyingCode;
    private EditText etPassword;
    private Button btnSendCode;
    private Button btnRegister;
    private TextView tvQuickRegister;
    private ListView lvAreaList;
    private CheckBox cbAgreement;
    private CountDownTimer countDownTimer;
    private TextView tvAgreement;
    /**
     * Dialog size in dp; onResume converts it to pixels with Utils.dip2px.
     */
    private int designWidth = 350;
    private int designHeight = 300;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so this one
     * pulls the listener and config from GMcenter's static state.
     */
    public TelRegisterDialog() {
        this(GMcenter.getGMApplicationContext(), GMcenter.getCenter(null).getLoginListener(), GMcenter.getConfigInfo());
    }

    /**
     * Area names come from string resources of the given context; area codes come from ConfigInfo.
     */
    public TelRegisterDialog(Context context, LoginListener loginListener, ConfigInfo configInfo) {
        this.loginListener = loginListener;
        this.configInfo = configInfo;
        mAreaNameList = getCountries(context);
        mAreaCodeList = ConfigInfo.getCountryCodes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        // Inflated without a parent; the window size is applied later in onResume instead.
        View view = inflater.inflate(MResource.getIdByLayout(mActivity, "game_sdk_dialog_tel_register"), null);
        initView(view);
        // Must run before the dialog shows its content, which is why it sits in onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = MResource.getIdByStyle(mActivity, "game_sdk_MyAnim");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fetched here because mActivity is only set once onCreateView has run.
        gMcenter = GMcenter.getInstance(mActivity);
        //加载区号数据
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back key and outside taps do not close the dialog, so closing is left to the dialog's
        // own controls and the success path.
        getDialog().setCancelable(false);
        getDialog().getWindow().setLayout(Utils.dip2px(mActivity, designWidth), Utils.dip2px(mActivity, designHeight));
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        //设置成透明背景色
        Window window = this.getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // The dim flag is set, but with an amount of 0 the screen behind is not darkened.
        windowParams.dimAmount = 0.0f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);

    }

    @Override
    public void onDestroyView() {
        try {
            // The timer can still tick after the view is gone; cancelling stops further updates to
            // btnSendCode.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    private void initView(View view) {
        this.ivBack = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_back"));
        this.ivDismiss = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_dismiss"));
        this.ivAreaList = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_area_list"));
        this.tvTitle = (TextView) view.findViewById(MResource.getIdById(mActivity, "tv_title"));
        this.tvArea = (TextView) view.findViewById(MResource.getIdById(mActivity, "tv_area"));
        this.etTel = (EditText) view.findViewById(MResource.getIdById(mActivity, "et_tel"));
        this.etIdentifyingCode = (EditText) view.findViewById(MResource.getIdById(mActivity, "et_identifying_code"));
        this.etPassword = (EditText) view.findViewById(MResource.getIdById(mActivity, "et_password"));
        this.btnSendCode = (Button) view.findViewById(MResource.getIdById(mActivity, "btn_send_code"));
        this.btnRegister = (Button) view.findViewById(MResource.getIdById(mActivity, "btn_register"));
        this.lvAreaList = (ListView) view.findViewById(MResource.getIdById(mActivity, "lv_area_list"));
        this.cbAgreement = (CheckBox) view.findViewById(MResource.getIdById(mActivity, "cb_agreement"));
        this.tvAgreement = (TextView) view.findViewById(MResource.getIdById(mActivity, "tv_agreement_text"));
        this.tvQuickRegister = (TextView) view.findViewById(MResource.getIdById(mActivity, "tv_quick_register"));

        SpannableString sp = new SpannableString(MResource.getStringByString(mActivity,"game_sdk_agreement_word"));
        // Characters 7 to 12 of the agreement text get the main color; the indices are fixed, so
        // the resource string must be at least 13 characters long or setSpan throws.
        sp.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(MResource.getIdByColor(mActivity, "game_sdk_main_color"))), 7, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAgreement.setText(sp);

        // Reset each time the view is built, so a re-created view starts with no area code chosen.
        mAreaCode = "";
        tvArea.setText(MResource.getStringByString(mActivity,"game_sdk_win_account_country_dalu"));

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back closes this dialog and opens LoginDialog in its place.
                dismissDialog();
                new LoginDialog(true, GMcenter.getConfigInfo()).showDialog(mActivity.getFragmentManager());
            }
        });

        ivAreaList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same icon both opens and closes the area list.
                if (lvAreaList.getVisibility() == View.VISIBLE) {
                    hideAreaList();
                }else {
                    showAreaList();
                }
            }
        });

        btnSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVerifyCode();
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Registration is only attempted while the agreement box is ticked.
                if (cbAgreement.isChecked()) {
                    register(etTel.getText().toString().trim(),etPassword.getText().toString().trim(),etIdentifyingCode.getText().toString().trim());
                }else {
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity,"game_sdk_agreement_plz_read"));
                }
            }
        });

        etTel.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Releasing Enter in the phone field toggles the soft keyboard, and returning true
                // consumes the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {

                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    return true;
                }
                return false;
            }
        });

        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterAgreementDialog.showDialog(mActivity);
            }
        });

        tvQuickRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to CommonRegisterDialog; dismissAllowingStateLoss avoids the exception
                // plain dismiss throws after the activity has saved its state.
                new CommonRegisterDialog().show(mActivity);
                dismissAllowingStateLoss();
            }
        });
    }

    //点击按钮实现倒计时
    private void getVerifyCode() {
        // Nothing happens, not even the countdown, unless ToolsUtil.checkPhoneAndEmail accepts the
        // number.
        if(!ToolsUtil.checkPhoneAndEmail(etTel.getText().toString().trim())){
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_phoneerr"));
            return;
        }
        // 60-second countdown with 1-second ticks: the button shows the whole seconds left (59,
        // 58, ...) and gets the resend label back at the end. It starts on every tap that passes
        // validation, before the throttle check below.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (btnSendCode != null) {
                    btnSendCode.setText(millisUntilFinished / 1000 + "");
                }
            }

            @Override
            public void onFinish() {
                if (btnSendCode != null) {
                    btnSendCode.setText(MResource.getStringByString(mActivity, "game_sdk_win_pass_resendcode"));
                }
            }
        };
        countDownTimer.start();
        // Seconds since the epoch, to match oldTime.
        long currentTime = System.currentTimeMillis() / 1000;
        // First send, or a send after a failure reset oldTime to -1.
        if (oldTime == -1) {
            oldTime = currentTime;
            requestGetVerifyCode();
        } else {
            long realDiffTime = System.currentTimeMillis() / 1000 - oldTime;
            // Example: a send at 1000 s and a tap at 1030 s give 30, so only a wait toast is
            // shown; a tap at 1060 s gives 60 and sends again.
            if (realDiffTime < 60) {
                ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_waitsend"));
            } else {
                oldTime = currentTime;
                requestGetVerifyCode();
            }
        }
    }

    private void requestGetVerifyCode() {
        // Skipped while an earlier code request is still pending.
        if (!verifyCodeGet) {
            ProgressDialogUtil.startLoad(mActivity, "");
            // The payload from Utils.getCheckCodeJsonInfo gets the phone text twice, the literal
            // "3" and the current code field; it is passed through Utils.toEncode and then
            // URL-encoded.
            String checkcodeinfo = URLEncoder.encode(Utils.toEncode(Utils.getCheckCodeJsonInfo("checkcode", mActivity, etTel.getText().toString(),
            				etTel.getText().toString(), "3", etIdentifyingCode.getText().toString()	)));
            MarketAPI.verifyCodeGet2(mActivity, TelRegisterDialog.this, checkcodeinfo);
            // Set right after dispatch and cleared only by the callbacks for ACTION_VERIFY_CODE.
            verifyCodeGet = true;
        }
    }

    /**
     * Posts through mHandler so the toast runs on the thread that created the dialog, not the one
     * that delivered the callback.
     */
    protected void showToastTips(int code, String s) {
        Message msg = mHandler.obtainMessage();
        msg.what = code;
        msg.obj = s;
        mHandler.sendMessage(msg);
    }

    /**
     * Message codes: 2018 carries a list position as text; 2001 and 2002 show the text in obj;
     * -1111, -1112 and 1 show fixed messages; 0 is successful registration.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String s = (String) msg.obj;
            switch (msg.what) {
                case 2018://国家列表选择
                    dropdownCountrySelected(msg.obj.toString());
                    break;
                case 2001:
                    ToastUtil.showShortToast(mActivity, s);
                    break;
                case 2002:
                    ToastUtil.showShortToast(mActivity, s);
                    break;
                case -1111:
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_codeerr"));
                    break;
                case -1112:
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_phonebinded"));
                    break;
                case 1://手机号已被注册
                	ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity,"game_sdk_win_register_account_phoneexist"));
                	break;
                case 0://注册成功自动登录
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_register_success"));
                    // The entered number and password are stored through SpModel before
                    // LoginDialog opens.
                    SpModel.setUserName(mActivity, etTel.getText().toString());
                    SpModel.setPassword(mActivity, etPassword.getText().toString());
                    new LoginDialog(true, GMcenter.getConfigInfo()).showDialog(mActivity.getFragmentManager());
                    dismissDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Checks in order (number format, password rule, code length at least 6); the first failure
     * shows its toast and stops.
     */
    private void register(String username, String password, String code) {
    	if(!ToolsUtil.checkPhoneAndEmail(username)){
    		ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity,"game_sdk_win_account_phoneerr"));
    		return;
    	}else if(!ToolsUtil.checkPassword(password)){
    		ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity,"game_sdk_win_account_passinfo"));
    		return;
    	}else if(code.length()<6){
    		ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity,"game_sdk_win_account_codenull"));
    		return;
    	}
        if (etIdentifyingCode.getText().toString() == null || etIdentifyingCode.getText().toString() == "") {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_country_codenulls"));
            return;
        }
        // Skipped while an earlier registration request is still pending.
        if (!registerPhone) {
            ProgressDialogUtil.startLoad(mActivity, "");
            // Besides the form fields, the payload carries mAreaCode and configInfo, then goes
            // through Utils.toEncode and URL encoding.
            String registerPhoneInfo = URLEncoder.encode(Utils.toEncode(Utils.getPhoneJsonInfo("reg_phone", mActivity, etTel.getText().toString(), etPassword.getText().toString(), etIdentifyingCode.getText().toString(),mAreaCode, configInfo)));
            MarketAPI.registerPhone(mActivity, TelRegisterDialog.this, registerPhoneInfo);
            registerPhone = true;
        }
    }

    private void getResultCode(String response) {
        // 233 matches no case below, so a reply whose code cannot be parsed sends no message at
        // all.
        int code = 233;
        String uid = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            code = jsonObject.getInt("code");
            // Read after code, so a reply without uid still keeps its parsed code; only uid stays
            // empty.
            uid = Integer.toString(jsonObject.getInt("uid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Message msg = new Message();
        // Server codes are mapped to handler codes: 1 becomes 0 (success), -1 and -3 both become
        // 1, and -1111 and -1112 pass through unchanged.
        switch (code) {
            //注册成功
            case 1:
                // The registration is reported to PostAction with the "phone" type and the uid
                // before the UI message is sent.
                PostAction.getInstance().onRegister("phone", uid, true);
                msg.what = 0;
                mHandler.sendMessage(msg);
                break;
            case -1://手机号已被注册
                msg.what = 1;
                mHandler.sendMessage(msg);
                break;
            case -3://填写手机验证码错误
                msg.what = 1;
                mHandler.sendMessage(msg);
                break;

            case -1111://填写手机验证码错误
                msg.what = -1111;
                mHandler.sendMessage(msg);
                break;


            case -1112://注册时账号已被注册
                msg.what = -1112;
                mHandler.sendMessage(msg);
                break;
            default:
                break;
        }

    }

    @Override
    public void onSuccess(int action, Object result) {
        switch (action) {
            case MarketAPI.ACTION_VERIFY_CODE:
                // The flag is cleared and the loader stopped before parsing, whatever the outcome.
                verifyCodeGet = false;
                ProgressDialogUtil.stopLoad();
                if (result != null && result.toString().length() > 0) {
                    try {
                        // The raw result goes through Utils.jsonDecoder; a null result counts as a
                        // failed send.
                        String response = Utils.jsonDecoder(result.toString());
                        if (response != null) {
                            JSONObject json = new JSONObject(response);
                            int code = json.getInt("code");
                            // Only code 1 keeps the 60-second wait; every other code sets oldTime
                            // back to -1.
                            if (code == 1) {
                                showToastTips(2001, MResource.getStringByString(mActivity, "game_sdk_win_account_sendsuc") + etTel.getText().toString());
                            } else if (code == -1) {
                                oldTime = -1;
                                showToastTips(2002, MResource.getStringByString(mActivity, "game_sdk_win_account_phonebinded"));
                            } else if (code == -2) {
                                oldTime = -1;
                                showToastTips(2002, MResource.getStringByString(mActivity, "game_sdk_win_account_phonebinded"));
                            } else if (code == -3) {
                                oldTime = -1;
                                showToastTips(2002, MResource.getStringByString(mActivity, "game_sdk_win_account_codeerr"));
                            } else {
                                oldTime = -1;
                                showToastTips(2002, MResource.getStringByString(mActivity, "game_sdk_win_account_senderr"));
                            }
                        } else {
                            oldTime = -1;
                            showToastTips(2002, MResource.getStringByString(mActivity, "game_sdk_win_account_senderr"));
                        }
                    } catch (Exception e) {
                        // A parse failure also resets oldTime but shows no toast.
                        oldTime = -1;
                        e.printStackTrace();
                    }
                }
                break;
            case MarketAPI.ACTION_REGISTER_PHONE:
                // The flag is cleared first, so a parse failure below still allows a new attempt.
                registerPhone = false;
                ProgressDialogUtil.stopLoad();
                if (result != null && result.toString().length() > 0) {
                    try {
                        getResultCode(Utils.jsonDecoder(result.toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onError(int action, int errCode) {
        // Errors only clear the flag and the loader; oldTime is kept, so after a failed code
        // request the next one still waits out the 60 seconds.
        switch (action) {
            case MarketAPI.ACTION_VERIFY_CODE:
                verifyCodeGet = false;
                ProgressDialogUtil.stopLoad();
                break;
            case MarketAPI.ACTION_REGISTER_PHONE:
                registerPhone = false;
                ProgressDialogUtil.stopLoad();
                break;
        }
    }

    private void showAreaList() {
        lvAreaList.setVisibility(View.VISIBLE);
    }

    private void hideAreaList() {
        if (lvAreaList.getVisibility() == View.VISIBLE) {
            lvAreaList.setVisibility(View.GONE);
        }
    }

    private void dropdownCountrySelected(String pos) {
        // The position is parsed back from text and indexes both parallel lists.
        tvArea.setText(mAreaNameList.get(Integer.parseInt(pos)));
        mAreaCode = mAreaCodeList.get(Integer.parseInt(pos));
        hideAreaList();
    }

    private void loadData() {
        // The list gets an adapter and click handling only when there are area names.
        if (mAreaNameList != null && mAreaNameList.size() > 0) {
            lvAreaList.setAdapter(new SpinnerListAdapter(mActivity, mAreaNameList));
            lvAreaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // The row id is sent as text and later used as the index into both area lists.
                    Message msg = new Message();
                    msg.what = 2018;
                    msg.obj = id + "";
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Only two entries; their order must match the order of ConfigInfo.getCountryCodes, which is
     * read by the same index.
     */
    public final ArrayList<String> getCountries(Context context) {
        ArrayList<String> countries = new ArrayList<String>();
        countries.add(MResource.getStringByString(context, "game_sdk_win_account_country_taiwan"));
        countries.add(MResource.getStringByString(context, "game_sdk_win_account_country_dalu"));
        return countries;
    }


    public void showDialog(FragmentManager fManager) {
        try {
            // Shown under the tag "telRegister"; an exception from show, for example after the
            // activity saved its state, is printed and otherwise ignored.
            this.show(fManager, "telRegister");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void dismissDialog() {
        this.dismiss();
    }

}
