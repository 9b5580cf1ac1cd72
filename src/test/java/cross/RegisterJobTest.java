/*
 * Walks the dialog-based register paths inside LoginActivity from start to finish: account
 * register with the agreement, phone register with an SMS code, one-tap register, and a server
 * with registration closed. Each successful path ends in assertLoggedInAs. It expects the login
 * dialog back, and the game's last script to carry the new account's uid and the saved session id.
 * Server settings a test changes are put back in a finally block.
 */
package cross;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.window.CommonRegisterDialog;
import com.belnedor.sdk.window.LoginDialog;
import com.belnedor.sdk.window.OneRegisterDialog;
import com.belnedor.sdk.window.RegisterAgreementDialog;
import com.belnedor.sdk.window.TelRegisterDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import eldetia.game.browser.ConchJNI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterJobTest extends SignInSteps {

	/** After a register the login window comes back with the new account and logs it in by itself. */
	private void assertLoggedInAs(Activity login, String name) {
		assertNotNull(dialog(login, LoginDialog.class));
		runFor(3500);
		String script = loginScript();
		assertEquals("StatServies.platLoginSucc('" + server.account(name).uid + "','','" + SpModel.getSessionId(login) + "','0')", script);
		assertEquals(name, SpModel.getUserName(login));
	}

	@Test
	public void accountRegisterWithTheAgreementThenLogsIn() throws Exception {
		// With phoneregister 0, the register entry opens CommonRegisterDialog; the phone test
		// below, run with the value restored in finally, gets TelRegisterDialog.
		server.config.put("phoneregister", 0);
		try {
			startApp();
			click(openLogin(), "ll_register");
			CommonRegisterDialog register = dialog(login, CommonRegisterDialog.class);
			click(register, "tv_agreement_text");
			click(dialog(login, RegisterAgreementDialog.class), "iv_back");
			assertNull(dialog(login, RegisterAgreementDialog.class));

			// The reg request count taken before the bad attempts shows they are refused on the
			// device: neither the unticked agreement nor the five-character password sends
			// anything.
			int sent = server.requests("reg").size();
			type(register, "et_account", "reg_carol");
			type(register, "et_password", "secret1");
			type(register, "et_repeat_password", "secret1");
			click(register, "btn_register");
			assertToast("game_sdk_agreement_plz_read");
			check(register, "cb_agreement");
			type(register, "et_password", "12345");
			type(register, "et_repeat_password", "12345");
			click(register, "btn_register");
			assertToast("game_sdk_win_account_passinfo");
			assertEquals(sent, server.requests("reg").size());

			type(register, "et_password", "secret1");
			type(register, "et_repeat_password", "secret1");
			click(register, "btn_register");
			waitUntil(() -> dialog(login, CommonRegisterDialog.class) == null);
			assertEquals("secret1", server.account("reg_carol").password);
			assertLoggedInAs(login, "reg_carol");
		} finally {
			server.config.put("phoneregister", 1);
		}
	}

	@Test
	public void phoneRegisterWithTheSmsCodeThenLogsIn() throws Exception {
		String phone = "13800000101";
		// as on recent Android, the app may not read the SIM's subscriber id
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		startApp();
		click(openLogin(), "ll_register");
		// The dialog must survive the activity being recreated, so it is fetched from the new
		// login activity afterwards.
		recreate();
		TelRegisterDialog register = dialog(login, TelRegisterDialog.class);
		type(register, "et_tel", phone);
		click(register, "btn_send_code");
		waitUntil(() -> server.lastCode(phone) != null);
		String code = server.lastCode(phone);
		check(register, "cb_agreement");
		type(register, "et_password", "secret2");
		// Types a code sure to differ from the one sent, so the register fails with the code-error
		// message.
		type(register, "et_identifying_code", code.equals("000000") ? "111111" : "000000");
		click(register, "btn_register");
		assertToast("game_sdk_win_account_codeerr");
		// A wrong code leaves no account for the phone.
		assertNull(server.account(phone));

		type(register, "et_identifying_code", code);
		click(register, "btn_register");
		waitUntil(() -> dialog(login, TelRegisterDialog.class) == null);
		assertEquals(phone, server.account(phone).phone);
		assertLoggedInAs(login, phone);
	}

	@Test
	public void oneTapRegisterThenLogsIn() {
		startApp();
		click(openLogin(), "ll_account_login");
		// The login dialog is dismissed so the one-tap dialog is the only one shown.
		dialog(login, LoginDialog.class).dismissDialog();
		new OneRegisterDialog(main.gMcenter.getLoginListener(), GMcenter.getConfigInfo()).showDialog(login.getFragmentManager());
		runFor(200);
		recreate();
		OneRegisterDialog register = dialog(login, OneRegisterDialog.class);
		String name = ((TextView) view(register, "et_user_name")).getText().toString();
		type(register, "et_password", "secret3");
		userPause(); // the user types
		click(register, "btn_register");
		// Success finishes the login activity instead of returning to the dialog; the next
		// LoginActivity started from main shows the new account.
		waitUntil(login::isFinishing);
		assertEquals("secret3", server.account(name).password);
		// The login window comes back with the new account filled in.
		Activity again = launchNext(main, LoginActivity.class);
		LoginDialog dialog = dialog(again, LoginDialog.class);
		assertEquals(name, ((TextView) view(dialog, "et_account")).getText().toString());
		click(dialog, "btn_login");
		assertTrue(loginScript().startsWith("StatServies.platLoginSucc('" + server.account(name).uid + "'"));
	}

	@Test
	public void registerClosedByTheServerKeepsTheLoginWindow() {
		server.config.put("closereg", 1);
		try {
			startApp();
			click(openLogin(), "ll_register");
			assertToast("game_sdk_win_account_closereg");
			assertNull(dialog(login, TelRegisterDialog.class));
			assertNotNull(dialog(login, LoginDialog.class));
			assertFalse(login.isFinishing());
			// No script reached the game, so nobody was logged in.
			assertTrue(ConchJNI.scripts.isEmpty());
		} finally {
			server.config.put("closereg", 0);
		}
	}
}
