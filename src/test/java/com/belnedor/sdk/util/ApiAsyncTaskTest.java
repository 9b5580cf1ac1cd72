/*
 * Calls MarketAPI directly with a listener that records each answer as "action:result" or "action
 * error code". It waits for the answers with waitUntil and checks them, along with the requests
 * the server logged. One test checks the HTTP method chosen per action. The other points the proxy
 * at port 1 to get a connection failure, then removes the active network.
 */
package com.belnedor.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;

import com.belnedor.sdk.center.MResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cross.AppHarness;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The request rules every job rests on: POST or GET by action, and the error answers. */
public class ApiAsyncTaskTest extends AppHarness {
	private final List<Object> answers = new ArrayList<>();
	private final ApiAsyncTask.ApiRequestListener listener = new ApiAsyncTask.ApiRequestListener() {
		@Override
		public void onSuccess(int action, Object result) {
			answers.add(action + ":" + result);
		}

		@Override
		public void onError(int action, int errorCode) {
			answers.add(action + " error " + errorCode);
		}
	};
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void sendsPostActionsAsFormsAndGetActionsInTheQuery() {
		MarketAPI.checkLogin(context, listener, "login-check-form");
		// The orderid value tags this request so find can pick it out of the server's log.
		MarketAPI.quickpayAlipay(context, listener, "pay_order&orderid=query-check&paytype=alipay");
		waitUntil(() -> answers.size() == 2);
		assertEquals("POST", find("params", "login-check-form").get("method"));
		assertEquals("GET", find("orderid", "query-check").get("method"));
	}

	@Test
	public void reportsUnreachableServerAndMissingNetwork() {
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			MarketAPI.checkLogin(context, listener, "x");
			waitUntil(() -> answers.size() == 1);
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		// An unreachable server reaches onError with code 408.
		assertEquals(MarketAPI.ACTION_CHECK_LOGIN + " error 408", answers.get(0));

		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the call ends in onSuccess carrying the network-error string, not
		// in onError.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MarketAPI.checkLogin(context, listener, "x");
		waitUntil(() -> answers.size() == 2);
		assertEquals(MarketAPI.ACTION_CHECK_LOGIN + ":" + MResource.getStringByString(context, "game_sdk_win_net_error"),
				answers.get(1));
	}

	private Map<String, String> find(String key, String value) {
		// Returns the first logged request whose key holds exactly this value, and fails the test
		// when none does.
		for (Map<String, String> request : server.requests(null)) {
			if (value.equals(request.get(key))) {
				return request;
			}
		}
		throw new AssertionError("no request with " + key + "=" + value);
	}
}
