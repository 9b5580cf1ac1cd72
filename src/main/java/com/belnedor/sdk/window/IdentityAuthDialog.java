/*
 * Shows a non-cancelable dialog that collects a real name and an ID number, checks them locally
 * and sends them with MarketAPI.bindShiming. Setup is split across the lifecycle: onCreateView
 * binds the views, onActivityCreated fetches GMcenter and sets the reminder checkbox icon, and
 * onResume sizes and styles the window. The network reply arrives in onSuccess or onError, and
 * getResultCode turns it into message codes posted to mHandler. The handler shows the toasts,
 * dismisses the dialog on success or pending review, and calls OnSettingComplete(1). A separate
 * checkbox flips a stored no-reminder preference through SpModel.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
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
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.listener.OnAccountManagerListener;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ProgressDialogUtil;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.ToolsUtil;
import com.belnedor.sdk.util.Utils;
import com.belnedor.sdk.util.antiaddiction.AntiAddictionImp;
import com.belnedor.sdk.widget.ClearEditText;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityAuthDialog extends DialogFragment implements View.OnClickListener, ApiAsyncTask.ApiRequestListener {

    private ImageView ivBack;
    private ImageView ivDismiss;
    private TextView tvNotice;
    private ClearEditText etName;
    private ClearEditText etIdNumber;
    private Button btnIdentityAuth;
    private ImageView ivIsNotice;

    private Activity mActivity;
    private GMcenter mCenter;
    private OnAccountManagerListener onAccountManagerListener;
    /**
     * These are handler message codes. BIND_ERROR and ID_CHECK_ERROR are both 0, so a server error
     * and a rejected ID check reach the same handler case and show the same toast.
     */
    private final int BIND_SUCCESS = 200;
    private final int REGISTER_EXISTED = 400;
    private final int BIND_ERROR = 0;
    private final int ID_CHECK_ERROR = 0;
    private final int ID_CHECK_ING = 8;

    /**
     * These are the dialog size in dp, converted to pixels in onResume.
     */
    private int designWidth = 350;
    private int designHeight = 300;

    /**
     * Keeps the listener for the back and completion callbacks. When the framework recreates the
     * fragment through the no-arg constructor, the listener is null, which is why every use is
     * null-checked.
     */
    public IdentityAuthDialog(OnAccountManagerListener onAccountManagerListener) {
        this.onAccountManagerListener = onAccountManagerListener;
    }

    public IdentityAuthDialog() {

    }

    public static void show(Activity activity, OnAccountManagerListener onAccountManagerListener) {
        IdentityAuthDialog identityAuthDialog = new IdentityAuthDialog(onAccountManagerListener);
        identityAuthDialog.show(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = inflater.inflate(MResource.getIdByLayout(mActivity, "game_sdk_dialog_identity_auth"), null);
        initView(view);
        // The no-title feature has to be requested before the dialog window gets its content,
        // which is why it happens here and not in onResume.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置窗口的显示效果
        getDialog().getWindow().getAttributes().windowAnimations = MResource.getIdByStyle(mActivity, "game_sdk_MyAnim");

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCenter = GMcenter.getInstance(mActivity);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back and outside taps do nothing. Only the back or close icons, or a success or
        // in-review reply, close the dialog.
        getDialog().setCancelable(false);
        getDialog().getWindow().setLayout(Utils.dip2px(mActivity, designWidth), Utils.dip2px(mActivity, designHeight));
        // 透明背景
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // 背景透明度
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // FLAG_DIM_BEHIND is set but the dim amount is 0, so whatever is behind the dialog is not
        // darkened.
        layoutParams.dimAmount = 0f;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(layoutParams);
    }

    private void initData() {
        if (SpModel.isCloseIdentityAuthNotice(mActivity)) {
            ivIsNotice.setImageResource(MResource.getIdByDrawable(mActivity, "game_sdk_paychecked"));
        } else {
            ivIsNotice.setImageResource(MResource.getIdByDrawable(mActivity, "game_sdk_unpaychecked"));
        }
    }

    private void initView(View view) {
        ivBack = view.findViewById(MResource.getIdById(mActivity, "iv_back"));
        ivDismiss = view.findViewById(MResource.getIdById(mActivity, "iv_dismiss"));
        tvNotice = view.findViewById(MResource.getIdById(mActivity, "tv_notice"));
        etName = view.findViewById(MResource.getIdById(mActivity, "et_name"));
        etIdNumber = view.findViewById(MResource.getIdById(mActivity, "et_id_number"));
        btnIdentityAuth = view.findViewById(MResource.getIdById(mActivity, "btn_identity_auth"));
        ivIsNotice = view.findViewById(MResource.getIdById(mActivity, "iv_is_notice"));

        // The close icon is removed from the layout and the back icon is hidden. Their click
        // branches only run once these visibilities are changed.
        ivDismiss.setVisibility(View.GONE);
        ivBack.setVisibility(View.INVISIBLE);
        ivBack.setOnClickListener(this);
        ivDismiss.setOnClickListener(this);
        btnIdentityAuth.setOnClickListener(this);
        ivIsNotice.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // View ids come from MResource lookups by name, not constants, so they are compared with
        // an if chain instead of a switch.
        if (id == MResource.getIdById(mActivity, "iv_back")) {
            // 返回
            if (onAccountManagerListener != null) {
                // Going back logs the user out before the dialog closes.
                onAccountManagerListener.OnLogout();
            }
            dismissDialog();
        } else if (id == MResource.getIdById(mActivity, "iv_dismiss")) {
            // 关闭
            dismissDialog();
            // After closing, a LoginTipDialog follows only when ISCHECK is 0 and the safety notice
            // has not been turned off.
            if (GMcenter.getConfigInfo().getISCHECK() == 0 &&
                    !SpModel.isCloseSafeNotice(mActivity)) {
                new LoginTipDialog().show(mActivity);
            }
        } else if (id == MResource.getIdById(mActivity, "btn_identity_auth")) {
            // 立即绑定
            identityAuth();
        } else if (id == MResource.getIdById(mActivity, "iv_is_notice")) {
            // 修改是否提醒
            if (SpModel.isCloseIdentityAuthNotice(mActivity)) {
                // The icon is set to the opposite of the stored value and the stored value is then
                // flipped, so the icon always matches what was just saved.
                ivIsNotice.setImageResource(MResource.getIdByDrawable(mActivity, "game_sdk_unpaychecked"));
            } else {
                ivIsNotice.setImageResource(MResource.getIdByDrawable(mActivity, "game_sdk_paychecked"));
            }
            SpModel.setCloseIdentityAuthNotice(mActivity, !SpModel.isCloseIdentityAuthNotice(mActivity));
        }
    }

    // 身份绑定
    private void identityAuth() {
        String name = etName.getText().toString().trim();
        String idNumber = etIdNumber.getText().toString().trim();

        // The ID number is checked before the name, so when both are invalid only the ID-number
        // toast appears.
        if (!ToolsUtil.checkSfz(idNumber)) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_sfzinfo"));
            return;
        }

        if (name == null || name.equals("")) {
            ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_realname"));
            return;
        }

        String jsonInfo = Utils.getJsonInfoByShiming("binIdCard", mActivity, name.trim(), idNumber, GMcenter.getConfigInfo());
        // The loading dialog stays up until onSuccess or onError for ACTION_SHIMING stops it.
        ProgressDialogUtil.startLoad(mActivity, "");
        // The JSON payload goes through Utils.toEncode and is then URL-encoded. The one-argument
        // URLEncoder.encode uses the platform default charset. This dialog is passed as the
        // request listener.
        MarketAPI.bindShiming(mActivity, this, URLEncoder.encode(Utils.toEncode(jsonInfo)), name.trim());
    }

    /**
     * Uses the FragmentManager of GMcenter's activity, not the one from the activity passed in,
     * with the tag "id". A failure such as showing after the state is saved is printed and
     * swallowed, and then nothing is shown.
     */
    public void show(Activity activity) {
        try {
            show(GMcenter.getCenter(activity).getActivity().getFragmentManager(), "id");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Commits with commitAllowingStateLoss, so it can be shown even after the given activity has
     * saved its state. The fragment's own toString() is the tag.
     */
    public void showAllowingStateLoss(Activity activity) {
        try {
            FragmentTransaction transaction = activity.getFragmentManager().beginTransaction(); // 开始碎片事务
            transaction.add(this, toString());
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissDialog() {
        dismiss();
    }

    /**
     * Created in a field initializer with the no-argument Handler constructor, so it is bound to
     * the Looper of the thread that constructs the dialog. Messages sent from network callbacks
     * run their UI work there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case ID_CHECK_ERROR:
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_shiming_error"));
                    break;
                case BIND_SUCCESS:
                    // 绑定成功
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_shiming_success"));
                    dismissDialog();
                    if (onAccountManagerListener != null) {
                        onAccountManagerListener.OnSettingComplete(1);
                    }
                    break;
                // Codes 4, 5 and 6 are literal message values shared with getResultCode. There,
                // server code 4 maps to 4 and code 5 maps to 5.
                case 4:
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_realname"));
                    break;
                // A pending review is treated like success for the caller: the dialog closes and
                // OnSettingComplete(1) fires.
                case ID_CHECK_ING:
                    // 正在审核中
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_shiming_ing"));
                    dismissDialog();
                    if (onAccountManagerListener != null) {
                        onAccountManagerListener.OnSettingComplete(1);
                    }
                    break;
                case 5:
                    // 身份证信息有误
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_account_sfzinfo"));
                    break;
                case 6:
                    // 需要实名
                    ToastUtil.showShortToast(mActivity, MResource.getStringByString(mActivity, "game_sdk_win_needshiming"));
                    break;
            }
        }
    };

    /**
     * If the body is not JSON or lacks an int "code", code stays 0 and ends as BIND_ERROR. For
     * example, {"code":4} sends message 4 and shows the real-name toast. Codes 0, 2, 3 and any
     * unknown code give the error toast.
     */
    private void getResultCode(String json) {
        JSONObject jsonObject = null;
        int code = 0;
        try {
            jsonObject = new JSONObject(json);
            code = jsonObject.getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (code) {
            case 0:
                mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));// 服务器处理错误
                break;
            case 1:
                if (jsonObject == null) {
                    mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));// 服务器处理错误
                    return;
                }
                // 身份证审核
                int resultCode = new AntiAddictionImp().saveIDCheckInfo(jsonObject);
                switch (resultCode) {
                    case 0:
                        // 执行身份证审核成功的业务
                        mHandler.sendMessage(mHandler.obtainMessage(BIND_SUCCESS));
                        GMcenter.getCenter(null);
                        // Marks the shared config as real-name verified, so other code that reads
                        // getISSHIMING sees the change without asking the server again.
                        GMcenter.getConfigInfo().setISSHIMING(1);
                        break;
                    case 1:
                        // 执行正在审核中的业务
                        mHandler.sendMessage(mHandler.obtainMessage(ID_CHECK_ING));
                        break;
                    default:
                        // 执行身份证审核错误的业务
                        mHandler.sendMessage(mHandler.obtainMessage(ID_CHECK_ERROR));
                        break;
                }
                break;
            case 2:
                mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));// 服务器处理错误
                break;
            case 3:
                mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));// 服务器处理错误
                break;
            case 4:
                mHandler.sendMessage(mHandler.obtainMessage(4));
                break;
            case 5:
                mHandler.sendMessage(mHandler.obtainMessage(5));
                break;
            default:
                mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));// 服务器处理错误
                break;
        }
    }

    @Override
    public void onSuccess(int id, Object obj) {
        switch (id) {
            case MarketAPI.ACTION_SHIMING:
                ProgressDialogUtil.stopLoad();
                // A null or empty body counts as a server error. So does any runtime exception
                // from getResultCode, including one from AntiAddictionImp, so the user always gets
                // a toast.
                if (obj != null && obj.toString().length() > 0) {
                    try {
                        getResultCode(obj.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));// 服务器处理错误
                    }
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));// 服务器处理错误
                }
                break;
        }
    }

    @Override
    public void onError(int id, int code) {
        // Only replies for ACTION_SHIMING are handled. The error code is ignored, and every
        // failure shows the same error toast.
        switch (id) {
            case MarketAPI.ACTION_SHIMING:
                ProgressDialogUtil.stopLoad();
                mHandler.sendMessage(mHandler.obtainMessage(BIND_ERROR));// 服务器处理错误
                break;
        }
    }
}
