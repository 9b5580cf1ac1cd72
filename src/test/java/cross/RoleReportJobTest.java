/*
 * Follows one guest through the tracking hooks. The guest uploads a role, checks out an order and
 * has a paid order reported after a delay, then a later start logs in from the saved session.
 * GDTAction, Tracking and AppLog keep their events in static lists. clearTracking empties them
 * before each test, so events from earlier tests cannot satisfy an assertion.
 */
package cross;

import android.os.Looper;

import com.belnedor.sdk.data.SpModel;
import com.belnedor.sdk.window.PayWayDialog;
import com.bytedance.applog.AppLog;
import com.qq.gdt.action.GDTAction;
import com.reyun.tracking.sdk.Tracking;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;

import eldetia.game.browser.ConchJNI;
import sdkapi.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class RoleReportJobTest extends UserSteps {

	@Before
	public void clearTracking() {
		GDTAction.actions.clear();
		Tracking.events.clear();
		AppLog.events.clear();
	}

	private static void assertHas(List<String> events, String event) {
		assertTrue(event + " not in " + events, events.contains(event));
	}

	@Test
	public void roleIsKeptAndTrackingGetsLoginRoleCheckoutAndPurchase() throws Exception {
		loginAsGuest();
		String uid = String.valueOf(main.gMcenter.getUid());
		StatServies.upLoadRole("{\"serverID\":\"s1\",\"serverName\":\"North\",\"roleID\":\"r9\",\"roleName\":\"Hero\","
				+ "\"roleLevel\":\"3\",\"createTime\":\"1700000000\"}");
		// The server keeps roles under lower-cased keys, and the upload arrives later than the
		// call, hence the wait.
		List<Map<String, String>> roles = server.account(SpModel.getUserName(main)).roles;
		waitUntil(() -> !roles.isEmpty());
		assertEquals(List.of(Map.of("serverid", "s1", "servername", "North", "roleid", "r9", "rolename", "Hero",
				"rolelevel", "3", "rolectime", "1700000000")), roles);
		try {
			// A role without its name, level and time fails in JSON parsing on the calling thread;
			// after a pause the server still holds only the first role.
			StatServies.upLoadRole("{\"serverID\":\"s1\",\"roleID\":\"r10\"}");
			fail("role without its keys accepted");
		} catch (JSONException expected) {
		}
		runFor(300);
		assertEquals(1, roles.size());
		assertHas(GDTAction.actions, "CREATE_ROLE Hero");
		assertHas(AppLog.events, "create_gamerole {\"serverId\":\"s1\",\"serverName\":\"North\",\"gamerole_id\":\"r9\","
				+ "\"roleName\":\"Hero\",\"roleLevel\":\"3\",\"roleCTime\":\"1700000000\"}");

		StatServies.platGoodsChrg(String.format(GOODS, "cp-r1"));
		runFor(500);
		bindPhone();
		PayWayDialog pay = dialog(main, PayWayDialog.class);
		assertHas(GDTAction.actions, "CHECKOUT product gems  1 false  CNY true");
		assertHas(Tracking.events, "order cp-r1 CNY 6.0");
		assertHas(AppLog.events, "payOrder {\"productname\":\"gems\",\"serverId\":\"s1\",\"charId\":\"r1\","
				+ "\"cporderid\":\"cp-r1\",\"rmb\":6}");

		// The user leaves the pay page unpaid; the provider's notice marks the order paid later, and
		// the report a minute after the window closed hands it on once.
		choose(pay, "shengpay");
		SdkServer.Order order = server.lastOrder();
		server.markPaid(order.orderid);
		// Idles the main looper 121 seconds so any delayed report posted when the pay window
		// closed has run; the paid order is then reported to each tracker and marked reported.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		waitUntil(() -> AppLog.events.contains("purchase  gems cp-r1 1 shengpay rmb true 6"));
		assertHas(Tracking.events, "payment cp-r1 shengpay CNY 6.0");
		assertTrue(GDTAction.actions.toString(), GDTAction.actions.stream().anyMatch(a -> a.startsWith("PURCHASE  gems  1 ")
				&& a.endsWith(" CNY 6 true")));
		assertTrue(order.reported);

		// The next start logs in with the saved session.
		startServer();
		startApp();
		openLogin();
		// uid was taken before the restart, so the new login script can be matched to the same
		// user.
		waitUntil(() -> ConchJNI.scripts.stream().anyMatch(s -> s.startsWith("StatServies.platLoginSucc('" + uid + "'")));
		assertHas(Tracking.events, "login " + uid);
		assertHas(AppLog.events, "setUserUniqueID " + uid);
		assertHas(GDTAction.actions, "LOGIN phone true");
	}
}
