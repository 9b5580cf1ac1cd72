/*
 * Wraps a context to show short toasts, either centred or at the top. getToast builds a new
 * wrapper on every call.
 */
package com.belnedor.sdk.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 提示条：show在屏幕中间，showAtTop在屏幕顶部
 */
public class TipToast {

	private Context mContext;

	private TipToast(Context context) {
		// The application context keeps the toast from holding on to an activity. The given
		// context is used only when there is no application context.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static TipToast getToast(Context context) {
		return new TipToast(context);
	}

	public void show(String text) {
		Toast toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public void showAtTop(String text) {
		Toast toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}
}
