/*
 * Tests the charge flow from the game's goods request to the pay-way window, the order the server
 * records and the results reported back. The payment provider clients are switched between paid
 * and unpaid by static test flags. Results are compared as "code orderid" strings: "-1 null" for
 * an unpaid answer and "1 cp-p1" for a paid one. Some pay ways report at once, HeePayActivity
 * reports when it is launched, and the H5 way reports only after the user comes back to the game
 * and the server order is checked.
 */
package cross;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.belnedor.sdk.HeePayActivity;
import com.belnedor.sdk.PayActivity;
import com.belnedor.sdk.window.LoginTipDialog;
import com.belnedor.sdk.window.PayWayDialog;
import com.heepay.plugin.api.HeepayPlugin;
import com.shengpay.smc.sdk.pay.SMCPaymentClient;

import java.util.List;

import org.json.JSONException;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import sdkapi.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class PayJobTest extends UserSteps {

	/**
	 * The paid flags and the server's closepay flag are static or shared, so each is reset after
	 * every test to keep the next test starting unpaid with pay open.
	 */
	@After
	public void unpaid() {
		PayTask.setPaidForTest(false);
		SMCPaymentClient.setPaidForTest(false);
		HeepayPlugin.setPaidForTest(false);
		server.config.put("closepay", 0);
	}

	@Test
	public void chargeBindsThePhoneOpensThePayPageAndReportsTheUnpaidAlipayResult() throws Exception {
		loginAsGuest();
		StatServies.platGoodsChrg(String.format(GOODS, "cp-a1"));
		runFor(500);
		// A guest without a bound phone gets no pay window. The window appears only after
		// bindPhone.
		assertNull(dialog(main, PayWayDialog.class));
		String phone = bindPhone();
		assertEquals(phone, server.account(phone).phone);

		PayWayDialog pay = dialog(main, PayWayDialog.class);
		assertNotNull(pay);
		choose(pay, "alipay");
		SdkServer.Order order = server.lastOrder();
		assertEquals("cp-a1", order.cporderid);
		assertEquals("gems", order.productname);
		// The GOODS template gives product "gems" at 6, and the order must keep the game's
		// cporderid.
		assertEquals(6f, order.money, 0);
		assertEquals("alipay", order.paytype);
		assertEquals(List.of("-1 null"), results());
		assertNull(dialog(main, PayWayDialog.class));
		assertEquals("支付失败", toast());
	}

	@Test
	public void eachPayWayAnswersUnpaidAndTheWechatOrderIsCheckedOnReturn() throws Exception {
		PayWayDialog pay = payWindow("cp-w1");
		choose(pay, "shengpay");
		assertEquals(List.of("-1 null"), results());

		StatServies.platGoodsChrg(String.format(GOODS, "cp-w2"));
		runFor(500);
		choose(dialog(main, PayWayDialog.class), "heepaywx");
		assertEquals("heepaywx", server.lastOrder().paytype);
		// The heepaywx result ("-1 cp-w2") is reported only when HeePayActivity runs, so the list
		// grows from one entry to two here.
		launchNext(main, HeePayActivity.class);
		assertEquals(List.of("-1 null", "-1 cp-w2"), results());

		StatServies.platGoodsChrg(String.format(GOODS, "cp-w3"));
		runFor(500);
		pay = dialog(main, PayWayDialog.class);
		choose(pay, "18zfwx");
		Intent h5 = shadowOf(main).peekNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, h5.getAction());
		assertTrue(h5.getDataString(), h5.getDataString().contains("ac=order&orderid=" + server.lastOrder().orderid));
		// The 18zfwx way opens the order page in a browser with ac=order and the new orderid, and
		// reports nothing yet.
		assertEquals(2, results().size());
		backToGame();
		// Returning to the game makes exactly one chkorder request, and only then is the third
		// result added.
		assertEquals(1, server.requests("chkorder").size());
		assertEquals("-1 null", results().get(2));

		StatServies.platGoodsChrg(String.format(GOODS, "cp-w4"));
		runFor(500);
		choose(dialog(main, PayWayDialog.class), "18zfwx");
		// Marking the order paid on the server before returning turns the check into the success
		// result "1 cp-w4".
		server.markPaid(server.lastOrder().orderid);
		backToGame();
		assertEquals("1 cp-w4", results().get(3));
	}

	@Test
	public void paidAnswersGiveSuccess() throws Exception {
		PayTask.setPaidForTest(true);
		SMCPaymentClient.setPaidForTest(true);
		HeepayPlugin.setPaidForTest(true);
		choose(payWindow("cp-p1"), "alipay");
		assertEquals("支付成功", toast());
		String[] ways = {"shengpay", "heepayzfb"};
		for (int i = 0; i < ways.length; i++) {
			StatServies.platGoodsChrg(String.format(GOODS, "cp-p" + (i + 2)));
			runFor(500);
			choose(dialog(main, PayWayDialog.class), ways[i]);
		}
		launchNext(main, HeePayActivity.class);
		// An order already paid at the provider is reported paid by the server itself.
		PayTask.setPaidForTest(false);
		StatServies.platGoodsChrg(String.format(GOODS, "cp-p4"));
		runFor(500);
		PayWayDialog pay = dialog(main, PayWayDialog.class);
		// The links are read while the order is still unpaid, and the order is marked paid before
		// the alipay link is followed.
		List<String> links = links(pay);
		server.markPaid(server.lastOrder().orderid);
		follow(pay, links, "alipay");
		assertEquals(List.of("1 cp-p1", "1 cp-p2", "1 cp-p3", "1 cp-p4"), results());
	}

	@Test
	public void aProductNameWithSpacesAndSignsReachesTheServerWhole() throws Exception {
		loginAsGuest();
		// The product name is swapped for one with spaces, an ampersand and non-ASCII characters,
		// and it must arrive at the server unchanged.
		StatServies.platGoodsChrg(String.format(GOODS, "cp-n1").replace("gems", "100 gems & 金币"));
		runFor(500);
		bindPhone();
		links(dialog(main, PayWayDialog.class));
		assertEquals("100 gems & 金币", server.lastOrder().productname);
	}

	@Test
	public void closedWindowGivesPayGoBack() throws Exception {
		click(payWindow("cp-c1"), "iv_dismiss");
		assertNull(dialog(main, PayWayDialog.class));
		// Closing the window logs "pay window closed" under the LayaBox tag and reports no result
		// to the game.
		assertTrue(ShadowLog.getLogsForTag("LayaBox").stream().anyMatch(l -> l.msg.equals("pay window closed")));
		assertTrue(results().isEmpty());
	}

	@Test
	public void payClosedByTheServerOpensNoWindow() throws Exception {
		server.config.put("closepay", 1);
		// With closepay set, payWindow returns null and a toast is shown instead.
		assertNull(payWindow("cp-c2"));
		assertEquals("充值功能暂时关闭", toast());
	}

	@Test
	public void payActivityShowsThePayWindowForItsAmount() throws Exception {
		loginAsGuest();
		main.gMcenter.pay(main);
		runFor(500);
		bindPhone();
		// Started-activity intents already queued are drained, so that launchNext below finds the
		// PayActivity started by the next pay call.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// the requests made so far (the permission request at login) are not ours
		}
		main.gMcenter.pay(main);
		PayActivity payActivity = launchNext(main, PayActivity.class);
		PayWayDialog pay = dialog(payActivity, PayWayDialog.class);
		choose(pay, "shengpay");
		// Without arguments, pay uses the amount 0.01 and the product TestProduct.
		assertEquals(0.01f, server.lastOrder().money, 0);
		assertEquals("TestProduct", server.lastOrder().productname);
		assertEquals(List.of("-1 null"), results());

		main.gMcenter.pay(main, 12f, "gold");
		payActivity = launchNext(main, PayActivity.class);
		links(dialog(payActivity, PayWayDialog.class));
		assertEquals(12f, server.lastOrder().money, 0);
		assertEquals("gold", server.lastOrder().productname);
	}

	@Test
	public void badGameJsonOpensNoPayWindow() throws Exception {
		loginAsGuest();
		try {
			// JSON missing required keys throws JSONException straight out of platGoodsChrg.
			StatServies.platGoodsChrg("{\"price\":\"6\",\"goodName\":\"gems\"}");
			fail("missing keys accepted");
		} catch (JSONException expected) {
		}
		// A price of "6元" is accepted at first; its NumberFormatException is thrown later, while
		// runFor runs the queued work.
		StatServies.platGoodsChrg(String.format(GOODS, "cp-b1").replace("\"6\"", "\"6元\""));
		try {
			runFor(500);
			fail("bad price accepted");
		} catch (NumberFormatException expected) {
		}
		assertNull(dialog(main, LoginTipDialog.class));
		assertNull(dialog(main, PayWayDialog.class));
	}
}
