/*
 * Base for Robolectric tests that drive the whole app. Each test starts from cleared static state.
 * startServer creates one shared SdkServer per JVM, registered through useAsProxy, and nulls the
 * GMcenter, FloatView and MainActivity statics by reflection. startApp launches MainActivity and
 * waits for the SDK init. The helpers then advance time with runFor, wait with waitUntil, launch
 * the activities the app asks for, and find, type into and click views by resource name. runFor
 * mixes virtual looper time with real sleeps because server answers arrive on ApiAsyncTask's
 * thread pool.
 */
package cross;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnedor.sdk.LoginActivity;
import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.FloatViewService;
import com.belnedor.sdk.window.LoginDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import eldetia.game.browser.ConchJNI;
import sdkapi.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app from its start against the SDK server stand-in, as the engine and a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	/**
	 * Seeded from the last six digits of the clock and counted up, so names and numbers differ
	 * between runs against the same server. For example, seed 1234567 gives the next phone
	 * 13901234568.
	 */
	private static final AtomicInteger numbers = new AtomicInteger(1000000 + (int) (System.currentTimeMillis() % 1000000));
	/**
	 * Static, so accounts and settings made by one test remain on the server for the next.
	 */
	protected static SdkServer server;
	protected MainActivity main;
	/** The login window's activity that openLogin opened last. */
	protected LoginActivity login;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = SdkServer.start().useAsProxy();
		}
		// Statics survive from one test to the next, so these are nulled to give each test a new
		// SDK center, config, floating view and activity reference.
		for (String[] f : new String[][] {{"com.belnedor.sdk.center.GMcenter", "mCenter"},
				{"com.belnedor.sdk.center.GMcenter", "configInfo"}, {"com.belnedor.sdk.window.FloatView", "fView"},
				{"cross.MainActivity", "ins"}}) {
			Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		MainActivity.sdkReady = false;
		ConchJNI.scripts.clear();
	}

	/** Starts the launcher activity and waits for the SDK's init result. */
	protected MainActivity startApp() {
		// The system creates the SDK's service and hands its binder to whoever binds it.
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, FloatViewService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, FloatViewService.class), Robolectric.setupService(FloatViewService.class).onBind(intent));
		// setup() runs onCreate through onResume, so all SDK listeners are registered before the
		// wait begins.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> MainActivity.sdkReady);
		return main;
	}

	/** Lets the main looper run for the given time, and the SDK's server requests to their answers. */
	protected static void runFor(long millis) {
		// Example: runFor(200) idles four 50 ms steps. While a request is active it keeps stepping
		// until t reaches 10200. After each pass it runs any remaining ready tasks and repeats
		// while a request is still active.
		long t = 0;
		do {
			for (; t < millis || requestsRunning() && t < millis + 10000; t += 50) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				// The real sleep gives the request threads time to work, since virtual time alone
				// does not move them.
				sleep(5);
			}
			shadowOf(Looper.getMainLooper()).idle();
			sleep(5);
			// an answer handled on the looper may send the next request, so wait until none is left
		} while (requestsRunning() && t < millis + 10000);
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	private static boolean requestsRunning() {
		try {
			// Reads ApiAsyncTask's private EXECUTOR; an active count above zero means a request is
			// still being sent or handled.
			Field field = ApiAsyncTask.class.getDeclaredField("EXECUTOR");
			field.setAccessible(true);
			return ((ThreadPoolExecutor) field.get(null)).getActiveCount() > 0;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	protected static void waitUntil(BooleanSupplier done) {
		// At most 200 rounds of runFor(50), at least 10 s of looper time, before the assertion
		// fails.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			runFor(50);
		}
		assertTrue("condition not reached", done.getAsBoolean());
	}

	/** The next intent the given activity sent to start this activity class, or null; passes over the intents before it. */
	private static Intent nextStart(Activity from, Class<? extends Activity> type) {
		Intent intent = shadowOf(from).peekNextStartedActivity();
		// Intents for other apps (settings, browser, permission request) are the system's to answer.
		while (intent != null && (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName()))) {
			// Drops the non-matching intent so the next peek sees the one after it.
			shadowOf(from).getNextStartedActivity();
			intent = shadowOf(from).peekNextStartedActivity();
		}
		return intent;
	}

	/** Starts the activity that the given one asked for, as the system would. */
	protected static <T extends Activity> T launchNext(Activity from, Class<T> type) {
		Intent intent = nextStart(from, type);
		assertTrue("no " + type.getSimpleName() + " started", intent != null);
		// The matched intent is consumed, so a later launchNext cannot start it again.
		shadowOf(from).getNextStartedActivity();
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		runFor(200);
		return controller.get();
	}

	/** The user's pause between two actions: GMcenter ignores a checkLogin or pay within 500 ms of the last checkLogin. */
	protected static void userPause() {
		try {
			Field center = GMcenter.class.getDeclaredField("mCenter");
			Field clicked = GMcenter.class.getDeclaredField("clickTime");
			center.setAccessible(true);
			clicked.setAccessible(true);
			if (center.get(null) != null) {
				// Sleeps until 600 ms after clickTime, 100 ms beyond the ignored window. For
				// example, a click 200 ms ago gives a 400 ms sleep, and a click 600 ms or more ago
				// gives none. Without a center there is no click time to wait for.
				sleep(Math.max(0, clicked.getLong(center.get(null)) + 600 - System.currentTimeMillis()));
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The game asks for the login, as its script does; the login window opens. */
	protected LoginDialog openLogin() {
		userPause();
		// The SDK answers this call by starting LoginActivity from main, which the wait below
		// detects.
		StatServies.createAccount("");
		runFor(300);
		// The start may come only after a server answer, so the harness polls instead of expecting
		// the intent at once.
		waitUntil(() -> nextStart(main, LoginActivity.class) != null);
		login = launchNext(main, LoginActivity.class);
		LoginDialog d = dialog(login, LoginDialog.class);
		assertNotNull("no login window", d);
		return d;
	}

	/** On the first start the user picks account login; an auto login is cancelled. */
	protected static void toAccountLogin(LoginDialog d) {
		// Which panel is visible depends on whether an account was saved before, so either path
		// leads to the account form.
		if (view(d, "ll_first_login").getVisibility() == View.VISIBLE) {
			click(d, "ll_account_login");
		} else if (view(d, "ll_auto_login").getVisibility() == View.VISIBLE) {
			click(d, "tv_change_account");
		}
	}

	/** Types the account and password in the login window and logs in. */
	protected static void typeLogin(LoginDialog d, String name, String password) {
		toAccountLogin(d);
		type(d, "et_account", name);
		type(d, "et_password", password);
		click(d, "btn_login");
		runFor(1000);
	}

	/** Starts the app and plays as a guest (a visitor account the server makes). */
	protected void loginAsGuest() {
		startApp();
		click(openLogin(), "ll_visitor_login");
		// Finishes once the game has received the login script call, then settles and waits out
		// the click window so the next action is not ignored.
		waitUntil(AppHarness::loggedIn);
		runFor(300);
		userPause();
	}

	/** Whether the game got a login. */
	protected static boolean loggedIn() {
		for (String s : ConchJNI.scripts) {
			// The game learns of a login through a script call recorded in ConchJNI.scripts.
			if (s.startsWith("StatServies.platLoginSucc")) return true;
		}
		return false;
	}

	/** Fetches a page or answer from the server as the app's web view would (through the proxy). */
	protected static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Makes an account on the server, as a register on another device would. */
	protected static void newAccount(String name, String pwd) throws Exception {
		// The account JSON is encoded with SdkServer.encode and URL-encoded into params for the
		// reg action, so the account exists before the app sees it.
		String params = SdkServer.encode(new JSONObject().put("userInfo",
				new JSONObject().put("username", name).put("password", pwd)).toString());
		fetch("http://sdk.test/sdkapi.php?ac=reg&params=" + URLEncoder.encode(params, "UTF-8"));
	}

	/** A name no test has used yet in this JVM. */
	protected static String unique(String prefix) {
		return prefix + numbers.incrementAndGet();
	}

	/** A mobile number no test has used yet in this JVM. */
	protected static String newPhone() {
		return String.format("139%08d", numbers.incrementAndGet());
	}

	/** The text of the SDK's string resource. */
	protected static String string(String name) {
		return MResource.getStringByString(RuntimeEnvironment.getApplication(), name);
	}

	/** The text of the latest toast. */
	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Takes this step with the network down. */
	protected static void offline(Runnable step) {
		String port = System.getProperty("http.proxyPort");
		// Port 1 makes every proxied connection fail; finally restores the port even when the step
		// throws.
		System.setProperty("http.proxyPort", "1");
		try {
			step.run();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	/** Waits a little for the toast, which may follow a server answer, and checks it is the string of this name. */
	protected static void assertToast(String name) {
		// Polls up to 100 rounds of runFor(50) for the toast before the final comparison.
		for (int i = 0; i < 100 && !string(name).equals(toast()); i++) {
			runFor(50);
		}
		assertEquals(string(name), toast());
	}

	/** The shown dialog fragment of the given class, or null. */
	@SuppressWarnings("unchecked")
	protected static <T extends DialogFragment> T dialog(Activity activity, Class<T> type) {
		// Pending transactions run first, so a dialog shown a moment ago is already in the
		// fragment list.
		activity.getFragmentManager().executePendingTransactions();
		for (Fragment fragment : activity.getFragmentManager().getFragments()) {
			// Only a fragment whose dialog exists and is showing counts, so a dismissed dialog
			// yields null.
			if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null
					&& ((DialogFragment) fragment).getDialog().isShowing()) {
				return (T) fragment;
			}
		}
		return null;
	}

	/** The platform web view inside a window's X5 stand-in. */
	protected static android.webkit.WebView web(DialogFragment dialog) {
		// The cast requires the web_view container's first child to be the platform WebView.
		return (android.webkit.WebView) ((ViewGroup) view(dialog, "web_view")).getChildAt(0);
	}

	protected static View view(DialogFragment dialog, String id) {
		// The id is resolved by name through MResource against the dialog's activity.
		return dialog.getDialog().findViewById(MResource.getIdById(dialog.getActivity(), id));
	}

	protected static void type(DialogFragment dialog, String id, String text) {
		((TextView) view(dialog, id)).setText(text);
	}

	protected static void click(DialogFragment dialog, String id) {
		// performClick returns false when no click listener is attached, so the assertion catches
		// taps on inert views.
		assertTrue(id + " not clickable", view(dialog, id).performClick());
		runFor(500);
	}
}
