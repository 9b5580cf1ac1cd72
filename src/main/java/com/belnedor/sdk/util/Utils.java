/*
 * Static helpers for an Android game SDK: logging, lenient parsing, hashing, encoding, HTTP
 * posting, building request JSON and small view and dialog tasks. Outgoing request bodies are
 * built as JSON from user input, device data and ConfigInfo values. Some builders return plain
 * JSON text. Others pass it through toEncode and URL encoding, and sendPost undoes the same
 * XOR-and-Base64 scheme on each response. Device data is read through the static mContext, so
 * setContext must run before any builder that adds imei or androidid; the session id comes from
 * the "abc" SharedPreferences file under key "sessionid".
 */
package com.belnedor.sdk.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bytedance.applog.AppLog;
import com.bytedance.hume.readapk.HumeSDK;
import com.reyun.tracking.sdk.Tracking;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.listener.NetworkListener;
import com.belnedor.sdk.miit.AppIdsUpdaterImpl;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the class keeps no per-instance state; the three static fields below
 * are the only state shared between calls.
 */
public class Utils {
    /**
     * Log tag used by both E overloads, so every message from this class appears under one tag.
     */
    public static String sLogTag = "IWANHUDONG_V5.68";
    /**
     * Gates all logging through E; it is true by default, so messages, including the request names
     * logged by the password builders, are written until a caller sets it false.
     */
    public static boolean sDebug = true;
    /**
     * Read by every device-info builder for getIMEI and getAndroidId instead of the context passed
     * to them. If it is still null, getIMEI calls getSystemService on null, and the
     * NullPointerException escapes because those builders only catch JSONException.
     */
    private static Context mContext;

    /**
     * 设置
     */
    public static void setContext(Context context) {
        // Keeps the given reference as is, and each call replaces the previous one; passing an
        // application context keeps it valid for the life of the process.
        mContext = context;
    }

    /**
     * Writes at error level only while sDebug is true; otherwise the call does nothing.
     */
    public static void E(String msg) {
        if (sDebug) {
            Log.e(sLogTag, msg);
        }
    }

    /**
     * Same gating as the one-argument overload, with the throwable's stack trace appended by
     * Log.e.
     */
    public static void E(String msg, Throwable throwable) {
        if (sDebug) {
            Log.e(sLogTag, msg, throwable);
        }
    }

    /**
     * Null or "" becomes ""; anything else is trimmed, so "  ab " gives "ab" and a whitespace-only
     * "   " also ends up as "".
     */
    public static String checkEmpty(String value) {
        if (TextUtils.isEmpty(value))
            return "";
        else
            return value.trim();
    }


    /**
     * Unlike the String overload this does not trim: null and objects whose toString is empty give
     * "", and " x " stays " x ".
     */
    public static String checkEmpty(Object value) {
        if (value != null) {
            if (TextUtils.isEmpty(value.toString()))
                return "";
            else
                return value.toString();
        } else {
            return "";
        }
    }

    /**
     * Trims and then parses, so "42 " gives 42; "4.2", "abc" or a value beyond int range throws
     * NumberFormatException, which is printed, and the result stays 0.
     */
    public static int checkInt(Object value) {
        if (value == null) {
            return 0;
        } else {
            int count = 0;
            try {
                count = Integer.valueOf(value.toString().trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return count;
        }
    }

    /**
     * Same lenient parse as checkInt but with a fallback of 1: null or an unparsable value gives
     * 1, while an explicit "0" still gives 0.
     */
    public static int checkCoopId(Object value) {
        if (value == null) {
            return 1;
        } else {
            int count = 1;
            try {
                count = Integer.valueOf(value.toString().trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return count;
        }
    }

    /**
     * Long version of checkInt: null, unparsable or out-of-range input yields 0L.
     */
    public static long checkLong(Object value) {
        if (value == null) {
            return 0;
        } else {
            long count = 0L;
            try {
                count = Long.valueOf(value.toString().trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return count;
        }
    }

    /**
     * Drains the stream into memory in 4096-byte chunks and returns everything read. If an
     * IOException stops it early, the bytes read so far are still returned. The stream is not
     * closed here, so the caller keeps ownership of it.
     */
    public static byte[] getBytes(InputStream inputStream) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n = 0;
        try {
            // read returns -1 only at end of stream; n is the count actually filled, so only those
            // bytes are copied.
            while ((n = inputStream.read(b)) != -1) {
                byteArrayOutputStream.write(b, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArrayOutputStream.toByteArray();
    }

    //加密
    public static String toEncode(String str) {
        // Uses the platform default charset, and jsonDecoder turns bytes back into text with the
        // same default.
        byte[] bytes = str.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            // XOR with a fixed byte is its own inverse, so running this loop twice restores the
            // input; jsonDecoder and sendPost rely on that. Example: 0x41 ^ 0x7b = 0x3a, and 0x3a
            // ^ 0x7b = 0x41.
            bytes[i] = (byte) (bytes[i] ^ 0x7b);
        }
        // Basic Base64 output without line breaks; callers that put it in a URL still URL-encode
        // it, because '+', '/' and '=' can appear.
        return Base64.getEncoder().encodeToString(bytes);
    }

    //获取backmsg json
    public static String jsonDecoder(String str) throws IOException {
        // Reverses toEncode: Base64 decode first, then the same XOR, then bytes back to text.
        byte[] bytes = str.getBytes();
        String backMsg = new String(bytes);
        byte[] deBytes;
        try {
            // The MIME decoder skips line separators and other characters outside the Base64
            // alphabet, so server output wrapped into lines still decodes.
            deBytes = Base64.getMimeDecoder().decode(backMsg);
        } catch (IllegalArgumentException e) {
            // Bad Base64 surfaces as the declared IOException, so callers handle one checked
            // exception type.
            throw new IOException(e);
        }
        // Same 0x7b XOR as toEncode, which undoes it byte for byte.
        for (int i = 0; i < deBytes.length; i++) {
            deBytes[i] = (byte) (deBytes[i] ^ 0x7b);
        }
        return new String(deBytes);
    }

    //获取MD5加密字符串
    public static String getMD5Str(String str) {
        // Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters, with the same result
        // as getMD5 for the same input.
        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.reset();

            messageDigest.update(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // If MD5 is unavailable, the process exits here rather than returning a value.
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] byteArray = messageDigest.digest();

        StringBuffer md5StrBuff = new StringBuffer();

        // Integer.toHexString drops leading zeros, so a byte below 0x10 gets a "0" prefix: 0x05
        // gives "5", which is padded to "05", and every byte then adds exactly two characters.
        for (int i = 0; i < byteArray.length; i++) {
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }

        return md5StrBuff.toString();
    }

    /**
     * Hashes the UTF-8 bytes and converts them with convertToHex. On either exception it prints
     * the stack trace and returns "" instead of a digest.
     */
    public static String getMD5(String str) {
        try {
            //生成实现指定摘要算法的 MessageDigest 对象
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bs = str.getBytes("utf8");
            //使用指定的字节数组更新摘要
            md.update(bs, 0, bs.length);
            //通过执行诸如填充之类的最终操作完成哈希计算
            bs = md.digest();
            //16进制的字符串
            return convertToHex(bs);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";


    }

    /**
     * Writes each byte as two lowercase hex digits, high nibble first. Example: 0xA3 gives 'a' for
     * 10 and then '3'.
     */
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            // The byte is sign-extended before the shift, so the 0x0F mask is what keeps only the
            // high nibble: (byte)0xA3 is -93, and after >>> 4 and the mask it is 10.
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            // The loop condition two_halfs++ < 1 is true on the first check (0) and false on the
            // second (1), so the body runs exactly twice per byte: once for the high nibble and
            // once for the low one.
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));

                // Loads the low nibble for the second pass; it is assigned after the append, so
                // the first pass has already used the high nibble.
                halfbyte = data[i] & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * 检查当前网络是否可用
     *
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        //得到网络连接信息
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //去进行判断网络是否连接
        if (manager == null) {
            Utils.E("couldn't get connectivity manager");
        } else {
            // Returns true as soon as any listed network reports CONNECTED, whatever its type. A
            // null manager or a null array falls through to false.
            NetworkInfo[] info = manager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 设置 背景
     *
     * @param view
     */
    public static void setBackground(View view) {
        // setBackground exists only from API 16, so older devices use setBackgroundDrawable. A
        // BitmapDrawable with no bitmap draws nothing, which clears any existing background.
        if (android.os.Build.VERSION.SDK_INT < 16) {
            view.setBackgroundDrawable(new BitmapDrawable());
        } else {
            view.setBackground(new BitmapDrawable());
        }
    }

    /**
     * 设置 背景
     *
     * @param view
     * @param drawable
     */
    public static void setBackground(View view, Drawable drawable) {

        // Same API split as the one-argument overload, but with the caller's drawable; passing
        // null removes the background.
        if (android.os.Build.VERSION.SDK_INT < 16) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    /**
     * 向指定 URL 发送POST方法的请求
     *
     * @param url   发送请求的 URL
     * @param param 请求参数
     * @return 所代表远程资源的响应结果
     */
    public static String sendPost(String url, String param) {
        // Posts param as the raw request body and returns the response after Base64 decoding and
        // the 0x7b XOR, which is plain text. When anything throws, the method ends by returning
        // result, which holds "" in that case.
        String result = "";

        PrintWriter out = null;

        BufferedReader in = null;

        try {
            // A malformed url throws here and is handled by the generic catch below, giving the
            // empty result.
            URL realUrl = new URL(url);

            // 打开和URL之间的连接
            HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();

            // 设置通用的请求属性
            conn.setRequestProperty("accept", "*/*");

            conn.setRequestProperty("connection", "Keep-Alive");

            // These fixed header values are sent with every request from this method.
            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");

            // 发送POST请求必须设置如下两行

            conn.setDoOutput(true);

            conn.setDoInput(true);

            // 获取URLConnection对象对应的输出流

            out = new PrintWriter(conn.getOutputStream());

            // 发送请求参数

            out.print(param);

            // flush输出流的缓冲

            out.flush();

            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            //字符串 逆向解：base64解码-异或解密-得到账号密码侧的json---响应给通过接口发送请求的调用者
            byte[] bytes = Utils.getBytes(conn.getInputStream());
            // The whole body is read into memory and treated as Base64 text in the default
            // charset.
            String backMsg = new String(bytes);

            // Malformed Base64 throws IllegalArgumentException, which the generic catch turns into
            // the empty result.
            byte[] deBytes = Base64.getMimeDecoder().decode(backMsg);
            for (int i = 0; i < deBytes.length; i++) {
                // Undoes the XOR applied by toEncode on the other side, byte for byte.
                deBytes[i] = (byte) (deBytes[i] ^ 0x7b);
            }
            String decodedMsg = new String(deBytes);


            String line;

            while ((line = in.readLine()) != null) {
                result += line;
            }

            // The decoded text is the value returned on success; result is not part of it.
            return decodedMsg;
        } catch (Exception e) {

            // Connection failures, HTTP error statuses (where getInputStream throws) and decode
            // errors all end here, and then run finally.
            e.printStackTrace();

        } finally {

            // Either stream can still be null if the failure happened before it was created, hence
            // the null checks before closing.
            try {

                if (out != null) {

                    out.close();

                }

                if (in != null) {

                    in.close();
                }

            } catch (IOException ex) {

                ex.printStackTrace();

            }

        }

        // Reached only after an exception; it returns "" unless lines had been added to result
        // before the failure.
        return result;

    }


    /**
     * 向指定 URL 发送POST方法的请求 (返回json信息)
     *
     * @param url   发送请求的 URL
     * @param param 请求参数
     * @return 所代表远程资源的响应结果
     */
    public static String sendPost(String url, String param, NetworkListener networkListener) {
        // Same request and decoding as the two-argument sendPost, with the decoded text also
        // passed to networkListener on success.
        String result = "";

        PrintWriter out = null;

        BufferedReader in = null;

        try {
            URL realUrl = new URL(url);

            // 打开和URL之间的连接
            HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();

            // 设置通用的请求属性
            conn.setRequestProperty("accept", "*/*");

            conn.setRequestProperty("connection", "Keep-Alive");

            conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");

            // 发送POST请求必须设置如下两行

            conn.setDoOutput(true);

            conn.setDoInput(true);

            // 获取URLConnection对象对应的输出流

            out = new PrintWriter(conn.getOutputStream());

            // 发送请求参数

            out.print(param);

            // flush输出流的缓冲

            out.flush();

            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            //字符串 逆向解：base64解码-异或解密-得到账号密码侧的json---响应给通过接口发送请求的调用者
            byte[] bytes = Utils.getBytes(conn.getInputStream());
            String backMsg = new String(bytes);

            byte[] deBytes = Base64.getMimeDecoder().decode(backMsg);
            for (int i = 0; i < deBytes.length; i++) {
                deBytes[i] = (byte) (deBytes[i] ^ 0x7b);
            }
            String decodedMsg = new String(deBytes);


            String line;

            while ((line = in.readLine()) != null) {
                result += line;
            }

            // The listener is called synchronously on the calling thread and only after decoding
            // succeeds; on any failure it is never called and "" is returned instead. A null
            // networkListener throws here, and the generic catch swallows it.
            networkListener.giveJson(decodedMsg);
            return decodedMsg;

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            try {

                if (out != null) {

                    out.close();

                }

                if (in != null) {

                    in.close();
                }

            } catch (IOException ex) {

                ex.printStackTrace();

            }

        }

        return result;

    }


    // 统一获取头条新参数
    private static void putTTNewParams(Context context, JSONObject gameInfo) {
        // Adds ttchannel and ttversion from HumeSDK. Any exception is printed and swallowed, so a
        // failure only leaves those keys missing and the callers' gameInfo objects are still sent.
        try {
            gameInfo.put("ttchannel", HumeSDK.getChannel(context));
            gameInfo.put("ttversion", HumeSDK.getVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * json
     */
    public static String getJsonInfo(String ac, Context context, String userName, String pwd, ConfigInfo configInfo) {

        //userInfo
        JSONObject userInfo = new JSONObject();
        // Every login-style builder sends registType as the fixed string "1", whatever the caller
        // is doing.
        try {
            //传递用户登陆信息
            userInfo.put("username", userName);
            //游戏注册类型，默认填1（登陆）
            userInfo.put("registType", "1");
            userInfo.put("password", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //mobileInfo
        JSONObject mobileInfo = new JSONObject();
        try {
            DisplayMetrics dm = new DisplayMetrics();
            dm = context.getApplicationContext().getResources().getDisplayMetrics();
            // Only the language code of the app locale is sent, for example "zh" or "en", without
            // the country part.
            Locale locale = context.getApplicationContext().getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            String APN = "";
            // getActiveNetworkInfo returns null when there is no active network; that case, like
            // an unavailable network, leaves APN as "".
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (!(activeNetworkInfo == null || activeNetworkInfo.equals("") || !activeNetworkInfo.isAvailable())) {
                // APN ends up as "WIFI" for Wi-Fi, as the mobile subtype name (such as "LTE") for
                // cellular, and as "" for any other type.
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    APN = "WIFI";
                } else if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    APN = activeNetworkInfo.getSubtypeName();
                }
            }
            mobileInfo.put("model", Build.MODEL);
            mobileInfo.put("height", dm.heightPixels);
            // cellId and smsCenter are always sent as the fixed string "0".
            mobileInfo.put("cellId", "0");
            mobileInfo.put("smsCenter", "0");
            mobileInfo.put("width", dm.widthPixels);
            // imei and androidid are read through the static mContext, not the context argument,
            // so setContext must have run first.
            mobileInfo.put("imei", getIMEI(mContext));
            mobileInfo.put("uniqueid", getPseudoUniqueID());
            mobileInfo.put("reyun_imei", Tracking.getDeviceId());
            mobileInfo.put("toutiao_imei", AppLog.getUdid());
            mobileInfo.put("oaid", AppIdsUpdaterImpl.getOAID());
            mobileInfo.put("androidid", getAndroidId(mContext));
            mobileInfo.put("cpu", Build.CPU_ABI);
            mobileInfo.put("language", language);
            mobileInfo.put("apn", APN);
            // Joins API level and release with a semicolon, for example "29;10".
            mobileInfo.put("osversion", Build.VERSION.SDK_INT + ";" + Build.VERSION.RELEASE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //clientInfo
        JSONObject clientInfo = new JSONObject();
        try {
            // The same COOPID value is sent both here as subCoopId and in gameInfo as coopid.
            clientInfo.put("subCoopId", configInfo.getCOOPID());
            //接口文档版本
            clientInfo.put("editionId", "1.0.1");
            //平台标识编号
            clientInfo.put("platformId", "1411909");
            //客户端标识编号
            clientInfo.put("productId", configInfo.getAPPID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //gameInfo
        JSONObject gameInfo = new JSONObject();
        try {
            gameInfo.put("coopid", configInfo.getCOOPID());
            putTTNewParams(context, gameInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JSONObject resultJsonObj = new JSONObject();
        try {
            resultJsonObj.put("ac", ac);
            // Milliseconds since the epoch, sent as a string rather than a JSON number.
            resultJsonObj.put("time", Long.toString(System.currentTimeMillis()));
            resultJsonObj.put("userInfo", userInfo);
            resultJsonObj.put("mobileInfo", mobileInfo);
            resultJsonObj.put("clientInfo", clientInfo);
            resultJsonObj.put("gameInfo", gameInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returned as plain JSON text; any encoding before sending is left to the caller.
        return resultJsonObj.toString();
    }

    /**
     * json
     */
    public static String getJsonInfo(String ac, Context context, String userName, String pwd, String uid, ConfigInfo configInfo) {

        //userInfo
        JSONObject userInfo = new JSONObject();
        // Same payload as the five-argument getJsonInfo, plus uid inside userInfo.
        try {
            //传递用户登陆信息
            userInfo.put("username", userName);
            //游戏注册类型，默认填1（登陆）
            userInfo.put("registType", "1");

            userInfo.put("password", pwd);

            // A null uid leaves the key out, because put with a null value removes the mapping.
            userInfo.put("uid", uid);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //mobileInfo
        JSONObject mobileInfo = new JSONObject();
        try {
            DisplayMetrics dm = new DisplayMetrics();
            dm = context.getApplicationContext().getResources().getDisplayMetrics();
            Locale locale = context.getApplicationContext().getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            String APN = "";
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (!(activeNetworkInfo == null || activeNetworkInfo.equals("") || !activeNetworkInfo.isAvailable())) {
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    APN = "WIFI";
                } else if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    APN = activeNetworkInfo.getSubtypeName();
                }
            }
            mobileInfo.put("model", Build.MODEL);
            mobileInfo.put("height", dm.heightPixels);
            mobileInfo.put("cellId", "0");
            mobileInfo.put("smsCenter", "0");
            mobileInfo.put("width", dm.widthPixels);
            mobileInfo.put("imei", getIMEI(mContext));
            mobileInfo.put("uniqueid", getPseudoUniqueID());
            mobileInfo.put("reyun_imei", Tracking.getDeviceId());
            mobileInfo.put("toutiao_imei", AppLog.getUdid());
            mobileInfo.put("oaid", AppIdsUpdaterImpl.getOAID());
            mobileInfo.put("androidid", getAndroidId(mContext));
            mobileInfo.put("cpu", Build.CPU_ABI);
            mobileInfo.put("language", language);
            mobileInfo.put("apn", APN);
            mobileInfo.put("osversion", Build.VERSION.SDK_INT + ";" + Build.VERSION.RELEASE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //clientInfo
        JSONObject clientInfo = new JSONObject();
        try {
            clientInfo.put("subCoopId", configInfo.getCOOPID());
            //接口文档版本
            clientInfo.put("editionId", "1.0.1");
            //平台标识编号
            clientInfo.put("platformId", "1411909");
            //客户端标识编号
            clientInfo.put("productId", configInfo.getAPPID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //gameInfo
        JSONObject gameInfo = new JSONObject();
        try {
            gameInfo.put("coopid", configInfo.getCOOPID());

            putTTNewParams(context, gameInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JSONObject resultJsonObj = new JSONObject();
        try {
            resultJsonObj.put("ac", ac);
            resultJsonObj.put("time", Long.toString(System.currentTimeMillis()));
            resultJsonObj.put("userInfo", userInfo);
            resultJsonObj.put("mobileInfo", mobileInfo);
            resultJsonObj.put("clientInfo", clientInfo);
            resultJsonObj.put("gameInfo", gameInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultJsonObj.toString();
    }

    /**
     * Token校验json
     */
    public static String getJsonInfo(Context context, String accessToken, ConfigInfo configInfo) {

        //mobileInfo
        JSONObject mobileInfo = new JSONObject();
        // Token-check request: no userInfo block, a fixed ac and the access token at the top
        // level.
        try {
            DisplayMetrics dm = new DisplayMetrics();
            dm = context.getApplicationContext().getResources().getDisplayMetrics();
            Locale locale = context.getApplicationContext().getResources().getConfiguration().locale;
            //当前环境语言
            String language = locale.getLanguage();
            String APN = "";
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (!(activeNetworkInfo == null || activeNetworkInfo.equals("") || !activeNetworkInfo.isAvailable())) {
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    APN = "WIFI";
                } else if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    APN = activeNetworkInfo.getSubtypeName();
                }
            }
            mobileInfo.put("model", Build.MODEL);
            mobileInfo.put("height", dm.heightPixels);
            mobileInfo.put("cellId", "0");
            mobileInfo.put("smsCenter", "0");
            mobileInfo.put("width", dm.widthPixels);
            mobileInfo.put("imei", getIMEI(mContext));
            mobileInfo.put("uniqueid", getPseudoUniqueID());
            mobileInfo.put("reyun_imei", Tracking.getDeviceId());
            mobileInfo.put("toutiao_imei", AppLog.getUdid());
            mobileInfo.put("oaid", AppIdsUpdaterImpl.getOAID());
            mobileInfo.put("androidid", getAndroidId(mContext));
            mobileInfo.put("cpu", Build.CPU_ABI);
            mobileInfo.put("language", language);
            mobileInfo.put("apn", APN);
            mobileInfo.put("osversion", Build.VERSION.SDK_INT + ";" + Build.VERSION.RELEASE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //clientInfo
        JSONObject clientInfo = new JSONObject();
        try {
            clientInfo.put("subCoopId", configInfo.getCOOPID());
            //接口文档版本
            clientInfo.put("editionId", "1.0.1");
            //平台标识编号
            clientInfo.put("platformId", "1411909");
            //客户端标识编号
            clientInfo.put("productId", configInfo.getAPPID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //gameInfo
        JSONObject gameInfo = new JSONObject();
        try {
            gameInfo.put("coopid", configInfo.getCOOPID());

            putTTNewParams(context, gameInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JSONObject resultJsonObj = new JSONObject();
        try {
            // The ac value is fixed here, unlike the other overloads where the caller passes it.
            resultJsonObj.put("ac", "loginTokenVerify");
            resultJsonObj.put("time", Long.toString(System.currentTimeMillis()));
            // A null accessToken leaves the token key out of the request.
            resultJsonObj.put("token", accessToken);
            resultJsonObj.put("mobileInfo", mobileInfo);
            resultJsonObj.put("clientInfo", clientInfo);
            resultJsonObj.put("gameInfo", gameInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultJsonObj.toString();
    }

    /**
     * json
     */
    public static String getJsonInfo(String ac, Context context, String userName, String pwd, ConfigInfo configInfo, String thirdPartId) {

        //userInfo
        JSONObject userInfo = new JSONObject();
        // Same payload as the five-argument getJsonInfo, but the three sub-objects are filled by
        // the shared helpers below, and thirdPartId is added at the top level.
        try {
            //传递用户登陆信息
            userInfo.put("username", userName);
            //游戏注册类型，默认填1（登陆）
            userInfo.put("registType", "1");
            userInfo.put("password", pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //mobileInfo
        JSONObject mobileInfo = new JSONObject();
        // Fills the object passed in, so the same mobileInfo keys as the inline builders apply,
        // including the dependency on mContext.
        getMobileInfo(context, mobileInfo);

        //clientInfo
        JSONObject clientInfo = new JSONObject();
        getClientInfo(configInfo, clientInfo);

        //gameInfo
        JSONObject gameInfo = new JSONObject();
        getGameInfo(context, configInfo, gameInfo);


        JSONObject resultJsonObj = new JSONObject();
        try {
            resultJsonObj.put("ac", ac);
            resultJsonObj.put("time", Long.toString(System.currentTimeMillis()));
            resultJsonObj.put("userInfo", userInfo);
            resultJsonObj.put("mobileInfo", mobileInfo);
            resultJsonObj.put("clientInfo", clientInfo);
            resultJsonObj.put("gameInfo", gameInfo);
            // A null thirdPartId leaves the key out of the request.
            resultJsonObj.put("thirdPartId", thirdPartId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultJsonObj.toString();
    }

    /**
     * getGameInfo
     *
     * @param context     上下文
     * @param configInfo  配置信息
     * @param gameInfoIn: 需要赋值的Json
     */
    public static void getGameInfo(Context context, ConfigInfo configInfo, JSONObject gameInfoIn) {
        //gameInfo
        try {
            // Fills the caller's object in place; an existing coopid key is overwritten.
            gameInfoIn.put("coopid", configInfo.getCOOPID());
            putTTNewParams(context, gameInfoIn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * getClientInfo
     *
     * @param configInfo   配置信息
     * @param clientInfoIn: 需要赋值的Json
     */
    public static void getClientInfo(ConfigInfo configInfo, JSONObject clientInfoIn) {
        try {
            // Fills the caller's object in place with the same four keys the inline builders write
            // into clientInfo.
            clientInfoIn.put("subCoopId", configInfo.getCOOPID());
            //接口文档版本
            clientInfoIn.put("editionId", "1.0.1");
            //平台标识编号
            clientInfoIn.put("platformId", "1411909");
            //客户端标识编号
            clientInfoIn.put("productId", configInfo.getAPPID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * getMobileInfo
     *
     * @param context      上下文
     * @param mobileInfoIn: 需要赋值的Json
     */
    public static void getMobileInfo(Context context, JSONObject mobileInfoIn) {
        // Shared version of the inline mobileInfo blocks: it writes the same keys into the
        // caller's object. Only JSONException is caught, so a null mContext or an exception from
        // the tracking calls escapes to the caller.
        try {
            DisplayMetrics dm = new DisplayMetrics();
            dm = context.getApplicationContext().getResources().getDisplayMetrics();
            Locale locale = context.getApplicationContext().getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            String APN = "";
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (!(activeNetworkInfo == null || activeNetworkInfo.equals("") || !activeNetworkInfo.isAvailable())) {
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    APN = "WIFI";
                } else if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    APN = activeNetworkInfo.getSubtypeName();
                }
            }
            mobileInfoIn.put("model", Build.MODEL);
            mobileInfoIn.put("height", dm.heightPixels);
            mobileInfoIn.put("cellId", "0");
            mobileInfoIn.put("smsCenter", "0");
            mobileInfoIn.put("width", dm.widthPixels);
            mobileInfoIn.put("imei", getIMEI(mContext));
            mobileInfoIn.put("uniqueid", getPseudoUniqueID());
            mobileInfoIn.put("reyun_imei", Tracking.getDeviceId());
            //头条 imei
            mobileInfoIn.put("toutiao_imei", AppLog.getUdid());
            mobileInfoIn.put("oaid", AppIdsUpdaterImpl.getOAID());
            mobileInfoIn.put("androidid", getAndroidId(mContext));
            mobileInfoIn.put("cpu", Build.CPU_ABI);
            mobileInfoIn.put("language", language);
            mobileInfoIn.put("apn", APN);
            mobileInfoIn.put("osversion", Build.VERSION.SDK_INT + ";" + Build.VERSION.RELEASE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * json
     */
    public static String getJsonInfoByShiming(String ac, Context context, String realName, String identityCard, ConfigInfo configInfo) {

        // Real-name payload built as a flat object with no device data and no timestamp, returned
        // as plain JSON text.
        JSONObject resultJsonObj = new JSONObject();
        // The session id is read from the "abc" preferences file; if it was never stored the
        // default null applies and the sessionid key is left out.
        SharedPreferences configuration = context.getSharedPreferences("abc", Context.MODE_PRIVATE);
        String sessionid = configuration.getString("sessionid", null);
        try {
            resultJsonObj.put("ac", ac);
            resultJsonObj.put("sessionid", sessionid);
            // The user id comes from the GMcenter instance, not from a parameter.
            resultJsonObj.put("userId", GMcenter.getCenter(null).getUid());
            resultJsonObj.put("realname", realName);
            resultJsonObj.put("usercardid", identityCard);
            resultJsonObj.put("appid", configInfo.getAPPID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultJsonObj.toString();
    }

    /**
     * phoneJson
     */
    public static String getPhoneJsonInfo(String ac, Context context, String phone, String pwd, String code, String countryCode, ConfigInfo configInfo) {

        //userInfo
        JSONObject userInfo = new JSONObject();
        // The phone number is sent under the username key, together with the verification code and
        // country code.
        try {
            //传递用户登陆信息
            userInfo.put("username", phone);
            //游戏注册类型，默认填1（登陆）
            userInfo.put("registType", "1");
            userInfo.put("password", pwd);
            userInfo.put("code", code);
            userInfo.put("countryCode", countryCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //mobileInfo
        JSONObject mobileInfo = new JSONObject();
        try {
            DisplayMetrics dm = new DisplayMetrics();
            dm = context.getApplicationContext().getResources().getDisplayMetrics();
            Locale locale = context.getApplicationContext().getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            String APN = "";
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (!(activeNetworkInfo == null || activeNetworkInfo.equals("") || !activeNetworkInfo.isAvailable())) {
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    APN = "WIFI";
                } else if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    APN = activeNetworkInfo.getSubtypeName();
                }
            }
            mobileInfo.put("model", Build.MODEL);
            mobileInfo.put("height", dm.heightPixels);
            mobileInfo.put("cellId", "0");
            mobileInfo.put("smsCenter", "0");
            mobileInfo.put("width", dm.widthPixels);
            mobileInfo.put("imei", getIMEI(mContext));
            mobileInfo.put("uniqueid", getPseudoUniqueID());
            mobileInfo.put("reyun_imei", Tracking.getDeviceId());
            mobileInfo.put("toutiao_imei", AppLog.getUdid());
            mobileInfo.put("oaid", AppIdsUpdaterImpl.getOAID());
            mobileInfo.put("androidid", getAndroidId(mContext));
            mobileInfo.put("cpu", Build.CPU_ABI);
            mobileInfo.put("language", language);
            //imsi、country
            try {
                // getSubscriberId needs phone-state permission; without it the SecurityException
                // is caught here and only imsi is left out, while the rest of mobileInfo is still
                // filled.
                mobileInfo.put("imsi", ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId());
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            mobileInfo.put("apn", APN);
            // The SIM country code is upper-cased, for example "cn" becomes "CN".
            mobileInfo.put("country", ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso().toUpperCase());
            mobileInfo.put("osversion", Build.VERSION.SDK_INT + ";" + Build.VERSION.RELEASE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //clientInfo
        JSONObject clientInfo = new JSONObject();
        try {
            clientInfo.put("subCoopId", configInfo.getCOOPID());
            //接口文档版本
            clientInfo.put("editionId", "1.0.1");
            //平台标识编号
            clientInfo.put("platformId", "1411909");
            //客户端标识编号
            clientInfo.put("productId", configInfo.getAPPID());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //gameInfo
        JSONObject gameInfo = new JSONObject();
        try {
            gameInfo.put("coopid", configInfo.getCOOPID());
            putTTNewParams(context, gameInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JSONObject resultJsonObj = new JSONObject();
        try {
            resultJsonObj.put("ac", ac);
            resultJsonObj.put("time", Long.toString(System.currentTimeMillis()));
            resultJsonObj.put("userInfo", userInfo);
            resultJsonObj.put("mobileInfo", mobileInfo);
            resultJsonObj.put("clientInfo", clientInfo);
            resultJsonObj.put("gameInfo", gameInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultJsonObj.toString();
    }

    /**
     * json
     */
    public static JSONObject deviceInfo() {

        // Builds a flat object with the mobileInfo keys, using GMcenter's application context for
        // display, locale and network. imei and androidid still come from mContext, and the
        // JSONObject itself is returned, not text.
        JSONObject resultJsonObj = new JSONObject();
        try {
            DisplayMetrics dm = new DisplayMetrics();
            dm = GMcenter.getGMApplicationContext().getResources().getDisplayMetrics();
            Locale locale = GMcenter.getGMApplicationContext().getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            String APN = "";
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) GMcenter.getGMApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (!(activeNetworkInfo == null || activeNetworkInfo.equals("") || !activeNetworkInfo.isAvailable())) {
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    APN = "WIFI";
                } else if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    APN = activeNetworkInfo.getSubtypeName();
                }
            }
            resultJsonObj.put("model", Build.MODEL);
            resultJsonObj.put("height", dm.heightPixels);
            resultJsonObj.put("cellId", "0");
            resultJsonObj.put("smsCenter", "0");
            resultJsonObj.put("width", dm.widthPixels);
            resultJsonObj.put("imei", getIMEI(mContext));
            resultJsonObj.put("uniqueid", getPseudoUniqueID());
            resultJsonObj.put("reyun_imei", Tracking.getDeviceId());
            resultJsonObj.put("toutiao_imei", AppLog.getUdid());
            resultJsonObj.put("oaid", AppIdsUpdaterImpl.getOAID());
            resultJsonObj.put("androidid", getAndroidId(mContext));
            resultJsonObj.put("cpu", Build.CPU_ABI);
            resultJsonObj.put("language", language);
            resultJsonObj.put("apn", APN);
            resultJsonObj.put("osversion", Build.VERSION.SDK_INT + ";" + Build.VERSION.RELEASE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultJsonObj;
    }

    /**
     * deviceJson
     */
    public static String getDeviceJsonInfo(String ac, Context context, ConfigInfo configInfo) {

        //mobileInfo
        JSONObject mobileInfo = new JSONObject();
        // Device-only request: it carries mobileInfo and gameInfo, with no userInfo or clientInfo.
        try {
            DisplayMetrics dm = new DisplayMetrics();
            dm = context.getApplicationContext().getResources().getDisplayMetrics();
            Locale locale = context.getApplicationContext().getResources().getConfiguration().locale;
            String language = locale.getLanguage();
            String APN = "";
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (!(activeNetworkInfo == null || activeNetworkInfo.equals("") || !activeNetworkInfo.isAvailable())) {
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    APN = "WIFI";
                } else if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    APN = activeNetworkInfo.getSubtypeName();
                }
            }
            mobileInfo.put("model", Build.MODEL);
            mobileInfo.put("height", dm.heightPixels);
            mobileInfo.put("cellId", "0");
            mobileInfo.put("smsCenter", "0");
            mobileInfo.put("width", dm.widthPixels);
            mobileInfo.put("imei", getIMEI(mContext));
            mobileInfo.put("uniqueid", getPseudoUniqueID());
            mobileInfo.put("reyun_imei", Tracking.getDeviceId());
            mobileInfo.put("toutiao_imei", AppLog.getUdid());
            mobileInfo.put("oaid", AppIdsUpdaterImpl.getOAID());
            mobileInfo.put("androidid", getAndroidId(mContext));
            mobileInfo.put("cpu", Build.CPU_ABI);
            mobileInfo.put("language", language);
            mobileInfo.put("apn", APN);
            mobileInfo.put("osversion", Build.VERSION.SDK_INT + ";" + Build.VERSION.RELEASE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //gameInfo
        JSONObject gameInfo = new JSONObject();
        try {
            gameInfo.put("coopid", configInfo.getCOOPID());
            putTTNewParams(context, gameInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JSONObject resultJsonObj = new JSONObject();
        try {
            resultJsonObj.put("ac", ac);
            resultJsonObj.put("time", Long.toString(System.currentTimeMillis()));
            resultJsonObj.put("mobileInfo", mobileInfo);
            resultJsonObj.put("gameInfo", gameInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultJsonObj.toString();
    }

    /**
     * getCheckCodeJson
     */
    public static String getCheckCodeJsonInfo(String ac, Context context, String phone, String userId, String type, String countryCode) {

        // Builds the verification-code request. Which identity key is added depends on type, and
        // all values are passed through unchanged.
        JSONObject resultJsonObj = new JSONObject();
        try {
            resultJsonObj.put("ac", ac);
            // The phone argument is sent under the key "email".
            resultJsonObj.put("email", phone);
            resultJsonObj.put("countryCode", countryCode);
            // Types "3" and "7" send userId as username, type "2" sends it as sessionid plus the
            // appid, and any other type sends no identity key.
            if (type.equals("3") || type.equals("7")) {
                resultJsonObj.put("username", userId);
            } else if (type.equals("2")) {
                // For type "2", userId is expected to hold the session id rather than a user name.
                resultJsonObj.put("sessionid", userId);
                // Concatenating with "" stores the appid as a string value.
                resultJsonObj.put("appid", GMcenter.getConfigInfo().getAPPID() + "");
            }

            // type is added only when it is non-empty.
            if (type != null && !type.equals("")) {

                resultJsonObj.put("type", type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultJsonObj.toString();
    }

    /**
     * 联系客服 返回 信息json
     *
     * @param context 上下文
     * @param ac      联系客服(保存信息：saveMessage)，回复客服(回复信息：replyMessage)，读取信息(readMessage)
     * @param appId   appid
     * @param id      readMessage 时使用的 id
     * @param title   标题
     * @param content 内容
     * @return
     */
    public static String getMessageJsonInfo(Context context, String ac, String appId, String id, String title, String content) throws UnsupportedEncodingException {

        // Returns the request as JSON, run through toEncode and then URL-encoded as UTF-8, so it
        // can go straight into a form body or query.
        JSONObject resultJsonObj = new JSONObject();
        try {
            resultJsonObj.put("ac", ac);
            resultJsonObj.put("appid", appId);
            SharedPreferences configuration = context.getSharedPreferences(
                    "abc", Context.MODE_PRIVATE);
            // A missing stored session id gives null, and the sessionid key is then left out.
            String sessionid = configuration.getString("sessionid", null);
            resultJsonObj.put("sessionid", sessionid);
            // serverid is always sent as an empty string.
            resultJsonObj.put("serverid", "");
            // Only saveMessage adds title and content, and only readMessage adds id; any other ac
            // sends just the common keys.
            if ("saveMessage".equals(ac)) {
                resultJsonObj.put("title", title);
                resultJsonObj.put("content", content);
            } else if ("replyMessage".equals(ac)) {
                // 回复信息不需要额外字段
            } else if ("readMessage".equals(ac)) {
                resultJsonObj.put("id", id);
            }
            JSONObject gameInfoJsonObj = new JSONObject();
            try {
                // 头条投放参数
                putTTNewParams(context, gameInfoJsonObj);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Order matters here: XOR and Base64 first, then URL encoding, so characters such as '+',
        // '/' and '=' in the Base64 text are percent-escaped.
        return URLEncoder.encode(toEncode(resultJsonObj.toString()), "UTF-8");
    }

    /**
     * 修改密码
     * <p>
     * {
     * "ac": "pwdUpdate",
     * "appid": "",
     * "sessionid": "",
     * "serverid": "",
     * "userInfo": { "oldpwd": "", "newpwd": ""  }
     * }
     *
     * @param context 上下文
     * @param ac      接口名(pwdUpdate)
     * @return
     */
    public static String getPwdUpdateJsonInfo(Context context, String ac, String appId, String oldpwd, String newpwd) throws UnsupportedEncodingException {

        // Same envelope as getMessageJsonInfo: appid, the session id from preferences and an empty
        // serverid, plus the old and new passwords inside userInfo.
        JSONObject resultJsonObj = new JSONObject();
        try {
            resultJsonObj.put("ac", ac);
            resultJsonObj.put("appid", appId);
            SharedPreferences configuration = context.getSharedPreferences(
                    "abc", Context.MODE_PRIVATE);
            String sessionid = configuration.getString("sessionid", null);
            resultJsonObj.put("sessionid", sessionid);
            resultJsonObj.put("serverid", "");

            JSONObject userInfo = new JSONObject();
            try {
                //旧密码
                userInfo.put("oldpwd", oldpwd);
                //新的登录密码
                userInfo.put("newpwd", newpwd);
                // userInfo is attached only if both passwords were added without error.
                resultJsonObj.put("userInfo", userInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONObject gameInfoJsonObj = new JSONObject();
            try {
                // 头条投放参数
                putTTNewParams(context, gameInfoJsonObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the ac value is logged, never the passwords.
        E("-------pwdUpdate " + ac);


        // Returned in the same encoded form as the other request builders: XOR, Base64, then URL
        // encoding.
        return URLEncoder.encode(toEncode(resultJsonObj.toString()), "UTF-8");
    }

    /**
     * 修改密码（纯账号,取消绑定手机后）
     * <p>
     * {
     * "ac": "pwdUpdate",
     * "appid": "",
     * "sessionid": "",
     * "serverid": "",
     * "userInfo": { "oldpwd": "", "newpwd": ""  }
     * }
     *
     * @param context    上下文
     * @param ac         接口名(pwdUpdate)
     * @param oldpwd     旧密码
     * @param newpwd     新密码
     * @param sessionId: sessionId
     * @return
     */
    public static String getPwdUpdateJsonInfoNew(Context context, String ac, String appId, String oldpwd, String newpwd, String sessionId) throws UnsupportedEncodingException {

        // Same request as getPwdUpdateJsonInfo, except that the session id comes from the argument
        // instead of the stored preferences.
        JSONObject resultJsonObj = new JSONObject();
        try {
            resultJsonObj.put("ac", ac);
            resultJsonObj.put("appid", appId);
            // A null sessionId leaves the key out of the request.
            resultJsonObj.put("sessionid", sessionId);
            resultJsonObj.put("serverid", "");

            JSONObject userInfo = new JSONObject();
            try {
                //旧密码
                userInfo.put("oldpwd", oldpwd);
                //新的登录密码
                userInfo.put("newpwd", newpwd);
                resultJsonObj.put("userInfo", userInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONObject gameInfoJsonObj = new JSONObject();
            try {
                // 头条投放参数
                putTTNewParams(context, gameInfoJsonObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        E("-------pwdUpdate " + ac);


        return URLEncoder.encode(toEncode(resultJsonObj.toString()), "UTF-8");
    }

    /**
     * getAntiAddictionJson
     *
     * @param context 上下文
     * @param isLogin is Login
     * @return AntiAddictionJson
     */
    public static String getAntiAddictionJson(Context context, boolean isLogin) throws UnsupportedEncodingException {
        // Builds the anti-addiction check from values stored through SpModel and from GMcenter's
        // static configInfo; the context argument is used only for the HumeSDK values.
        JSONObject json = new JSONObject();
        try {
            json.put("si", SpModel.getAASi(GMcenter.getGMApplicationContext()));
            json.put("bt", isLogin ? "1" : "0");//1：登录过程，0：游戏过程
            // ct is "0" when ISSHIMING is 1 and "2" for every other value.
            json.put("ct", GMcenter.configInfo.getISSHIMING() != 1 ? "2" : "0");
            // pi is added only in the ISSHIMING == 1 case, matching ct "0" above.
            if (GMcenter.getConfigInfo().getISSHIMING() == 1) {
                json.put("pi", SpModel.getAAPi(GMcenter.getGMApplicationContext()));//实名时传入
            }
            json.put("sessionid", SpModel.getSessionId(GMcenter.getGMApplicationContext()));

            JSONObject clientInfo = new JSONObject();
            try {
                clientInfo.put("subCoopId", GMcenter.configInfo.getCOOPID());
                //接口文档版本
                clientInfo.put("editionId", "1.0.1");
                //平台标识编号
                clientInfo.put("platformId", "1411909");
                //客户端标识编号
                clientInfo.put("productId", GMcenter.configInfo.getAPPID());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JSONObject gameInfoJsonObj = new JSONObject();
            try {
                // 头条投放参数
                putTTNewParams(context, gameInfoJsonObj);
                // mobileInfo comes from deviceInfo, so it depends on GMcenter's application
                // context and on mContext. Any exception in this block is caught and drops the
                // three sub-objects that had not yet been added.
                json.put("mobileInfo", deviceInfo());
                json.put("gameInfo", gameInfoJsonObj);
                json.put("clientInfo", clientInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Logs only the bt and ct flags; optString gives "" for a missing key.
        E("防沉迷 bt=" + json.optString("bt") + " ct=" + json.optString("ct"));

        // Encoded the same way as the other request builders: XOR, Base64, then URL encoding.
        return URLEncoder.encode(toEncode(json.toString()), "UTF-8");
    }

    /**
     * login pay
     *
     * @param context
     * @param money
     * @param subject
     * @return
     * @throws UnsupportedEncodingException
     */
    public static String getJsonPay(Context context, String money, String subject, int appid, int coopid) throws UnsupportedEncodingException {

        // Builds the order request. serverid "1", paytype "1" and cporderid 223 are fixed values,
        // and only money, subject, appid and coopid come from the caller.
        JSONObject gameInfo = new JSONObject();
        JSONObject orderInfo = new JSONObject();
        JSONObject jsonRequest = new JSONObject();
        try {
            //游戏参数
            gameInfo.put("coopid", coopid);
            //平台标识编号
            gameInfo.put("platformId", "1411909");
            //游戏编号
            gameInfo.put("appid", appid);
            //游戏子区Id
            gameInfo.put("serverid", "1");

            //订单参数
            orderInfo.put("money", money);
            // appid is sent in both gameInfo and orderInfo as a JSON number, while serverid is
            // sent as the string "1".
            orderInfo.put("appid", appid);
            orderInfo.put("serverid", "1");
            //支付类型
            orderInfo.put("paytype", "1");
            // The subject argument is sent as productname.
            orderInfo.put("productname", subject);
            //游戏CP中订单号
            orderInfo.put("cporderid", 223);


            // The session id is read from the same "abc" preferences as the other builders; null
            // leaves it out.
            SharedPreferences configuration = context.getSharedPreferences(
                    "abc", Context.MODE_PRIVATE);
            String sessionid = configuration.getString("sessionid", null);
            jsonRequest.put("ac", "payorder");
            jsonRequest.put("sessionid", sessionid);
            // callbackInfo is always sent as an empty string.
            jsonRequest.put("callbackInfo", "");

            //游戏参数信息
            jsonRequest.put("gameInfo", gameInfo);
            //游戏订单信息
            jsonRequest.put("orderInfo", orderInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Encoded the same way as the other request builders: XOR, Base64, then URL encoding.
        return URLEncoder.encode(toEncode(jsonRequest.toString()), "UTF-8");
    }


    /**
     * Detaches the view from its current parent so it can be added elsewhere; a view without a
     * parent is left alone. The parent is cast to ViewGroup.
     */
    public static void removeParentView(View layout) {
        if (layout.getParent() != null) {
            ViewGroup parent = (ViewGroup) layout.getParent();
            parent.removeView(layout);
        }
    }

    public static String getRunningActivityName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task and reads its top activity's class name; get(0) throws if the
        // list comes back empty.
        return activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
    }

    public static Button generateButton(Context context, LinearLayout.LayoutParams layoutParams, View.OnClickListener onClickListener) {
        Button button = new Button(context);
        // The background drawable is looked up by name through MResource, not through a generated
        // R field.
        button.setBackgroundResource(MResource.getIdByName(context, "drawable", "game_sdk_clear"));
        button.setLayoutParams(layoutParams);
        // The button starts out GONE, so the caller must make it visible when it should show.
        button.setVisibility(View.GONE);
        button.setOnClickListener(onClickListener);

        return button;
    }

    public static LinearLayout.LayoutParams generateParam(int width, int height, float scale) {
        // Both sides are scaled and truncated to int: 40 by 30 at scale 1.5 gives 60 by 45.
        // Children are centred vertically inside a LinearLayout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (width * scale), (int) (height * scale));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        return layoutParams;
    }

    public static String getPseudoUniqueID() {
        // Each Build field adds one digit, its length mod 10, after the "35" prefix, giving 15
        // characters. Example: a BOARD of length 12 adds "2".
        String devIdShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10); //13 位
        String serial = null;
        try {
            // Build.SERIAL is read by reflection. If that throws, the fallback below hashes the
            // fixed string "serial" instead. Either way the result is a UUID built from two String
            // hashCodes, each sign-extended to long, so it is the same on every call on the same
            // device.
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();
            //使用serial号
            return new UUID(devIdShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            //serial需要一个初始化
            serial = "serial"; // 随便一个初始化
        }
        //使用硬件信息拼凑出来的15位号码
        return new UUID(devIdShort.hashCode(), serial.hashCode()).toString();
    }

    public static boolean isInstallApp(Context context, String packageName) {
        PackageInfo pi = null;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed;
            // that leaves pi null, and the method returns false.
            pi = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi != null;
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest value for positive input: 301 px at
        // density 2.0 is 150.5, which becomes 151.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // 10 dp at density 2.75 is 27.5, and adding 0.5 gives 28 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * 根据手机的分辨率从 px 的单位 转成为 sp
     */
    public static int px2sp(Context context, float pxValue) {
        // Uses scaledDensity, which includes the user's font-size setting, so the same px value
        // gives a different sp when that setting changes.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px
     */
    public static int sp2px(Context context, float spValue) {
        // Uses scaledDensity, so the pixel size follows the user's font scale: 14 sp at 3.0 gives
        // 42 px.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei1 = "";
        if (tm != null) {
            // Below API 23 it returns "" without reading anything. getDeviceId is used from API 23
            // to 25, getImei from API 26 to 28, and above API 28 no branch runs, so "" is
            // returned. A null TelephonyManager also gives "".
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return "";
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                imei1 = tm.getDeviceId();
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                // Permission or other failures are caught here, leaving imei1 as whatever had been
                // read before the failure.
                try {
                    if (tm.getImei() != null) {
                        imei1 = tm.getImei();
                        // When the second slot has a different, non-empty IMEI, the two are joined
                        // with "|", for example "A" and "B" give "A|B".
                        String imei2 = tm.getImei(1);
                        if (!imei2.isEmpty() && !imei2.equals(imei1)) {
                            imei1 += "|";
                            imei1 = imei1 + imei2;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return imei1;
    }

    public static String getAndroidId(Context context) {
        // Reads the ANDROID_ID setting through Settings.System, using the given context's content
        // resolver.
        return Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
    }

    /**
     * Callback for showAlert: one method per dialog button. onNegativeButtonHandle is only called
     * when a negative button was configured.
     */
    public interface AlertDialogHandle {
        void onPositiveButtonHandle();

        void onNegativeButtonHandle();
    }

    /**
     * Reads optional keys from map, with fallbacks for missing title, message and positive label.
     * Values are cast to String, so a non-String value throws ClassCastException.
     */
    public static void showAlert(Context context, Map<String, Object> map, final AlertDialogHandle choiceHandle) {
        String title = (String) map.get("title");
        if (title == null) {
            title = "温馨提示";
        }
        String msg = (String) map.get("msg");
        if (msg == null) {
            msg = "";
        }
        String positiveButtonName = (String) map.get("positiveButtonName");
        if (positiveButtonName == null) {
            positiveButtonName = "确定";
        }
        // No fallback applies here: when negativeButtonName is absent, the dialog gets no negative
        // button.
        String negativeButtonName = (String) map.get("negativeButtonName");
        boolean isCancelable = false;
        // isCancelable is parsed from the value's toString, so only "true" (in any case) enables
        // it; a missing key leaves the dialog non-cancelable.
        if (map.get("isCancelable") != null) {
            isCancelable = Boolean.parseBoolean(map.get("isCancelable").toString());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(isCancelable)
                .setPositiveButton(positiveButtonName, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choiceHandle.onPositiveButtonHandle();
                    }
                });

        // The negative button is added only when a label was supplied.
        if (negativeButtonName != null) {
            builder.setNegativeButton(negativeButtonName, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    choiceHandle.onNegativeButtonHandle();
                }
            });
        }

        // show must run on the UI thread with a context that can host a dialog, normally an
        // Activity.
        builder.show();
    }

    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        // The starting answer comes from the framework bool config_showNavigationBar; if that
        // resource is missing, it stays false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // android.os.SystemProperties.get is static, so the object passed to invoke is
            // ignored; the property comes back as a string.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");

            //判断设备是否有物理按键--- navigationbar_is_min=1? 无物理键：有物理键
            int navBarMin = 0;
            // navigationbar_is_min is read from Settings.System below API 21 and from
            // Settings.Global from API 21 on, with 0 when it is absent.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                navBarMin = Settings.System.getInt(context.getContentResolver(),
                        "navigationbar_is_min", 0);
            } else {
                navBarMin = Settings.Global.getInt(context.getContentResolver(),
                        "navigationbar_is_min", 0);
            }

            // Overrides are checked in order: "1" for the property or 1 for the setting forces
            // false, and "0" forces true. Any other value, or any exception in the reflective
            // lookup, keeps the resource value.
            if ("1".equals(navBarOverride) || 1 == navBarMin) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;
    }

    /**
     * 底部虚拟导航栏
     *
     * @param activity
     * @return
     */
    public static int getBottomStatusHeight(Activity activity) {
        // The decor view height is 0 until the window has been laid out, which makes the result
        // negative if this is called too early.
        int totalHeight = activity.getWindow().getDecorView().getHeight();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getMetrics on the default display reports the height available to apps, which excludes
        // the navigation bar.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int contentHeight = displayMetrics.heightPixels;
        // The difference is taken as the bottom bar height: 2340 total minus 2208 available gives
        // 132 pixels.
        return totalHeight - contentHeight;
    }


    /**
     * Returns the display's full real height in pixels from getRealMetrics, including system bars,
     * not a density value. It returns 0 if the reflective call fails.
     */
    public static int getDpi(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        int dpi = 0;
        try {
            // getRealMetrics is reached through reflection; any failure, including a missing
            // method, leaves dpi at 0.
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            dpi = displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dpi;
    }

    /**
     * Only ORIENTATION_PORTRAIT counts as true, so landscape and undefined orientations both give
     * false.
     */
    public static boolean isPortrait(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 打开电话 (Category.DEFAULT)
     *
     * @param context
     * @param mobile
     */
    public static void callPhone(Context context, String mobile) {

        try {
            // ACTION_DIAL only opens the dialer with the number filled in, so no call permission
            // is needed. Any failure, such as no app able to handle the intent, is caught and
            // printed.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + mobile);
            intent.setData(data);
            // NEW_TASK is needed when context is not an Activity; without it, startActivity from
            // such a context throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Keeps the first three characters and everything from index 7 on, with "****" in between:
     * "13812345678" gives "138****5678".
     */
    public static String maskPhoneNumber(String mobile) {
        StringBuffer masked = new StringBuffer();
        try {
            // Both substrings are taken before anything is appended, so input shorter than 7
            // characters throws here and the method returns "".
            String pre = mobile.substring(0, 3);
            String post = mobile.substring(7);
            masked.append(pre);
            masked.append("****");
            masked.append(post);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return masked.toString();
    }

    public static String getToday() {
        Date d = new Date();
        // Eight digits, year then month then day, in the device's default time zone. A new
        // formatter is created on every call, so no shared formatter state exists between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(d);
    }
}
