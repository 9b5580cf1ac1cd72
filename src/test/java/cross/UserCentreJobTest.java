/*
 * Drives the user centre (MoreActionDialog) and the floating ball's bar against the test SDK
 * server. It covers password change, phone binding for a guest, real-name verification, in-app
 * questions, the bar's web pages, customer service and logout. Each test logs in through the
 * harness, opens windows by clicking named views and types into named fields. It then checks both
 * the screen (toasts, which window is open, ball visibility) and the server's stored account or
 * request log. The private page and follow helpers act for the WebView: they fetch the last loaded
 * URL and hand a matched href to the WebViewClient as a tap would.
 */
package cross;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.window.Bind2SetPasswordDialog;
import com.belnedor.sdk.window.BindTelDialog;
import com.belnedor.sdk.window.ChangePasswordDialog;
import com.belnedor.sdk.window.FloatView;
import com.belnedor.sdk.window.FloatViewWebViewDialog;
import com.belnedor.sdk.window.IdentityAuthDialog;
import com.belnedor.sdk.window.MoreActionDialog;
import com.belnedor.sdk.window.OnlineQuestionDialog;
import com.belnedor.sdk.window.OnlineQuestionEditDialog;

import com.belnedor.sdk.data.SpModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import eldetia.game.browser.ConchJNI;
import sdkapi.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserCentreJobTest extends CentreHarness {

	@Test
	public void changesPasswordAndRefusesAWrongOldOne() throws Exception {
		String name = login("cpw");
		click(openCentre(), "ll_ma_change_pwd");
		ChangePasswordDialog change = dialog(main, ChangePasswordDialog.class);
		assertNotNull(change);

		type(change, "et_old_password", "wrong999");
		type(change, "et_new_password", "newpw789");
		click(change, "btn_confirm");
		assertEquals(string("game_sdk_win_manage_passerr"), toast());
		// Still the account's first password, so the refused attempt changed nothing on the
		// server.
		assertEquals("pw123456", server.account(name).password);

		type(change, "et_old_password", "newpw789"); // the same as the new one: not sent
		// Comparing updatePwd counts before and after shows that an old password equal to the new
		// one is refused in the app, before any request is made.
		int sent = server.requests("updatePwd").size();
		click(change, "btn_confirm");
		assertEquals(sent, server.requests("updatePwd").size());

		type(change, "et_old_password", "pw123456");
		click(change, "btn_confirm");
		assertEquals(string("game_sdk_win_manage_passsuc"), toast());
		assertEquals("newpw789", server.account(name).password);
		// A successful change closes the change window and leaves the centre open.
		assertNull(dialog(main, ChangePasswordDialog.class));
		assertNotNull(dialog(main, MoreActionDialog.class));
	}

	@Test
	public void visitorBindsPhoneWithTheCodeThenSetsAPassword() throws Exception {
		loginAsGuest();
		SdkServer.Account guest = server.account(SpModel.getVisitorUserName(main));
		assertTrue(guest.guest);
		click(openCentre(), "ll_ma_bind_phone");
		BindTelDialog bind = dialog(main, BindTelDialog.class);
		String phone = newPhone();
		type(bind, "et_tel", phone);
		click(bind, "btn_send_code");
		String code = server.lastCode(phone);
		assertNotNull(code);

		// Types a code that surely differs from the real one: 000000, or 111111 if the server
		// happened to issue 000000.
		type(bind, "et_identifying_code", "000000".equals(code) ? "111111" : "000000");
		click(bind, "btn_next");
		assertEquals(string("game_sdk_win_account_binderr"), toast());
		// A refused code leaves the guest with no phone on the server.
		assertNull(guest.phone);

		type(bind, "et_identifying_code", code);
		click(bind, "btn_next");
		// guest is the server's Account object, so reading its fields later sees the changes the
		// bind made.
		assertEquals(phone, guest.phone);
		Bind2SetPasswordDialog set = dialog(main, Bind2SetPasswordDialog.class);
		assertNotNull(set);
		type(set, "et_password", "mine4567");
		click(set, "btn_set_password");
		assertEquals("mine4567", guest.password);
		assertNotNull(dialog(main, MoreActionDialog.class));
	}

	@Test
	public void aCodeRequestLostOnTheNetworkSaysSo() throws Exception {
		login("net");
		click(openCentre(), "ll_ma_bind_phone");
		BindTelDialog bind = dialog(main, BindTelDialog.class);
		String phone = newPhone();
		type(bind, "et_tel", phone);
		offline(() -> click(bind, "btn_send_code"));
		assertToast("game_sdk_win_account_senderr");
		// No code is recorded for the phone, so the lost request never reached the server.
		assertNull(server.lastCode(phone));
	}

	@Test
	public void boundPhoneAndVerifiedNameRowsKeepTheCentreAndTheBallComesBack() throws Exception {
		String name = unique("done");
		newAccount(name, "pw123456");
		// The phone and ID card are set on the server before login, so both centre rows have
		// nothing left to do.
		server.account(name).phone = newPhone();
		server.account(name).idcard = "11010519491231002X";
		startApp();
		typeLogin(openLogin(), name, "pw123456");
		waitUntil(AppHarness::loggedIn);
		runFor(300);
		for (String row : new String[] {"ll_ma_bind_phone", "ll_ma_real_auth"}) {
			MoreActionDialog centre = openCentre();
			click(centre, row); // nothing left to do there: the centre stays
			assertNotNull(dialog(main, MoreActionDialog.class));
			click(centre, "iv_dismiss");
			// The row name is the assertion message, telling which pass failed; closing the centre
			// must bring the ball back.
			assertEquals(row, View.VISIBLE, ball().getVisibility());
		}
	}

	@Test
	public void verifiesTheRealName() throws Exception {
		String name = login("real");
		click(openCentre(), "ll_ma_real_auth");
		// the centre's window (the login's real-name tip may be open too)
		IdentityAuthDialog auth = (IdentityAuthDialog) main.getFragmentManager().findFragmentByTag("id");
		type(auth, "et_name", "Zhang San");
		// A malformed number such as 12345 is refused in the app: the info toast appears and the
		// binIdCard count stays the same.
		type(auth, "et_id_number", "12345");
		int sent = server.requests("binIdCard").size();
		click(auth, "btn_identity_auth");
		assertEquals(string("game_sdk_win_account_sfzinfo"), toast());
		assertEquals(sent, server.requests("binIdCard").size());

		type(auth, "et_id_number", "11010519491231002X");
		click(auth, "btn_identity_auth");
		assertEquals("11010519491231002X", server.account(name).idcard);
		assertEquals(string("game_sdk_win_shiming_success"), toast());
		// Success removes the window tagged "id" and returns to the centre.
		assertNull(main.getFragmentManager().findFragmentByTag("id"));
		assertNotNull(dialog(main, MoreActionDialog.class));
	}

	@Test
	public void asksAQuestionAndReadsTheReply() throws Exception {
		login("ask");
		click(openCentre(), "ll_ma_online_question");
		OnlineQuestionDialog list = dialog(main, OnlineQuestionDialog.class);
		// The list starts empty for this account.
		assertEquals(0, ((ListView) view(list, "lv_content")).getCount());
		click(list, "iv_dismiss");
		// Closing the empty list opens the edit window, which is looked up next.
		OnlineQuestionEditDialog edit = dialog(main, OnlineQuestionEditDialog.class);
		type(edit, "ed_title", "Lost item");
		type(edit, "ed_content", "My sword is gone");
		click(edit, "btn_submit");
		// Submitting returns to the list, which now has one entry.
		list = dialog(main, OnlineQuestionDialog.class);
		assertEquals(1, ((ListView) view(list, "lv_content")).getCount());

		// staff answer on the server; the list, opened again from the centre, shows the reply
		String uid = String.valueOf(main.gMcenter.getUid());
		// Reads the question's id from the server's replyMessage answer for this session, so the
		// server can reply to exactly that question.
		JSONObject mine = new JSONObject(fetch("http://sdk.test/sdkapi.php?ac=replyMessage&sessionid="
				+ SpModel.getSessionId(main))).getJSONArray("data").getJSONObject(0);
		assertEquals("My sword is gone", mine.getString("content"));
		server.reply(mine.getInt("id"), "Found it");
		// letternum goes from 1 after the reply to 0 once the row is opened.
		assertEquals(1, new JSONObject(fetch("http://sdk.test/sdkapi.php?ac=getloginkey&uid=" + uid)).getInt("letternum"));
		// The list is closed and opened again from the centre so that it reloads and shows the
		// reply.
		click(list, "iv_back");
		click(dialog(main, MoreActionDialog.class), "ll_ma_online_question");
		ListView rows = (ListView) view(dialog(main, OnlineQuestionDialog.class), "lv_content");
		// Builds the first row's view straight from the adapter; its third child must hold the
		// reply text.
		View row = rows.getAdapter().getView(0, null, rows);
		assertTrue(row.toString(), ((TextView) ((android.view.ViewGroup) row).getChildAt(2)).getText().toString().equals("Found it"));
		row.performClick();
		// Gives the opened row time to reach the server before letternum is read again.
		runFor(500);
		assertEquals(0, new JSONObject(fetch("http://sdk.test/sdkapi.php?ac=getloginkey&uid=" + uid)).getInt("letternum"));
	}

	/** The page the window asked for, as the server gives it. */
	private static String page(FloatViewWebViewDialog page) throws Exception {
		// Fetches the URL the WebView last loaded, so the test sees the server's HTML without
		// rendering it.
		return fetch(shadowOf(web(page)).getLastLoadedUrl());
	}

	/** Follows the page's link that contains the given text, as a tap on it would. */
	private static void follow(FloatViewWebViewDialog page, String html, String part) {
		// Captures the whole href value that contains part; part is quoted so characters such as .
		// or ? match literally, and the first match wins.
		Matcher m = Pattern.compile("href=\"([^\"]*" + Pattern.quote(part) + "[^\"]*)\"").matcher(html);
		assertTrue(part + " not in " + html, m.find());
		android.webkit.WebView web = web(page);
		// A true answer means the client handled the link itself instead of letting the WebView
		// load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group(1)));
		runFor(500);
	}

	/**
	 * Clicks the bar item with this tag on the floating ball and returns the web window it opens,
	 * or null if none appeared within 300 ms.
	 */
	private FloatViewWebViewDialog openFromBar(String tag) throws Exception {
		FloatView ball = ball();
		ball.findViewWithTag(tag).performClick();
		runFor(300);
		return dialog(main, FloatViewWebViewDialog.class);
	}

	@Test
	public void theBarsWebPagesShowTheServersPagesAndFollowTheirLinks() throws Exception {
		String name = login("web");
		// The more-games page's game-7.apk link, followed at the end, comes with version 7; the
		// finally block resets it even when an assertion fails.
		server.latestVersion = 7;
		try {
			FloatView ball = ball();
			long t = android.os.SystemClock.uptimeMillis();
			// A down and an up at the same point and time make one tap on the ball, which opens
			// its bar.
			ball.onTouch(ball, android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 200, 0));
			ball.onTouch(ball, android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 10, 200, 0));

			// Each row gives the bar item's tag, the ac value the URL must name, and text the
			// served page must contain.
			String[][] pages = {{"ps", "pack", "Nothing here yet."}, {"b", "bbs", "Nothing here yet."},
					{"p", "paylog", "<table>"}, {"m", "manage", "Account " + name}};
			for (String[] p : pages) {
				FloatViewWebViewDialog page = openFromBar(p[0]);
				String url = shadowOf(web(page)).getLastLoadedUrl();
				assertTrue(url, url.contains("ac=" + p[1] + "&sessionid=" + SpModel.getSessionId(main)));
				assertTrue(page(page), page(page).contains(p[2]));
				// The account page (m) is left open for the logout link below.
				if (!p[0].equals("m")) {
					click(page, "iv_dismiss");
					assertNull(dialog(main, FloatViewWebViewDialog.class));
				}
			}
			// the account page's switch-account link logs out
			FloatViewWebViewDialog manage = dialog(main, FloatViewWebViewDialog.class);
			follow(manage, page(manage), "op=logout");
			assertNull(dialog(main, FloatViewWebViewDialog.class));
			// Logging out reaches the game as a script call that ConchJNI records.
			assertTrue(ConchJNI.scripts.toString().contains("StatServies.LoginOut()"));
			assertEquals(0, main.gMcenter.getIsLogin());

			// more games: the game's package link is downloaded, not shown
			FloatViewWebViewDialog more = openFromBar("a");
			follow(more, page(more), ".apk");
			// A link to an apk starts a download, announced by a toast with the file name, instead
			// of loading in the page.
			assertEquals(string("game_sdk_win_tool_down_ing") + " game-7.apk", toast());
			java.io.File apk = new java.io.File(main.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "game-7.apk");
			// Waits until the download has written bytes into the app's Downloads folder.
			waitUntil(() -> apk.length() > 0);
		} finally {
			server.latestVersion = 0;
		}
	}

	@Test
	public void customerServicePageCallsTheNumber() throws Exception {
		login("kefu");
		click(openCentre(), "ll_ma_contact_service");
		FloatViewWebViewDialog page = dialog(main, FloatViewWebViewDialog.class);
		assertTrue(shadowOf(web(page)).getLastLoadedUrl().contains("ac=appkefu"));
		// The tel: link is not loaded; instead it starts ACTION_CALL with the configured customer
		// service number.
		follow(page, page(page), "tel:");
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + server.config.get("kefu"), call.getDataString());
		// Following the link hides the ball, and closing the page shows it again.
		assertEquals(View.GONE, ball().getVisibility());
		click(page, "iv_dismiss");
		assertEquals(View.VISIBLE, ball().getVisibility());
	}

	@Test
	public void logsOutFromTheCentre() throws Exception {
		login("out");
		click(openCentre(), "ll_change_account");
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The negative button is the one that confirms the logout here.
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		runFor(500);
		assertTrue(ConchJNI.scripts.toString().contains("StatServies.LoginOut()"));
		assertTrue(server.requests("logout").size() > 0);
		assertEquals(View.GONE, ball().getVisibility());
		assertEquals(0, main.gMcenter.getIsLogin());
		// the login window comes back for the next account
		assertNotNull(dialog(launchNext(main, LoginActivity.class), com.belnedor.sdk.window.LoginDialog.class));
	}
}
