/*
 * Opens the payment-method window for an amount and a product name taken from intent extras. The
 * activity lives only while that window stays up.
 */
package com.belnedor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.PopupWindow;

import com.belnedor.sdk.window.PayWayDialog;

/** Shows the pay window for the amount and product it is started with, and closes with it. */
public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		PayWayDialog payWayDialog = new PayWayDialog();
		// A missing rmb extra gives 0. The fixed "pay", the 1 and the four empty strings go to
		// setParam unchanged, and dismissing the window finishes the activity.
		payWayDialog.setParam("pay", 1, intent.getFloatExtra("rmb", 0f), intent.getStringExtra("productname"),
				"", "", "", "", new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						finish();
					}
				});
		payWayDialog.showDialog(getFragmentManager());
	}
}
