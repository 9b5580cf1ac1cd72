/*
 * Drives the one-click phone login end to end: the token check with the server, the login script
 * handed to the game, the saved user name and password, and the closing of the login activity. It
 * then covers the window that lets a one-click account set a password on its next password login.
 * It also covers the fallback when the SIM has no number or the user refuses, and the case where
 * the server has login closed. Every test starts from SignInSteps helpers, and each later step
 * reads the shared fake server and the game's script list.
 */
package cross;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.window.JGNoPwdSetPasswordDialog;
import com.belnedor.sdk.window.JVerAttentionDialog;
import com.belnedor.sdk.window.LoginDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

import eldetia.game.browser.ConchJNI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class OneClickLoginJobTest extends SignInSteps {

	@Test
	public void oneClickLoginHandsTheUserToTheGame() {
		String phone = newPhone();
		oneClickLogin(phone);
		List<Map<String, String>> verify = server.requests("loginTokenVerify");
		// The verify request's params must carry a token made of "jv-" followed by the phone
		// number.
		assertTrue(verify.get(verify.size() - 1).get("params").contains("\"token\":\"jv-" + phone + "\""));
		sdkapi.SdkServer.Account a = server.account(phone);
		// The first script must carry the account's uid and the session id. For example, uid 42
		// and session abc give StatServies.platLoginSucc('42','','abc','0').
		assertEquals(String.format("StatServies.platLoginSucc('%d','','%s','0')", a.uid, main.gMcenter.getSid()),
				ConchJNI.scripts.get(0));
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LayaBox")) {
			assertFalse(item.msg.contains(main.gMcenter.getSid())); // the session stays out of the log
		}
		assertEquals(phone, SpModel.getUserName(main));
		assertEquals(a.password, SpModel.getPassword(main));
		assertTrue(login.isFinishing());
	}

	@Test
	public void setsAPasswordAfterOneClickLogin() {
		String phone = newPhone();
		oneClickLogin(phone);
		StatServies.loginOut();
		runFor(500);
		LoginDialog d = openLogin();
		typeLogin(d, phone, "guess12");
		// A one-click account has no password of its own, so typing any password ("guess12" here)
		// opens the set-password window instead of logging in.
		JGNoPwdSetPasswordDialog set = dialog(login, JGNoPwdSetPasswordDialog.class);
		assertNotNull("no set-password window", set);
		type(set, "et_password", "chosen12");
		click(set, "btn_set_password");
		runFor(500);
		assertEquals("chosen12", server.account(phone).password);
		d = dialog(login, LoginDialog.class);
		assertNotNull("no login window after setting the password", d);
		ConchJNI.scripts.clear();
		typeLogin(d, phone, "chosen12");
		// Only the login with the newly chosen password may start the game, so the first script
		// must be platLoginSucc for this account's uid.
		assertTrue(ConchJNI.scripts.toString(), ConchJNI.scripts.get(0).startsWith("StatServies.platLoginSucc('" + server.account(phone).uid));
	}

	@Test
	public void oneClickLoginFallsBackWithoutANumberOrWhenRefused() {
		// A SIM with no number, and the refusal (negative button) of the alert, must both lead to
		// the attention window.
		simWithNumber(null);
		startApp();
		LoginDialog d = openLogin();
		click(d, "ll_phone_login");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		runFor(200);
		JVerAttentionDialog attention = dialog(login, JVerAttentionDialog.class);
		assertNotNull("no attention window", attention);

		String phone = newPhone();
		simWithNumber(phone);
		// The server's closelogin flag is set only for this block and is reset in finally, because
		// the server config is shared by the later tests.
		server.config.put("closelogin", 1);
		try {
			userPause();
			click(attention, "iv_back");
			assertTrue(login.isFinishing());
			// Going back finishes this login activity, and the test continues in the next
			// LoginActivity that the main activity starts.
			d = dialog(launchNext(main, LoginActivity.class), LoginDialog.class);
			click(d, "ll_Jver_login");
			runFor(500);
		} finally {
			server.config.put("closelogin", 0);
		}
		// With login closed, the Jver login fails: the fail toast shows, the common login layout
		// is visible again, no account is made and no script reaches the game.
		assertEquals(string("game_sdk_win_login_fail"), toast());
		assertEquals(View.VISIBLE, view(d, "rl_common_login").getVisibility());
		assertNull(server.account(phone));
		assertTrue(ConchJNI.scripts.isEmpty());
	}

	@Test
	public void setPasswordWindowAsksForAPasswordAndCanGoBack() {
		String phone = newPhone();
		oneClickLogin(phone);
		StatServies.loginOut();
		runFor(500);
		typeLogin(openLogin(), phone, "guess12");
		JGNoPwdSetPasswordDialog set = dialog(login, JGNoPwdSetPasswordDialog.class);
		String password = server.account(phone).password;
		click(set, "btn_set_password");
		// Tapping set without typing a password gives the please-input toast and leaves the
		// account untouched.
		assertEquals(string("game_sdk_set_pwd_plz_input"), toast());
		click(set, "iv_dismiss");
		// Dismissing goes back to the login window, and the server password stays what one-click
		// login gave it.
		assertNull(dialog(login, JGNoPwdSetPasswordDialog.class));
		assertNotNull(dialog(login, LoginDialog.class));
		assertEquals(password, server.account(phone).password);
	}
}
