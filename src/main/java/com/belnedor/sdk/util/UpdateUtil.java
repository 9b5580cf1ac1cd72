/*
 * Checks a server for a newer app build and, if there is one, shows a dialog that opens the
 * download link in a browser. checkUpdate stores the context in a static field and sends the
 * request. The OkHttp callback parses the reply on a background thread, and checkLocalVersion
 * compares it with the local version. openBrowser then moves to the main thread to show the
 * dialog. checkUpdate must run first, because getVersionCode and the dialog both read mContext.
 */
package com.belnedor.sdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.data.Config;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUtil {
	private static String reqUrl = Config.URL_MAIN;
	private static String strContent = "为保证游戏质量，请您更新后再进行游戏！";
	private static String strTitle = "版本更新";
	private static Context mContext;
	/**
	 * Set to true once a newer server version is seen and never reset in this class, so isUpdate
	 * reports whether any check in this process found an update.
	 */
	private static Boolean mIsUpdate = false;

	public static void checkUpdate(int pAppId, String pChannelId,
			Context pContext) {
		mContext = pContext;
		// Always takes the POST branch of getUpdateInfo; the query-string branch is not reached
		// from here.
		getUpdateInfo(reqUrl, pAppId, pChannelId, false);

	}

	public static Boolean isUpdate() {
		return mIsUpdate;
	}

	/**
	 * 获取更新信息
	 */
	private static void getUpdateInfo(String pUrl, int pAppId,
			final String pChannelId, boolean isGet) {
		Request request;
		if (isGet) {
			// The parameters are appended with '&', so pUrl is expected to already carry a query
			// string.
			String requestUrl = pUrl + "&ac=versionUpdate";
			requestUrl = requestUrl + "&appId=" + pAppId;
			requestUrl = requestUrl + "&channelId=" + pChannelId;
			requestUrl = requestUrl + "&version=" + getVersionCode(mContext);
			request = new Request.Builder().url(requestUrl).build();
		} else {
			FormBody.Builder formBuilder = new FormBody.Builder();
			try {
				formBuilder.add("appId", pAppId + "");
				formBuilder.add("channelId", pChannelId);
				formBuilder.add("version", getVersionCode(mContext)+"");
				formBuilder.add("ac", "versionUpdate");
				String jsonObject = Utils.getJsonInfo("versionUpdate",
						mContext, "","", GMcenter.getConfigInfo(),"");
				formBuilder.add("params", URLEncoder.encode(Utils.toEncode(jsonObject)));
			}catch (Exception e){
				e.printStackTrace();
			}
			request = new Request.Builder().url(pUrl).post(formBuilder.build()).build();
		}
		OkHttpClient client = new OkHttpClient();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Message msg= Message.obtain();
				msg.obj = e;
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String body = response.body().string();
				Utils.E( "onResponse  " + body);
				try {
					JSONObject jsonObject=new JSONObject(body);
					// getBoolean throws if isUpdate is missing or not a boolean; the catch below
					// then drops the reply and no dialog appears.
					if (jsonObject.getBoolean("isUpdate")) {
						checkLocalVersion(jsonObject);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private static void checkLocalVersion(JSONObject jsonObject) {
		int currProgram = 0;
		try {
			currProgram = getVersionCode(mContext);
			int latestProgram = jsonObject.getInt("version");
			// Only a strictly greater server version triggers the dialog: local 5 against server 6
			// does, but 6 against 6 does not.
			if (currProgram < latestProgram) {
				mIsUpdate = true;
				openBrowser(jsonObject.getString("downUrl"));
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	private static int getVersionCode(Context ctx) {
		int version = 0;
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
			version = packageInfo.versionCode;
			// The result is the larger of the manifest versionCode and the number taken from an
			// APK entry name, e.g. versionCode 10 and an entry yielding 12 gives 12.
			version = Math.max(version, getExtraVersion(mContext));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public static int getExtraVersion(Context context) {
		String tmpName = "";
		String sourceDir = context.getApplicationInfo().sourceDir;
		ZipFile zFile = null;
		try {
			zFile = new ZipFile(sourceDir);
			Enumeration<?> enu = zFile.entries();
			while (enu.hasMoreElements()) {
				String entryName = ((ZipEntry) enu.nextElement()).getName();
				if (entryName.indexOf("iwanVersion") != -1) {
					tmpName = entryName;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zFile != null) {
				try {
					zFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// For an entry named assets/iwanVersion_7, the split gives two parts and the text after
		// the first underscore, 7, is parsed. With no matching entry, tmpName stays empty, the
		// split gives one part and 0 is returned.
		String[] parts = tmpName.split("_");
		return (parts != null && parts.length >= 2) ? Integer.parseInt(tmpName
				.substring(parts[0].length() + 1)) : 0;
	}

	private static void openBrowser(final String pUrl) {
		// The HTTP callback runs off the main thread, so the dialog is built on the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AlertDialog dialog = new AlertDialog.Builder(mContext)
						.setTitle(strTitle).setMessage(strContent)
						.setPositiveButton("确定", null).create();
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				// The listener is attached after show() because getButton returns null before
				// that. Replacing the default listener also stops the dialog from closing on
				// click, so it stays up while the browser opens.
				dialog.getButton(DialogInterface.BUTTON_POSITIVE)
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setData(Uri.parse(pUrl));
								mContext.startActivity(intent);
							}
						});
			}
		});

	}
}
