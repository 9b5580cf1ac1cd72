/*
 * Covers account login from the first page. logIn creates a server account, starts the app and
 * fills the account form. The tests check the script handed to the game, the saved session,
 * auto-login on the next start and its cancel, the window surviving recreation, the refusal of
 * empty or wrong input, and a server switch that closes login. Server requests are counted before
 * and after a step to prove whether that step reached the server.
 */
package cross;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.window.LoginDialog;

import org.junit.Test;

import eldetia.game.browser.ConchJNI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginJobTest extends SignInSteps {

	/** Logs in through the first page's account login; returns the login window's activity. */
	private Activity logIn(String name, String pwd) throws Exception {
		newAccount(name, pwd);
		startApp();
		LoginDialog dialog = openLogin();
		click(dialog, "ll_account_login");
		type(dialog, "et_account", name);
		type(dialog, "et_password", pwd);
		click(dialog, "btn_login");
		// Returns the harness's login activity so callers can read the values SpModel saved under
		// it.
		return login;
	}

	@Test
	public void accountLoginHandsUidAndSessionToTheGame() throws Exception {
		Activity login = logIn("login_alice", "secret1");
		String script = loginScript();
		String session = SpModel.getSessionId(login);
		int uid = server.account("login_alice").uid;
		assertEquals("StatServies.platLoginSucc('" + uid + "','','" + session + "','0')", script);
		// The session handed to the game is 32 characters long, and the uid and login state held
		// by GMcenter match the server account.
		assertEquals(32, session.length());
		assertEquals(uid, main.gMcenter.getUid());
		assertEquals(1, main.gMcenter.getIsLogin());
		assertEquals("login_alice", SpModel.getUserName(login));
		assertTrue(login.isFinishing());
		assertTrue(floatBallShown());
	}

	@Test
	public void autoLoginUsesTheSavedSessionAndPassword() throws Exception {
		logIn("login_auto", "secret2");
		String first = loginScript();
		// The game starts again: the saved session and password log in by themselves.
		startServer();
		startApp();
		LoginDialog dialog = openLogin();
		assertEquals(View.VISIBLE, view(dialog, "ll_auto_login").getVisibility());
		assertTrue(((TextView) view(dialog, "tv_login_name")).getText().toString().startsWith("login_auto"));
		assertTrue(ConchJNI.scripts.isEmpty());
		runFor(3500);
		String again = loginScript();
		assertTrue(again.startsWith("StatServies.platLoginSucc('" + server.account("login_auto").uid + "'"));
		assertFalse(again.equals(first));
		// The auto-login request carries the saved password in its JSON params, checked here as a
		// raw substring.
		assertTrue(server.requests("login").get(server.requests("login").size() - 1).get("params").contains("\"password\":\"secret2\""));

		// Closed during the countdown, the window logs in no more.
		int logins = server.requests("login").size();
		startServer();
		startApp();
		click(openLogin(), "iv_dismiss");
		runFor(3500);
		assertEquals(logins, server.requests("login").size());
	}

	@Test
	public void loginWindowComesBackWhenTheSystemRecreatesIt() throws Exception {
		newAccount("login_turn", "secret4");
		startApp();
		click(openLogin(), "ll_account_login");
		recreate();
		// After recreate there must be exactly one fragment, so the restored dialog was not shown
		// a second time beside a new one.
		assertEquals(1, login.getFragmentManager().getFragments().size()); // the restored window alone
		typeLogin(dialog(login, LoginDialog.class), "login_turn", "secret4");
		assertTrue(loginScript().startsWith("StatServies.platLoginSucc('" + server.account("login_turn").uid + "'"));
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
		newAccount("login_bob", "secret3");
		startApp();
		LoginDialog dialog = openLogin();
		click(dialog, "ll_account_login");
		int sent = server.requests("login").size();
		type(dialog, "et_account", "login_bob");
		// A filled account with an empty password, and the reverse, both stop at the same toast
		// before any request is sent. Only the wrong password reaches the server, adding one login
		// request and leaving no session, no script and no ball.
		click(dialog, "btn_login");
		assertToast("game_sdk_win_account_loginerrorinfo");
		type(dialog, "et_account", "");
		type(dialog, "et_password", "secret3");
		click(dialog, "btn_login");
		assertToast("game_sdk_win_account_loginerrorinfo");
		assertEquals(sent, server.requests("login").size());

		type(dialog, "et_account", "login_bob");
		type(dialog, "et_password", "wrong3");
		click(dialog, "btn_login");
		assertToast("game_sdk_win_login_fail");
		assertEquals(sent + 1, server.requests("login").size());
		assertTrue(ConchJNI.scripts.isEmpty());
		assertEquals("", SpModel.getSessionId(login));
		assertNotNull(dialog(login, LoginDialog.class));
		assertEquals(View.VISIBLE, view(dialog, "rl_common_login").getVisibility());
		assertFalse(floatBallShown());
	}

	@Test
	public void loginClosedByTheServerOpensNoLoginWindow() {
		server.config.put("closelogin", 1);
		try {
			startApp();
			assertEquals(1, GMcenter.getConfigInfo().getCLOSELOGIN());
			// With closelogin set to 1 in the server config, StatServies.createAccount is expected
			// to show the closed-login toast and not start LoginActivity.
			StatServies.createAccount("");
			runFor(300);
			assertToast("game_sdk_win_account_closelogin");
			Intent next = shadowOf(main).getNextStartedActivity();
			assertFalse(next.getComponent() != null && next.getComponent().getClassName().equals(LoginActivity.class.getName()));
		} finally {
			server.config.put("closelogin", 0);
		}
	}
}
