package cross;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.window.FloatView;
import com.belnedor.sdk.window.LoginDialog;
import com.belnedor.sdk.window.MoreActionDialog;
import com.belnedor.sdk.center.MResource;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import eldetia.game.browser.ConchJNI;
import sdkapi.SdkServer;

/** The harness with a logged-in start, for the floating ball, user centre and device info jobs. */
public abstract class CentreHarness extends AppHarness {
	private static int next;

	@Before
	public void resetCancelArea() throws Exception {
		Field f = Class.forName("com.belnedor.sdk.window.FloatCancelView").getDeclaredField("fView");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** A fresh account name for this JVM's server. */
	protected static String unique(String prefix) {
		return prefix + System.nanoTime() % 100000 + (next++);
	}

	/** Fetches a page or answer from the server as the app's web view would (through the proxy). */
	protected static String fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Makes an account on the server, as a registration would. */
	protected static void newAccount(String name, String pwd) throws Exception {
		String params = SdkServer.encode(new JSONObject().put("userInfo",
				new JSONObject().put("username", name).put("password", pwd)).toString());
		fetch("http://sdk.test/sdkapi.php?ac=reg&params=" + URLEncoder.encode(params, "UTF-8"));
	}

	/** Starts the app and logs in with a new account. */
	protected String login(String prefix) throws Exception {
		startApp();
		return signIn(prefix);
	}

	/** The game asks for the login, and the user logs in with a new account. */
	protected String signIn(String prefix) throws Exception {
		String name = unique(prefix);
		newAccount(name, "pw123456");
		StatServies.createAccount("");
		runFor(200);
		LoginDialog d = dialog(launchNext(main, LoginActivity.class), LoginDialog.class);
		if (view(d, "ll_first_login").getVisibility() == View.VISIBLE) {
			click(d, "ll_account_login");
		}
		type(d, "et_account", name);
		type(d, "et_password", "pw123456");
		click(d, "btn_login");
		waitUntil(() -> ConchJNI.scripts.toString().contains("platLoginSucc"));
		runFor(300);
		return name;
	}

	/** Starts the app and plays as a visitor (a guest account the server makes). */
	protected void visitorLogin() {
		startApp();
		StatServies.createAccount("");
		runFor(200);
		click(dialog(launchNext(main, LoginActivity.class), LoginDialog.class), "ll_visitor_login");
		waitUntil(() -> ConchJNI.scripts.toString().contains("platLoginSucc"));
		runFor(300);
	}

	/** Taps the floating ball, which opens the user centre. */
	protected MoreActionDialog openCentre() throws Exception {
		FloatView ball = ball();
		long t = SystemClock.uptimeMillis();
		ball.onTouch(ball, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		ball.onTouch(ball, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 200, 0));
		ball.findViewById(MResource.getIdById(main, "game_sdk_float_view")).performClick();
		runFor(300);
		return dialog(main, MoreActionDialog.class);
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String string(String name) {
		return MResource.getStringByString(RuntimeEnvironment.getApplication(), name);
	}

	protected static FloatView ball() throws Exception {
		Field f = FloatView.class.getDeclaredField("fView");
		f.setAccessible(true);
		return (FloatView) f.get(null);
	}
}
