/*
 * Follows a guest from the login page's visitor button to the guest account the server makes, then
 * through the upgrade to a named account in the user centre, and finally to a second start where
 * the saved guest logs in alone. Each step is checked against the test server's accounts and
 * request counts, and against the SpModel values saved on the device.
 */
package cross;

import android.view.View;

import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.window.FloatView;
import com.belnedor.sdk.window.LoginDialog;
import com.belnedor.sdk.window.MoreActionDialog;
import com.belnedor.sdk.window.TouristUpdateDialog;

import org.junit.Test;

import sdkapi.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class GuestJobTest extends SignInSteps {

	@Test
	public void guestLogsInAndUpgradesToAnAccount() throws Exception {
		// An account named guest_taken exists before the start, so the upgrade can later be
		// refused for a taken name.
		newAccount("guest_taken", "secret1");
		startApp();
		click(openLogin(), "ll_visitor_login");
		String script = loginScript();
		String guestName = SpModel.getVisitorUserName(login);
		SdkServer.Account guest = server.account(guestName);
		assertTrue(guest.guest);
		assertEquals("StatServies.platLoginSucc('" + guest.uid + "','','" + SpModel.getSessionId(login) + "','0')", script);
		assertEquals(guest.password, SpModel.getVisitorPassword(login));
		assertTrue(SpModel.isVisitorLogin(login));
		assertTrue(login.isFinishing());

		// The upgrade is offered in the user centre behind the floating ball.
		assertTrue(floatBallShown());
		FloatView.getInstance(main).findViewById(MResource.getIdById(main, "game_sdk_float_view")).performClick();
		runFor(300);
		click(dialog(main, MoreActionDialog.class), "ll_ma_tourist_update");
		TouristUpdateDialog upgrade = dialog(main, TouristUpdateDialog.class);
		int sent = server.requests("GuestUp").size();
		type(upgrade, "et_account", "guest_up1");
		type(upgrade, "et_password", "secret2");
		type(upgrade, "et_repeat_password", "secret2");
		// The first register tap fails only for the unchecked agreement. After the box is checked,
		// a mismatched repeat password fails next. Neither attempt reaches the server, as the
		// unchanged GuestUp count shows.
		click(upgrade, "btn_register");
		assertToast("game_sdk_agreement_plz_read");
		check(upgrade, "cb_agreement");
		type(upgrade, "et_repeat_password", "secret9");
		click(upgrade, "btn_register");
		assertToast("game_sdk_win_account_passsureinfo");
		assertEquals(sent, server.requests("GuestUp").size());

		type(upgrade, "et_account", "guest_taken");
		type(upgrade, "et_repeat_password", "secret2");
		click(upgrade, "btn_register");
		assertToast("game_sdk_win_register_accountexist");
		assertTrue(server.account(guestName).guest);

		type(upgrade, "et_account", "guest_up1");
		click(upgrade, "btn_register");
		assertToast("game_sdk_win_tourist_account_update_success");
		// The upgrade turns the same server account object into a named one: it is found under the
		// new name, loses the guest flag and takes the new password. The device's saved login then
		// switches from visitor to that name and password.
		assertEquals(guest, server.account("guest_up1"));
		assertFalse(guest.guest);
		assertEquals("secret2", guest.password);
		assertFalse(SpModel.isVisitorLogin(main));
		assertEquals("guest_up1", SpModel.getUserName(main));
		assertEquals("secret2", SpModel.getPassword(main));
		assertNotNull(dialog(main, MoreActionDialog.class));
	}

	@Test
	public void guestComesBackAsTheSameGuest() throws Exception {
		startApp();
		click(openLogin(), "ll_visitor_login");
		String first = loginScript();
		int guests = server.requests("RegGuest").size();
		// The game starts again: the saved guest logs in by itself, with no new guest account.
		startServer();
		startApp();
		LoginDialog dialog = openLogin();
		assertEquals(View.VISIBLE, view(dialog, "ll_auto_login").getVisibility());
		runFor(3500);
		String again = loginScript();
		// The script's text up to the first comma holds the uid, which must match, while the whole
		// script differs because the session is new.
		assertEquals(first.substring(0, first.indexOf(',')), again.substring(0, again.indexOf(',')));
		assertFalse(again.equals(first));
		assertEquals(guests, server.requests("RegGuest").size());
	}
}
