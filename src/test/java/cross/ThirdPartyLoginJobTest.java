package cross;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.util.MD5;
import com.belnedor.sdk.window.LoginDialog;

import org.junit.Test;

import eldetia.game.browser.ConchJNI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ThirdPartyLoginJobTest extends SignInSteps {

	@Test
	public void thirdPartyResultLogsTheUserIn() {
		startApp();
		toAccountLogin(openLogin());
		String userId = "wx" + newPhone() + "x";
		Intent data = new Intent().putExtra("action", "onComplete").putExtra("uid", userId);
		userPause();
		shadowOf(main).callOnActivityResult(1000, Activity.RESULT_OK, data);
		runFor(200);
		login = launchNext(main, LoginActivity.class);
		LoginDialog d = dialog(login, LoginDialog.class);
		assertEquals(View.VISIBLE, view(d, "ll_auto_login").getVisibility());
		runFor(4000);
		String name = "wx_" + userId.substring(0, 12);
		assertEquals(MD5.toMd5(userId.getBytes()).substring(0, 12), server.account(name).password);
		assertTrue(ConchJNI.scripts.toString(),
				ConchJNI.scripts.get(0).startsWith("StatServies.platLoginSucc('" + server.account(name).uid + "'"));
		assertEquals("4", SpModel.getLoginType(main));
	}

	@Test
	public void cancelledOrFailedResultAsksForTheLoginAgain() {
		startApp();
		toAccountLogin(openLogin());
		int before = server.requests("wxlogin").size();
		userPause();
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
		assertEquals(before, server.requests("wxlogin").size());
		assertTrue(ConchJNI.scripts.isEmpty());
		assertEquals("", SpModel.getSessionId(main));
	}
}
