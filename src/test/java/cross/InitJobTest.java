/*
 * Tests how SDK init ends. launch binds the floating ball service by hand and sets up the game's
 * activity without the harness's wait, and initResult waits for the init listener's log lines and
 * joins them. A server bulletin holds the ready flag until confirmed, an unreachable proxy gives
 * failure 408, and an app id of 0 in meta-data gives failure 1 naming the key. Tests that change
 * server config or proxy settings restore them in finally.
 */
package cross;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.belnedor.sdk.util.FloatViewService;
import com.belnedor.sdk.window.BulletinDialog;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InitJobTest extends AppHarness {

	/** Starts the launcher activity without waiting for the init result. */
	private void launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, FloatViewService.class);
		// Robolectric does not run a real service on bindService, so the shadow is told to hand
		// back the binder of a service set up here.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, FloatViewService.class), Robolectric.setupService(FloatViewService.class).onBind(intent));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** What the app's init listener said, once it said something. */
	private static String initResult() {
		waitUntil(() -> !ShadowLog.getLogsForTag("LayaBox").isEmpty());
		StringBuilder said = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LayaBox")) {
			said.append(item.msg).append('\n');
		}
		return said.toString();
	}

	@Test
	public void bulletinFromTheServerHoldsTheInitUntilConfirmed() {
		server.config.put("content", "Maintenance {tonight}");
		try {
			launch();
			waitUntil(() -> dialog(main, BulletinDialog.class) != null);
			BulletinDialog bulletin = dialog(main, BulletinDialog.class);
			// The braces in the bulletin content are gone from the shown text, so the dialog
			// strips them before display.
			assertEquals("Maintenance tonight", ((TextView) view(bulletin, "tv_content")).getText().toString());
			assertFalse(MainActivity.sdkReady);
			click(bulletin, "btn_bulletin_confirm");
			assertTrue(MainActivity.sdkReady);
		} finally {
			server.config.put("content", "");
		}
	}

	@Test
	public void unreachableServerFailsTheInitWith408() throws Exception {
		int closed;
		// Opening and then closing a socket on port 0 yields a free local port that nothing
		// listens on, so pointing the HTTP proxy there makes every request fail to connect.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		System.setProperty("http.proxyPort", String.valueOf(closed));
		try {
			launch();
			assertTrue(initResult().startsWith("sdk init failure 408 "));
			assertFalse(MainActivity.sdkReady);
		} finally {
			server.useAsProxy();
		}
	}

	@Test
	public void zeroAppIdFailsTheInit() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putInt("IWANHUDONG_APPID", 0);
		launch();
		String said = initResult();
		assertTrue(said, said.startsWith("sdk init failure 1 ") && said.contains("IWANHUDONG_APPID"));
		assertFalse(MainActivity.sdkReady);
	}
}
