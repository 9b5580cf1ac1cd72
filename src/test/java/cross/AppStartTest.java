/*
 * Starts the game's activity through the shared harness and checks start-up: the splash shows, the
 * phone-state permission is requested, and the config holds the app id from meta-data plus the
 * server's key parameters. Both trackers are initialised with that id, no bulletin appears for an
 * empty notice, and hiding the splash from the game side closes it.
 */
package cross;

import android.Manifest;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.data.ConfigInfo;
import com.belnedor.sdk.window.BulletinDialog;
import com.qq.gdt.action.GDTAction;
import com.reyun.tracking.sdk.Tracking;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends AppHarness {

	@Test
	public void startsAndInitsTheSdk() throws Exception {
		startApp();
		assertTrue(MainActivity.mSplashDialog.isShowing());
		assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE},
				shadowOf(main).getLastRequestedPermission().requestedPermissions);
		// The manifest's meta-data, and the server's key parameters asked for with its app id.
		ConfigInfo config = GMcenter.getConfigInfo();
		assertEquals(1001, config.getAPPID());
		assertTrue(Tracking.events.contains("init reyun-app-key official"));
		assertTrue(GDTAction.actions.contains("init 1001 official"));
		// The test server records every request, so the newest getloginkey entry is the one this
		// start sent; its params are JSON whose clientInfo must carry the same product id 1001 the
		// config read.
		JSONObject asked = new JSONObject(server.requests("getloginkey").get(server.requests("getloginkey").size() - 1).get("params"));
		assertEquals(1001, asked.getJSONObject("clientInfo").getInt("productId"));
		assertEquals(server.config.get("kefu"), config.getKEFU());
		assertEquals(1, config.getISUSEPHONEREGISTER());
		assertEquals(0, config.getCLOSELOGIN());
		assertTrue(config.getGongGaoUrl().endsWith("&ac=notice"));
		assertNull(dialog(main, BulletinDialog.class));
		StatServies.hideSplash();
		assertFalse(MainActivity.mSplashDialog.isShowing());
	}
}
