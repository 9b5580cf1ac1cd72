/*
 * Shows a dialog listing the user's online questions, filled either from the copy stored by
 * SpModel or from a server query sent through MarketAPI. When readCache is true and SpModel has
 * data, the list is built from it directly; otherwise queryList posts a "replyMessage" request and
 * onSuccess receives the reply. A successful reply is stored through SpModel and handed to
 * setListViewData, which turns each JSON object into an OnlineQuestion and installs a new adapter.
 * The two header buttons swap this dialog for the more-actions dialog or the question edit dialog.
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
import android.widget.ListView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.OnlineQuestion;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.ToastUtil;
import com.belnedor.sdk.util.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 在线咨询dialog
 */
public class OnlineQuestionDialog extends DialogFragment implements ApiAsyncTask.ApiRequestListener{
    /**
     * Application context set in onCreateView; onViewCreated, onResume and the network callbacks
     * all use it, so they depend on onCreateView having run first.
     */
    private Context mContext;
    private ListView lvContent;
    /**
     * Backing list passed to the adapter; setListViewData replaces its contents in place.
     */
    private List<OnlineQuestion> list = new ArrayList<>();
    /**
     * 是否拉取本地数据
     */
    private boolean readCache = false;

    public OnlineQuestionDialog() {
    }

    /**
     * With true, onViewCreated tries the SpModel copy before going to the network.
     */
    public OnlineQuestionDialog(boolean readCache) {
        this.readCache = readCache;
    }

    /**
     * The edit dialog calls this with true after a successful post, so the list opens from the
     * cache that already holds the new entry.
     */
    public static void showOnlineQuestion(Activity activity,boolean readCache){
        OnlineQuestionDialog onlineQuestionDialog = new OnlineQuestionDialog(readCache);
        onlineQuestionDialog.show(activity.getFragmentManager(), "OnlineQuestionDialog");
    }
    /**
     * readCache keeps its default of false here, so the list is always fetched from the server.
     */
    public static void showOnlineQuestion(Activity activity){
        OnlineQuestionDialog onlineQuestionDialog = new OnlineQuestionDialog();
        onlineQuestionDialog.show(activity.getFragmentManager(), "OnlineQuestionDialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity().getApplicationContext();
        View view = inflater.inflate(MResource.getIdByLayout(mContext,
                "game_sdk_dialog_online_question"), null);
        // The title bar is removed while the view is created, before the dialog's content is set,
        // as requestWindowFeature requires.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(MResource.getIdById(mContext, "iv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next dialog is shown on the activity held by GMcenter, because this fragment
                // is about to go away.
                MoreActionDialog.showMoreAction(GMcenter.getCenter(mContext).getActivity());
                OnlineQuestionDialog.this.dismiss();
            }
        });

        view.findViewById(MResource.getIdById(mContext, "iv_dismiss")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Despite its id, this button opens the edit dialog and closes this list.
                OnlineQuestionEditDialog.showOnlineQuestionEdit(GMcenter.getCenter(mContext).getActivity());
                OnlineQuestionDialog.this.dismiss();
            }
        });

        lvContent = (ListView) view.findViewById(MResource.getIdById(mContext, "lv_content"));
        // The empty view appears whenever the list has no rows, including before any adapter is
        // set.
        lvContent.setEmptyView(view.findViewById(MResource.getIdById(mContext, "tv_empty")));
        // A null cache falls back to the network. An empty but non-null array is shown as it is,
        // with no query sent.
        if (readCache) {
            JSONArray data = SpModel.getOnlineQuestion(mContext);
            if (data != null) {
                setListViewData(data);
            } else {
                queryList();
            }
        } else {
            queryList();
        }
    }

    /**
     * Sizes in dp, converted to pixels with dip2px each time onResume runs.
     */
    private static final int designWidth = 350;
    private static final int designHeight = 325;

    @Override
    public void onResume() {
        super.onResume();
        // Back and outside taps no longer close the dialog, so the two header buttons are the only
        // way out.
        getDialog().setCancelable(false);
        getDialog().getWindow().setLayout(Utils.dip2px(mContext, designWidth),
                Utils.dip2px(mContext, designHeight));
        getDialog().getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dim flag is set but the amount is zero, so the content behind shows with no visible
        // darkening.
        lp.dimAmount = 0.0f;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
    private void queryList() {
        String info = null;
        try {
            // If the payload fails to encode, info stays null and that null is still passed to
            // queryMessage.
            info = Utils.getMessageJsonInfo(mContext, "replyMessage", String.valueOf(GMcenter.getConfigInfo().getAPPID()), null, null, null);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        MarketAPI.queryMessage(mContext, this, info);
    }

    @Override
    public void onSuccess(int type, Object result) {
        try {
            if (type == MarketAPI.ACTION_QUERY_MESSAGE_LIST) {//查询网络
                if (result != null && result.toString().length() > 0) {
                    // A network failure arrives as a result equal to the localized net-error
                    // string, so the comparison is made against that resource.
                    if (result.toString().equals(
                            MResource.getStringByString(mContext, "game_sdk_win_net_error"))
                            ) {
                        ToastUtil.showShortToast(mContext,
                                MResource.getStringByString(mContext, "game_sdk_win_net_error"));
                    } else {
                        JSONObject json = new JSONObject(result.toString());
                        // A missing "code" makes getInt throw. The catch below swallows it and the
                        // list is left as it was.
                        int code = json.getInt("code");
                        if (code == 0) {
                            // optJSONArray returns null when "data" is absent or is not an array.
                            // That null is stored as it is and then reaches setListViewData, whose
                            // own catch leaves the list unchanged.
                            JSONArray data = json.optJSONArray("data");
                            SpModel.setOnlineQuestion(mContext,data);
                            setListViewData(data);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setListViewData(JSONArray data) {
        try {
            // Rows are parsed into a temporary list first, so an element that is not a JSONObject
            // throws before the shown list is cleared.
            List<OnlineQuestion> rows = new ArrayList<>(data.length());
            for (int i = 0; i < data.length(); i++) {
                JSONObject jo = (JSONObject) data.get(i);
                OnlineQuestion onlineQuestion = new OnlineQuestion(jo);
                rows.add(onlineQuestion);
            }
            list.clear();
            list.addAll(rows);
            // A fresh adapter is built on every refresh and is also given this dialog.
            OnlineQuestionAdapter adapter = new OnlineQuestionAdapter(mContext, list, this);
            lvContent.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int type, int httpStatus) {
        if (type == MarketAPI.ACTION_QUERY_MESSAGE_LIST) {
            // Only list-query failures show a toast; other request types are ignored.
            ToastUtil.showShortToast(mContext, "查询失败");
        }
    }
}
