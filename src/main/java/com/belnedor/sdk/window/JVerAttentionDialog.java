/*
 * Shows a fixed-size attention dialog that cannot be cancelled and whose only action is the back
 * icon. That icon closes the dialog, finishes the host activity and asks GMcenter to run its login
 * check. initView wires the click handler in onCreateView, and the center reference is fetched
 * later in onActivityCreated. Window size, background and dimming are applied in onResume.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.util.Utils;

public class JVerAttentionDialog extends DialogFragment {
    private Activity mActivity;

    private GMcenter gMcenter;

    private ImageView ivBack;

    private TextView tvTitle;

    /**
     * Window size in design units, passed through Utils.dip2px before setLayout in onResume.
     */
    private int designWidth = 350;
    private int designHeight = 300;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        View v = inflater.inflate(MResource.getIdByLayout(mActivity, "game_sdk_dialog_jver_attention"), null);
        initView(v);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //添加动画
        getDialog().getWindow().getAttributes().windowAnimations = MResource.getIdByStyle(mActivity, "game_sdk_MyAnim");
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gMcenter = GMcenter.getInstance(mActivity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turning off cancelling stops both the back key and outside taps from closing it, which
        // leaves the back icon as the only exit.
        getDialog().setCancelable(false);
        getDialog().getWindow().setLayout(Utils.dip2px(mActivity, designWidth), Utils.dip2px(mActivity, designHeight));
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // A dim amount of zero with FLAG_DIM_BEHIND set keeps the flag on but leaves the content
        // behind undimmed.
        lp.dimAmount = 0.0f;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
    }

    private void initView(View v){
        ivBack = (ImageView) v.findViewById(MResource.getIdById(mActivity, "iv_back"));
        tvTitle = (TextView) v.findViewById(MResource.getIdById(mActivity, "tv_title"));
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is removed first, then the host activity is finished, and checkLogin
                // runs last on the center fetched in onActivityCreated.
                dismissDialog();
                mActivity.finish();
                gMcenter.checkLogin();
            }
        });
    }

    public void showDialog(FragmentManager fragmentManager) {
        // Uses commitAllowingStateLoss so that the dialog can still be added after the activity
        // has saved its state; the instance's toString is used as the tag.
        fragmentManager.beginTransaction().add(this,toString()).commitAllowingStateLoss();
    }

    public void dismissDialog(){
        dismiss();
    }
}
