/*
 * Checks the WeChat login button, which hands sign-in to a separate helper app and waits for its
 * activity result. A complete answer creates a wx_ account on the server and logs the game in. A
 * cancelled or failed answer returns to the login window with no server request and no session.
 */
package cross;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.util.MD5;
import com.belnedor.sdk.window.LoginDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import eldetia.game.browser.ConchJNI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ThirdPartyLoginJobTest extends SignInSteps {

	@Test
	public void weChatButtonLogsTheUserInWithTheSignInAppsAnswer() {
		server.config.put("weixinlogin", 1);
		// Both the WeChat package and the helper package are installed, so the button starts the
		// helper instead of saving its installer.
		for (String app : new String[] {"com.tencent.mm", "com.cy.sdk.iwanhudong"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = app;
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		}
		try {
			startApp();
			LoginDialog d = openLogin();
			toAccountLogin(d);
			click(d, "ll_wechat_login");
			ShadowActivity.IntentForResult ask = shadowOf(login).getNextStartedActivityForResult();
			assertEquals("com.cy.sdk.iwanhudong", ask.intent.getComponent().getPackageName());
			// A progress dialog shows while the answer is awaited; it must be gone once the result
			// is handled.
			assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			// the sign-in app answers with the user's 28-character id
			String userId = ("wx" + newPhone() + "abcdefghijklmnopqrstu").substring(0, 28);
			userPause();
			shadowOf(login).receiveResult(ask.intent, Activity.RESULT_OK,
					new Intent().putExtra("action", "onComplete").putExtra("uid", userId));
			runFor(200);
			assertTrue(login.isFinishing());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			LoginActivity again = launchNext(main, LoginActivity.class);
			// The relaunched login window shows the auto-login panel and finishes by itself within
			// four seconds.
			assertEquals(View.VISIBLE, view(dialog(again, LoginDialog.class), "ll_auto_login").getVisibility());
			runFor(4000);
			assertTrue(again.isFinishing());
			// The server account is named wx_ plus the id's first 12 characters, and its password
			// is the first 12 characters of MD5.toMd5 of the id.
			String name = "wx_" + userId.substring(0, 12);
			assertEquals(MD5.toMd5(userId.getBytes()).substring(0, 12), server.account(name).password);
			assertTrue(ConchJNI.scripts.toString(),
					ConchJNI.scripts.get(0).startsWith("StatServies.platLoginSucc('" + server.account(name).uid + "'"));
			assertEquals("4", SpModel.getLoginType(main));
		} finally {
			server.config.put("weixinlogin", 0);
		}
	}

	@Test
	public void cancelledOrFailedResultAsksForTheLoginAgain() {
		startApp();
		toAccountLogin(openLogin());
		int before = server.requests("wxlogin").size();
		userPause();
		// The same request code is delivered on main without the helper, first as cancelled and
		// then as an onError answer.
		shadowOf(main).callOnActivityResult(1000, Activity.RESULT_CANCELED, null);
		runFor(600);
		LoginDialog d = dialog(launchNext(main, LoginActivity.class), LoginDialog.class);
		assertEquals(View.VISIBLE, view(d, "rl_common_login").getVisibility());
		userPause();
		shadowOf(main).callOnActivityResult(1000, Activity.RESULT_OK, new Intent().putExtra("action", "onError").putExtra("uid", "x"));
		runFor(600);
		d = dialog(launchNext(main, LoginActivity.class), LoginDialog.class);
		assertEquals(View.VISIBLE, view(d, "rl_common_login").getVisibility());
		runFor(4000);
		// No wxlogin request, no game script and no saved session: neither answer reached the
		// server.
		assertEquals(before, server.requests("wxlogin").size());
		assertTrue(ConchJNI.scripts.isEmpty());
		assertEquals("", SpModel.getSessionId(main));
	}
}
