/*
 * Sends one API call per instance. execute checks the network, then a pooled background thread
 * builds the request through send. send takes the URL from MarketAPI.API_URLS by action index and
 * uses isPost to choose between a query string and a form body, both built by encode. read takes
 * in the whole response, and exactly one callback is posted back through the main-thread handler.
 * The parameters and listener are fixed at construction, and each call of execute sends the
 * request again.
 */
package com.belnedor.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.Information;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 向SDK服务器发送一个请求（MarketAPI的action），在后台线程收发，在主线程回调结果。
 * 成功时把服务器返回的原文（String）交给onSuccess；没有网络时交给onSuccess的是网络错误的提示文字；
 * 失败时onError带HTTP状态码，连接或读取失败为Information.CODE_NET_TIME_OUT。
 */
public class ApiAsyncTask {

    /**
     * Shared by all tasks. A cached pool reuses idle threads and adds new ones without limit, so
     * concurrent requests never wait for each other.
     */
    private static final Executor EXECUTOR = Executors.newCachedThreadPool();

    /**
     * In milliseconds, applied separately to connecting and to reading, so one request can take
     * longer than 15 seconds in total.
     */
    private static final int TIME_OUT = 15000;

    private Context mContext;
    private int mAction;
    private ApiRequestListener mListener;
    private Map<String, String> mParams;
    /**
     * Bound to the main looper, so both listener callbacks run on the main thread whichever thread
     * calls execute.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public interface ApiRequestListener {
        void onSuccess(int action, Object result);

        void onError(int action, int errorCode);
    }

    public ApiAsyncTask(Context context, int action, ApiRequestListener listener, Map<String, String> params) {
        mContext = context;
        mAction = action;
        mListener = listener;
        mParams = params;
    }

    public void execute() {
        // With no network, no request is made. The callback is still posted, so it never runs
        // inside execute itself.
        if (!Utils.isNetworkAvailable(mContext)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onSuccess(mAction, MResource.getStringByString(mContext, "game_sdk_win_net_error"));
                }
            });
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String body = null;
                try {
                    HttpURLConnection conn = send();
                    code = conn.getResponseCode();
                    // Only a 200 response reads the body. Any other status leaves body null and is
                    // reported through onError; for example, 404 gives onError(action, 404).
                    if (code == HttpURLConnection.HTTP_OK) {
                        body = read(conn.getInputStream());
                    }
                    conn.disconnect();
                } catch (IOException e) {
                    // An exception while connecting, writing or reading replaces any status
                    // already read with the timeout code.
                    Utils.E("ApiAsyncTask " + mAction + " " + e);
                    code = Information.CODE_NET_TIME_OUT;
                }
                final int status = code;
                final String result = body;
                // Any non-null body counts as success, even an empty one.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            mListener.onSuccess(mAction, result);
                        } else {
                            mListener.onError(mAction, status);
                        }
                    }
                });
            }
        });
    }

    private HttpURLConnection send() throws IOException {
        String url = MarketAPI.API_URLS[mAction];
        String query = encode(mParams);
        boolean post = isPost(mAction);
        // Parameters go into the query only for GET. A URL that already holds ?x=1 gets "&a=1"
        // appended, and one without a query gets "?a=1".
        if (!post && query.length() > 0) {
            url += (url.indexOf('?') == -1 ? "?" : "&") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIME_OUT);
        conn.setReadTimeout(TIME_OUT);
        // POST sends the same encoded string as a UTF-8 form body. It is written here inside send,
        // before getResponseCode is called.
        if (post) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(query.getBytes("UTF-8"));
            out.close();
        }
        return conn;
    }

    /** API_POST_ACTION里的action用POST，其余（API_GET_ACTION）用GET */
    static boolean isPost(int action) {
        for (int a : MarketAPI.API_POST_ACTION) {
            if (a == action) {
                return true;
            }
        }
        return false;
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null value is sent as an empty one, and URLEncoder turns a space into +. For
                // example, key a with value "x y" gives "a=x+y". Pairs follow the map's iteration
                // order, and null or empty params give an empty string.
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        // All bytes are collected first and decoded once, so a UTF-8 character split across two
        // 4096-byte reads is not broken.
        return out.toString("UTF-8");
    }
}
