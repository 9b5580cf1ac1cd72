/*
 * Checks the device data the SDK collects. The first test clears the cached OAID ids, logs in, and
 * reads the OAID, model, screen width and language from the mobileInfo block of the last login
 * request. The second builds MobileInfo directly under changed connectivity and telephony shadows
 * to see how APN, IMEI and IMSI follow the network and the phone-state permission.
 */
package cross;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.belnedor.sdk.base.info.MobileInfo;
import com.belnedor.sdk.miit.AppIdsUpdaterImpl;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeviceInfoJobTest extends CentreHarness {

	@Test
	public void requestsCarryTheDevicesOaidAndInfo() throws Exception {
		// Clearing the static id map makes getOAID return an empty string, so a non-empty value
		// after login proves the login run fetched the ids again.
		AppIdsUpdaterImpl.ids = null;
		assertEquals("", AppIdsUpdaterImpl.getOAID());
		String name = login("dev");
		String oaid = AppIdsUpdaterImpl.getOAID();
		assertTrue(oaid.length() > 0);
		assertTrue(AppIdsUpdaterImpl.ids.containsKey("VAID") && AppIdsUpdaterImpl.ids.containsKey("AAID"));

		List<Map<String, String>> logins = server.requests("login");
		// Only the newest login request belongs to this test, because the server's request log can
		// also hold earlier ones.
		JSONObject sent = new JSONObject(logins.get(logins.size() - 1).get("params"));
		assertEquals(name, sent.getJSONObject("userInfo").getString("username"));
		JSONObject mobile = sent.getJSONObject("mobileInfo");
		assertEquals(oaid, mobile.getString("oaid"));
		assertEquals(Build.MODEL, mobile.getString("model"));
		assertEquals(main.getResources().getDisplayMetrics().widthPixels, mobile.getInt("width"));
		assertEquals(Locale.getDefault().getLanguage(), mobile.getString("language"));
	}

	/** MobileInfo collects the device's values through DeviceInfo, NetUtil and PhoneInfo. */
	@Test
	public void mobileInfoReadsTheNetworkPhoneAndLanguage() {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		MobileInfo info = new MobileInfo(app);
		assertEquals("wifi", info.getAPN());
		assertEquals(MobileInfo.getWifiMac(app), info.getIMEI()); // no phone id allowed: the Wi-Fi address stands in
		assertEquals(Locale.getDefault().getLanguage(), info.getLanguage());

		// With no active network the APN reads as empty. Granting READ_PHONE_STATE lets MobileInfo
		// return the shadowed device and subscriber ids in place of the Wi-Fi fallback.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setSubscriberId("460001234567890");
		info = new MobileInfo(app);
		assertEquals("", info.getAPN());
		assertEquals("860000000000001", info.getIMEI());
		assertEquals("460001234567890", info.getIMSI());
	}
}
