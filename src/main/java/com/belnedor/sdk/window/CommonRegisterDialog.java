/*
 * Shows the quick-registration dialog: account, password and repeated-password fields, plus an
 * agreement checkbox and a link to the agreement text. Register works only with the box checked.
 * register then checks the password, shows a loading indicator and sends an encoded payload with
 * this dialog as listener. onSuccess decodes the reply and getResultCode turns its code into a
 * Handler message. Code 1 saves the credentials, reports the registration and returns to the login
 * dialog; code -3 reports an existing account. Back also returns to the login dialog. The window
 * is sized from dp design values in onResume and cannot be closed with the back key.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.belnedor.sdk.util.postaction.PostAction;
import com.belnedor.sdk.widget.ClearEditText;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快速注册的弹窗
 */
public class CommonRegisterDialog extends DialogFragment implements View.OnClickListener,ApiAsyncTask.ApiRequestListener{
    private Activity mActivity;
    /**
     * Design size in dp; onResume converts both values to pixels with Utils.dip2px when sizing the
     * window.
     */
    private int designWidth=350;
    private int designHeight=300;
    private ImageView ivBack;
    private ClearEditText etAccount;
    private ClearEditText etPassword;
    private ClearEditText etRepeatPassword;
    private Button btnRegister;
    private TextView tvAgreement;
    private CheckBox cbAgreement;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity=getActivity();
        int layoutId=MResource.getIdByLayout(mActivity,"game_sdk_dialog_common_register");
        View view=inflater.inflate(layoutId,null);
        initView(view);
        // Window features must be requested before the dialog gets its content, which is why this
        // happens while the view is still being created.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //不可以用“返回键”取消
        getDialog().setCancelable(false);
        // Sizing happens in onResume because by then the dialog window exists; it is reapplied on
        // each resume.
        getDialog().getWindow().setLayout(Utils.dip2px(mActivity, designWidth), Utils.dip2px(mActivity, designHeight));
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window win = getDialog().getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // FLAG_DIM_BEHIND is set but with a dim amount of 0, so the screen behind is not visibly
        // darkened.
        params.dimAmount = 0f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        win.setAttributes(params);
    }

    /**
     * Every id must exist in the layout; a missing view leaves a null field and the later
     * setOnClickListener calls throw.
     */
    private void initView(View view) {
        ivBack= (ImageView) view.findViewById(MResource.getIdById(mActivity,"iv_back"));
        etAccount= (ClearEditText) view.findViewById(MResource.getIdById(mActivity,"et_account"));
        etPassword= (ClearEditText) view.findViewById(MResource.getIdById(mActivity,"et_password"));
        etRepeatPassword= (ClearEditText) view.findViewById(MResource.getIdById(mActivity,"et_repeat_password"));
        btnRegister= (Button) view.findViewById(MResource.getIdById(mActivity,"btn_register"));
        cbAgreement= (CheckBox) view.findViewById(MResource.getIdById(mActivity,"cb_agreement"));
        tvAgreement= (TextView) view.findViewById(MResource.getIdById(mActivity,"tv_agreement_text"));
        SpannableString text=new SpannableString(MResource.getStringByString(mActivity,"game_sdk_agreement_word"));
        // Characters 7 up to (not including) 13 of the agreement string take the main color. The
        // string must be at least 13 characters long, or setSpan throws IndexOutOfBoundsException.
        text.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(MResource.getIdByColor(mActivity,"game_sdk_main_color"))),7,13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAgreement.setText(text);
        ivBack.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        // The checkbox gets no listener; its state is only read when register is tapped.
        tvAgreement.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int clickId=v.getId();
        // Ids are resolved by name on each click and compared with the clicked view's id.
        if(clickId==MResource.getIdById(mActivity,"iv_back")){
            // Back opens a new LoginDialog and only then dismisses this one, so no gap appears
            // between the two dialogs.
            LoginDialog loginDialog=new LoginDialog(true, GMcenter.getConfigInfo());    //返回登录界面
            loginDialog.showDialog(getFragmentManager());
            dismissDialog();
        }else if(clickId==MResource.getIdById(mActivity,"btn_register")){
            if(cbAgreement.isChecked()){
                // All three inputs are trimmed first, so " ab12cd " is sent and compared as
                // "ab12cd".
                register(etAccount.getText().toString().trim(),etPassword.getText().toString().trim(),etRepeatPassword.getText().toString().trim());
            }else{
                ToastUtil.showShortToast(mActivity,MResource.getStringByString(mActivity,"game_sdk_agreement_plz_read"));
            }
        }else if(clickId==MResource.getIdById(mActivity,"tv_agreement_text")){
            RegisterAgreementDialog.showDialog(mActivity);
        }

    }



    private void register(final String name, final String pwd, final String confirmPwd) {
        // The account name is not checked here; only the password format is checked, and then
        // whether the two passwords match.
        if(!ToolsUtil.checkPassword(pwd)){
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_passinfo"));
            return;
        }
        if(!pwd.equals(confirmPwd)){
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_passsureinfo"));
            return;
        }
        // The loading indicator stays up until onSuccess or onError for the register request stops
        // it.
        ProgressDialogUtil.startLoad(mActivity,"");
        // The payload is built by Utils.getJsonInfo with the "reg" action, passed through
        // Utils.toEncode, then URL-encoded with the single-argument URLEncoder.encode, which uses
        // the platform default charset.
        String pms = Utils.getJsonInfo("reg",mActivity,name, pwd,GMcenter.getConfigInfo());
        MarketAPI.register(mActivity,this,URLEncoder.encode(Utils.toEncode(pms)));
    }


    /**
     * 显示注册结果
     * @param response
     */
    private void getResultCode(String response) {
        JSONObject json;
        // 233 is a starting value that matches no case, so unparseable input falls through to
        // default and shows nothing. code is read before sessionid, so a reply like {"code":-3}
        // with no sessionid still keeps -3 after the exception is caught.
        int code=233;
        try {
            json = new JSONObject(response);
            code=json.getInt("code");//返回值code -3为用户名已存在
            json.getString("sessionid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Code 1 becomes message 0 (success), -3 becomes message 1 (account exists); all other
        // codes are dropped silently.
        switch (code){
            case 1:
                // The reply is passed to mHandler rather than handled here, so the toasts and
                // dialog changes run on the handler's thread.
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
                break;
            case -3:
                msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
                break;
            default :
                break;

        }
    }

    @Override
    public void onSuccess(int requestCode, Object obj) {
        switch (requestCode){
            case MarketAPI.ACTION_REGISTER_ACTION:
                // The loader is stopped before parsing, so it closes even when decoding throws.
                ProgressDialogUtil.stopLoad();
                if(obj!=null&&obj.toString().length()>0) {
                    try {
                        getResultCode(Utils.jsonDecoder(obj.toString()));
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
    public void onError(int requestCode, int errorCode) {
        switch (requestCode){
            case MarketAPI.ACTION_REGISTER_ACTION:
                // On failure the loader is closed and nothing else happens; no message tells the
                // user.
                ProgressDialogUtil.stopLoad();
                break;
            default:
                break;

        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructed this dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_register_success"));
                    // Account and password are read again from the fields when the message
                    // arrives, trimmed as in register, and saved as the remembered login.
                    String account=etAccount.getText().toString().trim();
                    SpModel.setUserName(mActivity,account);
                    SpModel.setPassword(mActivity,etPassword.getText().toString().trim());
                    // The registration is reported to PostAction with the "phone" label and true.
                    PostAction.getInstance().onRegister("phone",account,true);
                    LoginDialog loginDialog=new LoginDialog(true, GMcenter.getConfigInfo());
                    loginDialog.showDialog(mActivity.getFragmentManager());
                    dismissDialog();
                    break;
                case 1:
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_register_accountexist"));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 关闭弹窗
     */
    public void dismissDialog(){
        dismiss();
    }

    /**
     * 在activity中显示弹窗
     * @param activity
     */
    public void show(Activity activity){
        // The tag is this instance's toString, so separate instances do not share a tag.
        this.show(activity.getFragmentManager(), this.toString());
    }
}
