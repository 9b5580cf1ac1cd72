/*
 * Builds a horizontal strip of icon-and-label items for the floating menu and handles their
 * clicks. Each item is inflated from one shared layout and given a string tag, and onClick uses
 * that tag to pick an action. Most actions open a FloatViewWebViewDialog for one section, one
 * shows a toast, and one hides the floating view. Which items appear depends on ConfigInfo flags
 * read from GMcenter once, at construction. Before a dialog opens, the ActionBarlistener gets
 * changeBar(0), or changeBar(1) for the logged-in manage case.
 */
package com.belnedor.sdk.window;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.listener.ActionBarlistener;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.Utils;

/**
 * 小悬浮窗菜单
 */

public class FloatViewBar extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private ActionBarlistener mListener;
    private ConfigInfo mConfigInfo;
    private boolean isRight;

    /**
     * Delegates with isRight set to false.
     */
    public FloatViewBar(Context context, ActionBarlistener listener) {
        this(context, listener, false);
    }

    public FloatViewBar(Context context, ActionBarlistener listener, boolean isRight) {
        super(context);
        mListener = listener;
        this.isRight = isRight;
        // init runs after both fields are assigned, so the listener is already in place when the
        // items wire their clicks to this view.
        init();
    }

    private void init() {
        mContext = getContext();
        // The configuration is read once, so a later change to the flags does not add or remove
        // items on an existing bar.
        mConfigInfo = GMcenter.getConfigInfo();
        setOrientation(LinearLayout.HORIZONTAL);
        initData();
    }

    private void initData() {
        // The customer-service item is added first whatever the configuration says.
        addView(MResource.getIdByDrawable(mContext, "game_sdk_toolbaricon_manage"), MResource.getStringByString(mContext, "game_sdk_win_tool_kefu"), "panNew");
        // The server's settings choose the web pages that onClick opens for these tags.
        if (mConfigInfo.getMANAGE() == 1)
            addView(MResource.getIdByDrawable(mContext, "game_sdk_toolbaricon_manage"), MResource.getStringByString(mContext, "game_sdk_win_tool_manage"), "m");
        // Each optional item appears only when its flag is exactly 1. Any other value, including
        // 0, leaves it out.
        if (mConfigInfo.getPACK() == 1)
            addView(MResource.getIdByDrawable(mContext, "game_sdk_toolbaricon_pack"), MResource.getStringByString(mContext, "game_sdk_win_tool_pack"), "ps");
        if (mConfigInfo.getBBS() == 1)
            addView(MResource.getIdByDrawable(mContext, "game_sdk_toolbaricon_bbs"), MResource.getStringByString(mContext, "game_sdk_win_tool_shequ"), "b");
        if (mConfigInfo.getMOREAPP() == 1)
            addView(MResource.getIdByDrawable(mContext, "game_sdk_toolbaricon_moreapp"), MResource.getStringByString(mContext, "game_sdk_win_tool_moreapp"), "a");
        if (mConfigInfo.getPLAYLOG() == 1)
            addView(MResource.getIdByDrawable(mContext, "game_sdk_toolbaricon_paylog"), MResource.getStringByString(mContext, "game_sdk_win_tool_paylog"), "p");
        // The close item is always added last, after any optional items.
        addView(MResource.getIdByDrawable(mContext, "game_sdk_toolbaricon_close2"), MResource.getStringByString(mContext, "game_sdk_win_tool_close"), "panClose");

        setBackgroundResource(MResource.getIdByDrawable(mContext, "game_sdk_shape_bg_float_view_bar"));
        // Gives 20dp of padding, converted to pixels, on the left and right only.
        setPadding(Utils.dip2px(mContext, 20), 0, Utils.dip2px(mContext, 20), 0);
    }

    /**
     * A private overload keyed by its int, String, String signature. The call at its end,
     * this.addView(view), resolves to the inherited ViewGroup.addView(View), not back to this
     * method.
     */
    private void addView(int iconResourceId, String desc, String tag) {
        // Inflating with a null root drops the layout root's own layout params. The LinearLayout
        // then gives the child default params when it is added.
        View view = LayoutInflater.from(mContext).inflate(MResource.getIdByLayout(mContext,
                "game_sdk_item_float_view_bar"), null);
        ImageView ivIcon = view.findViewById(MResource.getIdById(mContext, "iv_icon"));
        TextView tvName = view.findViewById(MResource.getIdById(mContext, "tv_name"));
        ivIcon.setImageResource(iconResourceId);
        tvName.setText(desc);
        // The tag is the only thing onClick uses to tell the items apart, so it must match one of
        // the strings compared there.
        view.setTag(tag);
        view.setOnClickListener(this);
        this.addView(view);
    }

    @Override
    public void onClick(View view) {
        // The cast works because addView gives every child a String tag. A tag matching no branch
        // does nothing.
        String tag = (String) view.getTag();
        // Every dialog opened below gets this listener, which only writes a log line when the
        // popup closes.
        PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.E("PopupWindow Close");
            }
        };
        if (tag.equals("b")) {
            mListener.changeBar(0);
            FloatViewWebViewDialog fwvd = new FloatViewWebViewDialog();
            fwvd.setParam("bbs", dismissListener);
            fwvd.showDialog(GMcenter.getInstance(mContext).getActivity().getFragmentManager());
        } else if (tag.equals("panNew")) {
            mListener.changeBar(0);
            FloatViewWebViewDialog fwvd = new FloatViewWebViewDialog();
            fwvd.setParam("appkefu", dismissListener);
            fwvd.showDialog(GMcenter.getInstance(mContext).getActivity().getFragmentManager());

        } else if (tag.equals("a")) {
            mListener.changeBar(0);
            FloatViewWebViewDialog fwvd = new FloatViewWebViewDialog();
            fwvd.setParam("moreapp", dismissListener);
            fwvd.showDialog(GMcenter.getInstance(mContext).getActivity().getFragmentManager());
        } else if (tag.equals("m")) {
            // The manage page needs a login. It opens only when getIsLogin() returns 1, which is
            // also the only path that sends changeBar(1). Otherwise the bar gets changeBar(0) and
            // a not-logged-in toast is shown.
            if (GMcenter.getInstance(mContext).getIsLogin() == 1) {
                mListener.changeBar(1);
                FloatViewWebViewDialog fwvd = new FloatViewWebViewDialog();
                fwvd.setParam("manage", dismissListener);
                fwvd.showDialog(GMcenter.getInstance(mContext).getActivity().getFragmentManager());
            } else {
                mListener.changeBar(0);
                ToastUtil.showShortToast(mContext, MResource.getStringByString(mContext, "game_sdk_hint_no_login"));
            }
        } else if (tag.equals("p")) {
            mListener.changeBar(0);
            FloatViewWebViewDialog fwvd = new FloatViewWebViewDialog();
            fwvd.setParam("payorder", dismissListener);
            fwvd.showDialog(GMcenter.getInstance(mContext).getActivity().getFragmentManager());
        } else if (tag.equals("ps")) {
            mListener.changeBar(0);
            FloatViewWebViewDialog fwvd = new FloatViewWebViewDialog();
            fwvd.setParam("pack", dismissListener);
            fwvd.showDialog(GMcenter.getInstance(mContext).getActivity().getFragmentManager());
        } else if (tag.equals("panClose")) {
            // The close item hides the floating view and, unlike the other branches, makes no
            // changeBar call.
            FloatView.getInstance(null).hide();
        }
    }
}
