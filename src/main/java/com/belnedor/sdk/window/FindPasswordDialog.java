/*
 * Shows a borderless dialog where the user enters an account name and a bound phone number or
 * email, then asks the server to send a verification code. Clicking next validates the input and
 * applies a 60-second cooldown, then sends an asynchronous request through MarketAPI. The result
 * comes back through the ApiRequestListener callbacks, which parse the JSON reply and post a
 * message code to a Handler. The handler shows a toast and either opens ResetPasswordDialog, or
 * closes this dialog, calls checkLogin and finishes the host activity. The in-flight flags and the
 * oldTime timestamp are shared between the click path and the callbacks.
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
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ProgressDialogUtil;
import com.belnedor.sdk.util.TextUtil;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.ToolsUtil;
import com.belnedor.sdk.util.Utils;
import com.belnedor.sdk.widget.ClearEditText;

import java.net.URLEncoder;

import org.json.JSONObject;

public class FindPasswordDialog extends DialogFragment implements ApiAsyncTask.ApiRequestListener
{
    private Activity mActivity;
    /**
     * Assigned in onActivityCreated and read by the handler for the 3001 and 4001 cases.
     */
    private GMcenter gMcenter;
    private ClearEditText etBindUser;
    private ClearEditText etBindAddress;
    private TextView tvAccount;
    private Button btnRegainCode;
    /**
     * Set by showDialog and copied into the account field in initView, so showDialog must run
     * before the view is created for the value to appear.
     */
    private String tempUser = "";
    /**
     * In-flight guards for the three request kinds. getCode is set when a request is sent and
     * cleared by both onSuccess and onError.
     */
    private boolean getCode,pwdReset,accountFind;
    /**
     * Time of the last accepted send, in whole seconds; -1 means no cooldown is running. It is set
     * to -1 again when the server rejects the send or the reply cannot be read, so the user can
     * retry at once.
     */
    private long oldTime=-1;
    /**
     * Makes the switch to the reset dialog happen at most once, even if a second 2001 message
     * arrives.
     */
    private boolean isReGetcode=false;
    /**
     * Width in dp, turned into pixels with dip2px in onResume.
     */
    private int  designWidth = 350;
    private int  designHeight = 270;

    @Override public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState)
    {
        mActivity = getActivity();
        // Layout, view, string and style ids are all looked up by name through MResource instead
        // of compiled R constants.
        int layoutId = MResource.getIdByLayout(mActivity , "game_sdk_dialog_forget_password");
        View view = inflater.inflate(layoutId, null);
        initView(view);
        // Must be called before the dialog's content is set, which DialogFragment does after
        // onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = MResource.getIdByStyle(mActivity,"game_sdk_MyAnim"); // 添加动画

        return view;
    }

    @Override public void onResume()
    {
        super.onResume();
        // Back key and outside touches do not close the dialog, so it leaves only through the back
        // or close icons or a success message.
        getDialog().setCancelable(false);
        getDialog().getWindow()
                .setLayout(Utils.dip2px(mActivity, designWidth), ViewGroup.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        //去除黑色遮罩
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0f;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        gMcenter=GMcenter.getInstance(mActivity);
    }

    private void initView(View view)
    {
        ImageView btnBack = (ImageView) view.findViewById(MResource.getIdById(mActivity ,"iv_back"));
        ImageView btnDismiss = (ImageView) view.findViewById(MResource.getIdById(mActivity ,"iv_dismiss"));
        TextView tvTitle = (TextView) view.findViewById(MResource.getIdById(mActivity , "tv_title"));
        etBindUser = (ClearEditText) view.findViewById(MResource.getIdById(mActivity ,"et_bind_user"));
        etBindAddress = (ClearEditText) view.findViewById(MResource.getIdById(mActivity ,"et_bind_address"));
        Button btnNext = (Button) view.findViewById(MResource.getIdById(mActivity ,"btn_next"));
        TextView tvCustomerService=(TextView) view.findViewById(MResource.getIdById(mActivity ,"tv_customer_service"));

        etBindUser.setText(tempUser);
        // The customer-service line is filled in only when the config supplies a non-empty contact
        // value.
        if(!TextUtil.isEmpty(GMcenter.getConfigInfo().getKEFU())){
            tvCustomerService.setText(MResource.getStringByString(mActivity , "game_sdk_win_account_kefutext")+" "+GMcenter.getConfigInfo().getKEFU());
        }
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // Going back closes this dialog and opens a fresh LoginDialog built from the
                // shared config.
                dismissDialog();
                LoginDialog loginDialog = new LoginDialog(true, GMcenter.getConfigInfo());
                loginDialog.showDialog(mActivity.getFragmentManager());
            }
        });
        btnDismiss.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // Closing also finishes the host activity, not just the dialog.
                dismissDialog();
                mActivity.finish();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                getVerifyCode();
            }
        });

    }
    private void getVerifyCode(){
        // Checks run in order: empty account first, then phone or email format. Only when both
        // pass is the cooldown checked.
        if("".equals(etBindUser.getText().toString().trim())){//判断用户名是否输入
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity , "game_sdk_win_account_inpuser"));
        }else if(!ToolsUtil.checkPhoneAndEmail(etBindAddress.getText().toString().trim())){//判断手机或邮箱格式
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity,"game_sdk_win_account_mailerr"));
        }else{
            // Cooldown example: the first send at t=1000 stores oldTime=1000. A click at t=1030
            // gives timeSub=30, so only the wait toast appears. A click at t=1065 gives 65, stores
            // 1065 and sends again. oldTime is stored before the reply arrives.
            long nowTime = System.currentTimeMillis()/1000;
            if(oldTime == -1){
                oldTime =  nowTime;
                requestGetVerifyCode();
            }else{
                long timeSub = System.currentTimeMillis()/1000 - oldTime;
                if(timeSub < 60){
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity,"game_sdk_win_account_waitsend"));
                }else{
                    oldTime = nowTime;
                    requestGetVerifyCode();
                }
            }
        }
    }

    private void requestGetVerifyCode()
    {
        // While a request is in flight, further clicks send nothing; the progress dialog stays up
        // until a callback clears getCode.
        if(!getCode){
            ProgressDialogUtil.startLoad(mActivity ,MResource.getStringByString(mActivity,"game_sdk_data_loading"));
            // The payload is built by Utils.getCheckCodeJsonInfo from the trimmed address and
            // account, passed through Utils.toEncode, then URL-encoded with the default-charset
            // URLEncoder overload.
            MarketAPI.verifyCodeGet2(mActivity, this,
                    URLEncoder.encode(Utils.toEncode(Utils.getCheckCodeJsonInfo("checkcode", mActivity , etBindAddress.getText().toString().trim(), etBindUser.getText().toString().trim(), "7", ""))));
            getCode=true;
        }

    }

    /**
     * Message codes: 2001 means the code was sent, 2002 means the send failed, 3001 and 3002 are
     * reset success and failure, and 4001 and 4002 are account-lookup success and failure. obj
     * carries the toast text built in onSuccess.
     */
    protected Handler mHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            String result =(String)msg.obj;
            switch (msg.what)
            {
                case 2001:
                    ToastUtil.showShortToast(mActivity, result);
                    if (!isReGetcode) {
                        isReGetcode = true;
                        dismissDialog();
                        // The address and account are read from the fields when the message is
                        // handled, not when the request was sent.
                        ResetPasswordDialog resetPasswordDialog = new ResetPasswordDialog(etBindAddress.getText().toString().trim());
                        resetPasswordDialog.showDialog(mActivity.getFragmentManager(),etBindUser.getText().toString().trim());
                    }
                    break;
                case 2002:
                    ToastUtil.showShortToast(mActivity, result);
                    break;
                case 3001:
                    ToastUtil.showShortToast(mActivity, result);
                    dismissDialog();
                    // After a reset or account-lookup success, the login state is rechecked and
                    // the host activity is closed.
                    gMcenter.checkLogin();
                    mActivity.finish();
                    break;
                case 3002:
                    ToastUtil.showShortToast(mActivity, result);
                    break;
                case 4001:
                    ToastUtil.showShortToast(mActivity, result);
                    dismissDialog();
                    gMcenter.checkLogin();
                    mActivity.finish();
                    break;
                case 4002:
                    ToastUtil.showShortToast(mActivity, result);
                    break;
            }
        };
    };

    /**
     * Wraps the code and text in a Message, so the toast and dialog changes run on the handler's
     * thread instead of inside the network callback.
     */
    protected void showToastTips(int type, String info)
    {
        Message msg = mHandler.obtainMessage();
        msg.what =type;
        msg.obj = info;
        mHandler.sendMessage(msg);
    }

    public void showDialog(FragmentManager manager,String tempUser)
    {
        this.tempUser=tempUser;
        // The fragment's toString serves as a unique tag. commitAllowingStateLoss keeps the call
        // from throwing if the activity has already saved its state.
        manager.beginTransaction()
                .add(this , this.toString())
                .commitAllowingStateLoss();
    }

    public void dismissDialog()
    {
        dismiss();
    }

    /**
     * Each branch clears its in-flight flag and hides the progress dialog before parsing. The
     * reply is decoded by Utils.jsonDecoder, and a "code" value of 1 means success.
     */
    @Override public void onSuccess(int flag, Object object)
    {
        switch (flag)
        {
            case MarketAPI.ACTION_VERIFY_CODE:// 获取验证码
                getCode = false;
                ProgressDialogUtil.stopLoad();
                // A null or empty reply shows nothing and leaves oldTime unchanged, so the
                // 60-second wait still applies.
                if(object != null && object.toString().length() > 0){
                    try {
                        String jsonStr = Utils.jsonDecoder(object.toString());
                        if(jsonStr != null){
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            int code = jsonObject.getInt("code");
                            if(code == 1){//1表示发送成功
                                showToastTips(2001,MResource.getStringByString(mActivity,"game_sdk_win_account_sendsuc")
                                        + etBindAddress.getText().toString());
                            }else{//账号未绑定该手机或邮箱
                                oldTime = -1;
                                if(etBindAddress.getText().toString().indexOf("@") != -1 ){
                                    showToastTips(2002,MResource.getStringByString(mActivity,"game_sdk_win_account_emailnobind"));
                                }else{
                                    showToastTips(2002,MResource.getStringByString(mActivity,"game_sdk_win_account_phonenobind"));
                                }
                            }
                        }else{
                            oldTime = -1;
                            showToastTips(2002,MResource.getStringByString(mActivity,"game_sdk_win_account_senderr"));
                        }
                    }catch (Exception e) {
                        // Also reached when "code" is missing or not a number, because getInt
                        // throws JSONException.
                        oldTime = -1;
                        showToastTips(2002,MResource.getStringByString(mActivity,"game_sdk_win_account_senderr"));
                        e.printStackTrace();
                    }
                }
                break;
            case MarketAPI.ACTION_PWD_RESET:
                pwdReset=false;
                ProgressDialogUtil.stopLoad();
                if(object != null && object.toString().length() > 0){
                    try {
                        String jsonStr = Utils.jsonDecoder(object.toString());
                        // Unlike the verification branch, a null decoded string here shows no
                        // toast at all.
                        if(jsonStr != null){
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            int code = jsonObject.getInt("code");
                            if(code == 1){//1表示重置成功
                                showToastTips(3001,MResource.getStringByString(mActivity,"game_sdk_win_pass_resetsuc"));
                            }else{
                                showToastTips(3002,MResource.getStringByString(mActivity,"game_sdk_win_pass_reseterr"));
                            }
                        }
                    }catch (Exception e) {e.printStackTrace();}
                }
                break;
            case MarketAPI.ACTION_ACCOUNT_FIND:
                accountFind=false;
                ProgressDialogUtil.stopLoad();
                if(object != null && object.toString().length() > 0){
                    try {
                        String jsonStr = Utils.jsonDecoder(object.toString());
                        if(jsonStr != null){
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            int code = jsonObject.getInt("code");
                            if(code==1){
                                showToastTips(4001,MResource.getStringByString(mActivity,"game_sdk_win_pass_findaccountsuc")
                                        +etBindAddress.getText().toString().trim());
                            } else{
                                showToastTips(4002,MResource.getStringByString(mActivity,"game_sdk_win_pass_findaccounterr"));
                            }
                        }
                    }catch (Exception e) {e.printStackTrace();}
                }
                break;
            default:
                break;
        }
    }

    /**
     * Errors only clear the flag and hide the progress dialog. No toast is shown and oldTime is
     * kept, so the user must still wait out the cooldown.
     */
    @Override public void onError(int flag, int errorCode)
    {
        switch (flag)
        {
            case MarketAPI.ACTION_VERIFY_CODE://获取验证码
                getCode = false;
                ProgressDialogUtil.stopLoad();
                break;
            case MarketAPI.ACTION_PWD_RESET://重置密码
                ProgressDialogUtil.stopLoad();
                pwdReset=false;
                break;
            case MarketAPI.ACTION_ACCOUNT_FIND://找回用户名
                ProgressDialogUtil.stopLoad();
                accountFind=false;
                break;
            default:
                break;
        }
    }
}
