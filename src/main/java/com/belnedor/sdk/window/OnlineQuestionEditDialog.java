/*
 * Shows a form for a new online question and submits its title and content with
 * MarketAPI.postMessage as a "saveMessage" request. The click handler copies the entered text into
 * titleSave and contentSave, which onSuccess later uses to build an OnlineQuestion entry. On a
 * code-0 reply that entry is put at the front of the array stored by SpModel. The list dialog is
 * then reopened with readCache true, so it shows the new entry without querying the server.
 */
package com.belnedor.sdk.window;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.OnlineQuestion;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.Utils;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 在线反馈编辑增加dialog
 */
public class OnlineQuestionEditDialog extends DialogFragment implements ApiAsyncTask.ApiRequestListener{
    private Context mContext;
    private EditText etTitle;
    private EditText etContent;
    /**
     * The submitted title and content, kept from the click until onSuccess runs. They are set only
     * when the payload is built without an exception; otherwise they keep their earlier values.
     */
    private String titleSave;
    private String contentSave;

    public static void showOnlineQuestionEdit(Activity activity){
        OnlineQuestionEditDialog dialog = new OnlineQuestionEditDialog();
        dialog.show(activity.getFragmentManager(), "OnlineQuestionEditDialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity().getApplicationContext();
        View view = inflater.inflate(MResource.getIdByLayout(mContext,
                "game_sdk_dialog_online_question_edit"), null);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(MResource.getIdById(mContext, "iv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back opens the list from the cached copy instead of a new query.
                OnlineQuestionDialog.showOnlineQuestion(GMcenter.getCenter(mContext).getActivity(),true);
                OnlineQuestionEditDialog.this.dismiss();
            }
        });
        etTitle = (EditText) view.findViewById(MResource.getIdById(mContext, "ed_title"));
        etContent = (EditText) view.findViewById(MResource.getIdById(mContext, "ed_content"));
        ((Button) view.findViewById(MResource.getIdById(mContext, "btn_submit"))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are not checked, so empty strings are submitted as they are.
                String title = etTitle.getText().toString();
                String content = etContent.getText().toString();
                String info = null;
                try {
                    info = Utils.getMessageJsonInfo(mContext, "saveMessage", String.valueOf(GMcenter.getConfigInfo().getAPPID()), null, title, content);
                    titleSave = title;
                    contentSave = content;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The raw title and content are passed beside the encoded payload. When encoding
                // failed, info is null here.
                MarketAPI.postMessage(mContext, OnlineQuestionEditDialog.this, info, title, content);
            }
        });
    }

    private static final int designWidth = 350;
    /**
     * 25 dp shorter than the list dialog's 325 dp; the width of 350 dp is the same.
     */
    private static final int designHeight = 300;

    @Override
    public void onResume() {
        super.onResume();
        // Back and outside taps are ignored, so the back icon or a successful submit closes the
        // dialog.
        getDialog().setCancelable(false);
        getDialog().getWindow().setLayout(Utils.dip2px(mContext, designWidth),
                Utils.dip2px(mContext, designHeight));
        getDialog().getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.0f;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onSuccess(int type, Object result) {
        try {
            // Only post-message replies are handled. A net-error string shows a toast, and any
            // code other than 0 does nothing.
            if (type == MarketAPI.ACTION_POST_MESSAGE) {
                if (result != null && result.toString().length() > 0) {
                    if (result.toString().equals(
                            MResource.getStringByString(mContext, "game_sdk_win_net_error"))
                            ) {
                        ToastUtil.showShortToast(mContext,
                                MResource.getStringByString(mContext, "game_sdk_win_net_error"));
                    } else {
                        JSONObject json = new JSONObject(result.toString());
                        // A reply without "code" throws here and is swallowed by the catch, so the
                        // dialog stays open.
                        int code = json.getInt("code");
                        if (code == 0) {
                            ToastUtil.showShortToast(mContext,"提交成功");

                            // When nothing is cached yet, the code treats the cache as an empty
                            // array so the merge below still works.
                            JSONArray data = SpModel.getOnlineQuestion(mContext);
                            if (data == null)
                                data = new JSONArray();

                            // The merged array starts with the new entry, followed by the old
                            // ones. For example, a cached [A, B] becomes [N, A, B], so the newest
                            // question shows first.
                            JSONArray newData = new JSONArray();
                            OnlineQuestion onlineQuestion = new OnlineQuestion(titleSave,contentSave);
                            newData.put(onlineQuestion.toJson());

                            for (int i=0; i< data.length(); i++) {
                                newData.put(data.get(i));
                            }
                            SpModel.setOnlineQuestion(mContext, newData);

                            //编辑成功之后跳转到前一个页面
                            OnlineQuestionDialog.showOnlineQuestion(GMcenter.getCenter(mContext).getActivity(),true);
                            // The dialog is dismissed after the list dialog is requested, which
                            // swaps one dialog for the other.
                            dismiss();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Post failures are ignored with no feedback, and the form stays open for another try.
     */
    @Override
    public void onError(int type, int httpStatus) {
    }
}
