/*
 * Builds each row in code as a vertical LinearLayout of up to three TextViews from an
 * OnlineQuestion. Only rows with a non-empty reply get a click listener. A click builds a
 * readMessage JSON request with the configured app id and the question id, and posts it through
 * MarketAPI.postMessageRead. The answer goes to the ApiRequestListener the caller supplied. The
 * adapter keeps the given list reference, so changes to that list appear after
 * notifyDataSetChanged.
 */
package com.belnedor.sdk.window;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.data.OnlineQuestion;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.MarketAPI;
import com.belnedor.sdk.util.Utils;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Rows of OnlineQuestionDialog: title, content and the service's reply. Tapping a row that has a
 * reply reports it read (readMessage) to the listener.
 */
public class OnlineQuestionAdapter extends BaseAdapter {
    private Context mContext;
    private List<OnlineQuestion> mList;
    private ApiAsyncTask.ApiRequestListener mListener;

    public OnlineQuestionAdapter(Context context, List<OnlineQuestion> list, ApiAsyncTask.ApiRequestListener listener) {
        mContext = context;
        mList = list;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, not question ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final OnlineQuestion question = mList.get(position);
        // convertView is never reused, so a click listener set on a row with a reply cannot carry
        // over to a recycled row without one.
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.VERTICAL);
        int pad = Utils.dip2px(mContext, 8);
        row.setPadding(pad, pad, pad, pad);
        row.addView(text(question.getTitle(), 15, Color.BLACK));
        row.addView(text(question.getContent(), 13, Color.DKGRAY));
        // A null or empty reply leaves the row with two texts and no click handling.
        if (!TextUtils.isEmpty(question.getReply())) {
            row.addView(text(question.getReply(), 13, Color.rgb(5, 117, 251)));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    readReply(question);
                }
            });
        }
        return row;
    }

    private TextView text(String s, float size, int color) {
        TextView tv = new TextView(mContext);
        tv.setText(s);
        // The float overload of setTextSize takes sp, so 15 and 13 scale with the user's font
        // setting.
        tv.setTextSize(size);
        tv.setTextColor(color);
        return tv;
    }

    private void readReply(OnlineQuestion question) {
        try {
            String info = Utils.getMessageJsonInfo(mContext, "readMessage", String.valueOf(GMcenter.getConfigInfo().getAPPID()),
                    question.getId(), null, null);
            MarketAPI.postMessageRead(mContext, mListener, info);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
