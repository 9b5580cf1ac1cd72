/*
 * Covers the forgot-password path for an account made by one-click login. A phone code plus a new
 * password resets the account on the server, after which a normal login with that password starts
 * the game. It also checks the refusals: an unbound phone, passwords that differ, and a wrong
 * code. Both tests begin with forgotPassword, which leaves a logged-out user on the find-password
 * window with the fake server holding the account and its last sent code.
 */
package cross;

import com.belnedor.sdk.window.FindPasswordDialog;
import com.belnedor.sdk.window.LoginDialog;
import com.belnedor.sdk.window.ResetPasswordDialog;

import org.junit.Test;

import eldetia.game.browser.ConchJNI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PasswordJobTest extends SignInSteps {

	/** One-click login on this device, logout, then the login window's "forgot password". */
	private FindPasswordDialog forgotPassword(String phone) {
		oneClickLogin(phone);
		StatServies.loginOut();
		runFor(500);
		LoginDialog d = openLogin();
		toAccountLogin(d);
		click(d, "tv_forget_password");
		FindPasswordDialog find = dialog(login, FindPasswordDialog.class);
		assertNotNull("no find-password window", find);
		return find;
	}

	@Test
	public void resetsThePasswordWithAPhoneCodeAndLogsInWithIt() {
		String phone = newPhone();
		FindPasswordDialog find = forgotPassword(phone);
		type(find, "et_bind_user", phone);
		type(find, "et_bind_address", phone);
		click(find, "btn_next");
		// The reset window must still be found after the activity is recreated, so the flow
		// survives a configuration change.
		recreate();
		ResetPasswordDialog reset = dialog(login, ResetPasswordDialog.class);
		assertNotNull("no reset window", reset);
		// The code typed is the last one the fake server sent to this phone, so it is always the
		// right one.
		type(reset, "et_identifying_code", server.lastCode(phone));
		type(reset, "et_password", "reset123");
		type(reset, "et_repeat_password", "reset123");
		click(reset, "btn_save");
		assertEquals("reset123", server.account(phone).password);
		LoginDialog d = dialog(login, LoginDialog.class);
		assertNotNull("no login window after the reset", d);
		ConchJNI.scripts.clear();
		typeLogin(d, phone, "reset123");
		assertTrue(ConchJNI.scripts.toString(),
				ConchJNI.scripts.get(0).startsWith("StatServies.platLoginSucc('" + server.account(phone).uid + "'"));
	}

	@Test
	public void refusesAnUnboundPhoneAWrongCodeAndUnequalPasswords() {
		String phone = newPhone();
		FindPasswordDialog find = forgotPassword(phone);
		type(find, "et_bind_user", phone);
		// A different new phone was never bound to this account, so next gives the phonenobind
		// toast and opens no reset window.
		type(find, "et_bind_address", newPhone());
		click(find, "btn_next");
		assertEquals(string("game_sdk_win_account_phonenobind"), toast());
		assertNull(dialog(login, ResetPasswordDialog.class));

		type(find, "et_bind_address", phone);
		click(find, "btn_next");
		ResetPasswordDialog reset = dialog(login, ResetPasswordDialog.class);
		String oldPassword = server.account(phone).password;
		// A code is picked that can never equal the real one: if the sent code is 000000 the test
		// types 111111, otherwise it types 000000.
		type(reset, "et_identifying_code", "000000".equals(server.lastCode(phone)) ? "111111" : "000000");
		type(reset, "et_password", "reset123");
		type(reset, "et_repeat_password", "reset124");
		click(reset, "btn_save");
		// Unequal passwords (reset123 against reset124) are refused with passsureinfo before the
		// wrong code comes into play.
		assertEquals(string("game_sdk_win_account_passsureinfo"), toast());
		type(reset, "et_repeat_password", "reset123");
		click(reset, "btn_save");
		// Once the passwords match, the wrong code gives reseterr, the server password is
		// unchanged and the reset window stays open.
		assertEquals(string("game_sdk_win_pass_reseterr"), toast());
		assertEquals(oldPassword, server.account(phone).password);
		assertNotNull(dialog(login, ResetPasswordDialog.class));
	}
}
