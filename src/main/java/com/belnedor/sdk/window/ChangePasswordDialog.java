/*
 * Shows a dialog where the user changes their password: it checks the old and new values locally,
 * sends an update request and, once the server answers with success, saves the new password and
 * goes back to the more-actions dialog. The pwdChange flag stops duplicate submissions. It is set
 * after a request is sent and cleared by onSuccess or onError for ACTION_PWD_CHANGE. The
 * newPassword field carries the submitted value from setPwd to onSuccess, so what gets saved is
 * what was sent, not whatever the input box holds later.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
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
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.TextUtil;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.ToolsUtil;
import com.belnedor.sdk.util.Utils;

import org.json.JSONObject;

/**
 * 修改密码的弹窗
 */
public class ChangePasswordDialog extends BaseDialog implements ApiAsyncTask.ApiRequestListener{
    /**
     * True while a password-change request is pending; setPwd does nothing while it is set, so
     * repeated taps on confirm send only one request.
     */
    private boolean pwdChange;
    /**
     * New password of the pending request, kept so onSuccess can save exactly the value the server
     * accepted.
     */
    private String newPassword;

    /**
     * 显示修改密码的弹窗
     * @param activity
     */
    public static void showDialog(Activity activity){
        // Each call builds a fresh instance and adds it under the tag "ChangePasswordDialog".
        ChangePasswordDialog changePasswordDialog=new ChangePasswordDialog();
        changePasswordDialog.show(activity.getFragmentManager(),"ChangePasswordDialog");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mActivity must be set before any resource lookup, because every MResource call and
        // listener in this class uses it.
        mActivity=getActivity();
        designHeight=250;
        View view=inflater.inflate(MResource.getIdByLayout(mActivity,"game_sdk_dialog_change_password"),null);
        return view;
    }

    /**
     * 初始化页面，为控件绑定事件监听
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are found by resource name through MResource, so the layout must define all four
        // ids or the casts and listener calls fail.
        ImageView ivBack= (ImageView) view.findViewById(MResource.getIdById(mActivity,"iv_back"));
        final EditText etOldPassword= (EditText) view.findViewById(MResource.getIdById(mActivity,"et_old_password"));
        final EditText etNewPassword= (EditText) view.findViewById(MResource.getIdById(mActivity,"et_new_password"));
        Button btnCommit= (Button) view.findViewById(MResource.getIdById(mActivity,"btn_confirm"));
        // Back reopens the more-actions dialog, then closes this one; dismissAllowingStateLoss
        // does not throw if the activity state was already saved.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreActionDialog.showMoreAction(mActivity);
                dismissAllowingStateLoss();
            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read at click time, untrimmed, so spaces count as password
                // characters.
                setPwd(etOldPassword.getText().toString(),etNewPassword.getText().toString());
            }
        });
    }

    /**
     * 修改密码，如果两次密码相同，提示新旧密码不能相同
     * @param oldPassword 旧密码
     * @param newPassword 新密码
     */
    private void setPwd( String oldPassword, String newPassword) {
        // Checks run in order: empty old, empty new, new-password format, old equals new. The
        // first failure shows its toast and returns without a request. For example, old "abc123"
        // with new "abc123" reaches the equality check only if ToolsUtil.checkPassword accepts
        // "abc123".
        if(!pwdChange){
            if (TextUtil.isEmpty(oldPassword)) {
                ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_manage_inpoldpass"));
                return;
            }
            if (TextUtil.isEmpty(newPassword)) {
                ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_manage_inpnewpass"));
                return;
            }
            if(!ToolsUtil.checkPassword(newPassword)){
                ToastUtil.showShortToast(mActivity,MResource.getStringByString(mActivity,"game_sdk_win_manage_newpass"));
                return;
            }
            if (oldPassword.equals(newPassword)) {
                ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_manage_pwd_cannot_equal"));
                return;
            }
            // Saved before the request goes out so the callback can persist it.
            this.newPassword=newPassword;
            // The app id is turned into a string by appending ""; the new password is passed
            // twice, followed by the session id from GMcenter.
            MarketAPI.pwdUpdate(mActivity,this,GMcenter.getConfigInfo().getAPPID()+"", oldPassword, newPassword, newPassword, GMcenter.getCenter(mActivity).getSid());
            // Set only after the request call returns; the callbacks reset it.
            pwdChange=true;

        }
    }

    @Override
    public void onSuccess(int requestCode, Object obj) {
        // Only the password-change request code is handled; other codes are ignored.
        switch (requestCode){
            case  MarketAPI.ACTION_PWD_CHANGE:
                // Cleared before parsing, so the user can retry whether the response is a success,
                // an error code or unreadable.
                pwdChange=false;
                if(obj!=null&&obj.toString().length()>0){

                    try {
                        // The raw response goes through Utils.jsonDecoder before JSON parsing. If
                        // decoding or parsing throws, the exception is only printed and no toast
                        // appears.
                        String jsonStr= Utils.jsonDecoder(obj.toString());
                        int code=new JSONObject(jsonStr).getInt("code");
                        if(code==0){
                            ToastUtil.showShortToast(mActivity,MResource.getStringByString(mActivity,"game_sdk_win_manage_passsuc"));
                            // Both the normal and the visitor stored password are overwritten with
                            // the new value.
                            SpModel.setPassword(mActivity,newPassword);
                            SpModel.setVisitorPassword(mActivity,newPassword);
                            MoreActionDialog.showMoreAction(mActivity);
                            dismissAllowingStateLoss();
                        }else{
                            ToastUtil.showShortToast(mActivity,MResource.getStringByString(mActivity,"game_sdk_win_manage_passerr"));
                        }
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
            case  MarketAPI.ACTION_PWD_CHANGE:
                // A failed request only clears the flag so the user can submit again; no message
                // is shown.
                pwdChange=false;
                break;
            default:
                break;
        }
    }
}
