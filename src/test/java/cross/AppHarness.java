package cross;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.util.ApiAsyncTask;
import com.belnedor.sdk.util.FloatViewService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import eldetia.game.browser.ConchJNI;
import sdkapi.SdkServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app from its start against the SDK server stand-in, as the engine and a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	protected static SdkServer server;
	protected MainActivity main;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = SdkServer.start().useAsProxy();
		}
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
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> MainActivity.sdkReady);
		return main;
	}

	/** Lets the main looper run for the given time, and the SDK's server requests to their answers. */
	protected static void runFor(long millis) {
		for (long t = 0; t < millis || requestsRunning() && t < millis + 10000; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean requestsRunning() {
		try {
			Field field = ApiAsyncTask.class.getDeclaredField("EXECUTOR");
			field.setAccessible(true);
			return ((ThreadPoolExecutor) field.get(null)).getActiveCount() > 0;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	protected static void waitUntil(BooleanSupplier done) {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			runFor(50);
		}
		assertTrue("condition not reached", done.getAsBoolean());
	}

	/** Starts the activity that the given one asked for, as the system would. */
	protected static <T extends Activity> T launchNext(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Intents for other apps (settings, browser, permission request) are the system's to answer.
		while (intent != null && (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName()))) {
			intent = shadowOf(from).getNextStartedActivity();
		}
		assertTrue("no " + type.getSimpleName() + " started", intent != null);
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		runFor(200);
		return controller.get();
	}

	/** The shown dialog fragment of the given class, or null. */
	@SuppressWarnings("unchecked")
	protected static <T extends DialogFragment> T dialog(Activity activity, Class<T> type) {
		activity.getFragmentManager().executePendingTransactions();
		for (Fragment fragment : activity.getFragmentManager().getFragments()) {
			if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null
					&& ((DialogFragment) fragment).getDialog().isShowing()) {
				return (T) fragment;
			}
		}
		return null;
	}

	protected static View view(DialogFragment dialog, String id) {
		return dialog.getDialog().findViewById(MResource.getIdById(dialog.getActivity(), id));
	}

	protected static void type(DialogFragment dialog, String id, String text) {
		((TextView) view(dialog, id)).setText(text);
	}

	protected static void click(DialogFragment dialog, String id) {
		assertTrue(id + " not clickable", view(dialog, id).performClick());
		runFor(500);
	}
}
