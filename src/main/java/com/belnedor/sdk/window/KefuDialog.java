/*
 * Shows customer-service contact details. The QQ number, phone number and working hours from the
 * constants are written into the layout. Tapping the QQ line opens a QQ chat when the QQ app is
 * installed, and tapping the phone line hands KEFU_TEL to Utils.callPhone. The back icon reopens
 * MoreActionDialog on the activity held by GMcenter before closing this one. The dialog also
 * listens for ACTION_POST_MESSAGE results, showing a success or failure toast and closing on a
 * zero result code.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.Utils;
import com.belnedor.sdk.widget.RoundImageView;

import org.json.JSONObject;

public class KefuDialog extends DialogFragment implements ApiAsyncTask.ApiRequestListener {

    public static final String KEFU_TEL = "13000000000";

    public static final String QQ_NUM = "100000000";

    public static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";

    /**
     * A QQ chat URI with QQ_NUM spliced in as the uin parameter; the QQ click handler opens it
     * with an ACTION_VIEW intent.
     */
    public static final String URL_QQ = "mqqwpa://im/chat?chat_type=wpa&uin=" + QQ_NUM + "&version=1&src_type=web";

    /**
     * Shown verbatim in tv_work_time.
     */
    public static final String WORK_TIME = "工作时间：周一至周五 10:30-19:30";

    private final static int designWidth = 350;
    private final static int designHeight = 300;

    /**
     * The application context taken in onCreateView; it is used for resource lookups, toasts, the
     * installed-app check and the phone call.
     */
    private Context mContext;

    public static void showKefu(Activity activity) {
        KefuDialog kefuDialog = new KefuDialog();
        kefuDialog.show(activity.getFragmentManager(), "KefuDialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity().getApplicationContext();
        View v = inflater.inflate(MResource.getIdByLayout(mContext, "game_sdk_dialog_kefu"), null);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(MResource.getIdById(mContext, "iv_back")).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The activity comes from GMcenter rather than from this fragment, so the next
                // dialog is attached to the center's activity.
                MoreActionDialog.showMoreAction(GMcenter.getCenter(mContext).getActivity());
                dismiss();
            }
        });

        TextView tvQq = view.findViewById(MResource.getIdById(mContext, "tv_qq"));
        TextView tvTel = view.findViewById(MResource.getIdById(mContext, "tv_tel"));
        TextView tvWorkTime = view.findViewById(MResource.getIdById(mContext, "tv_work_time"));
        RoundImageView kefuBg = view.findViewById(MResource.getIdById(mContext, "iv_kefu_bg"));
        tvQq.setText("客服QQ：" + QQ_NUM);
        tvTel.setText("客服电话：" + KEFU_TEL);
        tvWorkTime.setText(WORK_TIME);
        kefuBg.setRadius(mContext, 5);
        tvQq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Without QQ installed the tap does nothing and shows no message. Any
                    // exception from starting the activity, such as no app handling the URI, is
                    // printed and swallowed.
                    boolean isInstallQQ = Utils.isInstallApp(mContext, QQ_PACKAGE_NAME);
                    if (isInstallQQ) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_QQ));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        tvTel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utils.callPhone(mContext, KEFU_TEL);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        getDialog().setCancelable(false);
        // The size is applied in onResume, which runs after DialogFragment has shown the dialog in
        // onStart, so the window exists when setLayout is called.
        getDialog().getWindow().setLayout(Utils.dip2px(mContext, designWidth), Utils.dip2px(mContext, designHeight));
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window mWindow = getDialog().getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // A dim amount of zero means the flag is set but the screen behind stays undimmed.
        lp.dimAmount = 0.0f;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        mWindow.setAttributes(lp);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onSuccess(int id, Object data) {
        try {
            if (id == MarketAPI.ACTION_POST_MESSAGE) {
                if (data != null && data.toString().length() > 0) {
                    JSONObject jsonObject;
                    // A payload equal to the net-error string resource is treated as a network
                    // failure: it is shown as a toast and JSON parsing is skipped.
                    if (data.toString().equals(MResource.getStringByString(mContext, "game_sdk_win_net_error"))) {
                        ToastUtil.showShortToast(mContext, MResource.getStringByString(mContext, "game_sdk_win_net_error"));
                        return;
                    }
                    String s = data.toString();
                    // The payload is passed through Utils.jsonDecoder before parsing. A non-zero
                    // code shows nothing and leaves the dialog open, and parse errors are only
                    // printed.
                    s = Utils.jsonDecoder(s);
                    jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        ToastUtil.showShortToast(mContext, "提交成功");
                        dismissAllowingStateLoss();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int id, int code) {
        if (id == MarketAPI.ACTION_POST_MESSAGE) {
            // Only a failure toast is shown; the dialog stays open.
            ToastUtil.showShortToast(mContext, "提交失败");
        }
    }
}
