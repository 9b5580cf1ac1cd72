/*
 * Covers the windows that can follow a login: the server's notice, the real-name form, and the
 * phone-bind tip with its do-not-show-again choice. Tests switch the notice on or the ID check off
 * in server.config, and restoreServerSettings resets both after every test.
 */
package cross;

import android.webkit.WebView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.window.BindTelDialog;
import com.belnedor.sdk.window.IdentityAuthDialog;
import com.belnedor.sdk.window.LoginDialog;
import com.belnedor.sdk.window.LoginTipDialog;
import com.belnedor.sdk.window.NoticeDialog;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TipsJobTest extends SignInSteps {

	@After
	public void restoreServerSettings() {
		// Runs after each test, pass or fail, so a changed notice or ID-check setting cannot leak
		// into the next test.
		server.config.put("gonggaostatus", 0);
		server.config.put("idcardCheck", 1);
	}

	@Test
	public void noticeShowsAfterLoginWhenTheServerAsks() {
		server.config.put("gonggaostatus", 1);
		oneClickLogin(newPhone());
		NoticeDialog notice = dialog(login, NoticeDialog.class);
		assertNotNull("no notice", notice);
		WebView page = (WebView) view(notice, "web_view");
		// The notice page is the one whose URL ends with the notice action; while it shows,
		// neither the real-name form nor the login dialog is up.
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("&ac=notice"));
		assertNull(dialog(main, IdentityAuthDialog.class));
		assertNull(dialog(login, LoginDialog.class));
		// A second notice shown with true stays hidden after layout.
		NoticeDialog hidden = new NoticeDialog();
		hidden.show(login, true);
		runFor(200);
		assertFalse(hidden.getDialog().isShowing());
		// Closing the notice finishes the login activity.
		click(notice, "iv_dismiss");
		assertNull(dialog(login, NoticeDialog.class));
		assertTrue(login.isFinishing());
	}

	@Test
	public void realNameFormTakesAValidIdCard() {
		String phone = newPhone();
		oneClickLogin(phone);
		IdentityAuthDialog form = dialog(main, IdentityAuthDialog.class);
		assertNotNull("no real-name form", form);
		// Each click on the icon toggles the stored close-notice flag.
		click(form, "iv_is_notice");
		assertTrue(SpModel.isCloseIdentityAuthNotice(main));
		click(form, "iv_is_notice");
		assertFalse(SpModel.isCloseIdentityAuthNotice(main));
		int asked = server.requests("binIdCard").size();
		String card = idCard("19900101");
		type(form, "et_name", "Zhang San");
		// Replaces the check character with another (a '7' ending becomes '1'), so only the check
		// fails.
		type(form, "et_id_number", card.substring(0, 17) + (card.endsWith("1") ? "2" : "1"));
		click(form, "btn_identity_auth");
		assertEquals(string("game_sdk_win_account_sfzinfo"), toast());
		// A valid number with an empty name is refused on the device; the binIdCard count below
		// shows no request was sent.
		type(form, "et_name", "");
		type(form, "et_id_number", card);
		click(form, "btn_identity_auth");
		assertEquals(string("game_sdk_win_account_realname"), toast());
		assertEquals(asked, server.requests("binIdCard").size());
		type(form, "et_name", "Zhang San");
		click(form, "btn_identity_auth");
		assertEquals(string("game_sdk_win_shiming_success"), toast());
		assertNull(dialog(main, IdentityAuthDialog.class));
		// Only the complete form is sent; the server keeps the number and ISSHIMING becomes 1.
		assertEquals(card, server.account(phone).idcard);
		assertEquals(1, GMcenter.getConfigInfo().getISSHIMING());
	}

	@Test
	public void phoneBindTipLeadsToBindingAPhone() {
		// idcardCheck 0 keeps the real-name form away, so the phone-bind tip is the window that
		// shows.
		server.config.put("idcardCheck", 0);
		startApp();
		LoginDialog d = openLogin();
		click(d, "ll_visitor_login");
		runFor(1000);
		LoginTipDialog tip = dialog(main, LoginTipDialog.class);
		assertNotNull("no phone-bind tip", tip);
		assertNull(dialog(main, IdentityAuthDialog.class));
		click(tip, "btn_bind_tel");
		BindTelDialog bind = dialog(main, BindTelDialog.class);
		assertNotNull("no bind window", bind);
		String phone = newPhone();
		type(bind, "et_tel", phone);
		click(bind, "btn_send_code");
		// The code is read from the server right after the send tap, with no wait.
		type(bind, "et_identifying_code", server.lastCode(phone));
		click(bind, "btn_next");
		assertEquals(phone, server.account(phone).phone);
		assertEquals(1, GMcenter.getConfigInfo().getISCHECK());
		assertNull(dialog(main, BindTelDialog.class));
	}

	@Test
	public void phoneBindTipStaysAwayWhenTickedUntilLogout() {
		server.config.put("idcardCheck", 0);
		startApp();
		click(openLogin(), "ll_visitor_login");
		runFor(1000);
		LoginTipDialog tip = dialog(main, LoginTipDialog.class);
		click(tip, "iv_is_notice");
		click(tip, "iv_dismiss");
		assertNull(dialog(main, LoginTipDialog.class));

		// Counting login requests shows each reopening really logged in, so the tip's absence
		// comes from the ticked box and not from a missed login.
		int logins = server.requests("login").size();
		openLogin();
		runFor(4000);
		assertEquals(logins + 1, server.requests("login").size());
		assertNull(dialog(main, LoginTipDialog.class));

		// Logging out clears the choice: the next login shows the tip again.
		StatServies.loginOut();
		runFor(500);
		openLogin();
		runFor(4000);
		assertEquals(logins + 2, server.requests("login").size());
		assertNotNull(dialog(main, LoginTipDialog.class));
	}
}
