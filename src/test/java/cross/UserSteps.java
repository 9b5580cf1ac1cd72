/*
 * Shared steps that lead a user to a charge for the pay and role report tests. A guest login and a
 * charge bring up the phone-bind tip. The bind steps then use the SMS code the server recorded and
 * set a password, after which the pay window is open. The pay page's hrefs are fetched from the
 * server, and one is handed to the WebViewClient as a tap would. The outcome is read back from the
 * "LayaBox" log, either directly or after a simulated return from another app.
 */
package cross;

import android.app.Activity;

import com.belnedor.sdk.window.Bind2SetPasswordDialog;
import com.belnedor.sdk.window.BindTelDialog;
import com.belnedor.sdk.window.LoginTipDialog;
import com.belnedor.sdk.window.PayWayDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A user's steps to a charge (phone bind, the pay page's links) for the pay and role report tests. */
public abstract class UserSteps extends AppHarness {
	/**
	 * %s is filled with the game's order id under the key roderID; the other values are fixed.
	 */
	protected static final String GOODS = "{\"price\":\"6\",\"goodName\":\"gems\",\"serverID\":\"s1\",\"roleID\":\"r1\",\"roderID\":\"%s\"}";

	/** From the shown phone-bind tip: binds a new phone with the SMS code and sets a password. */
	protected String bindPhone() {
		String phone = newPhone();
		click(dialog(main, LoginTipDialog.class), "btn_bind_tel");
		BindTelDialog bind = dialog(main, BindTelDialog.class);
		type(bind, "et_tel", phone);
		click(bind, "btn_send_code");
		// Polls until the server has recorded a code for this phone, then types that same code.
		waitUntil(() -> server.lastCode(phone) != null);
		type(bind, "et_identifying_code", server.lastCode(phone));
		click(bind, "btn_next");
		waitUntil(() -> dialog(main, Bind2SetPasswordDialog.class) != null);
		Bind2SetPasswordDialog set = dialog(main, Bind2SetPasswordDialog.class);
		type(set, "et_password", "pw123456");
		click(set, "btn_set_password");
		// The step is done once the set-password window has closed.
		waitUntil(() -> dialog(main, Bind2SetPasswordDialog.class) == null);
		return phone;
	}

	/** Logs in, binds a phone on the first charge and returns the pay window it opens. */
	protected PayWayDialog payWindow(String cporderid) throws JSONException {
		loginAsGuest();
		// The guest's first charge opens the phone-bind tip that bindPhone starts from.
		StatServies.platGoodsChrg(String.format(GOODS, cporderid));
		runFor(500);
		bindPhone();
		return dialog(main, PayWayDialog.class);
	}

	/** Loads the page the pay window asked for, as its browser would, and returns its links. */
	protected static List<String> links(PayWayDialog pay) throws Exception {
		String html = fetch(shadowOf(web(pay)).getLastLoadedUrl());
		List<String> links = new ArrayList<>();
		// Collects every double-quoted href in page order, keeping duplicates.
		for (Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(html); m.find(); ) {
			links.add(m.group(1));
		}
		return links;
	}

	/** Follows the page's link for the pay way, as a tap on it would. */
	protected static void choose(PayWayDialog pay, String way) throws Exception {
		follow(pay, links(pay), way);
	}

	protected static void follow(PayWayDialog pay, List<String> links, String way) {
		String link = null;
		for (String l : links) {
			if (l.startsWith("http://quickpay_" + way + ":")) link = l;
		}
		assertNotNull(way, link);
		android.webkit.WebView web = web(pay);
		Activity host = pay.getActivity();
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		// The window closes with the answer, or stays while another app takes the payment.
		waitUntil(() -> pay.getDialog() == null || !pay.getDialog().isShowing()
				|| shadowOf(host).peekNextStartedActivity() != null);
		runFor(500);
	}

	/** The results the game's pay listener got, as "status orderid". */
	protected static List<String> results() {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LayaBox")) {
			// Keeps the text after the 11-character prefix, so "pay result 1 o42" gives "1 o42".
			if (item.msg.startsWith("pay result ")) out.add(item.msg.substring(11));
		}
		return out;
	}

	/** The user comes back to the game from another app. */
	protected void backToGame() {
		int before = results().size();
		// Consumes the other app's intent so that later checks see only new ones.
		shadowOf(main).getNextStartedActivity();
		// Calls Activity's hidden performPause and performResume by reflection, as the system does
		// on return; performResume takes a followedByPause flag and a reason string.
		ReflectionHelpers.callInstanceMethod(main, "performPause");
		ReflectionHelpers.callInstanceMethod(main, "performResume", ClassParameter.from(boolean.class, false),
				ClassParameter.from(String.class, "back"));
		// Counting first and waiting for growth makes this wait for a new result, not an older
		// one.
		waitUntil(() -> results().size() > before);
	}
}
