/*
 * Base class for tests that need a logged-in user: login starts the app and signs in a fresh
 * account, signIn waits for the harness to report the login and lets queued work run, and
 * openCentre taps the floating ball to reach the user centre. The ball and the cancel area are
 * static singletons read or cleared by reflection. Clearing the cancel area before each test keeps
 * one test's view from leaking into the next.
 */
package cross;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.belnedor.sdk.window.FloatView;
import com.belnedor.sdk.window.MoreActionDialog;
import com.belnedor.sdk.center.MResource;

import java.lang.reflect.Field;

import org.junit.Before;

/** The harness with a logged-in start, for the floating ball, user centre and device info jobs. */
public abstract class CentreHarness extends AppHarness {

	@Before
	public void resetCancelArea() throws Exception {
		Field f = Class.forName("com.belnedor.sdk.window.FloatCancelView").getDeclaredField("fView");
		f.setAccessible(true);
		f.set(null, null);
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
		typeLogin(openLogin(), name, "pw123456");
		waitUntil(AppHarness::loggedIn);
		runFor(300);
		return name;
	}

	/** Taps the floating ball, which opens the user centre. */
	protected MoreActionDialog openCentre() throws Exception {
		FloatView ball = ball();
		long t = SystemClock.uptimeMillis();
		// A DOWN and an UP at the same point count as a tap, not a drag, so the following click on
		// the icon opens the centre; FloatBallJobTest shows that a drag blocks it.
		ball.onTouch(ball, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		ball.onTouch(ball, MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 200, 0));
		ball.findViewById(MResource.getIdById(main, "game_sdk_float_view")).performClick();
		runFor(300);
		return dialog(main, MoreActionDialog.class);
	}

	protected static FloatView ball() throws Exception {
		Field f = FloatView.class.getDeclaredField("fView");
		f.setAccessible(true);
		return (FloatView) f.get(null);
	}
}
