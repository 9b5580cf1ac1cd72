/*
 * Shows a dialog that fills in a generated account name, lets the user choose a password and
 * registers the account with one request. A tap on register checks the name, then sends an encoded
 * request through MarketAPI with this dialog as the listener. onSuccess decodes the reply and
 * getResultCode maps the server code to a message for mHandler. mHandler shows the result toast;
 * on success it saves the credentials, closes the dialog, finishes the host activity and calls
 * checkLogin. The isRequest flag keeps a second request from starting until the first has finished
 * or failed.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.belnedor.sdk.widget.ClearEditText;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一键注册（自动生成账号）窗口
 */
public class OneRegisterDialog extends DialogFragment implements ApiAsyncTask.ApiRequestListener {
    /**
     * These views are looked up in initView by resource name through MResource rather than by
     * compiled R ids.
     */
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvNotice;
    private ClearEditText etUserName;
    private ClearEditText etPassword;
    private Button btnRegister;

    /**
     * Set in onActivityCreated, so the click handlers and mHandler depend on that callback having
     * run before they use it.
     */
    private GMcenter gMcenter;
    private Activity mActivity;

    private LoginListener loginListener;
    private ConfigInfo configInfo;

    /**
     * Dialog size in dp, turned into pixels in onResume by Utils.dip2px.
     */
    private int designWidth = 350;
    private int designHeight = 270;

    /**
     * Set when a request is sent and cleared in onSuccess or onError, so repeated taps send only
     * one request at a time.
     */
    private boolean isRequest;

    /**
     * These are Handler message codes, not server codes; getResultCode maps server code 1 to 200,
     * -3 to 400 and 0 to 0.
     */
    private static final int REGISTER_SUCCESS = 200;
    private static final int REGISTER_EXISTED = 400;
    private static final int REGISTER_ERROR = 0;

    /**
     * The framework re-creates a DialogFragment through its public no-argument constructor, so
     * this one takes the listener and config from GMcenter.
     */
    public OneRegisterDialog() {
        this(GMcenter.getCenter(null).getLoginListener(), GMcenter.getConfigInfo());
    }

    public OneRegisterDialog(LoginListener loginListener, ConfigInfo configInfo) {
        this.loginListener = loginListener;
        this.configInfo = configInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity = getActivity();
        // The layout id is resolved by name at runtime through MResource.
        View view = inflater.inflate(MResource.getIdByLayout(mActivity, "game_sdk_dialog_one_register"), null);
        initView(view);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = MResource.getIdByStyle(mActivity, "game_sdk_MyAnim");

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Done here rather than in onCreateView.
        gMcenter = GMcenter.getInstance(mActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the back icon or a successful registration can close the dialog.
        getDialog().setCancelable(false);
        getDialog().getWindow().setLayout(Utils.dip2px(mActivity, designWidth), Utils.dip2px(mActivity, designHeight));
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A dim amount of 0 means nothing behind the dialog is darkened, even though
        // FLAG_DIM_BEHIND is set.
        params.dimAmount = 0f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
    }

    /**
     * 初始化窗口组件
     */
    private void initView(View view) {
        ivBack = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_back"));
        tvTitle = (TextView) view.findViewById(MResource.getIdById(mActivity, "tv_title"));
        tvNotice = (TextView) view.findViewById(MResource.getIdById(mActivity, "tv_notice"));
        etUserName = (ClearEditText) view.findViewById(MResource.getIdById(mActivity, "et_user_name"));
        etPassword = (ClearEditText) view.findViewById(MResource.getIdById(mActivity, "et_password"));
        btnRegister = (Button) view.findViewById(MResource.getIdById(mActivity, "btn_register"));

        // The default name is "IW", then the digits of the millisecond time from index 8 on, then
        // a random number from 0 to 99; for example "1234567890123" and 42 give "IW9012342".
        String time = System.currentTimeMillis() + "";
        int random = (int) (Math.random() * 100);
        etUserName.setText("IW" + time.substring(8, time.length()) + random);
        etUserName.setSelection(etUserName.getText().length());

        // Closing without registering also finishes the host activity and hands control back to
        // GMcenter.checkLogin.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();

                mActivity.finish();

                gMcenter.checkLogin();

            }
        });

        // 添加注册按钮的点击事件
        btnRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The password field is passed twice, as pwd and pwdAgain.
                register(etUserName.getText().toString().trim(), etPassword.getText().toString().trim(), etPassword
                        .getText().toString().trim());
            }
        });
    }

    /**
     * 1.检查账号格式 2.调用注册接口
     */
    private void register(String userName, String pwd, String pwdAgain) {
        // Only the account name is checked here; a bad name shows a toast and sends nothing.
        if (!ToolsUtil.checkAccount(userName)) {
            ToastUtil.showShortToast(mActivity,
                    MResource.getStringByString(mActivity, "game_sdk_win_account_accinfo"));
        } else {
            // A tap while a request is in flight is ignored.
            if (!isRequest) {
                String postData = Utils.getJsonInfo("reg", mActivity, etUserName.getText().toString(),
                        etPassword.getText().toString(), configInfo);

                ProgressDialogUtil.startLoad(mActivity, "");
                // The JSON is transformed by Utils.toEncode and then URL-encoded so it can be sent
                // as one form value.
                MarketAPI.registerOne(mActivity, this, URLEncoder.encode(Utils.toEncode(postData)));
                isRequest = true;
            }
        }
    }

    /**
     * 获取jsonResult的code值
     */
    private void getResultCode(String json) {
        // A parse failure sets code to 0, so it is reported as a registration error.
        int code;
        String uid;
        try {
            JSONObject obj = new JSONObject(json);
            code = obj.getInt("code");
            // getInt throws if "uid" is missing, and the catch then resets code to 0 even when
            // code was 1.
            uid = Integer.toString(obj.getInt("uid"));

        } catch (JSONException e) {
            e.printStackTrace();
            uid = "";
            code = 0;
        }

        // Codes other than 1, 0 and -3 send no message, so the user sees no toast.
        switch (code) {
            case 1:
                PostAction.getInstance().onRegister("onereg", uid, true);

                mHandler.sendMessage(mHandler.obtainMessage(REGISTER_SUCCESS));
                break;
            case 0:
                mHandler.sendMessage(mHandler.obtainMessage(REGISTER_ERROR));
                break;
            case -3:
                // 账号已经存在
                mHandler.sendMessage(mHandler.obtainMessage(REGISTER_EXISTED));
                break;
        }
    }

    /**
     * A Handler made with no Looper argument runs handleMessage on the looper of the thread that
     * creates the dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The credentials are saved before finish and checkLogin, so the login check can
                // read them.
                case REGISTER_SUCCESS:
                    ToastUtil.showShortToast(mActivity,
                            MResource.getStringByString(mActivity, "game_sdk_win_register_success"));

                    // 注册成功时，注册窗口消失
                    dismissDialog();

                    // 将账号、密码保存到手机sp中
                    SpModel.setUserName(mActivity, etUserName.getText().toString());
                    SpModel.setPassword(mActivity, etPassword.getText().toString());
                    // Auto login is turned off for the new account.
                    SpModel.setAutoLogin(mActivity, false);

                    mActivity.finish();

                    gMcenter.checkLogin();
                    break;
                case REGISTER_EXISTED:
                    ToastUtil.showShortToast(mActivity,
                            MResource.getStringByString(mActivity, "game_sdk_win_register_accountexist"));
                    break;
                case REGISTER_ERROR:
                    ToastUtil.showShortToast(mActivity,
                            MResource.getStringByString(mActivity, "game_sdk_win_register_error"));
                    break;
            }
        }
    };

    @Override
    public void onSuccess(int action, Object obj) {
        Utils.E("ACTION_REGISTER_ONE" + "  " + action + "  obj" + "  " + obj);

        switch (action) {
            case MarketAPI.ACTION_REGISTER_ONE:
                isRequest = false;
                ProgressDialogUtil.stopLoad();
                // A null or empty reply is treated as an error.
                if (obj != null && obj.toString().length() > 0) {
                    try {
                        String result = Utils.jsonDecoder(obj.toString());
                        Utils.E("ACTION_REGISTER_ONE" + "  " + result);
                        getResultCode(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A decode failure or an exception from getResultCode also ends as the
                        // error toast.
                        mHandler.sendMessage(mHandler.obtainMessage(REGISTER_ERROR));
                    }

                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(REGISTER_ERROR));
                }
                break;
        }
    }

    /**
     * 获取sessionId,code为1时,表示登陆成功,保存ischeck参数,并发送消息给handler
     */
    private void getSessionId(String json) {
        // These defaults stay when parsing stops early; the fields read before the missing key
        // keep their values.
        int code = 0;
        int isCheck = 0;
        int isShiming = 0;
        int uid = 0;
        String sessionId = null;
        try {
            JSONObject obj = new JSONObject(json);
            code = obj.getInt("code");
            sessionId = obj.getString("sessionid");
            isCheck = obj.getInt("ischeck");
            isShiming = obj.getInt("isshiming");
            uid = obj.getInt("uid");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only code 1 stores the session id, uid and the two check flags.
        if (code == 1) {
            SpModel.setSessionId(mActivity, sessionId);

            GMcenter.getInstance(mActivity).setUid(uid);
            GMcenter.getConfigInfo().setISCHECK(isCheck);
            GMcenter.getConfigInfo().setISSHIMING(isShiming);

            Message message = new Message();
            // The message code is the server code 1, and it carries the saved user name.
            message.what = code;
            message.obj = SpModel.getUserName(mActivity);
            mHandler.sendMessage(message);
        } else {
            Utils.E("first Login Error");
        }
    }

    @Override
    public void onError(int action, int statusCode) {

        Utils.E("ACTION_REGISTER_ONE" + "  " + action + "  statusCode" + "  " + statusCode);

        switch (action) {
            case MarketAPI.ACTION_REGISTER_ONE:
                // A network failure clears the flag and hides the progress dialog so the user can
                // try again.
                isRequest = false;
                ProgressDialogUtil.stopLoad();
                mHandler.sendMessage(mHandler.obtainMessage(REGISTER_ERROR));
                break;
        }
    }

    public void showDialog(FragmentManager fm) {
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state; toString() is used as the fragment tag.
        fm.beginTransaction().add(this, this.toString()).commitAllowingStateLoss();
    }

    public void dismissDialog() {
        dismiss();
    }
}
