/*
 * Lets a user who signed in without a password set one. showDialog packs the session id and the
 * current (old) password into fragment arguments, onCreateView reads them back, and the button
 * hands the typed text to setPwd. setPwd sends a password-update request through MarketAPI with
 * this dialog as the listener. The pwdChange flag blocks further submissions until onSuccess or
 * onError for ACTION_PWD_CHANGE clears it. On a zero result code the new password is stored in
 * SpModel and the login dialog replaces this one; the dismiss icon also goes back to the login
 * dialog.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.TextUtil;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.Utils;

import java.net.URLEncoder;

import org.json.JSONObject;

public class JGNoPwdSetPasswordDialog extends BaseDialog implements ApiAsyncTask.ApiRequestListener {

    /**
     * Read from the fragment arguments in onCreateView rather than passed to a constructor, so
     * they are available again when the framework re-creates the fragment.
     */
    private String sessionId;
    private String oldPwd;
    /**
     * Kept from submission until the success callback so that the value written to SpModel is the
     * one that was sent, even if the field is edited meanwhile.
     */
    private String newPassword;
    /**
     * True while a password request is in flight; extra clicks on the button are ignored until
     * onSuccess or onError resets it.
     */
    private boolean pwdChange;

    public static void showDialog(Activity activity, String sessionId, String oldPwd) {
        JGNoPwdSetPasswordDialog dialog = new JGNoPwdSetPasswordDialog();
        Bundle args = new Bundle();
        args.putString("si", sessionId);
        args.putString("op", oldPwd);
        dialog.setArguments(args);

        FragmentManager fm = activity.getFragmentManager();
        dialog.show(fm, "JGNoPwdSetPasswordDialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        sessionId = args.getString("si");
        oldPwd = args.getString("op");
        mActivity = getActivity();
        View v = inflater.inflate(MResource.getIdByLayout(mActivity, "game_sdk_dialog_jg_nopwd_to_set_password"), null);
        return v;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	ImageView ivDismiss = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_dismiss"));
    	TextView tvNotice = (TextView) view.findViewById(MResource.getIdById(mActivity, "tv_notice"));
    	final EditText etPassword = (EditText) view.findViewById(MResource.getIdById(mActivity, "et_password"));
    	Button btnSetPwd = (Button) view.findViewById(MResource.getIdById(mActivity, "btn_set_password"));
        ivDismiss.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new LoginDialog(false, GMcenter.getConfigInfo())
	            .showDialog(mActivity.getFragmentManager());
	            dismissAllowingStateLoss();
			}
		});
        btnSetPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setPwd(etPassword.getText().toString());
			}
		});
        // The notice resource is a format pattern whose placeholder is filled with the stored user
        // name.
        tvNotice.setText(String.format(MResource.getStringByString(mActivity, "game_sdk_phone_jg_login_no_pwd_2setpwd"), SpModel.getUserName(mActivity)));
    }

    // 用于设置新密码
    private void setPwd(final String pwd) {
        if (!pwdChange) {
            // An empty entry shows a prompt toast and sends nothing, and pwdChange stays false so
            // the user can try again.
            if (TextUtil.isEmpty(pwd)) {
                ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_set_pwd_plz_input"));
                return;
            }
            newPassword = pwd;
            String encodeSid = "";
            try {
                // The session id is sent both URL-encoded and raw; if encoding throws, the error
                // is logged, encodeSid keeps its initial value, and the request still goes out.
                encodeSid = URLEncoder.encode(sessionId, "UTF-8");
            } catch (Exception e) {
                Utils.E("getSid Error =" + e.getMessage());
            }
            // The typed password is passed twice, as the new password and as its confirmation,
            // because this dialog has only one input field.
            MarketAPI.pwdUpdateForJVer(mActivity, this, Integer.toString(GMcenter.configInfo.getAPPID()), oldPwd, pwd, pwd, encodeSid, sessionId);
            // Raised only after the request call returns; the result comes back through onSuccess
            // or onError on this dialog.
            pwdChange = true;
        }
    }

    @Override
    public void onSuccess(int id, Object data) {
        if (id == MarketAPI.ACTION_PWD_CHANGE) {
            pwdChange = false;
            // Null or empty data leaves the dialog open with no message. A non-zero code shows the
            // failure toast and keeps the dialog open, and a decode or parse error is only
            // printed.
            if (data != null && data.toString().length() > 0) {
                JSONObject object;
                try {
                    String s = data.toString();
                    s = Utils.jsonDecoder(s);
                    Utils.E("setPwd " + s);
                    object = new JSONObject(s);
                    int code = object.getInt("code");
                    if (code == 0) {
                        ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_manage_passsuc"));
                        SpModel.setPassword(mActivity, newPassword);
                        dismissAllowingStateLoss();
                        // 返回登陆界面
                        new LoginDialog(false, GMcenter.getConfigInfo())
                                .showDialog(mActivity.getFragmentManager());
                    } else {
                        ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_manage_passerr"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void onError(int id, int code) {
        if (id == MarketAPI.ACTION_PWD_CHANGE) {
            pwdChange = false;
        }
    }

}
