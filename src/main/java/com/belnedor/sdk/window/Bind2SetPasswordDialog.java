/*
 * Dialog that takes a new password and sends it as a password update, using the stored visitor
 * password as the old one. showDialog can attach a payment map. On a success code, the new
 * password is saved as both password and visitor password and the dialog closes. The more-actions
 * dialog then opens, or the stored payment is resumed from the map. The pwdChange flag blocks
 * repeat submits until either callback for the password-change action clears it.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.listener.PayListener;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.TextUtil;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.Utils;

import java.util.Map;

import org.json.JSONObject;

public class Bind2SetPasswordDialog extends BaseDialog implements ApiAsyncTask.ApiRequestListener {

    /**
     * True while a request is outstanding. It is set after the request is issued and cleared by
     * onSuccess or onError for ACTION_PWD_CHANGE.
     */
    private boolean pwdChange;
    /**
     * Kept so onSuccess stores the same value that was sent.
     */
    private String newPassword;

    /**
     * Payment arguments are read by the keys "context", "rmb", "productname" and others. Null
     * means there is no pending payment.
     */
    private Map<String, Object> payInfo = null;

    public static void showDialog(Activity activity, Map<String, Object> payInfo) {
        Bind2SetPasswordDialog dialog = new Bind2SetPasswordDialog();
        dialog.payInfo = payInfo;
        dialog.show(activity.getFragmentManager(), "Bind2SetPasswordDialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = inflater.inflate(MResource.getIdByLayout(mActivity, "game_sdk_dialog_bind_to_set_password"), null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView ivDismiss = (ImageView) view.findViewById(MResource.getIdById(mActivity, "iv_dismiss"));
        final EditText etPassword = (EditText) view.findViewById(MResource.getIdById(mActivity, "et_password"));
        Button btnSetPassword = (Button) view.findViewById(MResource.getIdById(mActivity, "btn_set_password"));
        ivDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing returns to the more-actions dialog; any attached payment is not
                // resumed.
                MoreActionDialog.showMoreAction(mActivity);
                dismissAllowingStateLoss();
            }
        });
        btnSetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPwd(etPassword.getText().toString());
            }
        });
    }

    //修改密码命令
    private void setPwd(String pwd) {
        // Clicks are ignored while a request is pending. Empty input shows a toast and leaves the
        // flag false, so the user can try again.
        if (!pwdChange) {
            if (TextUtil.isEmpty(pwd)) {
                ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_set_pwd_plz_input"));
                return;
            }
            String oldPwd = SpModel.getVisitorPassword(mActivity);
            newPassword = pwd;
            // The new password is passed twice, as the new value and as its confirmation.
            MarketAPI.pwdUpdate(mActivity, this, Integer.toString(GMcenter.configInfo.getAPPID()), oldPwd, pwd, pwd, GMcenter.getCenter(mActivity).getSid());
            pwdChange = true;
        }
    }

    @Override
    public void onSuccess(int action, Object object) {
        // 13 is the password update request
        if (action == MarketAPI.ACTION_PWD_CHANGE) {
            pwdChange = false;
            // An empty or null response only clears the flag, and the dialog stays open.
            if (object != null && object.toString().length() > 0) {
                try {
                    // The decoded response must hold an integer "code"; 0 means success and any
                    // other value shows the error toast. Parse failures are only printed.
                    String strResultJson = Utils.jsonDecoder(object.toString());
                    Utils.E("setPwd " + strResultJson);
                    JSONObject json = new JSONObject(strResultJson);
                    int code = json.getInt("code");
                    if (code == 0) {
                        ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_manage_passsuc"));
                        SpModel.setPassword(mActivity, newPassword);
                        SpModel.setVisitorPassword(mActivity, newPassword);

                        this.dismissAllowingStateLoss();

                        if (payInfo == null)
                            MoreActionDialog.showMoreAction(mActivity);
                        else {
                            // "rmb" must be a Float and the other entries must have the cast
                            // types; a mismatch throws inside the try and is only printed.
                            GMcenter.getCenter(null).pay((Context) payInfo.get("context"), (Float) payInfo.get("rmb"), (String) payInfo.get("productname"),
                                    (String) payInfo.get("serverId"), (String) payInfo.get("charId"), (String) payInfo.get("cporderid"), (String) payInfo.get("callbackInfo"), (PayListener) payInfo.get("payListener"));
                            // Clearing the map keeps the same payment from being started again.
                            payInfo = null;
                        }

                    } else ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_manage_passerr"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onError(int action, int errorCode) {
        // Errors clear only the pending flag and show no message, so the button can be pressed
        // again.
        if (action == MarketAPI.ACTION_PWD_CHANGE) {
            pwdChange = false;
        }
    }

}
