/*
 * Shows a login tip that offers to bind a phone number, plus a toggle for the safety notice. All
 * clicks go through the single onClick, which tells views apart by comparing ids resolved by name
 * through MResource. The views are found in onCreateView, and initData in onActivityCreated then
 * picks the toggle image from the stored flag in SpModel, so ivIsNotice already exists by that
 * point. An optional payment map given to show(Activity, Map) is passed on to BindTelDialog; the
 * other actions clear it.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.listener.OnAccountManagerListener;
import com.belnedor.sdk.util.Utils;

import java.util.Map;

public class LoginTipDialog extends DialogFragment implements View.OnClickListener {

    private Activity mActivity;

    private GMcenter mCenter;

    private ImageView ivBack;
    private ImageView ivDismiss;
    private Button btnBindTel;
    private ImageView ivIsNotice;

    private int designWidth = 350;
    private int designHeight = 320;

    /**
     * Null unless set by show(Activity, Map); passed unchanged to BindTelDialog.show when the bind
     * button is pressed.
     */
    private Map<String, Object> payInfo = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        View v = inflater.inflate(MResource.getIdByLayout(mActivity, "game_sdk_dialog_login_tip"), null);
        initView(v);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //添加动画
        getDialog().getWindow().getAttributes().windowAnimations = MResource.getIdByStyle(mActivity, "game_sdk_MyAnim");
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().setCancelable(false);
        getDialog().getWindow().setLayout(Utils.dip2px(mActivity, designWidth), Utils.dip2px(mActivity, designHeight));
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.0f;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
    }

    private void initData() {
        mCenter = GMcenter.getInstance(mActivity);
        // A stored true shows the checked image and false shows the unchecked one, matching what
        // the toggle in onClick writes.
        boolean closeSafeNotice = SpModel.isCloseSafeNotice(mActivity);
        if (closeSafeNotice) {
            ivIsNotice.setImageResource(MResource.getIdByDrawable(mActivity, "game_sdk_paychecked"));
        } else {
            ivIsNotice.setImageResource(MResource.getIdByDrawable(mActivity, "game_sdk_unpaychecked"));
        }
    }

    private void initView(View v) {
        ivBack = (ImageView) v.findViewById(MResource.getIdById(mActivity, "iv_back"));
        ivDismiss = (ImageView) v.findViewById(MResource.getIdById(mActivity, "iv_dismiss"));
        btnBindTel = (Button) v.findViewById(MResource.getIdById(mActivity, "btn_bind_tel"));
        ivIsNotice = (ImageView) v.findViewById(MResource.getIdById(mActivity, "iv_is_notice"));

        ivBack.setOnClickListener(this);
        ivDismiss.setOnClickListener(this);
        btnBindTel.setOnClickListener(this);
        ivIsNotice.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both close icons share one path: the payment info is dropped and the dialog is
        // dismissed.
        if (v.getId() == MResource.getIdById(mActivity, "iv_dismiss") || v.getId() == MResource.getIdById(mActivity, "iv_back")) {
            payInfo = null;
            dismissDialog();
        } else if (v.getId() == MResource.getIdById(mActivity, "btn_bind_tel")) {
            // This dialog is closed first, then BindTelDialog opens on the same activity with the
            // current payInfo, which is not cleared on this path.
            dismissDialog();
            // 跳转到绑定手机界面
            BindTelDialog bindDialog = new BindTelDialog(mActivity, new OnAccountManagerListener() {
                @Override
                public void OnSettingComplete(int what) {
                    // A result of 1 sets the config's ISCHECK to 1; every result then calls
                    // dismissDialog.
                    if (what == 1) {
                        GMcenter.getConfigInfo().setISCHECK(1);
                    }
                    dismissDialog();
                }

                @Override
                public void OnLogout() {
                    payInfo = null;
                    dismissDialog();
                }
            });
            bindDialog.show(mActivity, payInfo);
        } else if (v.getId() == MResource.getIdById(mActivity, "btn_identity_auth")) {
            payInfo = null;
            dismissDialog();
            new IdentityAuthDialog()
                    .show(mActivity);
        } else if (v.getId() == MResource.getIdById(mActivity, "iv_is_notice")) {
            payInfo = null;
            // Flips the stored flag and the image together. For example, a stored false with the
            // unchecked image becomes true with the checked image, and the next tap reverses it.
            boolean closeSafeNotice = SpModel.isCloseSafeNotice(mActivity);
            if (closeSafeNotice) {
                ivIsNotice.setImageResource(MResource.getIdByDrawable(mActivity, "game_sdk_unpaychecked"));
            } else {
                ivIsNotice.setImageResource(MResource.getIdByDrawable(mActivity, "game_sdk_paychecked"));
            }
            SpModel.setCloseSafeNotice(mActivity, !closeSafeNotice);
        }
    }

    public void show(Activity activity) {
        // Uses commitAllowingStateLoss so that the dialog can still be added after state is saved;
        // payInfo keeps whatever value it already had, null by default.
        activity.getFragmentManager().beginTransaction().add(this, toString()).commitAllowingStateLoss();
    }

    public void show(Activity activity, Map<String, Object> pay) {
        payInfo = pay;
        activity.getFragmentManager().beginTransaction().add(this, toString()).commitAllowingStateLoss();
    }

    public void dismissDialog() {
        dismiss();
    }
}
