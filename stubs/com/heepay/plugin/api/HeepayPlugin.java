// Stand-in for the HeePay payment plug-in (a billing service): every order stays unpaid unless a
// test's own call sets the paid answer.
package com.heepay.plugin.api;

import android.app.Activity;
import android.util.Log;

public class HeepayPlugin {
	private static boolean paid;

	/** For tests only: the answer the next payments give. */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	public static boolean pay(Activity activity, String tokenId, String agentId, String billNo, String payType) {
		Log.i("HeepayPlugin", "pay " + billNo + " " + payType + " paid=" + paid);
		return paid;
	}
}
