/*
 * Checks the app's version check against the test SDK server. With no newer version, the app asks
 * once at startup and once more on account creation, and it shows no dialog. With a newer version,
 * the update flag is set and sdkReady stays false. An update dialog then appears on the main
 * looper, and its positive button opens the server's download link. The @After method puts the
 * server's latest version and the static mIsUpdate flag back, so no test sees another's state.
 */
package cross;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.belnedor.sdk.util.FloatViewService;
import com.belnedor.sdk.util.UpdateUtil;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateJobTest extends AppHarness {

	@After
	public void noUpdate() {
		server.latestVersion = 0;
		// mIsUpdate is static, so without this reset a true value set by
		// newerVersionIsOfferedAndInitWaits would outlive that test.
		ReflectionHelpers.setStaticField(UpdateUtil.class, "mIsUpdate", false);
	}

	@Test
	public void withNoNewerVersionInitGoesOn() {
		// Counts are taken relative to the log size before startApp, so the assertions hold
		// whatever the server logged earlier; the new request is at index before.
		int before = server.requests("versionUpdate").size();
		startApp();
		List<Map<String, String>> asked = server.requests("versionUpdate");
		assertEquals(before + 1, asked.size());
		assertEquals("0", asked.get(before).get("version"));
		// The login check asks once more, through UpdateManager.
		StatServies.createAccount("");
		// Waits for exactly two requests from this test in all: one from startup and one from the
		// login check.
		waitUntil(() -> server.requests("versionUpdate").size() == before + 2);
		assertFalse(UpdateUtil.isUpdate());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void newerVersionIsOfferedAndInitWaits() {
		server.latestVersion = 7;
		// As startApp, without waiting for the init result the update holds back.
		Application app = RuntimeEnvironment.getApplication();
		Intent service = new Intent(app, FloatViewService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
				new ComponentName(app, FloatViewService.class), Robolectric.setupService(FloatViewService.class).onBind(service));
		// Builds MainActivity directly instead of calling startApp, because startApp would wait
		// for an init result that is held back while the update is offered.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Lets 1500 ms pass after the dialog appears, so sdkReady still being false shows that
		// init waits, not just that it had not finished yet.
		runFor(1500);
		assertTrue(UpdateUtil.isUpdate());
		assertFalse(MainActivity.sdkReady);

		AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		assertEquals("版本更新", shadowOf(offer).getTitle().toString());
		assertSame(Looper.getMainLooper(), offer.getWindow().getDecorView().getHandler().getLooper()); // shown on the main thread
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent view = shadowOf(main).getNextStartedActivity();
		// Other activities may have been started before, so this skips to the first ACTION_VIEW
		// intent; if there is none, view ends up null and the assertion below throws
		// NullPointerException.
		while (view != null && !Intent.ACTION_VIEW.equals(view.getAction())) {
			view = shadowOf(main).getNextStartedActivity();
		}
		assertEquals("http://sdkapi.example/download/game-7.apk", view.getDataString());
	}
}
