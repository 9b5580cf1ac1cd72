/*
 * Bound service that owns at most one floating view. showFloat creates it lazily from the given
 * activity through FloatView.getInstance. hideFloat and destroyFloat act on it only if it exists,
 * and destroyFloat drops it so the next show creates it again.
 */
package com.belnedor.sdk.util;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.belnedor.sdk.window.FloatView;

/** The service GMcenter binds: holds the floating ball and shows, hides and destroys it. */
public class FloatViewService extends Service {
	private FloatView mFloatView;

	public class FloatViewServiceBinder extends Binder {
		public FloatViewService getService() {
			return FloatViewService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new binder, and its getService gives this same service.
		return new FloatViewServiceBinder();
	}

	public void init(Activity activity) {
		if (activity != null) {
			// A null activity leaves the view unset, and showFloat then shows nothing.
			mFloatView = FloatView.getInstance(activity);
		}
	}

	public void showFloat(Activity activity) {
		if (mFloatView == null) {
			init(activity);
		}
		if (mFloatView != null) {
			mFloatView.show();
		}
	}

	public void hideFloat(Activity activity) {
		if (mFloatView != null) {
			mFloatView.hide();
		}
	}

	public void destroyFloat(Activity activity) {
		if (mFloatView != null) {
			mFloatView.destroy();
			mFloatView = null;
		}
	}
}
