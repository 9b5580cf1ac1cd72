/*
 * Lets a guest user turn the guest account into a regular one by choosing an account name and
 * password. The dialog opens through showIt or show, inflates its layout in onCreateView and fixes
 * its size and styling in onResume. The register button runs submit, which validates the input,
 * remembers the credentials and posts them with MarketAPI.postGuestUp. onSuccess decodes the
 * reply, getResultCode turns its code into a handler message, and mHandler saves the new
 * credentials to SpModel and returns to MoreActionDialog, where the back arrow also leads.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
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
import com.belnedor.sdk.util.TextUtil;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.ToolsUtil;
import com.belnedor.sdk.util.Utils;
import com.belnedor.sdk.widget.ClearEditText;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游客升级为正式用户
 */

public class TouristUpdateDialog extends DialogFragment implements
        View.OnClickListener, ApiAsyncTask.ApiRequestListener {

    private ImageView ivBack;

    private ClearEditText etAccount;
    private ClearEditText etPassword;
    private ClearEditText etRepeatPassword;
    private Button btnRegister;
    private CheckBox cbAgreement;
    private TextView tvAgreement;

    private Activity mActivity;
    /**
     * These are design sizes passed through Utils.dip2px in onResume to set the window size.
     */
    private int designWidth = 350;
    private int designHeight = 280;

    /**
     * These are copied from the inputs when the request is sent and written to SpModel by mHandler
     * on success. The stored credentials are therefore exactly those submitted, even if the fields
     * are edited while the request is pending.
     */
    private String accountStr;
    private String passwordStr;

    /**
     * Uses a fixed fragment tag, unlike show(Activity), which tags with the instance's toString.
     */
    public static void showIt(Activity context) {
        TouristUpdateDialog dialog = new TouristUpdateDialog();
        FragmentManager fm = context.getFragmentManager();
        dialog.show(fm, "TouristUpdateDialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        View rootView = inflater.inflate(MResource.getIdByLayout(mActivity, "game_sdk_dialog_tourist_update"), null);
        initView(rootView);
        // This is called before the view is returned, so before DialogFragment puts the content
        // into the dialog. The title feature has to be requested before that point.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // These settings are reapplied on every resume. The back key and outside taps cannot
        // cancel the dialog, the window takes the fixed design size, and its own background is
        // transparent so only the inflated layout's background shows.
        getDialog().setCancelable(false);
        getDialog().getWindow().setLayout(Utils.dip2px(mActivity, designWidth),
                Utils.dip2px(mActivity, designHeight));
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Setting FLAG_DIM_BEHIND with a dimAmount of 0 leaves the screen behind undimmed.
        params.dimAmount = 0.0f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
    }

    private void initView(View rootView) {
        ivBack = (ImageView) rootView.findViewById(MResource.getIdById(mActivity, "iv_back"));

        etAccount = (ClearEditText) rootView.findViewById(MResource.getIdById(mActivity, "et_account"));
        etPassword = (ClearEditText) rootView.findViewById(MResource.getIdById(mActivity, "et_password"));
        etRepeatPassword = (ClearEditText) rootView.findViewById(MResource.getIdById(mActivity, "et_repeat_password"));
        btnRegister = (Button) rootView.findViewById(MResource.getIdById(mActivity, "btn_register"));

        cbAgreement = (CheckBox) rootView.findViewById(MResource.getIdById(mActivity, "cb_agreement"));
        tvAgreement = (TextView) rootView.findViewById(MResource.getIdById(mActivity, "tv_agreement_text"));
        SpannableString spannableString = new SpannableString(MResource.getStringByString(mActivity, "game_sdk_agreement_word"));
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(mActivity.getResources().getColor(MResource.getIdByColor(mActivity, "game_sdk_main_color")));
        // Colours the characters from index 7 up to, but not including, 13 of the agreement
        // string. A string shorter than 13 characters makes setSpan throw.
        spannableString.setSpan(foregroundColorSpan, 7, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAgreement.setText(spannableString);

        ivBack.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are resolved by name through MResource on each click and compared with the clicked
        // view's id.
        if (id == MResource.getIdById(mActivity, "iv_back")) {
            MoreActionDialog.showMoreAction(mActivity);
            dismissDialog();
        } else if (id == MResource.getIdById(mActivity, "btn_register")) {
            submit();
        } else if (id == MResource.getIdById(mActivity, "tv_agreement_text")) {

        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast: agreement box unchecked,
     * account empty, either password empty, passwords different. Only after all pass are the
     * progress dialog shown and the request sent.
     */
    private void submit() {
        // validate
        if (!cbAgreement.isChecked()) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_agreement_plz_read"));
            return;
        }
        String account = etAccount.getText().toString();
        if (TextUtil.isEmpty(account)) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_inpuaccount"));
            return;
        }

        String password = etPassword.getText().toString();
        String repeatPassword = etRepeatPassword.getText().toString();
        if (TextUtil.isEmpty(password) || TextUtil.isEmpty(repeatPassword)) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_inppass"));
            return;
        }
        if (!password.equals(repeatPassword)) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_passsureinfo"));
            return;
        }
        // submit
        ProgressDialogUtil.startLoad(mActivity, "");
        this.accountStr = account;
        this.passwordStr = password;

        MarketAPI.postGuestUp(mActivity, account, password, this);

    }

    /**
     * Applies ToolsUtil's account and password format rules before comparing the two passwords. It
     * then builds the payload from Utils.getJsonInfo with "reg", passes it through Utils.toEncode,
     * URL-encodes it and hands it to MarketAPI.register.
     */
    private void register(String username, String password, String surePassword) {
        if (!ToolsUtil.checkAccount(username)) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_accinfo"));
            return;
        } else if (!ToolsUtil.checkPassword(password)) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_passinfo"));
            return;
        } else if (!password.equals(surePassword)) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_passsureinfo"));
            return;
        } else {
            String param;
            ProgressDialogUtil.startLoad(mActivity, "");
            param = Utils.toEncode(Utils.getJsonInfo("reg", mActivity, username, password, GMcenter.getConfigInfo()));
            param = URLEncoder.encode(param);
            MarketAPI.register(mActivity, this, param);
        }

    }

    private void getResultCode(String result) {
        // Starting at 233 means a reply that fails to parse matches no case and nothing is shown.
        // The code is read before sessionid, so for {"code":1} with no sessionid getString throws,
        // the exception is caught, and the success path still runs.
        int resultCode = 233;
        String sessionid = "";
        try {
            JSONObject jsonObject = new JSONObject(result);
            resultCode = jsonObject.getInt("code");
            sessionid = jsonObject.getString("sessionid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only 1 (success) and -3 (name already taken) send a message. Any other code leaves the
        // dialog as it is.
        switch (resultCode) {
            case 1://注册成功
                Message sendMessage = new Message();
                sendMessage.what = 0;
                mHandler.sendMessage(sendMessage);
                break;

            case -3://用户名已存在
                sendMessage = new Message();
                sendMessage.what = 1;
                mHandler.sendMessage(sendMessage);
                break;
        }
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that built the dialog.
     * Success and duplicate-name handling therefore run on that thread, whatever thread onSuccess
     * was called on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_tourist_account_update_success"));
                    // The account is no longer marked as a guest. Both the regular and the visitor
                    // credential slots receive the new name and password.
                    SpModel.setIsVisitorLogin(mActivity, false);
                    SpModel.setUserName(mActivity, accountStr);
                    SpModel.setPassword(mActivity, passwordStr);
                    SpModel.setVisitorUserName(mActivity, accountStr);
                    SpModel.setVisitorPassword(mActivity, passwordStr);
                    MoreActionDialog.showMoreAction(mActivity);
                    dismissDialog();
                }
                break;
                case 1: {
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_register_accountexist"));
                }
                break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onSuccess(int reqCode, Object result) {
        ProgressDialogUtil.stopLoad();
        // The progress dialog is stopped for every reply. Only guest-upgrade replies with a
        // non-empty body are decoded and parsed.
        if (reqCode == MarketAPI.ACTION_GUESTUP && result != null && result.toString().length() > 0) {
            try {
                getResultCode(Utils.jsonDecoder(result.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(int reqCode, int error) {
        // An error only closes the progress dialog. The dialog and its inputs stay, so the user
        // can press register again.
        ProgressDialogUtil.stopLoad();
    }

    /**
     * 关闭当前窗口
     */
    public void dismissDialog() {
        this.dismiss();
    }

    /**
     * The toString tag differs for each instance, so two dialogs shown this way never share a tag.
     */
    public void show(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        show(fm, TouristUpdateDialog.this.toString());
    }

}
