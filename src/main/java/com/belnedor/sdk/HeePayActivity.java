/*
 * Runs a HeePay payment with the order fields passed in as intent extras, then hands the outcome
 * straight to the game's pay listener and closes.
 */
package com.belnedor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belnedor.sdk.center.GMcenter;
import com.heepay.plugin.api.HeepayPlugin;

/** Hands a HeePay order to the HeePay payment and reports its result to the game's pay listener. */
public class HeePayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		boolean paid = HeepayPlugin.pay(this, intent.getStringExtra("token_id"), intent.getStringExtra("agent_id"),
				intent.getStringExtra("billno"), intent.getStringExtra("paytype"));
		// The plugin's boolean becomes status "1" or "-1", which is sent with the cporderid extra.
		// finish runs as soon as pay returns.
		GMcenter.getPayListener().paySuccessed(paid ? "1" : "-1", intent.getStringExtra("cporderid"));
		finish();
	}
}
